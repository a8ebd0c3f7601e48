/*
 * Loads and starts one MIDI track on its own thread. The MidiPlayer class lock keeps two such
 * threads from interleaving the stop of the old player with the setup of the new one.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;

final class MidiTrackThread extends Thread {
	
	private final int trackIndex;
	
	MidiTrackThread(int trackIndex) {
		super();
		this.trackIndex = trackIndex;
	}

	public final void run() {
		synchronized (MidiPlayer.class) {
			try {
				MidiPlayer.stopPlayer();
				MidiPlayer.setCurrentPlayer(Manager.createPlayer(new ByteArrayInputStream(
						Resources.load(MidiPlayer.getTrackIds()[trackIndex])), "audio/midi"));
				// A loop count of -1 repeats without end, and 1 plays once.
				MidiPlayer.getCurrentPlayer().setLoopCount(MidiPlayer.getLoops()[trackIndex] ? -1 : 1);
				MidiPlayer.getCurrentPlayer().start();
			} catch (Exception e) { }
		}
	}
}
