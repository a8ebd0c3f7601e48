import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the game's fonts (Platform.fonts), each in its own colour
 * (Platform.fontColors holds a font, colour pair for each font).
 */
public final class TextRenderer {

	public static final int[] fontHeights = new int[Platform.fonts.length];

	public static final int[] baselineOffsets = new int[Platform.fonts.length];

	/** the height of a glyph above its baseline */
	public static final int[] glyphHeights = new int[Platform.fonts.length];

	static {
		for (int i = 0; i < Platform.fonts.length; i++) {
			fontHeights[i] = Platform.fonts[i].getHeight();
			baselineOffsets[i] = Platform.fonts[i].getBaselinePosition();
			// A glyph is taken as one pixel less than the baseline position.
			glyphHeights[i] = Platform.fonts[i].getBaselinePosition() - 1;
		}
	}

	public static int stringWidth(final int font, final String s) {
		return Platform.fonts[font].stringWidth(s);
	}

	/** the width of the characters of s from index from up to index to */
	public static int measurePrefix(final int font, final String s, final int from, final int to) {
		// to is capped at the string length, so a to past the end measures up to the end.
		return Platform.fonts[font].substringWidth(s, from, Math.min(to, s.length()) - from);
	}

	/**
	 * Draws s in the given font and its colour. MIDP refuses a vertically
	 * centred anchor, so that one is placed here and drawn from the top.
	 */
	public static void drawString(final int font, final Graphics g, final String s, final int x, int y, int anchor) {
		final Font f = Platform.fonts[font];
		g.setFont(f);
		// The colour is the second value of the font's pair, at font * 2 + 1.
		g.setColor(Platform.fontColors[font * 2 + 1]);
		if ((anchor & Graphics.VCENTER) != 0) {
			// A font 15 high moves up 7 and is drawn with a TOP anchor.
			y -= f.getHeight() >> 1;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		g.drawString(s, x, y, anchor);
	}
}
