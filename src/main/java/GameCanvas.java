/*
 * Runs the game on its own thread, which calls tick and then repaint about every 50 ms; tick,
 * pai_m and the key handlers are synchronized, so key state, menus and screen switches change only
 * between steps. The value of state decides what a step does: STATE_MENU drives the current Menu
 * with keys, STATE_GAME hands control to the GameScreen, and STATE_ENTRY polls the name entry.
 * startScreen builds each menu and remembers the selection of the menu it replaces, while choose
 * maps a chosen item to the next screen or to starting a game. Settings and best records are one
 * record in the "settings" store, read at start in the same field order saveSettings writes them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game: a 50 ms loop that runs the menus, the name entry and the GameScreen,
 * the key state, the number helpers, the drawing helpers and the saved settings.
 */
public final class GameCanvas extends Platform implements Runnable {

	/**
	 * Screen ids, each also an index into selections (15 slots) and the value of Menu.screen;
	 * startScreen builds SUMMARY in its default case.
	 */
	public static final int PLAYERS = 0, MAIN = 1, CATEGORIES = 2, GAMES = 3, DIFFICULTY = 4, HINT = 5,
			PRACTICE = 6, PRACTICE_DIFFICULTY = 7, RECORDS = 8, OPTIONS = 9, NOTICE = 10, PROMPT = 11,
			PAUSE = 12, SUMMARY = 13, NAME = 14;

	/**
	 * Values of state, set only through changeState; tick switches on them.
	 */
	public static final int STATE_MENU = 0, STATE_GAME = 1, STATE_ENTRY = 2;

	public static MIDlet midlet;

	/**
	 * Set by the constructor; refresh repaints through it and does nothing while it is null.
	 */
	private static GameCanvas canvas;

	/**
	 * The loop in run checks this before each step, so clearing it ends the loop after the step in
	 * progress.
	 */
	public static boolean running = true;

	/**
	 * Read and cleared by the next tick that is not hidden; only during a game does it open the
	 * Pause menu.
	 */
	public static boolean paused;

	/**
	 * While set, tick advances only frameCounter, keyRepeatDelay and fadeLevel.
	 */
	public static boolean hidden;

	/**
	 * Counted before the hidden check, so it advances on every tick.
	 */
	public static int frameCounter;

	public static int state;

	/**
	 * Set to STATE_MENU whenever a game starts.
	 */
	public static int returnState;

	/** the last key code pressed, kept for the name entry */
	public static int keyCode;

	/** the digit last typed, '0'..'9', or 0 */
	public static int lastKeyChar;

	/** keys that went down since the keys were last cleared, and keys held */
	private static int pressedKeys, heldKeys;

	/** ticks the held keys have been down */
	public static int keyRepeatDelay;

	/**
	 * The second option on the Options screen; when set, Menu.draw swaps the two soft-key labels.
	 * It is saved with the settings.
	 */
	public static boolean mirrorKeys;

	/**
	 * Saved with the settings; while true, startScreen runs engine command 3 on each screen
	 * change.
	 */
	public static boolean musicOn = true;

	/**
	 * startScreen runs engine command 3 only when this is not 0; it starts at -1.
	 */
	public static int pendingTrack = -1;

	public static Random random = new Random();

	/**
	 * Painted at 0,0 over the plain fill of drawBackground on every menu frame.
	 */
	public static Sprite background;

	public static Sprite padSprite;

	/**
	 * Its icons are indexed by category, 0..3.
	 */
	public static Frame frame;

	/**
	 * Set to 0 by changeState and raised by 20 each tick below 100, so it reads 0, 20, 40, 60, 80,
	 * 100 over five ticks; layoutY scales by it.
	 */
	public static int fadeLevel;

	/**
	 * Row into the GameScreen tables and into profile.ratings and profile.unlocked, 0..17.
	 */
	public static int gameIndex;

	/**
	 * 0..2, an index into GameScreen.difficultyNames.
	 */
	public static int difficulty;

	/**
	 * Counted up once by each startGame.
	 */
	public static int themeIndex;

	/**
	 * 0 or 1, an index into practiceNames and practiceGames.
	 */
	public static int practiceIndex;

	public static int category;

	/**
	 * Copied from the menu's selection on each menu tick.
	 */
	public static int selectionIndex;

