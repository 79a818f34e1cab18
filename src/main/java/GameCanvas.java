/*
 * Runs the game's screens as a state machine kept in state: -1 is startup and splash, 9 shows a
 * level's loading bar, 10 hands painting and most keys to a LevelScreen, and other values pick the
 * current menu and how keys reach it. run, on its own thread, loads texts, splash, images and the
 * saved sound flags and profile, builds the main menu and then calls setState(0). Menu choices go
 * through onMenuItemSelected, which starts, resumes or stops levels and opens the other screens.
 * saveGame writes flags and profile back, and the static helpers draw images, grid cells and
 * digits.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main display class.
 */
public class GameCanvas extends Canvas implements Runnable {
	private GMIDlet midlet;
	private LevelScreen playScreen;
	public Display display;
	/*** Sound object (front end, interface) ***/
	public SoundPlayer sound;
	/*** Main menu items ***/
	private Menu.MenuItem playItem;
	private Menu.MenuItem newGameItem;
	private Menu.MenuItem soundMenuItem;
	private Menu.MenuItem exitItem;
	private Menu.MenuItem resumeItem;
	private Menu.MenuItem helpItem;
	private Menu.MenuItem aboutItem;
	private Menu.MenuItem recordsItem;
	private Menu.MenuItem quitToMenuItem;
	private Menu.MenuItem playersItem;
	/*** Suffix of the record store and map names ***/
	private String saveKey = "l";
	/*** Profile(HSC) data container ***/
	private SaveData profile;
	/*** Main menu ***/
	private Menu mainMenu;
	/*** Current menu object ***/
	private Menu currentMenu;
	/*** Constant denoting state of the state machine ***/
	private int state = -1;
	private boolean repaintNeeded;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int backgroundColor = 0x00FFFFFF;
	private Menu resultMenu;
	/**
	 * Counts down from 100 to 0 during startup; paint draws the bar only while the value lies
	 * strictly between 0 and 100.
	 */
	private int progress = 100;
	public int bottomMargin = 10;
	/*** Front end, interface locale data (static), common for the whole application ***/
	public static String[] texts;
	/**
	 * Index of the record table shown in state 6; it wraps to 0 at SaveData.fieldCount.
	 */
	private int levelIndex;
	/*** A tiny offset to make front end, interface look better (spaciousness) ***/
	private final int margin = 6;
	/**
	 * Share of the 100-point progress scale spread over image loading; the later startup steps set
	 * progress to 10, 6, 3 and then 0.
	 */
	private final int progressTotal = 90;
	/**
	 * Non-null while the splash is shown; run polls it, and key -1 in state -1 clears it.
	 */
	private Image splashImage;
	/*** Application graphics (static), common for the whole application ***/
	public static Image[] images;

	/**
	 * Constructs the Canvas.
	 * 
	 * @param midlet Main midlet object.
	 */
	public GameCanvas(GMIDlet midlet) {
		super();

		this.midlet = midlet;

		display = Display.getDisplay(midlet);
		// Menu takes the display and this canvas through static fields shared by every menu.
		Menu.display = display;
		Menu.canvas = this;
		sound = new SoundPlayer();
	}

