/*
 * Starts the game: the first startApp, with nothing shown yet, builds the canvas and runs its
 * loader on a new thread; destroyApp saves through that canvas, and exitApp calls it before
 * notifyDestroyed.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main midlet class.
 */
public class GMIDlet extends MIDlet {
	private Display display;
	private GameCanvas gameCanvas;

	protected void startApp() throws MIDletStateChangeException {
		display = Display.getDisplay(this);

		// When startApp runs again with a screen already current, no second canvas or thread is
		// started.
		if(display.getCurrent() == null) {
			gameCanvas = new GameCanvas(this);
			new Thread( gameCanvas ).start();
		}
	}
	
	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {
		if(gameCanvas != null) {
			gameCanvas.saveGame();
		}
	}

	/**
	 * Terminates MIDlet suite.
	 */
	public void exitApp() {
		destroyApp(false);
		notifyDestroyed();
	}

	public static String[] readStringArray(DataInputStream in) throws IOException
	{
		String[] items = null;
		// A short count comes first, then that many UTF strings.
		short numItems = in.readShort();
		items = new String[numItems];
		for(int i = 0;i < numItems;i ++)
		{
			items[i] = in.readUTF();
		}
		return items;
	}
}
