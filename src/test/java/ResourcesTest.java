/*
 * Checks the bundled data through Resources.load: listed images decode, ids 79 to 175 load, every
 * game at every difficulty survives sixty update and draw cycles, and the sudoku and kakuro bytes
 * are well formed. The helpers allowed and count form a backtracking solver that proves each
 * sudoku's givens have one solution.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void everyResourceTheGameLoadsIsThere() {
		final int[] images = {0, 1, 2, 3, 8, 9, 10, 15, 17, 18, 20, 21, 24, 25, 42, 44, 45, 46, 49, 50, 51, 52, 53, 54,
				55, 56, 57, 58, 59, 61, 62, 63, 64, 66, 74, 77};
		for (int i = 0; i < images.length; i++) {
			assertTrue("image " + images[i], new Sprite(Resources.load(images[i])).width > 0);
		}
		for (int id = 79; id <= 175; id++) assertNotNull("resource " + id, Resources.load(id));
	}

	@Test
	public void everyGameStartsAndDrawsAtEveryDifficulty() {
		final Image image = Image.createImage(240, 320);
		final GameCanvas canvas = Phone.canvas();
		synchronized (canvas) {
			for (int g = 0; g < 18; g++) {
				for (int d = 0; d < 3; d++) {
					GameCanvas.gameIndex = g;
					GameCanvas.difficulty = d;
					// Practice mode is on only for games 16 and 17 above the first difficulty, and
					// is reset after the loop.
					GameScreen.practiceMode = g >= 16 && d != 0;
					final GameScreen screen = new GameScreen(canvas, GameScreen.gameTypes[g], GameScreen.levelIndexes[g]);
					for (int t = 0; t < 60; t++) {
						screen.update();
						screen.draw(image.getGraphics());
					}
					assertTrue("game " + g, screen.phase != 4);
				}
			}
			GameScreen.practiceMode = false;
		}
	}

	@Test
	public void eachSudokuIsAValidGridThatItsGivensAloneAllow() {
		for (int id = 126; id <= 175; id++) {
			final byte[] data = Resources.load(id);
			assertEquals(81, data.length);
			final int[] solution = new int[81];
			final int[] givens = new int[81];
			for (int i = 0; i < 81; i++) {
				// Each byte keeps the digit in its low four bits and marks a given with its top
				// bit.
				solution[i] = data[i] & 0xF;
				givens[i] = (data[i] & 0x80) != 0 ? solution[i] : 0;
				assertTrue(solution[i] >= 1 && solution[i] <= 9);
			}
			for (int i = 0; i < 81; i++) {
				assertTrue("sudoku " + id + " cell " + i, allowed(solution, i, solution[i]));
			}
			// A limit of 2 suffices, since a second solution already shows the givens are
			// ambiguous.
			assertEquals("solutions of sudoku " + id, 1, count(givens, 2));
		}
	}

	@Test
	public void eachKakuroHasBlockEdgesAndRunsOfTwoOrMoreWithoutRepeats() {
		for (int id = 86; id <= 125; id++) {
			final byte[] data = Resources.load(id);
			// Layout is columns, rows, then the grid row by row; the first row and first column
			// must be all blocks.
			final int cols = data[0];
			final int rows = data[1];
			assertTrue(cols <= 10 && rows <= 10);
			assertEquals(2 + cols * rows, data.length);
			for (int x = 0; x < cols; x++) assertEquals(0, data[2 + x]);
			for (int y = 0; y < rows; y++) assertEquals(0, data[2 + y * cols]);
			for (int dir = 0; dir < 2; dir++) {
				for (int line = 1; line < (dir == 0 ? rows : cols); line++) {
					int run = 0;
					int used = 0;
					for (int k = 1; k <= (dir == 0 ? cols : rows); k++) {
						// A k equal to the line length reads as a block, so the final run is
						// closed and checked too; dir 0 walks a row, dir 1 a column.
						final int at = k == (dir == 0 ? cols : rows) ? 0 : (dir == 0 ? data[2 + k + line * cols] : data[2 + line + k * cols]);
						if (at == 0) {
							assertTrue("kakuro " + id + " has a run of one", run != 1);
							run = 0;
							used = 0;
						} else {
							// Bit d of used marks digit d as seen in the current run, so a repeat
							// fails.
							assertTrue(at <= 9 && (used & (1 << at)) == 0);
							used |= 1 << at;
							run++;
						}
					}
				}
			}
		}
	}

	private static boolean allowed(final int[] grid, final int cell, final int digit) {
		final int r = cell / 9;
		final int c = cell % 9;
		for (int i = 0; i < 9; i++) {
			if (r * 9 + i != cell && grid[r * 9 + i] == digit) return false;
			if (i * 9 + c != cell && grid[i * 9 + c] == digit) return false;
			// b walks the 3x3 box; for cell 40 (row 4, column 4) and i = 0 it is (3 + 0) * 9 + 3 +
			// 0 = 30.
			final int b = (r / 3 * 3 + i / 3) * 9 + c / 3 * 3 + i % 3;
			if (b != cell && grid[b] == digit) return false;
		}
		return true;
	}

	/** counts the solutions of grid up to limit */
	private static int count(final int[] grid, final int limit) {
		int cell = -1;
		for (int i = 0; i < 81 && cell == -1; i++) {
			if (grid[i] == 0) cell = i;
		}
		if (cell == -1) return 1;
		int n = 0;
		// Tries each allowed digit in the first empty cell, recursing with the remaining limit,
		// and resets the cell to 0 so the grid is unchanged on return.
		for (int d = 1; d <= 9 && n < limit; d++) {
			if (allowed(grid, cell, d)) {
				grid[cell] = d;
				n += count(grid, limit - n);
				grid[cell] = 0;
			}
		}
		return n;
	}
}
