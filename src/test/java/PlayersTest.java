/*
 * Drives the game through Phone's simulated keys and menu choices to check player profiles:
 * creating a player by typing, choosing a saved one after a restart, keypad name entry, and how
 * Profile defaults and saves read back. Later tests share the static GameCanvas state, so each one
 * first returns to the players screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayersTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void aTypedPlayerIsChosenAndStillThereAfterARestart() {
		Phone.newPlayer("5556");
		assertEquals("LM", GameCanvas.profile.name);
		assertEquals(GameCanvas.MAIN, GameCanvas.menu.screen);

		// After a restart the players list shows again, and the saved name is found by value
		// because its position depends on profiles saved earlier.
		Phone.restart();
		assertEquals(GameCanvas.PLAYERS, GameCanvas.menu.screen);
		int index = -1;
		for (int i = 0; i < GameCanvas.players.size(); i++) {
			if (((Profile) GameCanvas.players.elementAt(i)).name.equals("LM")) index = i;
		}
		assertTrue(index >= 0);
		Phone.choose(index);
		assertEquals("LM", GameCanvas.profile.name);
		assertEquals(GameCanvas.MAIN, GameCanvas.menu.screen);
	}

	@Test
	public void clearOnAnEmptyNameGoesBackToPlayers() {
		GameCanvas.startScreen(GameCanvas.PLAYERS, true);
		Phone.ticks(1);
		// The item after the last saved player opens name entry.
		Phone.choose(GameCanvas.players.size());
		assertEquals(GameCanvas.STATE_ENTRY, GameCanvas.state);
		Phone.key('2');
		Phone.key(Phone.CLEAR);
		assertEquals(GameCanvas.STATE_ENTRY, GameCanvas.state);
		// The first CLEAR removed the one typed letter; a CLEAR on an empty name leaves entry for
		// the players menu.
		Phone.key(Phone.CLEAR);
		assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
		assertEquals(GameCanvas.PLAYERS, GameCanvas.menu.screen);
	}

	@Test
	public void quickPressesOfOneKeyCycleItsLettersAndAnotherKeyMovesOn() {
		GameCanvas.startScreen(GameCanvas.PLAYERS, true);
		Phone.ticks(1);
		Phone.choose(GameCanvas.players.size());
		// Three quick presses of 2 step to its third letter, then 3 starts a new letter, giving
		// CD.
		Phone.keys("2223");
		Phone.key(Phone.SOFT_LEFT);
		assertEquals("CD", GameCanvas.profile.name);
	}

	@Test
	public void aNewPlayerHasEasyOpenAndASavedPlayerReadsBackTheSame() {
		final Profile p = new Profile("NEW");
		for (int g = 0; g < 18; g++) {
			assertTrue(p.unlocked[g][0]);
			assertFalse(p.unlocked[g][1] || p.unlocked[g][2]);
			assertEquals(-1, p.ratings[g]);
		}
		p.unlocked[5][2] = true;
		p.recordRating(5, 1);
		// A lower rating after a higher one does not replace it, as the read-back 1 shows.
		p.recordRating(5, 0);
		p.gamesPlayed = 7;
		p.saveMarathonResults(new int[] {10, 20, 30, 40});
		final Vector all = Profile.loadAll();
		final Profile q = (Profile) all.elementAt(all.size() - 1);
		assertEquals("NEW", q.name);
		assertTrue(q.unlocked[5][2]);
		assertFalse(q.unlocked[5][1]);
		assertEquals(1, q.ratings[5]);
		assertEquals(7, q.gamesPlayed);
		assertEquals(30, q.marathonResults[2]);
	}
}