	public static boolean debugMode;

	/**
	 * -1 means nothing to announce; 0..2 names the difficulty the NOTICE screen reports, and
	 * building that screen resets it to -1.
	 */
	public static int unlockedDifficulty = -1;

	/**
	 * When set, leaving a game or the NOTICE screen leads to the PROMPT screen, which clears it
	 * again.
	 */
	public static boolean showPrompt;

	/**
	 * The menu on show; pai_m draws it whenever no game runs, so the constructor builds one before
	 * the loop starts.
	 */
	public static Menu menu;

	/**
	 * Last selected index of each screen, stored when a screen is left and restored when one opens
	 * with fresh false.
	 */
	private static final int[] selections = new int[15];

	/** the list a finished game goes back to */
	private static int backScreen = GAMES;

	public static GameScreen screen;

	/**
	 * Null until a player is chosen; while null the Players menu has no return screen.
	 */
	public static Profile profile;

	/**
	 * The Profile objects in Players menu order; the item after them, at players.size(), makes a
	 * new player.
	 */
	public static Vector players;

	public static boolean marathonMode;

	/**
	 * Slot c holds one game from categoryGames[c], drawn at random when a marathon starts.
	 */
	public static int[] marathonGames = new int[4];

	public static int marathonStage;

	/**
	 * One result per category; addResults shows a negative value as "-". A new marathon starts
	 * from a fresh array of zeros.
	 */
	public static int[] marathonResults = new int[4];

	public static int marathonScore;

	/**
	 * The order matters: the text tables and players must exist before startScreen builds the
	 * Players menu, canvas must be set before changeState repaints through it, and the thread
	 * starts last, so its first tick finds a menu.
	 */
	public GameCanvas(final MIDlet midlet) {
		super();
		GameCanvas.midlet = midlet;
		canvas = this;
		Platform.init(4, 4);
		background = new Sprite(Resources.load(1));
		padSprite = new Sprite(Resources.load(2));
		frame = new Frame(new Sprite(Resources.load(3)));
		// Consecutive string ids fill the tables: 18 level names and hints, 3 difficulty names, 3
		// rating names and 2 practice names.
		GameScreen.levelNames = texts(290, 18);
		GameScreen.hintTexts = texts(310, 18);
		GameScreen.difficultyNames = texts(330, 3);
		GameScreen.ratingNames = texts(333, 3);
		GameScreen.practiceNames = texts(336, 2);
		loadSettings();
		players = Profile.loadAll();
		runEngineCommand(0, 0);
		startScreen(PLAYERS, true);
		Display.getDisplay(midlet).setCurrent(this);
		new Thread(this).start();
	}

	/**
	 * Collects count strings from consecutive ids; texts(330, 3) reads ids 330, 331 and 332.
	 */
	private static String[] texts(final int first, final int count) {
		final String[] s = new String[count];
		for (int i = 0; i < count; i++) s[i] = Strings.get(first + i);
		return s;
	}

