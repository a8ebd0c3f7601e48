/*
 * Checks the start flow and shared utilities: the players then main menus and their selection
 * keys, the options toggles, held-key repeat timing, randomInt bounds, and TextRenderer anchoring,
 * read back from an image's pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void opensOnPlayersThenMainWhoseSelectionKeysMove() {
		assertTrue(Phone.canvas() != null);
		Phone.newPlayer("2");
		assertEquals(GameCanvas.MAIN, GameCanvas.menu.screen);
		assertEquals(0, GameCanvas.menu.index());
		// From index 0 two DOWN presses reach 2 and one UP returns to 1.
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		assertEquals(2, GameCanvas.menu.index());
		Phone.key(Phone.UP);
		assertEquals(1, GameCanvas.menu.index());
	}

	@Test
	public void optionsTurnMusicOffAndOnAndSwapTheSoftKeys() {
		GameCanvas.startScreen(GameCanvas.MAIN, true);
		Phone.ticks(1);
		Phone.choose(4);
		assertEquals(GameCanvas.OPTIONS, GameCanvas.menu.screen);
		final boolean music = GameCanvas.musicOn;
		Phone.key(Phone.FIRE);
		assertEquals(!music, GameCanvas.musicOn);
		Phone.key(Phone.FIRE);
		assertEquals(music, GameCanvas.musicOn);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		assertTrue(GameCanvas.mirrorKeys);
		// With the soft keys swapped, SOFT_LEFT leaves options; once the swap is undone SOFT_RIGHT
		// does.
		Phone.key(Phone.SOFT_LEFT);
		assertEquals(GameCanvas.MAIN, GameCanvas.menu.screen);
		Phone.choose(4);
		Phone.key(Phone.DOWN);
		// RIGHT on the same item also toggles mirroring, here back to false.
		Phone.key(Phone.RIGHT);
		assertFalse(GameCanvas.mirrorKeys);
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.MAIN, GameCanvas.menu.screen);
	}

	@Test
	public void aHeldKeyRepeatsAfterTheDelayThenEveryInterval() {
		final GameCanvas canvas = Phone.canvas();
		synchronized (canvas) {
			canvas.keyPressed(Phone.DOWN);
			assertTrue(GameCanvas.keyDown(2));
			GameCanvas.clearKeys();
			// keyRepeatDelay is set straight to the held tick count t: the held key reads down
			// again at tick 4 and every 4 after, so at 4, 8 and 12 only.
			for (int t = 0; t < 14; t++) {
				GameCanvas.keyRepeatDelay = t;
				assertEquals("tick " + t, t >= 4 && t % 4 == 0, GameCanvas.keyDown(2));
				assertFalse(GameCanvas.keyDown(1));
			}
			canvas.keyReleased(Phone.DOWN);
			assertFalse(GameCanvas.keyDown(2));
		}
	}

	@Test
	public void randomIntTakesZeroAndNegativeBounds() {
		assertEquals(0, GameCanvas.randomInt(0));
		assertEquals(0, GameCanvas.randomInt(-1));
		for (int i = 0; i < 200; i++) {
			final int r = GameCanvas.randomInt(3);
			assertTrue(r >= 0 && r < 3);
			assertTrue(Math.abs(GameCanvas.randomSigned(2)) <= 2);
		}
	}

	@Test
	public void textAtTheCentredAnchorsIsDrawnAroundThePoint() {
		final Image image = Image.createImage(240, 320);
		final Graphics g = image.getGraphics();
		// Anchor 3 is Graphics HCENTER | VCENTER and 6 is VCENTER | LEFT, so the first string
		// centres on (120, 100) and the second starts at x 20.
		TextRenderer.drawString(0, g, "MMMM", 120, 100, 3);
		TextRenderer.drawString(0, g, "MMMM", 20, 200, 6);
		final int h = TextRenderer.fontHeights[0];
		final int w = TextRenderer.stringWidth(0, "MMMM");
		assertTrue(inked(image, 120 - w / 2, 100 - h / 2, w, h));
		assertFalse(inked(image, 0, 100 + h, 240, 20));
		assertTrue(inked(image, 20, 200 - h / 2, w, h));
		assertFalse(inked(image, 0, 200 - h / 2, 20, h));
	}

	private static boolean inked(final Image image, final int x, final int y, final int w, final int h) {
		final int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, x, y, w, h);
		for (int i = 0; i < rgb.length; i++) {
			// Any pixel whose colour bits are not pure white counts as ink; alpha is ignored.
			if ((rgb[i] & 0xffffff) != 0xffffff) return true;
		}
		return false;
	}
}
