/*
 * Canvas holding input and layout tables plus a small command bridge. runEngineCommand maps
 * numbers onto MidiPlayer calls, and runPlatformCommand sends a request to the MIDlet or sets
 * soundOn. keyToMask turns key codes into single bits, and the hide and show notifications set the
 * GameCanvas flags that playTrack checks. The constructor picks the layout table once from the
 * microedition.platform property.
 */
import com.kimjunco.j2me.Convert_Keycode_Canvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Platform extends Convert_Keycode_Canvas {
	
	public static boolean inputLocked;
	
	public static final int[] keyCodes 		= null;
	
	public static boolean smoothScroll 		= false;
	
	public static boolean softKeysSwapped 	= false;
	
	public static final int[] actionCodes = {
		1, 10, 1, 0, 0, 0, 0, 0,
	};
	
	public static boolean soundOn;
	
	public static int[] keyScales = {1, 1, 1, 1, 1, 1, 1, 1};
	
	public static boolean[] keyHeld = {false, false, false, false, false, false, false, false};
	
	public static final Font[] fonts = {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
	};
	
	/**
	 * Holds rows of four values. The constructor may swap in altLayoutTable, which differs only in
	 * the fourth value of each row (3 instead of 1).
	 */
	public static int[] layoutTable = {
		15, 0, 0, 1,
		15, 0, 0, 1,
		15, 0, 0, 1,
		15, 0, 0, 1,
		15, 0, 0, 1,
		15, 0, 0, 1,
		15, 0, 0, 1,
		15, 0, 0, 1,
	};
	
	private static int[] altLayoutTable = {
		15, 0, 0, 3,
		15, 0, 0, 3,
		15, 0, 0, 3,
		15, 0, 0, 3,
		15, 0, 0, 3,
		15, 0, 0, 3,
		15, 0, 0, 3,
		15, 0, 0, 3,
	};
	
	public static final int[] fontColors = {
		0, 0,
		1, 0xffffff,
		2, 0xffffff,
		3, 0,
		4, 0,
		5, 0xffffff,
		6, 0xffffff,
		7, 0xffffff,
	};

	public static final int[] emptyKeyMap = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	public static final int[] keyToAction = {
		0, 	-1,
		1, 	-1,
		2, 	-1,
		3, 	-1,
		4, 	-1,
		5, 	-1,
		6, 	-1,
		7, 	-1,
	};
	
	static {
		String[] digitLabels = {"2", "8", "4", "6", "1", "3", "7", "9"};
	}
	
	/** ticks a held key waits before it first repeats, and ticks between repeats */
	public static int repeatDelay, repeatInterval;

	public static void init(final int delay, final int interval) {
		repeatDelay = delay;
		repeatInterval = interval;
	}

	/**
	 * Passes value 0, so action 3 plays track index 0.
	 */
	public static int dispatchAction(final int action) {
		return runEngineCommand(action, 0);
	}

	/**
	 * Command 0 creates the player array and 1 stops playback. Command 2 returns 1 when no retry
	 * was needed or the retry left track 0 playing. Command 3 plays track value, and other
	 * commands return 0.
	 */
	public static int runEngineCommand(final int command, final int value) {
		switch(command) {
			case 1: MidiPlayer.stopPlayer(); return 0;
			case 0: MidiPlayer.initPlayers(); return 0;
			case 2:
				if(MidiPlayer.tryStartPlayback()) return 1;
				return 0;
			case 3: MidiPlayer.playTrack(value); return 0;
		}
		return 0;
	}
	
	/**
	 * Command 0 passes data to the MIDlet's platformRequest, whose ConnectionNotFoundException
	 * propagates. Command 1 turns sound on only for exactly "1", and null data throws.
	 */
	public static int runPlatformCommand(final int command, final String data) throws ConnectionNotFoundException {
		switch(command) {
			case 0:
				GameCanvas.midlet.platformRequest(data);
			return 0;
	
			case 1:
				soundOn = data.equals("1");
			return 0;
		}
		return 0;
	}
	
	/**
	 * Only showNotify clears hidden; paused stays set until other code clears it.
	 */
	public void hideNotify() {
		GameCanvas.paused = true;
		GameCanvas.hidden = true;
	}
	
	public void showNotify() {
		GameCanvas.hidden = false;
	}
	
	public void pai_m(Graphics g) {}
	
	public Platform() {
		super(false);
		setFullScreenMode(true);
		String plat = System.getProperty("microedition.platform");
		// A missing property, or one containing none of these three substrings, selects
		// altLayoutTable.
		if (plat == null
		|| (plat.indexOf("73") == -1 && plat.indexOf("93") == -1 && plat.indexOf("90") == -1)) layoutTable = altLayoutTable;
		if (plat != null && plat.indexOf("6270") != -1) smoothScroll = false;
	}
	
	/**
	 * Bits: 0 up, 1 down, 2 left, 3 right, 4 fire or 5, 6 and 7 codes -6 and -7 (swapped when
	 * mirrorKeys), 8 to 11 keys 1, 3, 7 and 9, 12 star, 14 pound, 15 code -8, and 13 anything
	 * else. For example, key 2 gives 1, and -6 with mirrorKeys gives 128.
	 */
	public final int keyToMask(final int keyCode) {
		if(keyCode == Canvas.KEY_NUM5) return 1 << 4;
		if(keyCode == -6) return 1 << (GameCanvas.mirrorKeys ? 7 : 6);
		if(keyCode == -7) return 1 << (GameCanvas.mirrorKeys ? 6 : 7);
		if(keyCode == Canvas.KEY_NUM2) return 1 << 0;
		if(keyCode == Canvas.KEY_NUM8) return 1 << 1;
		if(keyCode == Canvas.KEY_NUM4) return 1 << 2;
		if(keyCode == Canvas.KEY_NUM6) return 1 << 3;
		if(keyCode == Canvas.KEY_NUM1) return 1 << 8;
		if(keyCode == Canvas.KEY_NUM3) return 1 << 9;
		if(keyCode == Canvas.KEY_NUM7) return 1 << 10;
		if(keyCode == Canvas.KEY_NUM9) return 1 << 11;
		if(keyCode == Canvas.KEY_STAR) return 1 << 12;
		if(keyCode == Canvas.KEY_POUND) return 1 << 14;
		if(keyCode == -8) return 1 << 15;
		// fall back to the standard game actions
		try {
			// getGameAction can reject an invalid code with an exception, and that case also
			// yields bit 13.
			switch(getGameAction(keyCode)) {
				case Canvas.UP:
					return (1 << 0);
			
				case Canvas.LEFT:
					return (1 << 2);
			
				case Canvas.FIRE:
					return (1 << 4);
			
				case Canvas.RIGHT:
					return (1 << 3);
			
				case Canvas.DOWN:
					return (1 << 1);
			}
		} catch (Exception e) {
			return 1 << 13;
		}
		return 1 << 13;
	}
}