	public void run() {
		while (running) {
			final long start = System.currentTimeMillis();
			tick();
			repaint();
			try {
				// Sleeps for what is left of 50 ms: a step that took 12 ms sleeps 38 ms, and one
				// over 50 ms still sleeps 1 ms.
				Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {}
		}
	}

	/** one step of the game, 50 ms of play */
	public synchronized void tick() {
		frameCounter++;
		if (heldKeys != 0) keyRepeatDelay++;
		if (fadeLevel < 100) fadeLevel += 20;
		if (hidden) return;
		// The flag is cleared even outside a game, where it has no further effect.
		if (paused) {
			paused = false;
			if (state == STATE_GAME) {
				startScreen(PAUSE, true);
				return;
			}
		}
		switch (state) {
			case STATE_GAME:
				if (isKeyDown(128)) {
					startScreen(PAUSE, true);
				} else if (screen.phase == 3 && (isKeyDown(16) || isKeyDown(64))) {
					clearKeys();
					screen.finish();
				} else {
					screen.update();
				}
				break;
			case STATE_ENTRY:
				// A null result means typing goes on; an empty name goes back to Players. Any
				// other name becomes a profile, which choosePlayer stores in profile before it is
				// added to players.
				final String name = TextInput.pollEntry();
				if (name != null) {
					if (name.length() > 0) {
						choosePlayer(new Profile(name));
						players.addElement(profile);
					} else {
						startScreen(PLAYERS, true);
					}
				}
				clearKeys();
				break;
			default:
				// Moving uses keyDown, so a held key repeats; the other actions use isKeyDown and
				// act once per press.
				if (keyDown(1)) {
					menu.move(false);
				} else if (keyDown(2)) {
					menu.move(true);
				} else if (menu.selected != null && menu.selected.type == 2 && (isKeyDown(4) || isKeyDown(8) || isKeyDown(16))) {
					menu.selected.selection = (menu.selected.selection + 1) % menu.selected.optionCount();
					changeOption(menu.index(), menu.selected.selection);
				} else if (menu.selected != null && (isKeyDown(16) || isKeyDown(64))) {
					choose(menu.screen, menu.index());
				} else if (isKeyDown(128) && menu.returnScreen >= 0) {
					if (menu.screen == PAUSE) {
						choose(PAUSE, 0);
					} else {
						startScreen(menu.returnScreen, false);
					}
				}
				selectionIndex = menu.index();
				// Only keys pressed this step are cleared; heldKeys stays, so held keys keep
				// repeating.
				clearKeys();
				break;
		}
	}

	public synchronized void pai_m(final Graphics g) {
		if (state == STATE_GAME) {
			screen.draw(g);
			return;
		}
		g.setClip(0, 0, 240, 320);
		drawBackground(g);
		background.paint(g, 0, 0);
		// On Categories the icon follows the selected item; on Games it shows the category already
		// chosen.
		if (menu.screen == CATEGORIES || menu.screen == GAMES) {
			frame.icons[menu.screen == CATEGORIES ? menu.index() : category].draw(g, 6, 6);
		}
		menu.draw(g);
		if (state == STATE_ENTRY) {
			TextInput.paintEntry(g, 120, 150);
		}
	}

	/** what choosing the item at index on a screen does */
	private void choose(final int screenId, final int index) {
		switch (screenId) {
			case PLAYERS:
				// An index past the profiles is the last item, which opens name entry.
				if (index < players.size()) {
					choosePlayer((Profile) players.elementAt(index));
				} else {
					startScreen(NAME, true);
				}
				break;
			case MAIN:
				switch (index) {
					case 0: startScreen(CATEGORIES, true); break;
					case 1:
						// Each category gives one of its four games: randomInt(4) returning 2
						// takes the third game of category i.
						marathonMode = true;
						marathonStage = 0;
						marathonScore = 0;
						marathonResults = new int[4];
						for (int i = 0; i < 4; i++) marathonGames[i] = GameScreen.categoryGames[i][randomInt(4)];
						startNextMarathonGame();
						break;
					case 2: startScreen(PRACTICE, true); break;
					case 3: startScreen(RECORDS, true); break;
					case 4: startScreen(OPTIONS, true); break;
					case 5: startScreen(PLAYERS, true); break;
					case 6: shutdown(1); break;
				}
				break;
			case CATEGORIES:
				category = index;
				startScreen(GAMES, true);
				break;
			case GAMES:
				gameIndex = GameScreen.categoryGames[category][index];
				startScreen(DIFFICULTY, true);
				break;
			case DIFFICULTY:
				// The Difficulty menu lists only unlocked difficulties, so index counts unlocked
				// ones; i counts up only at those. With unlocked {true, false, true}, index 1
				// gives difficulty 2. An index with no match leaves difficulty 0.
				difficulty = 0;
				for (int d = 0, i = -1; d < 3; d++) {
					if (profile.unlocked[gameIndex][d] && ++i == index) difficulty = d;
				}
				startScreen(HINT, true);
				break;
			case HINT:
				startGame(false);
				break;
			case PRACTICE:
				practiceIndex = index;
				startScreen(PRACTICE_DIFFICULTY, true);
				break;
			case PRACTICE_DIFFICULTY:
				gameIndex = GameScreen.practiceGames[practiceIndex];
				difficulty = index;
				startGame(true);
				break;
			case NOTICE:
				startScreen(showPrompt ? PROMPT : backScreen, false);
				break;
			case PROMPT:
				// Only the last item has no next, so this runs platform command 0 for the first of
				// the two items; either way the game goes back to backScreen, and a failing
				// command is ignored.
				if (menu.selected.next != null) {
					try {
						runPlatformCommand(0, Strings.get(278));
					} catch (Exception e) {}
				}
				startScreen(backScreen, false);
				break;
			case PAUSE:
				// Resuming sets both redraw flags, since the menu was drawn over the board;
				// leaving releases the sprites and ends any marathon or practice run.
				if (index == 0) {
					changeState(STATE_GAME);
					screen.needsRedraw = true;
					screen.needsRepaint = true;
				} else {
					screen.releaseSprites();
					marathonMode = false;
					GameScreen.practiceMode = false;
					startScreen(MAIN, true);
				}
				break;
			case SUMMARY:
				startScreen(MAIN, true);
				break;
		}
	}

	/** what changing the option of the item at index does (the Options screen) */
	private static void changeOption(final int index, final int selection) {
		// Both items show string 266 when on: music is on at selection 0, and mirroring is on at
		// selection 1 because its options come in the other order.
		if (index == 0) {
			musicOn = selection == 0;
			if (musicOn) {
				runEngineCommand(3, 0);
			} else {
				dispatchAction(1);
			}
		} else {
			mirrorKeys = selection == 1;
		}
		saveSettings();
	}

	/**
	 * Saving at once stores a newly made profile as soon as it is chosen.
	 */
	private static void choosePlayer(final Profile p) {
		profile = p;
		p.save();
		saveSettings();
		startScreen(MAIN, true);
	}

	/** builds the menu of a screen and shows it; fresh selects its first item, else the one chosen there last */
	public static void startScreen(final int screenId, final boolean fresh) {
		// On the first call no menu exists yet, so nothing is stored.
		if (menu != null) selections[menu.screen] = menu.index();
		if (musicOn && pendingTrack != 0) runEngineCommand(3, 0);
		Menu m;
		switch (screenId) {
			case PLAYERS:
				m = new Menu(PLAYERS, Strings.get(258), profile == null ? -1 : MAIN);
				for (int i = 0; i < players.size(); i++) m.add(((Profile) players.elementAt(i)).name, null, 0);
				m.add(Strings.get(268), null, 0);
				break;
			case NAME:
				m = new Menu(NAME, Strings.get(269), PLAYERS);
				break;
			case MAIN:
				m = new Menu(MAIN, Strings.get(252), PLAYERS);
				// Strings 253..259 give seven items, matching cases 0..6 of choose for MAIN.
				for (int i = 253; i <= 259; i++) m.add(Strings.get(i), null, 0);
				break;
			case CATEGORIES:
				m = new Menu(CATEGORIES, Strings.get(253), MAIN);
				for (int i = 0; i < 4; i++) m.add(Strings.get(260 + i), null, 0);
				break;
			case GAMES:
				m = new Menu(GAMES, Strings.get(260 + category), CATEGORIES);
				for (int i = 0; i < 4; i++) {
					final int rating = profile.ratings[GameScreen.categoryGames[category][i]];
					m.add(GameScreen.levelNames[GameScreen.categoryGames[category][i]],
							new String[] {rating < 0 ? "-" : GameScreen.ratingNames[rating]}, 1);
				}
				break;
			case DIFFICULTY:
				m = new Menu(DIFFICULTY, GameScreen.levelNames[gameIndex], GAMES);
				for (int d = 0; d < 3; d++) {
					// Only unlocked difficulties get an item, so item positions differ from
					// difficulty numbers; choose maps them back.
					if (profile.unlocked[gameIndex][d]) m.add(GameScreen.difficultyNames[d], null, 0);
				}
				break;
			case HINT:
				m = new Menu(HINT, GameScreen.levelNames[gameIndex], DIFFICULTY);
				m.addText(GameScreen.hintTexts[gameIndex]);
				m.add(Strings.get(270), null, 0);
				break;
			case PRACTICE:
				m = new Menu(PRACTICE, Strings.get(255), MAIN);
				m.add(GameScreen.practiceNames[0], null, 0);
				m.add(GameScreen.practiceNames[1], null, 0);
				break;
			case PRACTICE_DIFFICULTY:
				m = new Menu(PRACTICE_DIFFICULTY, GameScreen.practiceNames[practiceIndex], PRACTICE);
				for (int d = 0; d < 3; d++) m.add(GameScreen.difficultyNames[d], null, 0);
				break;
			case RECORDS:
				m = new Menu(RECORDS, Strings.get(256), MAIN);
				// Each of the 16 games gets a header line, then one row per difficulty, showing
				// "-" until a name is recorded and otherwise the score followed by the name.
				for (int c = 0; c < 4; c++) {
					for (int i = 0; i < 4; i++) {
						final int g = GameScreen.categoryGames[c][i];
						m.add(GameScreen.levelNames[g], null, 4);
						for (int d = 0; d < 3; d++) {
							m.add("  " + GameScreen.difficultyNames[d], new String[] {GameScreen.bestNames[g][d] == null ? "-"
									: GameScreen.bestScores[g][d] + " " + GameScreen.bestNames[g][d]}, 1);
						}
					}
				}
				for (int p = 0; p < 2; p++) {
					m.add(Strings.get(281) + ": " + GameScreen.practiceNames[p], null, 4);
					for (int d = 0; d < 3; d++) {
						// Practice rows show best times as m:ss with tenths, followed by the
						// owner's name.
						m.add("  " + GameScreen.difficultyNames[d], new String[] {GameScreen.bestTimeOwners[p][d] == null ? "-"
								: formatTime(GameScreen.bestTimes[p][d], true, true) + " " + GameScreen.bestTimeOwners[p][d]}, 1);
					}
				}
				m.add(Strings.get(282), null, 4);
				addResults(m, profile.marathonResults);
				break;
			case OPTIONS:
				m = new Menu(OPTIONS, Strings.get(257), MAIN);
				// add returns the new item, so its selection is set from the saved flag in the
				// same statement.
				m.add(Strings.get(264), new String[] {Strings.get(266), Strings.get(267)}, 2).selection = musicOn ? 0 : 1;
				m.add(Strings.get(265), new String[] {Strings.get(267), Strings.get(266)}, 2).selection = mirrorKeys ? 1 : 0;
				break;
			case NOTICE:
				m = new Menu(NOTICE, GameScreen.levelNames[gameIndex], backScreen);
				m.addText(Strings.format(277, new String[] {GameScreen.difficultyNames[unlockedDifficulty]}));
				m.add(Strings.get(271), null, 0);
				// Reset after the text is built, so each unlock is announced once.
				unlockedDifficulty = -1;
				break;
			case PROMPT:
				m = new Menu(PROMPT, Strings.get(252), backScreen);
				m.addText(Strings.get(171));
				m.add(Strings.get(272), null, 0);
				m.add(Strings.get(273), null, 0);
				showPrompt = false;
				break;
			case PAUSE:
				// Making Pause its own return screen keeps returnScreen non-negative, so tick
				// handles going back there.
				m = new Menu(PAUSE, Strings.get(274), PAUSE);
				m.add(Strings.get(275), null, 0);
				m.add(Strings.get(276), null, 0);
				break;
			default:
				m = new Menu(SUMMARY, Strings.get(279), MAIN);
				m.add(Strings.format(280, new String[] {"" + marathonScore}), null, 4);
				addResults(m, marathonResults);
				m.add(Strings.get(271), null, 0);
				break;
		}
		// Menu.select walks at most to the last item and changes the selection only when that item
		// is selectable.
		if (!fresh) m.select(selections[screenId]);
		menu = m;
		changeState(screenId == NAME ? STATE_ENTRY : STATE_MENU);
		// Entry starts after changeState, whose clearKeys would otherwise drop keys meant for it.
		if (screenId == NAME) TextInput.startEntry(m.title, 4);
	}

	private static void addResults(final Menu m, final int[] results) {
		for (int c = 0; c < 4; c++) {
			m.add(Strings.get(260 + c), new String[] {results[c] < 0 ? "-" : results[c] + "%"}, 4);
		}
	}

	/** starts the game gameIndex at difficulty, a practice game when practice is set */
	private void startGame(final boolean practice) {
		themeIndex++;
		unlockedDifficulty = -1;
		GameScreen.practiceMode = practice;
		if (!marathonMode) profile.gamesPlayed++;
		dispatchAction(1);
		// The game type and level both come from the tables row of gameIndex.
		screen = new GameScreen(this, GameScreen.gameTypes[gameIndex], GameScreen.levelIndexes[gameIndex]);
		returnState = STATE_MENU;
		changeState(STATE_GAME);
	}

	/** leaves a finished training or practice game: notice, prompt, or back to the list it came from */
	public void returnToMenu() {
		screen.releaseSprites();
		profile.save();
		saveSettings();
		// backScreen is worked out before practiceMode is cleared, since it depends on that flag.
		backScreen = GameScreen.practiceMode ? PRACTICE_DIFFICULTY : GAMES;
		GameScreen.practiceMode = false;
		// A notice comes before the prompt; when both are due, choosing on NOTICE then leads on to
		// PROMPT because showPrompt is still set.
		if (unlockedDifficulty != -1) {
			startScreen(NOTICE, true);
		} else if (showPrompt) {
			startScreen(PROMPT, true);
		} else {
			startScreen(backScreen, false);
		}
	}

	/** starts the marathon's game of marathonStage, or shows its summary after the last */
	public void startNextMarathonGame() {
		if (screen != null) screen.releaseSprites();
		// Every marathon game is played at difficulty 0; after the fourth, marathon mode ends and
		// the summary is shown.
		if (marathonStage < marathonGames.length) {
			gameIndex = marathonGames[marathonStage];
			difficulty = 0;
			startGame(false);
		} else {
			marathonMode = false;
			saveSettings();
			startScreen(SUMMARY, true);
		}
	}

	public static void changeState(final int newState) {
		state = newState;
		// Resetting fadeLevel makes the new screen's title slide in again through layoutY.
		fadeLevel = 0;
		clearKeys();
		refresh();
	}

	public static void refresh() {
		if (canvas != null) canvas.repaint();
	}

	/** saves everything; code 1 also ends the MIDlet (Exit), code 0 is the MIDlet being destroyed */
	public static void shutdown(final int code) {
		if (profile != null) profile.save();
		saveSettings();
		dispatchAction(1);
		running = false;
		if (code != 0) midlet.notifyDestroyed();
	}

	// keys

	protected synchronized void keyPressed(final int code) {
		keyCode = code;
		// Codes 48..57 are the characters '0'..'9'.
		if (code >= '0' && code <= '9') lastKeyChar = code;
		final int mask = keyToMask(code);
		// Pressed bits build up until clearKeys; held bits clear on release. Each press restarts
		// the repeat count.
		pressedKeys |= mask;
		heldKeys |= mask;
		keyRepeatDelay = 0;
	}

	protected synchronized void keyReleased(final int code) {
		heldKeys &= ~keyToMask(code);
	}

	/** @return whether a key of mask went down since the keys were last cleared */
	public static boolean isKeyDown(final int mask) {
		return (pressedKeys & mask) != 0;
	}

	/** @return whether a key of mask went down, or is held past the repeat timing */
	public static boolean keyDown(final int mask) {
		// A held key also reads as down on the tick where the hold count reaches repeatDelay, then
		// every repeatInterval ticks after that.
		return isKeyDown(mask) || ((heldKeys & mask) != 0 && keyRepeatDelay >= repeatDelay
				&& (keyRepeatDelay - repeatDelay) % repeatInterval == 0);
	}

	public static void clearKeys() {
		// heldKeys is left alone, so a key held across a clear still repeats.
		pressedKeys = 0;
		keyCode = 0;
		lastKeyChar = 0;
	}

	// numbers

	/** @return 0..n-1, or 0 when n <= 0 */
	public static int randomInt(final int n) {
		// Masking the sign bit keeps the value non-negative: nextInt of -5 gives 2147483643, and %
		// 4 yields 3.
		return n <= 0 ? 0 : (random.nextInt() & 0x7fffffff) % n;
	}

	/** @return -n..n */
	public static int randomSigned(final int n) {
		// randomSigned(2) takes randomInt(5), which is 0..4, minus 2, giving -2..2.
		return randomInt(2 * n + 1) - n;
	}

	/** sine of an angle in degrees, 8.8 fixed point */
	public static int sin(final int degrees) {
		// 256 stands for 1.0: sin(90) is 256, sin(30) is 128, and sin(45) rounds 181.02 to 181.
		return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256 + 0.5);
	}

