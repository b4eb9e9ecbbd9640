/*
 * Drives the application lifecycle: the first startApp builds a GameCanvas and starts its thread,
 * and later calls show the GameCanvas2 screen again and clear its hidden flag. pauseApp hides and
 * pauses that screen and stops MIDI, except when the canvas is in state 16 with logic state 50.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet  extends MIDlet {
	
	GameCanvas2 canvas;
	
	public static int launchCount = 0; // 첫 실행 여부
		
	protected final void startApp() throws MIDletStateChangeException {
		if(launchCount == 0) {
			new GameCanvas(this, 0).startThread();
			launchCount++;
		}else {
			showScreen();
		}
	}
	
	// # 웹페이지 띄우기
	public final void openUrl (String _url) {
		try {
			// platformRequest returns true when the MIDlet must exit before the URL can be opened,
			// and that result becomes the canvas hidden flag.
			canvas.hidden = this.platformRequest(_url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	
	protected final void pauseApp() {
		if(
			(canvas.state == 16 && canvas.logic.state == 50)	
		){
			
		}else{
			canvas.hidden = true;
			canvas.paused = true;
			GameCore.stopMidi();
		}
	}
	
	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
	
	public final void close ()  {
		GameCore.musicOn = false;
		GameCore.stopMidi();
		notifyDestroyed();
	}


	public void createScreen() {
		canvas = new GameCanvas2(this);
	}

	public void showScreen() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(canvas);
		if(canvas.hidden) canvas.hidden = false;
	}

	public void initApp() {
		createScreen();
	}

	public void resumeApp() {
		try {
			this.showScreen();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}
	
}
