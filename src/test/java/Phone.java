import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless mode in the test's JVM and presses its keys.
 */
public class Phone {
	/*** The phone's key codes, as its description gives them ***/
	static final int SOFT1 = -1, SOFT2 = -4, SELECT = -11, UP = -59, DOWN = -60, RIGHT = -62;
	static GMIDlet midlet;
	static GameCanvas canvas;
	/*** What the game prints: the stand-ins print melodies and the light ***/
	static ByteArrayOutputStream out = new ByteArrayOutputStream();

	static {
		// Set once for the whole run with autoflush, so prints reach out at once.
		System.setOut(new PrintStream(out, true));
	}

	/**
	 * Starts the game anew with the record stores of an earlier run, or new ones when null, and
	 * waits for its splash.
	 */
	static void boot(RecordStoreManager stores) throws Exception {
		// A game still running keeps the display, so it ends first, after the board it left.
		Field running = LevelScreen.class.getDeclaredField("running");
		running.setAccessible(true);
		until(() -> !running.getBoolean(null));
		if(midlet != null && MIDletBridge.getMIDletContext(midlet) != null) {
			// Only a game that has not ended yet is exited.
			midlet.exitApp();
		}
		// With the system class loader, the tests see the same classes and static fields as the
		// game.
		Headless.main(new String[] { "--usesystemclassloader", "--device", "phone/device.xml", "GMIDlet" });
		if(stores != null) {
			((Common)MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
		}
		midlet = (GMIDlet)MIDletBridge.getCurrentMIDlet();
		until(() -> Display.getDisplay(midlet).getCurrent() != null);
		canvas = (GameCanvas)Display.getDisplay(midlet).getCurrent();
		// Each test sees only what was printed after its boot.
		out.reset();
	}

	/**
	 * Starts the game and passes the splash to the start menu.
	 */
	static void start(RecordStoreManager stores) throws Exception {
		boot(stores);
		press(SOFT1);
		until(() -> state() == 0);
	}

	/**
	 * Exits the game and starts it again with the record stores it saved.
	 */
	static void restart() throws Exception {
		midlet.exitApp();
		// Passing the current manager keeps what the game just saved.
		start(MIDletBridge.getRecordStoreManager());
	}

	static void press(int... keys) {
		for(int key : keys) {
			canvas.keyPressed(key);
		}
	}

	static int state() throws Exception {
		return (Integer)get(canvas, "state");
	}

	static Object get(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * The lines of the screen shown now, as drawn.
	 */
	static String lines() throws Exception {
		return lines((Menu)get(canvas, "currentMenu"));
	}

	static String lines(Menu menu) throws Exception {
		StringBuffer lines = new StringBuffer();
		Vector items = (Vector)get(menu, "items");
		for(int i = 0;i < items.size();i++) {
			if((Boolean)get(items.elementAt(i), "visible")) {
				lines.append(lines.length() > 0 ? "|" : "").append(items.elementAt(i));
			}
		}
		return lines.toString();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		// Waits up to 20 seconds, checking every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while(!condition.call()) {
			if(System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Starts a game from the start menu and waits until the faces are turned down.
	 */
	static LevelScreen play() throws Exception {
		press(SOFT1, SELECT);
		until(() -> state() == 10 && (Integer)get(level(), "startTime") >= 0);
		return level();
	}

	static LevelScreen level() throws Exception {
		return (LevelScreen)get(canvas, "playScreen");
	}

	static int[][] cards() throws Exception {
		return (int[][])get(level(), "cards");
	}

	/**
	 * Presses a key on the board and waits until the board has taken it and is idle again.
	 */
	static void key(int key) throws Exception {
		LevelScreen level = level();
		press(key);
		// The board must have taken the key and be back in phase 0 before the next key.
		until(() -> !(Boolean)get(level, "keyPending") && (Integer)get(level, "phase") == 0);
	}

	/**
	 * Moves the cursor to a card with the digits, diagonals included, and turns it.
	 */
	static void turn(int row, int col) throws Exception {
		final String keys = "123456789";
		// Each step moves the row and the column at once, so 6 steps cover the board.
		for(int moves = 0;moves < 6;moves++) {
			int r = Integer.signum(row - (Integer)get(level(), "cursorRow"));
			int c = Integer.signum(col - (Integer)get(level(), "cursorCol"));
			if(r == 0 && c == 0) {
				break;
			}
			// The first index runs across (4 and 6), the second down (2 and 8).
			key(keys.charAt((c + 1) * 3 + r + 1));
		}
		// 5 turns the card under the cursor.
		key('5');
	}
}
