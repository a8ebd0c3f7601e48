import javax.microedition.lcdui.Graphics;

/** The four category icons, and the backdrop drawn under the count-down banner. */
public final class Frame {

	public Sprite[] icons;

	public Frame(final Sprite iconSheet) {
		icons = iconSheet.split(4);
	}

	public void draw(final Graphics g, final int x, final int y) {
		g.setColor(0x203050);
		g.fillRect(x, y + 81, 240, 213);
	}
}
