/*
 * Creates the game canvas on the first startApp only, so later starts reuse it, and shows it on
 * the display each time.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	private GameData2 canvas = null ;

	protected void pauseApp() {

	}
	protected void startApp() {
		if (canvas == null) {
			canvas = new GameData2(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void destroyApp(boolean unconditional) {

	}

}