	public static int cos(final int degrees) {
		return sin(degrees + 90);
	}

	public static int fixedMul(final int a, final int b) {
		// The product is taken as a long so it cannot overflow; 384 (1.5) times 512 (2.0) gives
		// 196608, and shifting right by 8 gives 768 (3.0).
		return (int) (((long) a * b) >> 8);
	}

	/** a / b in 8.8 fixed point, 0 when b is 0 */
	public static int fixedDiv(final int a, final int b) {
		// 768 (3.0) divided by 512 (2.0) gives 196608 / 512 = 384 (1.5); the division truncates
		// toward zero.
		return b == 0 ? 0 : (int) (((long) a << 8) / b);
	}

	/** ms as m:ss (or seconds alone without minutes), with tenths of a second when tenths is set */
	public static String formatTime(final int ms, final boolean minutes, final boolean tenths) {
		final int seconds = ms / 1000;
		// 75300 ms gives seconds 75, so "1:15", and with tenths "1:15.3"; without minutes it is
		// "75.3". Seconds below 10 get a leading zero: 65000 gives "1:05".
		String s = minutes ? seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60 : "" + seconds;
		if (tenths) s += "." + (ms % 1000) / 100;
		return s;
	}

	// drawing

	public static void drawBackground(final Graphics g) {
		g.setColor(0x2f5f8f);
		g.fillRect(0, 0, 240, 320);
	}

