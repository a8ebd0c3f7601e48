import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	private Image image;
	
	private int offsetX; 
	
	private int offsetY;
	
	/** the sprite's width */
	public int width;
	
	/** the sprite's height */
	public int height;
	
	/**
	 * Construct a Sprite from a byte array
	 */
	public Sprite(byte[] data) {
		try {
			// If decoding fails, image stays null and width and height stay 0.
			image = Image.createImage(data, 0, data.length);
			width = image.getWidth();
			height = image.getHeight();
		} catch (Exception e) {}
	}
	
	/**
	 * Construct the specified sprite from a different source sprite
	 */
	public Sprite(final Sprite other, final int x, final int y, final int width, final int height) {
		this.width = width;
		this.height = height;
		// The source image is shared, and the offsets select the sub-rectangle to show.
		image = other.image;
		offsetX = x;
		offsetY = y;
	}
	
	/**
	 * Split this sprite into the given number of equal-width columns
	 * @return array of sprites that make up this sprite
	 */
	public final Sprite[] split(final int cols) {
		// Remainder pixels are dropped. For example, width 50 and cols 4 give w = 12 and four
		// sprites, with 2 pixels unused. With cols 0, or cols greater than width, this line or the
		// next divides by zero. h equals height, so there is always exactly one row.
		final int w =  width / cols;
		final int h =  height;
		final Sprite[] sprite = new Sprite[(width / w) * (height / h)];
		int c = 0;
		for(int y = 0; y < (height / h); y++) {
			for(int x = 0; x < (width / w); x++) {
				sprite[c++] = new Sprite(this, x * w, y * h, w, h);
			}
		}
		return sprite;
	}

	public final void draw(final Graphics g, final int x, final int y) {
		final int oldClipX = g.getClipX();
		final int oldClipY = g.getClipY();
		final int oldClipW = g.getClipWidth();
		final int oldClipH = g.getClipHeight();
		// clipRect intersects with the current clip. The old clip is restored afterwards so later
		// drawing is not limited.
		g.clipRect(x, y, width, height);
		g.drawImage(image, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}
	
	/**
	 * @param g The Graphics object to paint upon
	 * @param x The x position
	 * @param y The y position
	 */
	public final void paint(final Graphics g, final int x, final int y) {
		// No clipping is applied, so the whole source image is drawn around the offset.
		g.drawImage(image, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP);
	}
}
