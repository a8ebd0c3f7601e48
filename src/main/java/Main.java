/*
 * Forwards MIDlet lifecycle events to GameCanvas statics: pausing sets its paused flag, and
 * destroying calls shutdown(0) and then clears running.
 */
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

	private GameCanvas game = new GameCanvas(this);
	
	protected void startApp() {
	}

	protected void pauseApp() {
		if(game != null) {
			GameCanvas.paused = true;
		}
	}

	protected void destroyApp(boolean unconditional) {
		GameCanvas.shutdown(0);
		GameCanvas.running = false;
	}
}
