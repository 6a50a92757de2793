/*
 * Runs the title menu: a sliding six-item list plus overlay screens for profile slots, help pages,
 * sound settings and credits, all kept in static fields. screenState chooses the overlay (0 list,
 * 1 start, 2 profiles, 3 help, 4 sound, 5 credits, 6 exit, 7 new-profile notice) and is set to the
 * chosen item's number. initialize must run before render, because it builds menuItems and loads
 * the images drawn there. updateState reacts to GameCore.pressedKey and pressedRawKey, update
 * eases scroll offsets and applies held scrolling, and onKeyReleased ends that scrolling; requests
 * to leave the menu are added to ActionQueue.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu
{

	public static MainMenu instance;

	private static Image backImage;
	public static ProfileStore profileStore;
	/**
	 * 1-based, from 1 to 6; the item shown is menuItems[selectedItem - 1].
	 */
	private static int selectedItem;
	public static int screenState;
	private static int subState;
	/**
	 * 0 while moving through the slot list, 1 while the options popup for profileCursor is open.
	 */
	public static int profileMenuState;
	private static int selectedSlot;
	private static int subCursor;
	public static MidiPlayer bgmPlayer;
	/**
	 * helpScrollY is the help text's top y (home value 24); helpTextHeight is its bottom y,
	 * recomputed by each renderHelp and read by updateHelpScroll.
	 */
	private static int helpScrollY;
	private static int helpTextHeight;
	/**
	 * Set by key presses in updateHelp and cleared in onKeyReleased, so the text keeps moving
	 * while the key is held.
	 */
	private static boolean scrollingUp;
	private static boolean scrollingDown;
	private static int helpPage;
	private static int helpPageCount;
	private static int creditsStart;
	private static int creditsHeight;
	private static boolean creditsScrollUp;
	private static boolean creditsScrollDown;
	/**
	 * menuTargetY is where the list should sit; menuScrollY is the drawn position, which
	 * updateScroll eases toward it.
	 */
	private static int menuTargetY;
	private static int menuScrollY;
	private static final int menuStartY;
	/**
	 * Indexed by slot 0..5; a null name marks an empty slot.
	 */
	public static String profileNames[];
	public static byte profileTypes[];
	public static byte profileFontSizes[];
	/**
	 * profileScrollY and optionScrollY are pixel offsets of the highlight bars, eased toward
	 * cursor * Screen.lineHeight.
	 */
	private static int profileCursor;
	private static int profileScrollY;
	private static int optionCursor;
	private static int optionScrollY;
	private static String menuItems[];

	public MainMenu()
	{
		instance = this;
	}

	public static void initialize()
	{
		// Loaded only when missing, since release sets it to null.
		if (GameCore.alphaSelectedImage == null)
		{
			GameCore.alphaSelectedImage = ImageLoader.loadImage("/alpha_Selected.png");
		}
		profileNames = new String[6];
		profileTypes = new byte[6];
		profileFontSizes = new byte[6];
		profileStore = new ProfileStore();
		// GameCore numbers slots 1..6 while the arrays here use 0..5.
		for (int i = 0; i < 6; i++)
		{
			GameCore.loadProfileSlot(i + 1);
		}

		GameCore.refreshSlots();
		if (GameCore.storyText == null)
		{
			GameCore.storyText = new TextResource("/story.txt");
		}
		if (GameCore.tacticText == null)
		{
			GameCore.tacticText = new TextResource("/tactic.txt");
			ActionQueue.clear();
		}
		selectedItem = 1;
		screenState = 0;
		subState = 0;
		subCursor = 0;
		if (backImage == null)
		{
			backImage = ImageLoader.loadImage("/menu_Back.png");
		}
		ActionQueue.clear();
    	// A currentProfile of 0 or less means no profile is chosen yet, so slot 1 is used with
    	// stage 0 and the default name.
    	if (GameCore.currentProfile > 0)
			GameCore.loadProfile(GameCore.currentProfile);
		else {
			GameCore.currentProfile = 1;
			GameCore.playerStage = 0;
			GameCore.playerName = "杨戬";
		}
		if (GameCore.soundOn)
		{
			// Created only when sound is on; otherwise bgmPlayer keeps its earlier value.
			bgmPlayer = new MidiPlayer("/menu_BGM.mid","audio/midi",true,false);
			if(!bgmPlayer.playing)
				bgmPlayer.play();
		}
		// Equal values stop the list from sliding in; with selectedItem 1 this sets up menuTargetY
		// == menuStartY - (selectedItem - 1) * (lineHeight + 1), which updateMainMenu preserves.
		menuTargetY = menuStartY;
		menuScrollY = menuStartY;
		helpScrollY = 24;
		creditsStart = 24;
		helpPageCount = GameCore.text.getInt("help.sum");
		// Built after the profile is loaded because the first entry includes playerName.
		menuItems = new String[] {
            GameCore.playerName+"-"+"进入游戏", "更换玩家", "游戏帮助", "游戏设定", "关于我们", 
            "退出游戏"
        };
	}

	public static void release()
	{
		backImage = null;
		GameCore.alphaSelectedImage = null;
	}

	public static void render(Graphics g)
	{
		g.setClip(0, 0, Screen.width, Screen.height);

		// Anchor 3 is HCENTER | VCENTER, so the background is centred on the screen.
		g.drawImage(backImage, Screen.width / 2, Screen.height / 2, 3);
		String s = GameCore.text.get("menu.cool");

		GameCore.textBox.setText(s);
		GameCore.textBox.draw(2, 2, g);

		g.setClip(0, 0, Screen.width, Screen.height);
		// Given the invariant on menuTargetY, this y never changes: the highlight stays at
		// menuStartY + lineHeight / 2 - 2 while the items slide under it.
		g.drawImage(GameCore.alphaSelectedImage, Screen.width / 2,
				menuTargetY + (selectedItem - 1) * (Screen.lineHeight + 1)
						+ Screen.lineHeight / 2 - 2, 3);
		// Draws the selected item and up to two neighbours on each side, skipping indexes outside
		// 1..menuItems.length; the region passed starts one row above the selection and is three
		// rows tall.
		for (int i = -2; i <= 2; i++)
		{
			if (selectedItem + i <= 0 || selectedItem + i > menuItems.length)
			{
				continue;
			}
			GameCore.drawText(g, menuItems[selectedItem + i - 1], 10, 
					17, Screen.width / 2 + 1, 
					menuScrollY
							+ (i + selectedItem - 1)
							* (Screen.lineHeight + 1), 1, 0, menuTargetY
							+ (selectedItem - 2) * (Screen.lineHeight + 1), 
							Screen.width,
							(Screen.lineHeight + 1) * 3, 16777215, true, 0);
		}
		// Overlays are drawn after the list so they appear on top of it.
		switch (screenState)
		{
		case 2:
			renderProfileList(g);
			break;

		case 3:
			renderHelp(g);
			break;

		case 5:
			renderAbout(g);
			break;

		case 4:
			renderSoundToggle(g);
			break;

		case 7:
			renderNewProfileLabels(g);
			break;

		case 0:
		case 1:
		case 6:
		default:
			break;
		}
	}

	private static void renderNewProfileLabels(Graphics g)
	{
		GameCore.drawPanel(g, Screen.width / 2, Screen.height / 2,
				Screen.charWidth * 6 + 2, 
				Screen.lineHeight * 2, true);
		for (int i = 0; i < 2; i++)
		{
			GameCore.drawText(g, GameCore.text
					.get("menuRes.new_Profile_" + i), 6, 17, Screen.width / 2,
							Screen.height / 2 - Screen.lineHeight + 2 + i
									* Screen.lineHeight, 1, 0, 0, Screen.width,
									Screen.height,
									0xffffff, true, 0);
		}

	}

	private static void renderProfileList(Graphics g)
	{
		// Six rows tall, one for each slot.
		int panelWidth = Screen.charWidth * 6 + 2;
		int panelHeight = Screen.lineHeight * 6 + 2;
		int panelX = Screen.width / 2 - panelWidth / 2;
		int panelY = Screen.height / 2 - panelHeight / 2;
		GameCore.drawPanel(g, panelX + panelWidth / 2, panelY + panelHeight / 2, panelWidth, panelHeight, true);
		// The bar moves with profileScrollY, not profileCursor, so it slides between rows.
		GameCore.fillRect(g, panelX + 16, panelY + 1 + profileScrollY, panelWidth - 32,
				Screen.lineHeight);
		for (int slot = 0; slot < 6; slot++)
		{
			// Occupied slots show the stored name; empty ones show a centred placeholder text.
			if (profileNames[slot] != null)
			{
				GameCore.drawText(g, profileNames[slot], profileFontSizes[slot],
						panelX + 4, panelY + 1
								+ slot * Screen.lineHeight, panelWidth - 8, 
								0xffffff, 0, 0);
				continue;
			}
			GameCore.drawText(g, GameCore.text.get("menuRes.no_Profile"), 6, 
					17, panelX
							+ panelWidth / 2, panelY + 1 + slot * Screen.lineHeight, 1, 0, false, 0);
		}

		switch (profileMenuState)
		{
		case 0:
		default:
			break;

		case 1:
			renderProfileOptions(g);
			break;
		}
	}

	private static void renderProfileOptions(Graphics g)
	{
		// The popup is centred two rows below the top of the cursor's slot; with height 208,
		// lineHeight 16 and cursor 0, the centre is 104 - 48 + 32 = 88 and the first label sits at
		// 88 - 24 + 1 = 65.
		GameCore.drawPanel(g, Screen.width * 3 / 4, Screen.height / 2
				- Screen.lineHeight * 6 / 2 + (profileCursor + 2)
				* Screen.lineHeight, Screen.charWidth * 2, Screen.lineHeight * 3, 
				true);
		GameCore.fillRect(g, Screen.width * 3 / 4 - 8, Screen.height / 2
				- Screen.lineHeight * 6 / 2 + (profileCursor + 2)
				* Screen.lineHeight - Screen.lineHeight * 3 / 2 + 1 + optionScrollY,
				16, Screen.lineHeight - 1);
		String label;

		// For an empty slot the second row stays blank, but optionCursor can still land on it
		// (updateProfileOptions then ignores the choice).
		if (profileNames[profileCursor] == null) {
			label = GameCore.text.get("menuRes.profile_Option_" + "Build");
		} else {
			label = GameCore.text.get("menuRes.profile_Option_" + "ReBuild");
		}
		GameCore.drawText(g, label, 2, 17, Screen.width * 3 / 4, Screen.height
				/ 2 - Screen.lineHeight * 6 / 2 + (profileCursor + 2)
				* Screen.lineHeight - Screen.lineHeight * 3 / 2 + 1,
				1, 0xffffff, true, 0);
		if (profileNames[profileCursor] != null) {
			GameCore.drawText(g, GameCore.text.get("menuRes.profile_Option_"
							+ "Read"), 2, 
							17, Screen.width * 3 / 4, 
							Screen.height / 2 - Screen.lineHeight * 6 / 2 + (profileCursor + 2)
									* Screen.lineHeight - Screen.lineHeight * 3 / 2
									+ 1 + Screen.lineHeight,
							1, 0xffffff, true, 0);
		}
		GameCore.drawText(g, GameCore.text.get("menuRes.profile_Option_"
						+ "Back"), 2, 
						17, Screen.width * 3 / 4, 
						Screen.height / 2 - Screen.lineHeight * 6 / 2 + (profileCursor + 2)
								* Screen.lineHeight - Screen.lineHeight * 3 / 2
								+ 1 + Screen.lineHeight * 2,
						1, 0xffffff, true, 0);

	}

	public static void renderHelp(Graphics g)
	{
		if (GameCore.selectTriImage == null)
		{
			GameCore.selectTriImage = ImageLoader
					.loadImage("/select_Tri.png");
		}
		GameCore.drawPanel(g, Screen.width / 2, Screen.height / 2, Screen.width - 32,
				Screen.height - 32, true);

		// selectTriImage is a strip of 7-pixel-wide frames, and each 7x7 clip shows one frame:
		// drawing 7 pixels left of the clip shows frame 1 (top), 0 shows frame 0 (bottom), -9
		// against clip x 12 shows frame 3 (left), and a 14-pixel offset shows frame 2 (right).
		g.setClip(Screen.width / 2 - 4, 16, 7, 7);
		g.drawImage(GameCore.selectTriImage, Screen.width / 2 - 4 - 7, 16, 0);
		g.setClip(Screen.width / 2 - 4, Screen.height - 16 - 4, 7, 7);
		g.drawImage(GameCore.selectTriImage, Screen.width / 2 - 4, Screen.height
				- 16 - 4, 0);
		if (helpPage > 0)
		{
			g.setClip(12, Screen.height / 2 - 4, 7, 7);
			g.drawImage(GameCore.selectTriImage, -9, Screen.height / 2 - 4, 0);
		}
		if (helpPage < helpPageCount - 1)
		{
			g.setClip(Screen.width - 16 - 4, Screen.height / 2 - 4, 7, 7);
			g.drawImage(GameCore.selectTriImage, Screen.width - 16 - 4 - 14,
					Screen.height / 2 - 4, 0);
		}
		// The bottom is worked out from the current top plus one row of lineHeight + 1 for each
		// line drawText reports, plus one; if it returns 9 with lineHeight 16, the bottom is
		// helpScrollY + 170.
		helpTextHeight = helpScrollY;
		String s = GameCore.text.get("help." + (helpPage + 1));
		// Replace title and contact details in the help text
		s = GameCore.replaceText(s, "二郎神传说-装备加强版", "封神演义-战神杨戬");
		s = GameCore.replaceText(s, "000-11111111", "000-00000000");
		s = GameCore.replaceText(s, "help@studio.example", "support@publisher.example");
		helpTextHeight = helpTextHeight
				+ (Screen.lineHeight + 1)
				* (1 + GameCore.drawText(g, s,
						(Screen.width - 48) / Screen.charWidth - 1,
						0, 24, helpTextHeight, 1, 24, 24, Screen.width - 48,
						Screen.height - 48, 0, false, 0));
		GameCore.drawRightKey(g);

	}

	private static void renderAbout(Graphics g)
	{
		if (GameCore.selectTriImage == null)
		{
			GameCore.selectTriImage = ImageLoader
					.loadImage("/select_Tri.png");
		}
		GameCore.drawPanel(g, Screen.width / 2, Screen.height / 2, Screen.width - 32,
				Screen.height - 32, true);
		g.setClip(Screen.width - 16 - 10, 19, 7, 7);
		g.drawImage(GameCore.selectTriImage, Screen.width - 16 - 10 - 7, 19,
				0);
		g.setClip(Screen.width - 16 - 10, Screen.height - 16 - 10, 7, 7);
		g.drawImage(GameCore.selectTriImage, Screen.width - 16 - 10, Screen.height
				- 16 - 10, 0);
		String s = "版本号:版本v1.0$中国大陆地区由示例公司发行$客服电话:$000-00000000$客服邮箱:$support@publisher.example$Power by Example Studio$";
		// The same top-plus-rows rule as in renderHelp, feeding updateAboutScroll.
		creditsHeight = creditsStart;
		creditsHeight = creditsHeight
				+ (Screen.lineHeight + 1)
				* (1 + GameCore.drawText(g, s,
						(Screen.width - 48) / Screen.charWidth - 1,
						0, 24, creditsHeight, 1, 24, 24, Screen.width - 48,
						Screen.height - 48, 0, false, 0));
		GameCore.drawRightKey(g);
	}

	public static void renderSoundToggle(Graphics g)
	{
		String s;
		if (GameCore.soundOn)
			s = GameCore.text.get("menuRes.sound_On");
		else
			s = GameCore.text.get("menuRes.sound_Off");
		// The panel is sized to fit the on/off label, two font rows high; the title goes one line
		// above centre and the state at centre.
		GameCore.drawPanel(g, Screen.width / 2, Screen.height / 2, GameCore.font
				.stringWidth(s) + 2, GameCore.font.getHeight() * 2 + 2, true);
		GameCore.drawText(g, GameCore.text.get("menuRes.menu_Txt_4"), 4, 
				17, Screen.width / 2, Screen.height / 2
				- Screen.lineHeight, 1, 0, 0, Screen.width, Screen.height,
				0xffffff, true, 0);

		GameCore.drawText(g, s, s.length(), 
				17, Screen.width / 2, Screen.height / 2
				, 1, 0, 0, Screen.width, Screen.height, 0xffffff,
				true, 0);
	}

	public static void update()
	{
		updateScroll();
		switch (screenState)
		{
		case 3:
			updateHelpScroll();
			break;

		case 5:
			updateAboutScroll();
			break;
		}
	}

	/**
	 * Each step covers half the remaining distance, but at least 1 pixel, so the target is always
	 * reached exactly: from 90 to 100 the value goes 95, 97, 98, 99, 100.
	 */
	private static void updateScroll()
	{
		if (menuScrollY < menuTargetY)
		{
			int i = (menuTargetY - menuScrollY) / 2;
			if (i < 1)
				i = 1;
			menuScrollY += i;
		}
		if (menuScrollY > menuTargetY)
		{
			int j = (menuScrollY - menuTargetY) / 2;
			if (j < 1)
				j = 1;
			menuScrollY -= j;
		}
		// The same easing drives the profile and option highlight bars toward their cursor rows.
		if (profileScrollY < profileCursor * Screen.lineHeight)
		{
			int k = (profileCursor * Screen.lineHeight - profileScrollY) / 2;
			if (k < 1)
				k = 1;
			profileScrollY += k;
		}
		if (profileScrollY > profileCursor * Screen.lineHeight)
		{
			int l = (profileScrollY - profileCursor * Screen.lineHeight) / 2;
			if (l < 1)
				l = 1;
			profileScrollY -= l;
		}
		if (optionScrollY < optionCursor * Screen.lineHeight)
		{
			int i1 = (optionCursor * Screen.lineHeight - optionScrollY) / 2;
			if (i1 < 1)
				i1 = 1;
			optionScrollY += i1;
		}
		if (optionScrollY > optionCursor * Screen.lineHeight)
		{
			int j1 = (optionScrollY - optionCursor * Screen.lineHeight) / 2;
			if (j1 < 1)
				j1 = 1;
			optionScrollY -= j1;
		}
	}

	private static void updateAboutScroll()
	{
		// Scrolling up stops once the bottom reaches height - 24; scrolling down stops at 24,
		// which is reached exactly because the start value 24 only changes in steps of 8.
		if (creditsScrollUp)
		{
			if (creditsHeight > Screen.height - 24)
				creditsStart -= 8;
		} else
		if (creditsScrollDown)
		{
			if (creditsStart < 24)
				creditsStart += 8;
		}
	}

	private static void updateHelpScroll()
	{
		if (scrollingUp)
		{
			if (helpTextHeight > Screen.height - 24)
				helpScrollY -= 8;
		} else
		if (scrollingDown)
		{
			if (helpScrollY < 24)
				helpScrollY += 8;
		}
	}
	/**
	 * Handles key input per screen; state 6 is handled by updateExit instead.
	 */
	public static void updateState()
	{
		switch (screenState)
		{
		case 0:
			updateMainMenu();
			break;

		case 1:
			updateSubDispatch();
			break;

		case 2:
			updateProfileScreen();
			break;

		case 3:
			updateHelp();
			break;

		case 5:
			updateAbout();
			break;

		case 4:
			updateSettings();
			break;

		case 7:
			updateNewProfileScreen();
			break;

		case 6:
		default:
			break;
		}
	}

	private static void updateProfileScreen()
	{
		switch (profileMenuState)
		{
		default:
			break;

		case 0:
			updateProfileList();
			break;

		case 1:
			updateProfileOptions();
			break;
		}
	}

	/**
	 * optionCursor wraps within 0..2, matching the three popup rows.
	 */
	private static void updateProfileOptions()
	{
		switch (GameCore.pressedKey)
		{
		case 1:
		case 50: // '2'
			optionCursor--;
			if (optionCursor < 0)
				optionCursor = 2;
			break;

		case 6:
		case 56: // '8'
			optionCursor++;
			if (optionCursor > 2)
				optionCursor = 0;
			break;

		case 8:
		case 53: // '5'
			switch (optionCursor)
			{
			case 0:
				// Slot numbers given to GameCore are 1-based.
				GameCore.currentProfile = profileCursor + 1;
				profileStore.reset();
				return;

			case 1:
				// Read has no effect on an empty slot.
				if (profileNames[profileCursor] == null)
					return;
				Game.clearProfile();
				GameCore.currentProfile = profileCursor + 1;
				GameCore.loadProfile(GameCore.currentProfile);
				GameCore.enterGame();
				// Resetting both states means the main list shows when the menu is next used.
				screenState = 0;
				profileMenuState = 0;
				return;

			case 2:
				profileMenuState = 0;
				return;
			}
			break;
		}
	}

	/**
	 * profileCursor wraps within 0..5; the raw key is checked in a separate switch, so both
	 * switches can act on the same call.
	 */
	private static void updateProfileList()
	{
		switch (GameCore.pressedKey)
		{
		case 1:
		case 50: // '2'
			profileCursor--;
			if (profileCursor < 0)
				profileCursor = 5;
			break;

		case 6:
		case 56: // '8'
			profileCursor++;
			if (profileCursor > 5)
				profileCursor = 0;
			break;

		case 8:
		case 53: // '5'
			profileMenuState = 1;
			break;
		}
		switch (GameCore.pressedRawKey)
		{
		case -7: 
			screenState = 0;
			break;
		}
	}

	/**
	 * Any select key returns to the profile list.
	 */
	private static void updateNewProfileScreen()
	{
		switch (GameCore.pressedKey)
		{
		case 8:
		case 53: // '5'
			screenState = 2;
			break;
		}
	}

	public static void updateHelp()
	{
		switch (GameCore.pressedRawKey)
		{
		case -7:
			screenState = 0;
			break;

		}
		// Key 2 sets scrollingDown, which raises helpScrollY and moves the text down to show
		// earlier lines; key 8 does the opposite.
		switch (GameCore.pressedKey)
		{
		case 1:
		case 50: // '2'
			scrollingDown = true;
			break;

		case 2:
		case 52: // '4'
			// Changing page puts the scroll back to the top of the new page.
			if (helpPage > 0)
			{
				helpPage--;
				helpScrollY = 24;
			}
			break;

		case 5:
		case 54: // '6'
			if (helpPage < helpPageCount - 1)
			{
				helpPage++;
				helpScrollY = 24;
			}
			break;

		case 6:
		case 56: // '8'
			scrollingUp = true;
			break;
		}
	}

	private static void updateAbout()
	{
		switch (GameCore.pressedRawKey)
		{
		case -7:
			screenState = 0;
			break;
		}
		switch (GameCore.pressedKey)
		{
		case 1:
		case 50: // '2'
			creditsScrollDown = true;
			break;

		case 6:
		case 56: // '8'
			creditsScrollUp = true;
			break;
		}
	}

	public static void updateSettings()
	{
		switch (GameCore.pressedKey)
		{
		case 2:
		case 52: // '4'
			// A new player is made only when turning sound on from off, so repeated presses do not
			// start more music.
			if (!GameCore.soundOn)
	            {
					bgmPlayer = new MidiPlayer("/menu_BGM.mid","audio/midi",true,false);
					if(!bgmPlayer.playing)
						bgmPlayer.play();
	            }
			GameCore.soundOn = true;
			break;

		case 5:
		case 54: // '6'
			// The player is closed only if it exists and is playing, but soundOn is cleared either
			// way.
			if (GameCore.soundOn && bgmPlayer != null)
	           {
	               if(bgmPlayer.playing)
	            	   bgmPlayer.close();
	           }
			GameCore.soundOn = false;
			break;

		case 8:
		case 53: // '5'
			screenState = 0;
			GameCore.enterGame();
			break;
		}
		switch (GameCore.pressedRawKey)
		{
		// Either raw key returns to the main list.
		case -6:
		case -7:
			screenState = 0;
			break;
		}
	}

	private static void updateMainMenu()
	{
		switch (GameCore.pressedKey)
		{
		case 1:
		case 50: // '2'
			// Unlike the profile cursors this does not wrap; moving the target by one row per step
			// keeps the selected item under the fixed highlight.
			if (selectedItem > 1)
			{
				selectedItem--;
				menuTargetY += Screen.lineHeight + 1;
			}
			break;

		case 6:
		case 56: // '8'
			if (selectedItem < 6)
			{
				selectedItem++;
				menuTargetY -= Screen.lineHeight + 1;
			}
			break;

		case 8:
		case 53: // '5'
			// Menu item numbers 1..6 map directly to screen states 1..6.
			screenState = selectedItem;
			switch (screenState)
			{
			case 1:
				// Reset first so a loadResult still 0 after the load can be told apart.
				GameCore.loadResult = 0;
				GameCore.loadProfile(GameCore.currentProfile);
				if (GameCore.loadResult == 0)
				{
					ActionQueue.add(2, 0, 5, 0);
					return;
				}
				// A loaded profile is routed by hero.resumeMapId: map 1 has its own entry, and any
				// other map id is passed through.
				switch (GameCore.hero.resumeMapId)
				{
				case 1:
					ActionQueue.add(2, 0, 8, 1);
					return;

				default:
					ActionQueue.add(2, 0, 9, GameCore.hero.resumeMapId);
					break;
				}
				return;
			}
			break;
		}
	}

	private static void updateSubDispatch()
	{
		switch (subState)
		{
		case 0:
			updateNothing();
			break;

		case 1:
			updateSubMenu();
			break;
		}
	}

	private static void updateNothing()
	{
	}

	private static void updateSubMenu()
	{
		switch (GameCore.pressedKey)
		{
		// Two options, wrapping within 0..1; option 0 closes the submenu and option 1 queues a
		// request for selectedSlot + 1.
		case 1:
		case 50: // '2'
			subCursor--;
			if (subCursor < 0)
				subCursor = 1;
			break;
		case 6:
		case 56: // '8'
			subCursor++;
			if (subCursor > 1)
				subCursor = 0;
			break;

		case 8:
		case 53: // '5'
			switch (subCursor)
			{
			case 0:
				subState = 0;
				subCursor = 0;
				break;
			case 1:
				GameCore.currentProfile = selectedSlot + 1;
				ActionQueue.add(2, 0, 5, 0);
				break;
			}
			break;
		}
		// The raw key closes the submenu and clears its cursor without changing currentProfile.
		switch (GameCore.pressedRawKey)
		{
		case -7:
			subState = 0;
			subCursor = 0;
			break;
		}
	}

	/**
	 * Only help and credits scroll while a key is held, so only they need stopping.
	 */
	public static void onKeyReleased()
	{
		switch (screenState)
		{
		case 3:
			stopHelpScroll();
			break;

		case 5:
			stopAboutScroll();
			break;
		}
	}

	private static void stopHelpScroll()
	{
		scrollingUp = false;
		scrollingDown = false;
	}

	private static void stopAboutScroll()
	{
		creditsScrollUp = false;
		creditsScrollDown = false;
	}

	/**
	 * Called apart from updateState, which ignores state 6.
	 */
	public static void updateExit()
	{
		switch (screenState)
		{
		case 6:
			ActionQueue.add(2, 0, 3, 0);
			break;
		}
	}

	/**
	 * menuStartY is fixed the first time MainMenu is used, so Screen.height and Screen.lineHeight
	 * must already be set then; with height 208 and lineHeight 16 it is 208 - 4 - 28 = 176.
	 */
	static
	{
		menuStartY = Screen.height - 4 - 2 * (Screen.lineHeight - 2);
	}
}
