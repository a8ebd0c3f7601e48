/*
 * Multi-tap text entry of up to eight characters. startEntry resets the shared static state and
 * must run before the others, since pollEntry and paintEntry use the buffer it allocates.
 * pollEntry runs once per frame: it returns the trimmed text on confirm, types or cycles letters
 * on digit keys, deletes the last character on masks 128 or 32768, and otherwise returns null.
 * paintEntry draws the text centred with a blinking cursor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextInput {
	
	/**
	 * String ids of each key's letters, in digitKeys order (1 to 9, then 0).
	 */
	private static short[] keyLetterIds = { 105, 106, 107, 108, 109, 110, 111, 112, 113, 104 };
	
	private static final int[] digitKeys = { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_NUM0 };
	
	public static int textLength;

	private static char[] entryBuffer;
	
	private static int cursor;
	
	private static int charIndex;
	
	private static int holdTimer;
	
	private static int lastKey;
	
	private static int inputMode;

	static {
		int[] keyLayout = {
			5308416, 49, 50, 51,
			5177344, 4259840, 52, 53, 54,
			4980736, 5898240, 55, 56, 57, 48,
		};
	}
	
	public static void startEntry(final String title, final int mode) {
		entryBuffer = new char[1 + 7];
		inputMode = mode;
		textLength = 0;
		cursor = 0;
		lastKey = 0;
		holdTimer = 0;
		charIndex = 0;
		GameCanvas.refresh();
	}
	
	public static String pollEntry() {
		// Mask 16 also comes from KEY_NUM5, so 5 types a letter instead of confirming. trim drops
		// the trailing '\0' slots.
		if(GameCanvas.isKeyDown(64) || (GameCanvas.isKeyDown(16) && GameCanvas.keyCode != Canvas.KEY_NUM5 && GameCanvas.keyCode != 0)) {
			final String text = new String(entryBuffer).trim();
			entryBuffer = null;
			return text;
		}
		// After a press sets 1000, 21 polls without a key drive it negative. The cursor then moves
		// past the letter, which ends the cycle for that key.
		holdTimer -= 50;
		if(holdTimer < 0) {
			if(cursor < textLength) cursor++;
			holdTimer = 0;
		}
		if(GameCanvas.keyCode != 0) {
			int i = digitKeys.length;
			while(i-- != 0) {
				if(GameCanvas.keyCode == digitKeys[i]) {
					int index = i;
					GameCanvas.runEngineCommand(3, 2);
					// repeated presses of the same key cycle through its letters
					if (holdTimer > 0 && index == lastKey && inputMode == 4) {
						if (++charIndex >= Strings.get(keyLetterIds[index]).length()) charIndex = 0;
					} else {
						charIndex = 0;
						if(cursor < textLength) cursor++;
						if(textLength < 7) textLength++;
					}
					char c = Strings.get(keyLetterIds[index]).charAt(charIndex);
					// In mode 8 a digit key's code is itself the digit character.
					if(inputMode == 8 && GameCanvas.keyCode > Canvas.KEY_NUM0 - 1 && GameCanvas.keyCode < Canvas.KEY_NUM9 + 1) {
						c = (char) GameCanvas.keyCode;
					}
					entryBuffer[cursor] = c;
					lastKey = index;
					holdTimer = 1000;
					break;
				}
			}
			GameCanvas.keyCode = 0;
		}
		if(GameCanvas.isKeyDown(128) || GameCanvas.isKeyDown(32768)) {
			GameCanvas.runEngineCommand(3, 2);
			if(cursor == 0 && entryBuffer[cursor] == '\0') {
				GameCanvas.startScreen(GameCanvas.menu.returnScreen, true);
				return null;
			}
			if (cursor < 0) return null;
			// Finds the first empty slot and clears the one before it. For example, "AB" clears
			// index 1 and leaves cursor and length at 1.
			for(int i = 0; i < entryBuffer.length + 1; i++) {
				if(i == entryBuffer.length || entryBuffer[i] == '\0') {
					entryBuffer[i - 1] = '\0';
					cursor = Math.max(0, i - 1); 
					textLength = Math.max(0, i - 1); 
					break;
				}
			}
			holdTimer = 0;
			charIndex = 0;
			lastKey = -1;
		}
		return null;
	}
	
	public static void paintEntry(final Graphics g, final int x, final int y) {
		String temp = "";
		for(int i = 0; i < entryBuffer.length; i++) {
			if(entryBuffer[i] != '\0') {
				temp += entryBuffer[i];
			}
		}
		final int cursorX = TextRenderer.measurePrefix(1, temp, 0, cursor);
		g.setColor(0xffffff);
		final int strWidth = TextRenderer.stringWidth(1, temp);
		TextRenderer.drawString(1, g, temp, x - (strWidth >> 1), y, 20);
		// The cursor shows for 5 of every 10 frames.
		if((GameCanvas.frameCounter % 10) < 5) {
			g.setColor(0xff7372);
			g.fillRect((x - (strWidth >> 1) + cursorX), y + TextRenderer.baselineOffsets[1], TextRenderer.glyphHeights[1], 1);
		}
	}
}
