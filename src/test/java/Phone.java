import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Runs the MIDlet once in a headless MicroEmulator in this JVM, and plays it with keys. */
public final class Phone {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

	private static boolean started;

	public static synchronized void start() {
		if (started) return;
		started = true;
		final Thread t = new Thread() {
			public void run() {
				// The emulator runs in this JVM, so tests read and set GameCanvas statics
				// directly.
				Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "Main"});
			}
		};
		// A daemon thread, so the test JVM can exit while the emulator still runs.
		t.setDaemon(true);
		t.start();
		final long end = System.currentTimeMillis() + 30000;
		while (GameCanvas.frameCounter < 2 && System.currentTimeMillis() < end) sleep(50);
		GameCanvas.musicOn = false;
	}

	/** ends the game loop and makes the game anew, as the MIDlet does when it starts */
	public static void restart() {
		GameCanvas.running = false;
		// 300 ms spans several 50 ms ticks, so the old loop sees running false and ends before it
		// is set again.
		sleep(300);
		GameCanvas.running = true;
		// With no profile, the Players screen opens without a way back.
		GameCanvas.profile = null;
		new GameCanvas(GameCanvas.midlet);
		sleep(300);
		// the old canvas, hidden by the new one, marked the game hidden
		GameCanvas.hidden = false;
		ticks(2);
	}

	public static GameCanvas canvas() {
		return (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
	}

	/** waits for n ticks of the game loop */
	public static void ticks(final int n) {
		final int until = GameCanvas.frameCounter + n;
		// Gives up after 200 ms per tick plus 5 s, so a stopped loop cannot hang a test.
		final long end = System.currentTimeMillis() + 200L * n + 5000;
		while (GameCanvas.frameCounter < until && System.currentTimeMillis() < end) sleep(5);
	}

	/** presses and releases a key, then lets two ticks pass */
	public static void key(final int code) {
		final GameCanvas c = canvas();
		c.keyPressed(code);
		c.keyReleased(code);
		// Two ticks let the game act on the press before the caller checks.
		ticks(2);
	}

	/** types keypad digits quickly; a space waits until the letter typed stands */
	public static void keys(final String digits) {
		for (int i = 0; i < digits.length(); i++) {
			if (digits.charAt(i) == ' ') {
				// 22 ticks, 1.1 s without a key, lets the letter being cycled stand.
				ticks(22);
			} else {
				key(digits.charAt(i));
			}
		}
	}

	/** chooses the item at index on the current menu */
	public static void choose(final int index) {
		while (GameCanvas.menu.index() != index) key(index > GameCanvas.menu.index() ? DOWN : UP);
		key(FIRE);
	}

	/** makes a player of that name from the Players screen and opens Main */
	public static void newPlayer(final String keypad) {
		GameCanvas.startScreen(GameCanvas.PLAYERS, true);
		ticks(1);
		// The item after the players is the new-player entry.
		choose(GameCanvas.players.size());
		keys(keypad);
		// SOFT_LEFT ends the name entry.
		key(SOFT_LEFT);
	}

	/** moves a board's cursor with the arrow keys to a column and row */
	public static void moveTo(final GameScreen screen, final int column, final int row) {
		while (((Integer) get(screen, "cursorCol")).intValue() != column) key(RIGHT);
		while (((Integer) get(screen, "cursorRow")).intValue() != row) key(DOWN);
	}

	/** waits until the running game reaches phase, at most timeout ticks */
	public static boolean waitPhase(final int phase, final int timeout) {
		for (int i = 0; i < timeout; i++) {
			if (GameCanvas.screen != null && GameCanvas.screen.phase == phase) return true;
			ticks(1);
		}
		return false;
	}

	public static Object get(final Object o, final String name) {
		try {
			// Fields are always looked up on GameScreen, whatever class o is.
			final Field f = GameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(final Object o, final String name, final Object value) {
		try {
			final Field f = GameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void sleep(final long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {}
	}
}
