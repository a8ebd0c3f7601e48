/*
 * Plays the running game through the Phone helpers to check marathons, practice best times and
 * records that must survive a restart. The emulator starts once per class, and every test plays as
 * the player typed in at that start. All tests share the game's static state, so each test first
 * sets the records it checks. solve leads through Main, Practice, a puzzle and Easy, then types
 * the right digit into each cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MarathonPracticeTest {

	@BeforeClass
	public static void start() {
		Phone.start();
		// The space makes Phone.keys wait until the first typed letter stands before the next key.
		Phone.newPlayer("7 2");
	}

	@Test
	public void aMarathonPlaysOneGameACategoryThenItsSummary() {
		GameCanvas.startScreen(GameCanvas.MAIN, true);
		Phone.ticks(1);
		// Item 1 of Main starts a marathon; each stage's game must come from the row of
		// categoryGames for that stage.
		Phone.choose(1);
		for (int stage = 0; stage < 4; stage++) {
			assertEquals(stage, GameCanvas.marathonStage);
			assertEquals(GameCanvas.marathonGames[stage], GameCanvas.gameIndex);
			boolean inRow = false;
			for (int i = 0; i < 4; i++) inRow |= GameScreen.categoryGames[stage][i] == GameCanvas.gameIndex;
			assertTrue(inRow);
			assertTrue(Phone.waitPhase(1, 200));
			TrainingTest.finish(GameCanvas.screen, '#');
		}
		assertEquals(GameCanvas.SUMMARY, GameCanvas.menu.screen);
		assertTrue(!GameCanvas.marathonMode);
		// Each marathon game is finished with '#', and every category must then have a result of
		// 100.
		for (int c = 0; c < 4; c++) assertEquals(100, GameCanvas.profile.marathonResults[c]);
	}

	/** Main -> Practice -> puzzle -> Easy, then types the solution into every empty cell */
	private static GameScreen solve(final int puzzle) {
		// Main item 2 opens Practice, then the puzzle, then difficulty 0. Cells with state 2 and
		// cells already holding their answer are skipped.
		GameCanvas.profile.gamesPlayed = 1;
		GameCanvas.startScreen(GameCanvas.MAIN, true);
		Phone.ticks(1);
		Phone.choose(2);
		Phone.choose(puzzle);
		Phone.choose(0);
		assertTrue(Phone.waitPhase(1, 200));
		final GameScreen screen = GameCanvas.screen;
		final int[] cells = (int[]) Phone.get(screen, "cells");
		final int[] states = (int[]) Phone.get(screen, "cellStates");
		final int[] values = (int[]) Phone.get(screen, "cellValues");
		final int columns = ((Integer) Phone.get(screen, "columns")).intValue();
		for (int i = 0; i < cells.length; i++) {
			if (states[i] == 2 || values[i] == cells[i]) continue;
			Phone.moveTo(screen, i % columns, i / columns);
			Phone.key('0' + cells[i]);
		}
		assertTrue(Phone.waitPhase(3, 10));
		return screen;
	}

	@Test
	public void aSudokuSolvedInPracticeKeepsItsTimeAsTheBest() {
		// The largest int makes any solved time a new best; after that, FIRE leads back to the
		// practice difficulty list.
		GameScreen.bestTimes[0][0] = Integer.MAX_VALUE;
		final GameScreen screen = solve(0);
		final int time = ((Integer) Phone.get(screen, "elapsedTime")).intValue();
		assertTrue(time > 0);
		assertEquals(time, GameScreen.bestTimes[0][0]);
		assertEquals(GameCanvas.profile.name, GameScreen.bestTimeOwners[0][0]);
		Phone.key(Phone.FIRE);
		assertEquals(GameCanvas.PRACTICE_DIFFICULTY, GameCanvas.menu.screen);
	}

	@Test
	public void aSlowerKakuroDoesNotReplaceTheBestTime() {
		// A best time of 1 ms cannot be beaten, so the record and its owner must stay.
		GameScreen.bestTimes[1][0] = 1;
		GameScreen.bestTimeOwners[1][0] = "FAST";
		solve(1);
		assertEquals(1, GameScreen.bestTimes[1][0]);
		assertEquals("FAST", GameScreen.bestTimeOwners[1][0]);
		Phone.key(Phone.FIRE);
	}

	@Test
	public void recordsShowWhatAFinishedGameWroteAfterARestart() {
		// The in-memory record is cleared before the restart, so only what saveSettings wrote can
		// bring it back. Main item 3 opens Records, where a game's first difficulty row directly
		// follows its header.
		GameScreen.bestScores[7][0] = 0;
		TrainingTest.finish(TrainingTest.play(3, 3), '#');
		final String name = GameCanvas.profile.name;
		final String expected = GameScreen.bestScores[7][0] + " " + name;
		GameScreen.bestScores[7][0] = 0;
		GameScreen.bestNames[7][0] = null;
		Phone.restart();
		boolean shown = false;
		for (int i = 0; i < GameCanvas.players.size(); i++) {
			if (((Profile) GameCanvas.players.elementAt(i)).name.equals(name)) Phone.choose(i);
		}
		Phone.choose(3);
		assertEquals(GameCanvas.RECORDS, GameCanvas.menu.screen);
		for (MenuItem item = GameCanvas.menu.first; item != null; item = item.next) {
			if (item.prev != null && item.prev.label.equals(GameScreen.levelNames[7]) && item.options[0].equals(expected)) shown = true;
		}
		assertTrue(shown);
	}
}