	public void paint(Graphics g) {
		// Later steps shift the origin, so each paint starts by undoing any translation and
		// clipping to the whole canvas.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, getWidth(), getHeight());

		if(state == 10) {
			playScreen.paint(g);
			return;
		} else if(state != -1) {
			// Tiles image 8 over the screen, stepping by its width on both axes; each loop goes
			// one tile past the edge, so a size that doesn't divide the screen still covers it.
			final int size = getImageWidth(8);

			for(int x = 0;x < getWidth() + size;x += size)
			{
				for(int y = 0;y < getHeight() + size;y += size)
				{
					drawFrame(
							g,
							8,
							x, y,
							Graphics.TOP | Graphics.LEFT);
				}
			}

			drawFrame(g, 5, getWidth() >> 1, 2, Graphics.TOP | Graphics.HCENTER);

			g.setColor(0x005599);

			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

			// The origin moves down by bottomMargin and right by half the margin, and menus and
			// the loading bar are drawn in this shifted frame.
			g.translate(-g.getTranslateX(), bottomMargin - g.getTranslateY());

			g.translate(margin / 2 - g.getTranslateX(), 0); // spaces

			// Level loading progress
			if(state == 9) {
				g.setColor(Menu.textColor);
				g.setFont(font);

				// A negative countdown means loading is done: the state becomes 10, so the next
				// paint goes to the level, and this paint draws the bar full.
				int remaining = playScreen.getCountdown();
				if(remaining < 0) {
					state = 10;
					remaining = 0;
				}

				// The label sits 30 pixels above the middle of the area over the bottom margin,
				// and the bar sits 30 pixels below the label.
				int y = ((getHeight() - bottomMargin) >> 1) - 30;
				int width = getWidth() - margin;

				g.drawString(texts[10], width >> 1, y, Graphics.TOP | Graphics.HCENTER);

				g.setColor(0x005599);
				g.drawRoundRect((width >> 2) - 2, y + 30, (width >> 1) + 3, 11, 4, 4);

				g.setColor(0x0066BB);
				// The fill is half the width scaled by the finished share, e.g. width 120 and
				// remaining 25 give 60 * 75 / 100 = 45 pixels.
				g.fillRoundRect(width >> 2, y + 32, (width >> 1) * (100 - remaining) / 100, 8, 4, 4);
				return;
			}

			if(currentMenu != null) {
				currentMenu.paint(g);
			}
		} else {
			g.setColor(backgroundColor);

			// The splash blacks out the screen and puts texts 36 and 37 in the bottom corners.
			if(splashImage != null) {
				g.setColor(0x00000000);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(splashImage, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);

				g.setFont(Menu.font);

				g.setColor(0x00FFFFFF);

				g.drawString(texts[36], Menu.softLabelMargin, getHeight() + Menu.softLabelOffsetY, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(texts[37], getWidth() - Menu.softLabelMargin, getHeight() + Menu.softLabelOffsetY, Graphics.BOTTOM | Graphics.RIGHT);
			}

			if(images != null) {
				g.setColor(0x000000);

				// Image 0 is drawn once and then removed from the array, so later paints in this
				// phase only redraw the bar along the bottom.
				if(images[0] != null) {
					g.fillRect(0, 0, getWidth(), getHeight() - 10);
					drawFrame(
							g,
							0,
							getWidth() >> 1, (getHeight() - 10) >> 1,
							Graphics.VCENTER | Graphics.HCENTER);
					images[0] = null;
					repaintNeeded = true;
				}

				// E.g. width 128 and progress 40 give a fill of 64 * 60 / 100 = 38 pixels inside
				// the outline.
				if((progress > 0) && (progress < 100)) {
					g.fillRect(0, getHeight() - 10, getWidth(), 10);

					final int width = getWidth();
					g.setColor(0x00999999);
					g.fillRoundRect(width >> 2,
									getHeight() - 8,
									((width >> 1) * (100 - progress)) / 100, 3,
									2, 2);

					g.setColor(0x00FFFFFF);

					g.drawRoundRect((width >> 2) - 2,
								getHeight() - 10,
								(width >> 1) + 3, 6,
								2, 2);
				}
			}
		}
	}

	public void saveGame() {
		// Not started
		if(state == -1) {
			return;
		}

		// One byte of sound flags followed by the profile record; run reads the same layout back
		// from record 1.
		byte[] prefs = new byte[1 + SaveData.recordSize()];

		int offset = 0;

		prefs[offset++] = sound.flags; // Save sound-related flags

		profile.serialize(prefs, offset);

		RecordStore rc = null;

		try {
			rc = RecordStore.openRecordStore("s_" + saveKey, true);
			// The store keeps a single record: the first save adds it as record 1, and later saves
			// overwrite record 1.
			if(rc.getNumRecords() == 0) {
				rc.addRecord(prefs, 0, prefs.length);
			} else {
				rc.setRecord(1, prefs, 0, prefs.length);
			}
			rc.closeRecordStore();
		} catch(RecordStoreException ex) {
			try {
				if(rc != null) {
					rc.closeRecordStore();
				}
			} catch(RecordStoreException ex2) {}
		}

		// lightOff and lightOn act only while flag 8 is set; showNotify turns the light back on.
		sound.lightOff();
	}

	public void showNotify() {
		repaintNeeded = true;

		if(state == 10) {
			playScreen.resume();
		}

		sound.lightOn();
	}

	public void hideNotify() {
		// Leaving the screen mid-level pauses the level and moves to the pause menu, so coming
		// back shows that menu, not a running level.
		if(state == 10) {
			playScreen.pause();
			repaintNeeded = true;

			setState(1);
		}
	}

	/**
	 * The resource holds a short line count and then that many UTF lines, each added as an item of
	 * kind 2.
	 */
	private void loadTextScreen(String fileName) {
		try {
			DataInputStream din = new DataInputStream(
					this.getClass().getResourceAsStream("/" + fileName));
			// In state 3 keys go straight to this menu, and -4 returns to the start or pause menu.
			state = 3;
			currentMenu = new Menu(getWidth() - margin, getHeight() - bottomMargin, 1);
			currentMenu.itemSpacing = 20;
			currentMenu.alignment = 1;

			short segments = din.readShort();
			String line;
			while(segments > 0)
			{
				line = din.readUTF();
				currentMenu.addItem(2, line);
				segments--;
			}
			din.close();

			currentMenu.softKeys = 15;
			currentMenu.selection = -1;
			repaint();
		} catch(Exception ex) {}
	}

	/**
	 * Shows the result of a finished level.
	 *
	 * @param completed Whether the level was completed.
	 * @param pairs Pairs found, shown on the third line.
	 * @param moves Moves made, shown first and entered into the best table.
	 * @param time Play time in milliseconds.
	 */
	public void showResult(boolean completed, int pairs, int moves, int time) {
		repaintNeeded = true;

		resultMenu = new Menu(getWidth() - margin, getHeight() - bottomMargin, 1);
		resultMenu.addItem(1, texts[35] + " " + moves);
		resultMenu.addItem(1, completed ? texts[12] : texts[13]);

		// Time is shown as minutes:seconds:tenths, e.g. 75300 ms gives 75 s and tenth 753 % 10 =
		// 3, shown as 1:15:3.
		int seconds = time / 1000;
		int secondsOfMinute = seconds % 60;

		resultMenu.addItem(1, texts[16] + ": " + pairs);
		resultMenu.addItem(1, texts[17] + ": " + seconds / 60 + ":" + (secondsOfMinute < 10 ? "0" : "")
				+ secondsOfMinute + ":" + time / 100 % 10);

		resultMenu.softKeys = 2;
		// Selection 5 makes Select replay the level through resumeItem; any other selection goes
		// to newGameItem.
		resultMenu.selection = 5;

		// Only a completed level reaches insertScore; a non-null table goes first in state 5, and
		// key -1 there moves on to resultMenu in state 4.
		if(completed && (currentMenu = profile.insertScore(moves)) != null) {
			state = 5;
			currentMenu.selection = 0;
			currentMenu.softKeys = -1;
		} else {
			state = 4;
			currentMenu = resultMenu;
		}

		if(completed) {
			sound.playMelody(1);
		} else {
			sound.playMelody(2);
		}

		// With the level dropped, Back from the result goes to the start menu, and resumeItem
		// builds a new level instead of resuming.
		playScreen = null;
		repaint();
	}

	public void run() {
		long theTime = 0;

		try {
			// Load text strings
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/st"));
			texts = GMIDlet.readStringArray(in);
			in.close();
		
			// Try to load splash
			try {
				// A missing or unreadable splash throws and is skipped, and loading goes on
				// without it.
				DataInputStream dIn = new DataInputStream(this.getClass().getResourceAsStream("/br"));
				splashImage = readImage(dIn);
				dIn.close();

				display.setCurrent(this);

				// Wait until the splash is dismissed by a key
				while(splashImage != null)
				{
					try
					{
						// Polls every two seconds, so leaving the splash can trail the key press
						// by up to that long.
						Thread.sleep(2000);
					} catch(InterruptedException ex) {}
				}
			} catch(Exception ex) {}

			// Startup lasts at least three seconds from here; the sleep before setState(0) waits
			// out whatever is left.
			theTime = System.currentTimeMillis() + 3000;

			// Load images
			if(images == null) {
				display.setCurrent(this);
			}

			DataInputStream din = new DataInputStream(this.getClass().getResourceAsStream("/im"));
			// The resource starts with a count, and 12 extra slots are kept for images read from
			// separate resources.
			images = new Image[din.readShort() + 12];

			int counter = 0;
			
			images[counter++] = readImage(din);
			// The step spreads progressTotal over every image after the first, e.g. count 18 gives
			// 30 slots and a step of 90 / 29 = 3.
			int step = progressTotal / (images.length - counter);

			while(counter < (images.length - 12))
			{
				images[counter++] = readImage(din);
				progress -= step;

				repaint();

				try
				{
					Thread.sleep(50);
				} catch(InterruptedException ex) {}
			}
			din.close();

			// The last images are stored in separate resources
			while(counter < (images.length))
			{
				// The last 12 images come from resources named p plus counter - 9; with count 18
				// the first is read at counter 18 from p9.
				din = new DataInputStream(this.getClass().getResourceAsStream("/p" + (counter - 9)));
				images[counter++] = readImage(din);
				progress -= step;

				repaint();

				// A try to keep GUI responsive
				try
				{
					Thread.sleep(50);
				} catch(InterruptedException ex) {}

				din.close();
			}

			sound.lightOn();
		} catch(IOException ex) {}

		// Reached after loading finishes or an I/O error ends it; startup still goes on to the
		// profile and menus.
		progress = 10;
		// Sound and profile screens build menus for the same area as the others: full width less
		// margin, and height less bottomMargin.
		sound.screenWidth = getWidth() - margin;
		sound.screenHeight = getHeight() - bottomMargin;

		// Load profile and preferences
		RecordStore rc = null;
		try {
			rc = RecordStore.openRecordStore("s_" + saveKey, false);
			byte[] prefs;
			if(null != (prefs = rc.getRecord(1))) {
				int i = 0;

				// Byte 0 holds the sound flags, and the profile is read from offset 1, matching
				// saveGame.
				sound.flags = prefs[i++];

				profile = new SaveData(prefs, i);
			}
			rc.closeRecordStore();
		} catch(RecordStoreException ex) {
			// When the store is absent or unreadable, the profile is built from no data.
			profile = new SaveData(null, 0);

			try {
				if(rc != null) {
					rc.closeRecordStore();
				}
			} catch(RecordStoreException ex2) {}
		}
		profile.screenWidth = getWidth() - margin;
		profile.screenHeight = getHeight() - bottomMargin;

		progress = 6;

		repaint();

		// Build main menu
		mainMenu = new Menu(getWidth() - margin, getHeight() - bottomMargin, 0);
		newGameItem = mainMenu.addItem(0, texts[6]);
		resumeItem = mainMenu.addItem(0, texts[5]);
		playItem = mainMenu.addItem(0, texts[4]);
		recordsItem = mainMenu.addItem(0, texts[9]);
		soundMenuItem = mainMenu.addItem(0, texts[3]);
		playersItem = mainMenu.addItem(0, texts[20]);
		helpItem = mainMenu.addItem(0, texts[7]);
		aboutItem = mainMenu.addItem(0, texts[8]);
		exitItem = mainMenu.addItem(0, texts[1]);
		quitToMenuItem = mainMenu.addItem(0, texts[14]);

		mainMenu.cyclic = true; // Cycled

		// Melodies load on this thread, not a new one, and loading ends by playing melody 0.
		sound.run();

		progress = 3;

		repaint();

		progress = 0;

		repaint();

		long temp = theTime - System.currentTimeMillis();
		if(temp > 0) {
			try
			{
				Thread.sleep(temp);
			} catch(InterruptedException ex) {}
		}

		setState(0);
		repaint();
	}

	/**
	 * Switches to the main menu; state 0 is the start menu, 1 the pause menu.
	 */
	private void setState(int newState) {
		// State 0 shows play, records, players, about and exit; any other value shows resume and
		// quit with soft keys 15, and help and sound are left as they are.
		boolean mainState = newState == 0;

		// newGameItem is never shown; it is only used as a selection token to start a level.
		newGameItem.setVisible(false);

		resumeItem.setVisible(!mainState);
		playItem.setVisible(mainState);
		recordsItem.setVisible(mainState);
		playersItem.setVisible(mainState);
		aboutItem.setVisible(mainState);
		exitItem.setVisible(mainState);

		quitToMenuItem.setVisible(!mainState);
		if(!mainState) {
			mainMenu.softKeys = 15;
		} else {
			mainMenu.softKeys = -1;
		}

		// switch to main menu
		currentMenu = mainMenu;
		// Layout is redone after the visibility changes so the menu matches them.
		mainMenu.layout();

		state = newState;
	}

	public void keyPressed(int keyCode) {
		// During startup -1 dismisses the splash, -4 exits, and other keys are ignored.
		if(state == -1) {
			if(keyCode == -1) {
				splashImage = null;
			} else if(keyCode == -4) {
				midlet.exitApp();
			}
			return;
		}

		// During play only key -1 is handled here, pausing into the pause menu; every other key is
		// queued for the level.
		if(state == 10) {
			if(keyCode == -1) {
				// Go to the main menu
				playScreen.pause();
				repaintNeeded = true;

				Thread.yield();

				setState(1);
				repaint();
			} else {
				playScreen.queueKey(keyCode);
			}
			return;
		}

		// Back returns to the main menu
		if((keyCode == -4) &&
			((state == 3) ||
			(state == 6) ||
			(state == 2) ||
			(state == 4) ||
			(state == 11))) {
			// With a level in progress Back lands in the pause menu (state 1), otherwise in the
			// start menu.
			setState((playScreen == null)
					? 0 : 1);
		} else {
			int action = mapKeyToAction(keyCode);

			switch(state) {
				case 0:
				case 1:
					// Here -4 resumes a paused level; with no level it does nothing.
					if(keyCode != -4)
					{
						onMenuItemSelected(mainMenu.handleKey(keyCode, action));
					} else if(playScreen != null) {// Resume game
						currentMenu = null;
						state = 10;
						playScreen.resume();
						return;
					}
				break;
				case 2:
					sound.onItemChanged(currentMenu.handleKey(keyCode, action));
				break;
				case 3:
					currentMenu.handleKey(keyCode, action);
				break;
				case 4:
					// States 4 and 5 pass getGameAction instead of mapKeyToAction, so number keys
					// move these menus only as the device maps them.
					if((keyCode == -1) && (currentMenu.selection >= 0)) {
						if(currentMenu.selection == 5) {
							onMenuItemSelected(resumeItem);
						} else {
							onMenuItemSelected(newGameItem);
						}
					} else {
						currentMenu.handleKey(keyCode, getGameAction(keyCode));
					}
				break;
				case 5:
					// Key -1 leaves the score table for the result menu.
					if(keyCode == -1) {
						currentMenu = resultMenu;
						state = 4;
					} else {
						currentMenu.handleKey(keyCode, getGameAction(keyCode));
					}
				break;
				case 6:
					// Key -1 steps to the next record table and wraps after the last, e.g. with
					// fieldCount 3 the index goes 0, 1, 2, 0.
					if(keyCode == -1) {
						levelIndex++;
						if(levelIndex == SaveData.fieldCount) {
							levelIndex = 0;
						}

						currentMenu = profile.buildRowMenu(levelIndex);
					} else {
						currentMenu.handleKey(keyCode, action);
					}
				break;
				case 11:
					// A non-null result means the start item was chosen, which starts a level.
					if(profile.onCommand(keyCode, action) != null) {
						onMenuItemSelected(newGameItem);
					}
				break;
				case 12:
					// On the players screen -4 returns to the start menu only in profile mode 1;
					// in mode 2 the profile handles it, and other keys refresh currentMenu from
					// profile.screen.
					if(keyCode == -4) {
						if(profile.mode == 1) {
							setState(0);
						} else if(profile.mode == 2) {
							profile.onCommand(keyCode, action);
						}
					} else {
						profile.onCommand(keyCode, action);
						currentMenu = profile.screen;
					}
				break;
				default:
				break;
			}
		}
		repaint();
	}

	public void onMenuItemSelected(Menu.MenuItem item) {
		if(item == null) {
			return;
		}
		if((item == playItem) || (item == newGameItem)
				|| (item == resumeItem)) {
			if(item == playItem) {
				// State 11 shows the start item and the player choice; its key handling is done by the
				// profile.
				state = 11;
				currentMenu = profile.showList();

				repaint();
				return;
			} else {
				// Start a new game
				if(playScreen != null) {
					// Resume in the pause menu goes on with the paused game, as -4 does.
					if(item == resumeItem) {
						currentMenu = null;
						state = 10;
						playScreen.resume();
						return;
					}
					playScreen.stop();
					playScreen = null;
				}
				// The level is built fresh and shows as the loading bar (state 9) until its
				// countdown goes negative, when paint switches to state 10.
				playScreen = new LevelScreen(this);

				currentMenu = null;
				state = 9;

				playScreen.sound = sound;

				// The map resource is / followed by saveKey and the profile's row, e.g. row 2
				// gives /l2.
				StringBuffer mapName = new StringBuffer("/");
				mapName.append(saveKey);
				mapName.append(profile.getRow());
				playScreen.start(mapName.toString());
			}
		} else if(item == aboutItem) {
			loadTextScreen("ab");
		} else if(item == helpItem) {
			loadTextScreen("he");
		} else if(item == recordsItem) {
			state = 6;
			levelIndex = 0;

			currentMenu = profile.buildRowMenu(levelIndex);
		} else if(item == exitItem) {
			midlet.exitApp();
		} else if(item == quitToMenuItem) {
			// The level is stopped and dropped, so Back and resume later start from the start
			// menu.
			playScreen.stop();
			playScreen = null;
			setState(0);

			repaint();
		} else if(item == soundMenuItem) {
			state = 2;
			currentMenu = sound.buildMenu();
		}
		// playersItem matches none of the branches above, so this separate check runs only for it.
		if(item == playersItem) {
			// Set profile (HSC)
			state = 12;
			currentMenu = profile.showNameList();
		}
	}

	public int mapKeyToAction(int keyCode) {
		// Keys -11, -4, -1 and '5' all count as fire, and '2', '4', '6', '8' as directions; any
		// other key falls back to the device's game action.
		switch (keyCode) {
			case -11:
			case -4:
			case -1:
			case '5':
				return Canvas.FIRE;
			case '2':
				return Canvas.UP;
			case '4':
				return Canvas.LEFT;
			case '6':
				return Canvas.RIGHT;
			case '8':
				return Canvas.DOWN;
			default:
				return getGameAction(keyCode);
		}
	}

	public static int getImageWidth(int element) {
		// The image must be loaded and still in the array; image 0 is removed after its first
		// paint.
		return images[element].getWidth();
	}

	public static int getImageHeight(int element) {
		return images[element].getHeight();
	}

	/**
	 * Reads a raw image: width, height and one byte per pixel.
	 */
	public Image readImage(DataInputStream in) throws IOException {
		short w = in.readShort();
		// A zero width marks an empty slot and returns null without reading a height or pixels.
		if(w == 0) {
			return null;
		}
		short h = in.readShort();
		// One byte per pixel, e.g. 16 by 8 reads 128 bytes, passed to the platform's RGB image
		// call with the constant 5.
		byte[] encoded = new byte[h * w];

		in.readFully(encoded);

		return com.siemens.mp.ui.Image.createRGBImage(encoded, w, h, 5);
	}

	public static void drawFrame(
				Graphics g,
				int frame,
				int dst_x,
				int dst_y,
				int anchor) {
		g.drawImage(images[frame], dst_x, dst_y, anchor);
	}

	/**
	 * Draws one cell of an image split into a grid of xCoeff by yCoeff cells.
	 */
	public static void drawFrameRegion(
			Graphics g,
			int frame,
			int dst_x,
			int dst_y,
			int xCoeff, int yCoeff,
			int xRegion, int yRegion) {		
		Image image = images[frame];
		// The caller's clip is saved and restored afterwards; the cell clip replaces it rather
		// than narrowing it.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		// Cell size is the image size divided by the grid, and the image is shifted so the chosen
		// cell lands at dst, e.g. a 110-wide strip of 11 cells gives 10-pixel cells and cell 3 is
		// drawn from x - 30.
		int frameWidth = image.getWidth() / xCoeff;
		int frameHeight = image.getHeight() / yCoeff;
		g.setClip(dst_x, dst_y, frameWidth, frameHeight);
		g.drawImage(
			image,
			dst_x - xRegion * frameWidth,
			dst_y - yRegion * frameHeight,
			Graphics.TOP | Graphics.LEFT);

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws a number right to left with digit cells; cell 10 is a blank.
	 */
	public static void drawDigits(Graphics g, int frame, int value, int cells, int x, int y, int offsetX, boolean centered) {
		// Digit strips hold 11 cells: 0 to 9, then the blank at 10.
		final int length = 11;

		int digitWidth = getImageWidth(frame) / length;
		// x is the right edge: drawing starts one digit width to its left and moves left by width
		// plus offsetX per cell.
		x -= digitWidth;

		int digit;
		while(true)
		{
			// Keep looping while there are cells to draw; cells counts down to zero.
			int remaining = cells;
			cells = remaining - 1;
			if(remaining <= 0) {
				return;
			}

			// A zero value gives 0 only when centered or in the cell where cells has just become
			// 1, else a blank; e.g. 7 in 3 cells, not centered, draws 7, then 0, then a blank,
			// from right to left.
			digit = 10;
			if(value > 0) {
				digit = value % 10;
			} else if((value == 0) && (centered || (cells == 1))) {
				digit = 0;
			}
			
			drawFrameRegion(
					g,
					frame,
					x,
					y,
					length, 1,
					digit, 0);

			x -= digitWidth + offsetX;

			value /= 10;
		}
	}
}
