/*
 * Plays training games end to end with simulated keys: play walks the menus to a game and waits
 * for phase 1, and finish ends it with a debug key, waits for results in phase 3 and leaves them.
 * Tests read and set the screen's private fields through Phone to check answers, counts, scores,
 * ratings, unlocks, music and the prompt after every fourth game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrainingTest {

	@BeforeClass
	public static void start() {
		Phone.start();
		Phone.newPlayer("84 666");
	}

	@After
	public void leave() {
		GameCanvas.debugMode = false;
		GameCanvas.musicOn = false;
		GameCanvas.dispatchAction(1);
	}

	/** Main -> Training -> category -> game -> Easy -> Start, then waits for play to begin */
	static GameScreen play(final int category, final int game) {
		GameCanvas.startScreen(GameCanvas.MAIN, true);
		Phone.ticks(1);
		Phone.choose(0);
		Phone.choose(category);
		Phone.choose(game);
		Phone.choose(0);
		assertEquals(GameCanvas.HINT, GameCanvas.menu.screen);
		Phone.key(Phone.FIRE);
		assertEquals(GameScreen.categoryGames[category][game], GameCanvas.gameIndex);
		assertTrue(Phone.waitPhase(1, 200));
		return GameCanvas.screen;
	}

	/** ends the game with the debug key, waits for its results and leaves them */
	static void finish(final GameScreen screen, final int debugKey) {
		// Debug mode is on only for the one key press that ends the game.
		GameCanvas.debugMode = true;
		Phone.key(debugKey);
		GameCanvas.debugMode = false;
		assertTrue(Phone.waitPhase(3, 100));
		Phone.key(Phone.FIRE);
	}

	@Test
	public void aMemoryGameTakesTheSequenceBackFromTheArrows() {
		// Games played is set to 1 so this game does not reach the prompt that comes after every
		// fourth game.
		GameCanvas.profile.gamesPlayed = 1;
		final GameScreen screen = play(1, 3);
		final int[] solution = (int[]) Phone.get(screen, "solution");
		// Solution values 0 to 3 index LEFT, UP, RIGHT and DOWN, so a solution of 2, 0 presses
		// RIGHT then LEFT.
		final int[] arrows = {Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.DOWN};
		for (int i = 0; i < solution.length; i++) Phone.key(arrows[solution[i]]);
		assertTrue(Phone.waitPhase(0, 40));
		assertEquals(1, Phone.get(screen, "correctCount"));
		finish(screen, '*');
		assertEquals(GameCanvas.GAMES, GameCanvas.menu.screen);
	}

	@Test
	public void aSumCountsARightAndAWrongTypedAnswerAndPauses() {
		GameCanvas.profile.gamesPlayed = 1;
		final GameScreen screen = play(2, 0);
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.PAUSE, GameCanvas.menu.screen);
		Phone.key(Phone.FIRE);
		assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
		Phone.keys("" + Phone.get(screen, "expectedAnswer"));
		assertTrue(Phone.waitPhase(2, 10));
		assertTrue(Phone.waitPhase(1, 40));
		final String answer = "" + Phone.get(screen, "expectedAnswer");
		// Types one digit unlike the answer's first digit, so answer 17 gives 2 and the reply
		// cannot match.
		Phone.keys("" + (answer.charAt(0) - '0' + 1) % 10);
		assertTrue(Phone.waitPhase(2, 10));
		assertTrue(Phone.waitPhase(1, 40));
		assertEquals(1, Phone.get(screen, "correctCount"));
		assertEquals(1, Phone.get(screen, "wrongCount"));
		finish(screen, '*');
		assertEquals(GameCanvas.GAMES, GameCanvas.menu.screen);
	}

	@Test
	public void lightsAreLitAgainWithTheCursorAndFire() {
		GameCanvas.profile.gamesPlayed = 1;
		final GameScreen screen = play(1, 1);
		final int[] cells = (int[]) Phone.get(screen, "cells");
		final int columns = ((Integer) Phone.get(screen, "columns")).intValue();
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != 1) continue;
			// Cell i lies at column i % columns and row i / columns; with 5 columns cell 7 is at
			// (2, 1).
			Phone.moveTo(screen, i % columns, i / columns);
			Phone.key(Phone.FIRE);
		}
		assertTrue(Phone.waitPhase(0, 40));
		assertEquals(1, Phone.get(screen, "correctCount"));
		finish(screen, '*');
	}

	@Test
	public void scoreAndRatingFollowTheCountsAndEightyPercentOpensTheNextDifficulty() {
		GameCanvas.profile.gamesPlayed = 1;
		GameScreen screen = play(2, 0);
		// Forced counts of 6 right and 2 wrong give percent 45, score 453 and rating 0, which
		// leaves difficulty 1 locked.
		Phone.set(screen, "correctCount", new Integer(6));
		Phone.set(screen, "wrongCount", new Integer(2));
		finish(screen, '*');
		assertEquals(45, Phone.get(screen, "percent"));
		assertEquals(453, Phone.get(screen, "score"));
		assertEquals(0, Phone.get(screen, "rating"));
		assertEquals(GameCanvas.GAMES, GameCanvas.menu.screen);
		assertTrue(!GameCanvas.profile.unlocked[2][1]);

		screen = play(2, 0);
		// The '#' key ends with rating 2, which opens the next difficulty, shows a notice and puts
		// this score and player first in the best list.
		finish(screen, '#');
		assertEquals(2, Phone.get(screen, "rating"));
		assertTrue(GameCanvas.profile.unlocked[2][1]);
		assertEquals(GameCanvas.NOTICE, GameCanvas.menu.screen);
		assertEquals(Phone.get(screen, "score"), new Integer(GameScreen.bestScores[2][0]));
		assertEquals(GameCanvas.profile.name, GameScreen.bestNames[2][0]);
		assertEquals(2, GameCanvas.profile.ratings[2]);
		Phone.key(Phone.FIRE);
		assertEquals(GameCanvas.GAMES, GameCanvas.menu.screen);
		Phone.choose(0);
		// The newly opened difficulty is now the last item of the difficulty menu.
		assertEquals(GameScreen.difficultyNames[1], GameCanvas.menu.last.label);
	}

	@Test
	public void theMenuMusicStoppedForAGameIsPlayedAgainInItsCountDown() {
		GameCanvas.profile.gamesPlayed = 1;
		GameCanvas.musicOn = true;
		final GameScreen screen = play(2, 0);
		assertEquals(0, GameCanvas.pendingTrack);
		assertEquals(Player.STARTED, MidiPlayer.getCurrentPlayer().getState());
		finish(screen, '*');
	}

	@Test
	public void aStackTakesAwayUpToAllButOneOfWhatItHolds() throws Exception {
		GameCanvas.profile.gamesPlayed = 1;
		final GameScreen screen = play(2, 1);
		// newRound is private, so reflection calls it, 300 times with roundNumber fixed at 5.
		final Method newRound = GameScreen.class.getDeclaredMethod("newRound", new Class[0]);
		newRound.setAccessible(true);
		boolean more = false;
		synchronized (Phone.canvas()) {
			for (int round = 0; round < 300; round++) {
				Phone.set(screen, "roundNumber", new Integer(5));
				newRound.invoke(screen, new Object[0]);
				final int[] steps = (int[]) Phone.get(screen, "solution");
				final int[] amounts = (int[]) Phone.get(screen, "userChoice");
				int count = amounts[0];
				for (int i = 1; i < steps.length; i++) {
					more |= steps[i] == 0 && amounts[i] > 1;
					// Step 1 adds its amount, any other subtracts; amounts 3, 2, 2 with steps 1
					// then 0 count 3, 5, 3, never below 1, ending equal to selectedChoice.
					count += steps[i] == 1 ? amounts[i] : -amounts[i];
					assertTrue(count >= 1);
				}
				assertEquals(count, Phone.get(screen, "selectedChoice"));
			}
		}
		assertTrue(more);
		finish(screen, '*');
	}

	@Test
	public void thePromptComesAfterEveryFourthGame() {
		// From 3, the next finished game is the fourth and brings the prompt; the game after does
		// not.
		GameCanvas.profile.gamesPlayed = 3;
		finish(play(2, 1), '*');
		assertEquals(GameCanvas.PROMPT, GameCanvas.menu.screen);
		// Picks the item below the current selection, which returns to the games menu.
		Phone.choose(GameCanvas.menu.index() + 1);
		assertEquals(GameCanvas.GAMES, GameCanvas.menu.screen);
		finish(play(2, 1), '*');
		assertEquals(GameCanvas.GAMES, GameCanvas.menu.screen);
	}
}