	/** a white panel with a grey border, pale yellow when highlighted */
	public static void drawPanel(final Graphics g, final int x, final int y, final int w, final int h, final boolean highlighted) {
		g.setColor(0x808080);
		// drawRect covers w+1 by h+1 pixels, so w-1 and h-1 keep the border inside w by h, and the
		// fill sits 1 pixel in from each edge.
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(highlighted ? 0xfff0a0 : 0xffffff);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
	}

	/** the y of the title line, sliding down while the screen fades in */
	public static int layoutY(final int y) {
		// With y 11, fade levels 0, 20, 40, 60, 80 and 100 give 0, 2, 4, 6, 8 and 11.
		return y * fadeLevel / 100;
	}

	// settings and records, kept in RMS

	private static void loadSettings() {
		try {
			final RecordStore store = RecordStore.openRecordStore("settings", true);
			if (store.getNumRecords() > 0) {
				// Record 1 is the one saveSettings adds first. The layout is two flags, then for
				// 18 games times 3 difficulties a score, a has-name flag and the name, then the
				// same for 2 practice puzzles times 3 with times. If reading stops with an
				// exception, the values read so far stay.
				final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				musicOn = in.readBoolean();
				mirrorKeys = in.readBoolean();
				for (int g = 0; g < 18; g++) {
					for (int d = 0; d < 3; d++) {
						GameScreen.bestScores[g][d] = in.readInt();
						GameScreen.bestNames[g][d] = in.readBoolean() ? in.readUTF() : null;
					}
				}
				for (int p = 0; p < 2; p++) {
					for (int d = 0; d < 3; d++) {
						GameScreen.bestTimes[p][d] = in.readInt();
						GameScreen.bestTimeOwners[p][d] = in.readBoolean() ? in.readUTF() : null;
					}
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {}
	}

	public static void saveSettings() {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(musicOn);
			out.writeBoolean(mirrorKeys);
			for (int g = 0; g < 18; g++) {
				for (int d = 0; d < 3; d++) {
					out.writeInt(GameScreen.bestScores[g][d]);
					out.writeBoolean(GameScreen.bestNames[g][d] != null);
					if (GameScreen.bestNames[g][d] != null) out.writeUTF(GameScreen.bestNames[g][d]);
				}
			}
			for (int p = 0; p < 2; p++) {
				for (int d = 0; d < 3; d++) {
					out.writeInt(GameScreen.bestTimes[p][d]);
					out.writeBoolean(GameScreen.bestTimeOwners[p][d] != null);
					if (GameScreen.bestTimeOwners[p][d] != null) out.writeUTF(GameScreen.bestTimeOwners[p][d]);
				}
			}
			final byte[] b = bytes.toByteArray();
			final RecordStore store = RecordStore.openRecordStore("settings", true);
			// The first save adds the record, which becomes record 1; later saves overwrite it.
			// Any exception is ignored.
			if (store.getNumRecords() == 0) {
				store.addRecord(b, 0, b.length);
			} else {
				store.setRecord(1, b, 0, b.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {}
	}
}
