/*
 * Turns a player's state into one RMS record and reads every record back into players. save writes
 * the name, then for each of the 18 games three unlock flags and a rating, then four marathon
 * results, the games played and the prompt count. loadAll reads the fields in that same order, so
 * any change to one method must be made to the other. recordId ties an object to its record: it
 * stays 0 until the first save, and loadAll sets it from the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** A player: name, unlocked difficulties, ratings and last marathon, kept in RMS. */
public final class Profile {

	private static final String STORE = "players";

	public String name;

	/**
	 * Holds three difficulty flags for each game; the constructor unlocks only the first one.
	 */
	public boolean[][] unlocked = new boolean[18][3];

	/** the best rating a game, -1 before it was played */
	public int[] ratings = new int[18];

	public int[] marathonResults = new int[4];

	public int gamesPlayed;

	public int promptCount;

	/**
	 * RMS record ids start at 1, so 0 here means the player has no record yet.
	 */
	private int recordId;

	public Profile(final String name) {
		this.name = name;
		for (int i = 0; i < 18; i++) {
			unlocked[i][0] = true;
			ratings[i] = -1;
		}
		for (int i = 0; i < 4; i++) marathonResults[i] = -1;
	}

	public void recordRating(final int game, final int rating) {
		// Keeps the best rating only; an unplayed game holds -1, so any rating of 0 or more
		// replaces it.
		if (rating > ratings[game]) ratings[game] = rating;
	}

	public void saveMarathonResults(final int[] results) {
		for (int i = 0; i < 4; i++) marathonResults[i] = results[i];
		save();
	}

	/** writes this player to RMS, as a new record the first time */
	public void save() {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(name);
			for (int i = 0; i < 18; i++) {
				for (int j = 0; j < 3; j++) out.writeBoolean(unlocked[i][j]);
				out.writeInt(ratings[i]);
			}
			for (int i = 0; i < 4; i++) out.writeInt(marathonResults[i]);
			out.writeInt(gamesPlayed);
			out.writeInt(promptCount);
			final byte[] b = bytes.toByteArray();
			final RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The first save adds a record and keeps its id; later saves overwrite that same
			// record.
			if (recordId == 0) {
				recordId = store.addRecord(b, 0, b.length);
			} else {
				store.setRecord(recordId, b, 0, b.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {}
	}

	/** @return every saved player, in the order they were made */
	public static Vector loadAll() {
		final Vector players = new Vector();
		try {
			final RecordStore store = RecordStore.openRecordStore(STORE, true);
			final RecordEnumeration records = store.enumerateRecords(null, null, false);
			while (records.hasNextElement()) {
				final int id = records.nextRecordId();
				final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				final Profile p = new Profile(in.readUTF());
				for (int i = 0; i < 18; i++) {
					for (int j = 0; j < 3; j++) p.unlocked[i][j] = in.readBoolean();
					p.ratings[i] = in.readInt();
				}
				for (int i = 0; i < 4; i++) p.marathonResults[i] = in.readInt();
				p.gamesPlayed = in.readInt();
				p.promptCount = in.readInt();
				p.recordId = id;
				// The enumeration order is not fixed, so each player is inserted in ascending
				// recordId order: ids read as 3, 1, 2 end up as 1, 2, 3.
				int at = 0;
				while (at < players.size() && ((Profile) players.elementAt(at)).recordId < id) at++;
				players.insertElementAt(p, at);
			}
			store.closeRecordStore();
		} catch (Exception e) {}
		return players;
	}
}
