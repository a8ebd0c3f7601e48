/*
 * Plays MIDI tracks through media Players, one at a time. playTrack remaps the index, drops
 * disabled tracks, remembers a looping one in GameCanvas.pendingTrack and, when music is on and
 * the canvas is visible, starts a MidiTrackThread that replaces currentPlayer.
 */
import javax.microedition.media.Player;

public final class MidiPlayer {
	
	private static Player[] players;
	
	private static Player currentPlayer;
	
	private static int[] trackIds = {85, 79, 80, 81, 82, 84, 83};
	
	private static boolean[] loops = {true, false, false, false, false, false, false};

	private static boolean[] enabled = {true, true, false, false, true, true, true};
	
	private static int[] indexMap = {0, 1, 2, 3, 4, 5, 6};
	
	public static void initPlayers() {
		try {
			players = new Player[trackIds.length];
		} catch (Exception e) {}
	}
	
	public static void playTrack(int track) {
		track = indexMap[track];
		if (!enabled[track]) return;
		// This is set before the music check, so a looping track is still recorded while muted or
		// hidden. For example, track 0 gives 0 and track 3 gives -1.
		GameCanvas.pendingTrack = loops[track] ? track : -1;
		if (!GameCanvas.musicOn || GameCanvas.hidden) return;
		new MidiTrackThread(track).start();
	}
	
	public static void stopPlayer() {
		try {
			if (currentPlayer != null) {
				currentPlayer.deallocate();
				currentPlayer.stop();
				currentPlayer.close();
				currentPlayer = null;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns true unless track 0 is pending and not started. In that case the check runs right
	 * after a new thread is started, so it can be false even if playback follows.
	 */
	public static boolean tryStartPlayback() {
		int track = GameCanvas.pendingTrack;
		if (GameCanvas.musicOn && track == 0 && !isPlaying()) {
			playTrack(track);
			return isPlaying();
		}
		return true;
	}

	private static boolean isPlaying() {
		return currentPlayer != null && currentPlayer.getState() == Player.STARTED;
	}

	static Player setCurrentPlayer(Player value) {
		return currentPlayer = value;
	}

	static int[] getTrackIds() {
		return trackIds;
	}

	static boolean[] getLoops() {
		return loops;
	}

	static Player getCurrentPlayer() {
		return currentPlayer;
	}
}
