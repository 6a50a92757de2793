/*
 * Runs the map-walking scene. enter builds the optional off-screen map buffer, places the map and
 * player, starts the scene music and gold animation, and spawns per-map effects, and release
 * undoes most of this. Each frame the host calls update for input, updateWorld for AI, and
 * updateFrame for the map, hero, nearby-NPC search and bubble bob; paint then draws the map,
 * bubble, effects and HUD, or the payment dialog. sceneState is 0 while walking and 2 while the
 * payment dialog shows, and in that dialog paySubState steps from showing the message to sending.
 * DropTable rows supply each NPC's map id, type, tile column, tile row and enable flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene {
	/**
	 * One-based index of the DropTable row whose NPC is within reach of the hero, or 0 for none;
	 * findActiveNpc recomputes it every frame.
	 */
	public static int activeNpc;
	public static Image bubbleImage;
	/**
	 * Vertical bob of the bubble in pixels; updateBob keeps it between -1 and 2.
	 */
	private static int bubbleOffset;
	private static boolean bubbleRising;
	public static int[] cachedSize;
	public static MidiPlayer bgmPlayer;
	public static AniAnimation goldAnimation;
	/**
	 * 0 while walking and 2 while the payment dialog is shown; both paint and update switch on it.
	 */
	public static int sceneState;
	private static String payMessage;
	/**
	 * 0 while the message waits for a choice, 1 once sending has started.
	 */
	private static byte paySubState;

	/**
	 * Order matters here. The map must be entered before refresh and before the camera copies the
	 * player position. bufferDirty is set so that the first paint redraws the map into the buffer.
	 */
	public static void enter(int mapId, int inputA, int inputB, int inputC) {
		sceneState = 0;
		System.gc();
		// The buffer is created once and kept for later scenes.
		if (Screen.useBuffer && GameCore.bufferImage == null) {
			GameCore.bufferImage = Image.createImage(Screen.screenWidth, Screen.screenHeight);
			GameCore.bufferGraphics = GameCore.bufferImage.getGraphics();
			GameCore.bufferWidth = GameCore.bufferImage.getWidth();
			GameCore.bufferHeight = GameCore.bufferImage.getHeight();
		}
		if (cachedSize == null) {
			cachedSize = new int[2];
		}
		GameCore.map.enter(mapId, Screen.screenWidth, Screen.screenHeight, Screen.screenWidth / 2,
				Screen.screenHeight / 2, 2);
		Game.setInput(inputA, inputB, inputC);
		// If the current queued action is 5, movement is stopped and the quest is put at step 1
		// before the map refresh.
		if (ActionQueue.currentAction == 5) {
			Game.stopMove();
			GameCore.questStep = 1;
			StepController.setState(1);
		}
		GameCore.map.refresh();
		ActionQueue.process();
		int found = 0;
		// The bubble image is loaded only when at least one DropTable row belongs to this map.
		for (int i = 0; i < DropTable.rows.length; i++) {
			if (DropTable.rows[i][0] == GameCore.map.mapId) {
				found = 1;
				break;
			}
		}
		if (found != 0 && bubbleImage == null) {
			bubbleImage = ImageLoader.loadImage("/npc_Bubble.png");
		}
		ActionQueue.process();
		if (GameCore.soundOn) {
			if (MainMenu.bgmPlayer != null) {
				MainMenu.bgmPlayer.close();
			}
			bgmPlayer = new MidiPlayer("/tactic_BGM.mid", "audio/midi", true, true);
			if (!bgmPlayer.playing) {
				bgmPlayer.play();
			}
		}
		if (goldAnimation == null) {
			goldAnimation = new AniAnimation("/gold.ani");
		}
		// Centring the camera on the player makes paintMapBuffer draw the buffer centred on screen
		// until the camera moves.
		GameCore.bufferDirty = true;
		GameCore.cameraX = GameCore.map.playerX;
		GameCore.cameraY = GameCore.map.playerY;
		spawnEffects();
	}

	/**
	 * Chooses an effect kind, count and area from the map id; maps that are not listed get no
	 * effect.
	 */
	private static void spawnEffects() {
		switch (GameCore.map.mapId) {
		case 2:
			EffectManager.spawn(3, 100, true, true, 0, GameCore.map.originX, GameCore.map.originY, 0, 0, 0,
					GameCore.map.originY, GameCore.map.originX);
			break;
		case 3:
		case 4:
			EffectManager.spawn(3, 300, true, true, 0, GameCore.map.originX, GameCore.map.originY, 0, 0, 0,
					GameCore.map.originY, GameCore.map.originX);
			break;
		case 6:
		case 7:
		case 10:
		case 12:
			EffectManager.spawn(1, 100, true, true, 0, GameCore.map.originX, GameCore.map.originY, 0, 0, 0,
					GameCore.map.originY, GameCore.map.originX);
			break;
		case 8:
		case 9:
			EffectManager.spawn(2, 150, true, false, 0, 0, Screen.screenWidth * 3 / 2, 0, 0, 0, Screen.screenWidth,
					Screen.screenHeight);
			break;
		}
	}

	public static void release() {
		GameCore.map.release();
		Game.release();
		if (GameCore.soundOn) {
			bgmPlayer.close();
			bgmPlayer = null;
		}
		bubbleImage = null;
	}

	/**
	 * With buffering on, a dirty buffer is repainted in full once and then only blitted. The
	 * layers after it are drawn straight to the screen. In state 2 the HUD and gold animation give
	 * way to the pay dialog.
	 */
	public static void paint(Graphics graphics) {
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		if (Screen.useBuffer) {
			if (GameCore.bufferDirty) {
				GameCore.bufferGraphics.setClip(0, 0, GameCore.bufferImage.getWidth(), GameCore.bufferImage.getHeight());
				GameCore.bufferGraphics.setColor(0);
				GameCore.bufferGraphics.fillRect(0, 0, GameCore.bufferImage.getWidth(), GameCore.bufferImage.getHeight());
				GameCore.map.paint(GameCore.bufferGraphics, 0, 0);
				GameCore.bufferDirty = false;
				System.out.println("Buffer_Updated");
			} else {
				GameCore.map.paint(graphics, 0, 0);
			}
			paintMapBuffer(graphics);
		} else {
			GameCore.map.paint(graphics, 0, 0);
		}
		GameCore.map.paintOverlay(graphics, 0, 0);
		paintNpcBubble(graphics);
		EffectManager.paint(graphics);
		GameCore.map.paintTop(graphics);
		if (sceneState != 2) {
			GameCore.render(graphics);
		}
		if (sceneState != 2) {
			goldAnimation.draw(graphics, null);
		}
		if (sceneState == 2) {
			paintPayDialog(graphics);
		}
	}

	private static void paintPayDialog(Graphics graphics) {
		switch (paySubState) {
		case 0:
			int boxWidth = Screen.screenWidth - 32;
			// The line count is the message length divided by characters per line, plus one. For
			// example, a 176-pixel screen with 12-pixel characters fits 12 per line, so 60
			// characters need 6 lines.
			int boxHeight = Screen.lineHeight * (payMessage.length() / ((Screen.screenWidth - 32) / Screen.charWidth) + 1);
			int boxX = Screen.screenWidth / 2 - boxWidth / 2;
			int boxY = Screen.screenHeight / 2 - boxHeight / 2;
			GameCore.drawBox(graphics, boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4);
			GameCore.drawText(graphics, payMessage, boxWidth / Screen.charWidth, 0, boxX, boxY, 0, 5916720, false, 0);
			GameCore.drawLeftKey(graphics);
			GameCore.drawRightKey(graphics);
			break;
		case 1:
			GameCore.smsPurchase.drawStatus(graphics);
			break;
		}
		// When the purchase keeps a log, it is drawn at the top-left over either sub-state.
		if (GameCore.smsPurchase != null && GameCore.smsPurchase.log != null) {
			GameCore.drawText(graphics, GameCore.smsPurchase.log.toString(), 26, 0, 4, 4, 0, 16777215, true, 0);
		}
	}

	/**
	 * Also called after a failed send, so each call resets the sub-state and replaces the purchase
	 * object.
	 */
	public static void beginPayment() {
		sceneState = 2;
		paySubState = 0;
		payMessage = "杨戬之路才刚刚开始。只需两元立即激活完整版，继续前行，永久有效！还加送一块顶级宝石。只需发送1条短信，2元/条，共2元(不含通讯费)。客服电话：000-55501234";
		payMessage = ShopScreen.localize(payMessage);
		GameCore.smsPurchase = new SmsPurchase();
	}

	/**
	 * Anchor 3 is HCENTER|VCENTER. The buffer's centre therefore lands at screen centre, shifted
	 * by how far the camera is from the player.
	 */
	public static void paintMapBuffer(Graphics graphics) {
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		graphics.drawImage(GameCore.bufferImage,
				GameCore.cameraX - GameCore.map.playerX + Screen.screenWidth / 2,
				GameCore.cameraY - GameCore.map.playerY + Screen.screenHeight / 2, 3);
	}

	/**
	 * A row whose tile equals the player's tile (pixel position divided by 16) wins, and if
	 * several match, the last one wins; otherwise the nearby NPC from findActiveNpc is used.
	 * Example: an NPC at tile (5,3) with the player at (80,48) on a 240x320 screen gives x =
	 * 5*16+8-80+120 = 128 and y = 48-36-48+160+offset = 124+offset.
	 */
	private static void paintNpcBubble(Graphics graphics) {
		int npcIndex = -1;
		int found = 0;
		for (int i = 0; i < DropTable.rows.length; i++) {
			if (GameCore.map.mapId == DropTable.rows[i][0] && DropTable.rows[i][4] != 0
					&& GameCore.map.playerX / 16 == DropTable.rows[i][2]
					&& GameCore.map.playerY / 16 == DropTable.rows[i][3]) {
				found = 1;
				npcIndex = i;
			}
		}
		if (found == 0 && activeNpc != 0) {
			npcIndex = activeNpc - 1;
		}
		if (npcIndex != -1) {
			int visible = 1;
			// Types 5 and 10 lose their bubble once questStep reaches 4 and 12 respectively,
			// matching the rule in findActiveNpc.
			switch (DropTable.rows[npcIndex][1]) {
			case 5:
				if (GameCore.questStep >= 4) {
					visible = 0;
				}
				break;
			case 10:
				if (GameCore.questStep >= 12) {
					visible = 0;
				}
				break;
			}
			if (visible != 0) {
				graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
				graphics.drawImage(bubbleImage,
						DropTable.rows[npcIndex][2] * 16 + 8 - GameCore.map.playerX + Screen.screenWidth / 2,
						DropTable.rows[npcIndex][3] * 16 - 36 + bubbleOffset - GameCore.map.playerY
								+ Screen.screenHeight / 2,
						3);
			}
		}
	}

	/**
	 * Input is ignored while StepController is in a non-zero state. Raw keys -7 and -6 each queue
	 * action 9 with the current map and 11 or 7.
	 */
	public static void update() {
		switch (sceneState) {
		case 0:
			if (StepController.state == 0) {
				Game.handleMove();
				switch (GameCore.pressedRawKey) {
				case -7:
					ActionQueue.add(9, GameCore.map.mapId, 11, 0);
					break;
				case -6:
					ActionQueue.add(9, GameCore.map.mapId, 7, 0);
					break;
				default:
					break;
				}
				updateShopTrigger();
			}
			break;
		case 2:
			updatePayment();
			break;
		}
	}

	/**
	 * In sub-state 0, key 8 or 53 or raw key -6 starts sending, and raw key -7 queues action 9
	 * with 2. In sub-state 1, any of those keys acts only when the purchase state is 2 or 3. State
	 * 2 confirms the purchase, puts a random item in the first empty slot if there is one, and
	 * returns to walking. State 3 shows the message again with a new purchase.
	 */
	private static void updatePayment() {
		switch (paySubState) {
		case 0:
			switch (GameCore.pressedKey) {
			case 8:
			case 53:
				GameCore.smsPurchase.startSending();
				paySubState = 1;
				System.out.println("INFO: statePay = " + paySubState);
				break;
			}
			switch (GameCore.pressedRawKey) {
			case -7:
				ActionQueue.add(9, GameCore.map.mapId, 2, 0);
				break;
			case -6:
				GameCore.smsPurchase.startSending();
				paySubState = 1;
				System.out.println("INFO: statePay = " + paySubState);
				break;
			}
			break;
		case 1:
			int press = 0;
			switch (GameCore.pressedKey) {
			case 8:
			case 53:
				press = 1;
				break;
			}
			switch (GameCore.pressedRawKey) {
			case -7:
			case -6:
				press = 1;
				break;
			}
			if (press != 0) {
				if (GameCore.smsPurchase.state == 2) {
					GameCore.purchasePending = true;
					GameCore.confirmPurchase();
					int slot = ShopScreen.findEmptySlot();
					if (slot > -1) {
						Game.inventory[slot] = Item.createRandom();
					}
					sceneState = 0;
					GameCore.smsPurchase.resetState();
				} else if (GameCore.smsPurchase.state == 3) {
					beginPayment();
				}
				System.out.println("BUYING: statePay = " + paySubState);
			}
			break;
		}
	}

	/**
	 * Maps the active NPC's type and the quest step to a StepController state. Positive states are
	 * chosen only at a matching quest step and negative ones otherwise. Types 5, 10 and 11 do
	 * nothing outside their step, and type 3 and unlisted types do nothing at all.
	 */
	private static void updateShopTrigger() {
		switch (GameCore.pressedKey) {
		case 8:
		case 53:
			if (activeNpc > 0) {
				switch (DropTable.rows[activeNpc - 1][1]) {
				case 0:
					switch (GameCore.questStep) {
					default:
						StepController.setState(-1);
					}
					break;
				case 1:
					switch (GameCore.questStep) {
					case 4:
						StepController.setState(5);
						break;
					default:
						StepController.setState(-2);
					}
					break;
				case 2:
					StepController.setState(-6);
					break;
				case 4:
					switch (GameCore.questStep) {
					case 6:
						StepController.setState(7);
						break;
					default:
						StepController.setState(-3);
					}
					break;
				case 5:
					switch (GameCore.questStep) {
					case 2:
						StepController.setState(-10);
						break;
					}
					break;
				case 6:
					switch (GameCore.questStep) {
					case 8:
						StepController.setState(9);
						break;
					default:
						StepController.setState(-4);
					}
					break;
				case 7:
				case 9:
					StepController.setState(-5);
					break;
				case 8:
					switch (GameCore.questStep) {
					default:
						StepController.setState(-7);
					}
					break;
				case 10:
					switch (GameCore.questStep) {
					case 10:
						StepController.setState(-8);
						break;
					}
					break;
				case 11:
					switch (GameCore.questStep) {
					case 12:
						StepController.setState(-9);
						break;
					}
					break;
				}
			}
			break;
		}
	}

	public static void updateWorld() {
		if (StepController.state == 0) {
			Game.updateAi();
		}
	}

	/**
	 * findActiveNpc runs after updateHero, so the search uses the hero's new position.
	 */
	public static void updateFrame() {
		updateGoldAnimation();
		GameCore.map.update();
		Game.updateHero();
		findActiveNpc();
		updateBob();
		EffectManager.update();
	}

	public static void updateGoldAnimation() {
		if (goldAnimation != null) {
			goldAnimation.update();
			// A non-zero active animation is replaced by animation 0 on every frame.
			if (goldAnimation.activeAnim != 0) {
				goldAnimation.play(0, Screen.screenWidth, Screen.screenHeight);
			}
		}
	}

	/**
	 * Starting from 0 and rising, the offset runs 1, 2, then falls 1, 0, -1, then rises again. It
	 * moves one pixel per frame and pauses one frame at each end while the direction flips.
	 */
	private static void updateBob() {
		if (bubbleRising) {
			if (bubbleOffset < 2) {
				bubbleOffset++;
			} else {
				bubbleRising = false;
			}
		} else if (bubbleOffset > -1) {
			bubbleOffset--;
		} else {
			bubbleRising = true;
		}
	}

	/**
	 * Stops at the first enabled row on this map whose centre (tile*16+8) is within 16 by
	 * GameCore.distance. If that row is a hidden type 5 or 10, activeNpc stays 0 and later rows
	 * are not checked.
	 */
	private static void findActiveNpc() {
		activeNpc = 0;
		for (int i = 0; i < DropTable.rows.length; i++) {
			if (GameCore.map.mapId == DropTable.rows[i][0] && DropTable.rows[i][4] != 0
					&& GameCore.distance(Game.heroX, Game.heroY, DropTable.rows[i][2] * 16 + 8,
							DropTable.rows[i][3] * 16 + 8) <= 16) {
				activeNpc = i + 1;
				switch (DropTable.rows[i][1]) {
				case 5:
					if (GameCore.questStep >= 4) {
						activeNpc = 0;
					}
					break;
				case 10:
					if (GameCore.questStep >= 12) {
						activeNpc = 0;
					}
					break;
				}
				return;
			}
		}
	}
}
