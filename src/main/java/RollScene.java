/*
 * Shows a scrolling text scene. setup picks mode 0 for scene id 2 or mode 1 for scene id 6, loads
 * that mode's header image and text, and places the text just below its window. updateScroll moves
 * the text up by scrollSpeed each frame and queues action 5 once the text has passed the window
 * top. handleKey raises the speed and handleKeyRelease restores it. paint draws the header and the
 * clipped text, with strips of a fade image over the top and bottom edges of both.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RollScene {
	private static String rollText;
	private static int rollY;
	private static int charsPerLine;
	private static int textHeight;
	private static int scrollSpeed;
	private static int textTop;
	private static int textAreaHeight;
	/**
	 * Keeps its value from the previous setup if sceneId is neither 2 nor 6.
	 */
	private static int mode;
	private static Image alphaImage;
	private static Image rollImage;

	public static void setup(int sceneId) {
		scrollSpeed = 1;
		switch (sceneId) {
		case 2:
			mode = 0;
			break;
		case 6:
			mode = 1;
			break;
		}
		switch (mode) {
		case 0:
			rollImage = ImageLoader.loadImage("/roll_Start.png");
			rollText = GameCore.text.get("rollRes.start");
			// For example, on a 320-pixel screen the window starts at 168 and is 144 tall, and
			// rollY starts at its bottom, 312.
			textTop = Screen.screenHeight / 2 + 8;
			textAreaHeight = Screen.screenHeight - textTop - 8;
			break;
		case 1:
			rollImage = ImageLoader.loadImage("/roll_End.png");
			rollText = GameCore.text.get("rollRes.end");
			textTop = Screen.screenHeight / 2 + 8;
			textAreaHeight = Screen.screenHeight - textTop - 8;
			if (GameCore.soundOn) {
				MainMenu.bgmPlayer = new MidiPlayer("/menu_BGM.mid", "audio/midi", true, false);
				if (!MainMenu.bgmPlayer.playing) {
					MainMenu.bgmPlayer.play();
				}
			}
			break;
		}
		// The effect area is sized from the header image, so rollImage must be loaded before this
		// call.
		EffectManager.spawn(3, 30, false, false, 0, Screen.screenHeight / 2, Screen.screenWidth, 0,
				Screen.screenWidth / 2 - rollImage.getWidth() / 2,
				Screen.screenHeight / 4 - rollImage.getHeight() / 2, rollImage.getWidth(), rollImage.getHeight());
		charsPerLine = Screen.screenWidth / Screen.charWidth - 4;
		// For example, a 240-pixel screen with 12-pixel characters gives 16 characters per line.
		// 200 characters then make 12 lines, or 192 pixels at 16 per line.
		textHeight = rollText.length() / charsPerLine * Screen.lineHeight;
		alphaImage = ImageLoader.loadImage("/roll_Alpha.png");
		rollY = textTop + textAreaHeight;
	}

	public static void release() {
		rollText = null;
		alphaImage = null;
		GameCore.map.release();
		rollImage = null;
		if (GameCore.soundOn && MainMenu.bgmPlayer != null) {
			MainMenu.bgmPlayer.close();
		}
	}

	public static void paint(Graphics graphics) {
		int alphaWidth = alphaImage.getWidth();
		int halfAlphaHeight = alphaImage.getHeight() / 2;
		switch (mode) {
		// Mode 0 also paints the effects between the header and its fade; mode 1 draws none.
		case 0: {
			graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
			int rollWidth = rollImage.getWidth();
			int rollHeight = rollImage.getHeight();
			int startX = Screen.screenWidth / 2 - rollWidth / 2;
			int startY = Screen.screenHeight / 4 - rollHeight / 2;
			graphics.drawImage(rollImage, startX, startY, 0);
			EffectManager.paint(graphics);
			// Each fade tile is clipped to half its height. At the top edge its upper half shows.
			// At the bottom edge it is drawn one full height up, so its lower half fills the
			// bottom strip. Only whole tiles are drawn, so any leftover width stays uncovered.
			for (int i = 0; i < rollWidth / alphaWidth; i++) {
				graphics.setClip(startX + i * alphaWidth, startY, alphaWidth, halfAlphaHeight);
				graphics.drawImage(alphaImage, startX + i * alphaWidth, startY, 0);
				graphics.setClip(startX + i * alphaWidth, startY + rollHeight - halfAlphaHeight, alphaWidth, halfAlphaHeight);
				graphics.drawImage(alphaImage, startX + i * alphaWidth, startY + rollHeight - halfAlphaHeight * 2, 0);
			}
			GameCore.drawText(graphics, rollText, charsPerLine, 17, Screen.screenWidth / 2, rollY, 1, 0, textTop,
					Screen.screenWidth, textAreaHeight, 16777215, false, 16777215);
			for (int i = 0; i < Screen.screenWidth / alphaWidth; i++) {
				graphics.setClip(i * alphaWidth, textTop, alphaWidth, halfAlphaHeight);
				graphics.drawImage(alphaImage, i * alphaWidth, textTop, 0);
				graphics.setClip(i * alphaWidth, textTop + textAreaHeight - halfAlphaHeight, alphaWidth, halfAlphaHeight);
				graphics.drawImage(alphaImage, i * alphaWidth, textTop + textAreaHeight - halfAlphaHeight * 2, 0);
			}
			break;
		}
		case 1: {
			graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
			int rollWidth = rollImage.getWidth();
			int rollHeight = rollImage.getHeight();
			int startX = Screen.screenWidth / 2 - rollWidth / 2;
			int startY = Screen.screenHeight / 4 - rollHeight / 2;
			graphics.drawImage(rollImage, startX, startY, 0);
			for (int i = 0; i < rollWidth / alphaWidth; i++) {
				graphics.setClip(startX + i * alphaWidth, startY, alphaWidth, halfAlphaHeight);
				graphics.drawImage(alphaImage, startX + i * alphaWidth, startY, 0);
				graphics.setClip(startX + i * alphaWidth, startY + rollHeight - halfAlphaHeight, alphaWidth, halfAlphaHeight);
				graphics.drawImage(alphaImage, startX + i * alphaWidth, startY + rollHeight - halfAlphaHeight * 2, 0);
			}
			GameCore.drawText(graphics, rollText, charsPerLine, 17, Screen.screenWidth / 2, rollY, 1, 0, textTop,
					Screen.screenWidth, textAreaHeight, 16777215, false, 16777215);
			for (int i = 0; i < Screen.screenWidth / alphaWidth; i++) {
				graphics.setClip(i * alphaWidth, textTop, alphaWidth, halfAlphaHeight);
				graphics.drawImage(alphaImage, i * alphaWidth, textTop, 0);
				graphics.setClip(i * alphaWidth, textTop + textAreaHeight - halfAlphaHeight, alphaWidth, halfAlphaHeight);
				graphics.drawImage(alphaImage, i * alphaWidth, textTop + textAreaHeight - halfAlphaHeight * 2, 0);
			}
			break;
		}
		}
	}

	public static void handleKey() {
		switch (GameCore.pressedKey) {
		case 6:
		case 56:
			scrollSpeed = 4;
			break;
		case 8:
		case 53:
			switch (mode) {
			case 0:
				// Skips straight to the same action that the scroll queues when it ends; mode 1
				// cannot be skipped this way.
				ActionQueue.add(5, 0, 9, 2);
				break;
			}
			break;
		}
	}

	public static void handleKeyRelease() {
		// Reads pressedKey on release, so the speed drops back for both the speed keys and the
		// skip keys.
		switch (GameCore.pressedKey) {
		case 6:
		case 8:
		case 53:
		case 56:
			scrollSpeed = 1;
			break;
		}
	}

	public static void updateScroll() {
		rollY -= scrollSpeed;
		switch (mode) {
		case 0:
			// With the figures above, the text leaves once rollY drops below 168-192 = -24, which
			// is 336 frames after setup at speed 1.
			if (rollY < textTop - textHeight) {
				ActionQueue.add(5, 0, 9, 2);
			}
			break;
		case 1:
			if (rollY < textTop - textHeight) {
				ActionQueue.add(5, 0, 2, 0);
			}
			break;
		}
		// Effects advance here even in mode 1, where paint does not draw them.
		EffectManager.update();
	}
}
