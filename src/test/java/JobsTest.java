/*
 * Plays each job through its keys on a freshly booted phone and reads the screens by state number
 * and by their drawn lines. Each test first calls start or boot, so no test depends on another's
 * screen, while restart carries the record stores across an exit to prove what is saved. State -1
 * is the splash, 0 the start menu, 1 pause, 2 sound, 3 help, 4 the result, 5 and 6 the records
 * table, 10 the board, 11 the player choice and 12 the players.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job of shared/JOBS.md, each from a new start of the game.
 */
public class JobsTest extends Phone {
	@Test
	public void startShowsTheSplashThenLoadsToTheStartMenu() throws Exception {
		boot(null);
		assertEquals(-1, state());
		assertNotNull(get(canvas, "splashImage"));
		Image[] images = GameCanvas.images;
		press(SOFT1);
		until(() -> state() == 0);
		// Loading replaces the images array that the splash used, so the reference taken before
		// must differ.
		assertNotSame(images, GameCanvas.images);
		assertNotNull(GameCanvas.images[20]);
		assertTrue(out.toString().contains("Melody: 120 BPM, 4 notes"));
		assertEquals("Play|Records|Sound|Players|Help|About|Exit", lines());
	}

	@Test
	public void exitFromTheSplashOrTheMenuEndsTheGameAndSavesIt() throws Exception {
		boot(null);
		press(SOFT2);
		// With no MIDlet context left, the game has ended.
		assertNull(MIDletBridge.getMIDletContext(midlet));

		start(null);
		// Up from the first item wraps to Exit.
		press(UP, SOFT1);
		assertNull(MIDletBridge.getMIDletContext(midlet));
		// Settings are one byte followed by the save data; the names are kept apart in store "p",
		// padded, hence the trim.
		byte[] settings = RecordStore.openRecordStore("s_l", false).getRecord(1);
		assertEquals(1 + SaveData.recordSize(), settings.length);
		assertEquals(31, settings[0]);
		assertEquals("Player", new String(RecordStore.openRecordStore("p", false).getRecord(1)).trim());
	}

	@Test
	public void aWholeGameIsPlayedToItsResult() throws Exception {
		start(null);
		press(SOFT1);
		assertEquals(11, state());
		assertEquals("Start|< Player >", lines());
		press(SELECT);
		until(() -> state() == 10 && (Integer)get(level(), "startTime") >= 0);
		int[][] cards = cards();
		// The board holds 24 cards, four to a row; each face still present is turned with its
		// later twin, and a removed card reads -1, so it is skipped.
		for(int i = 0;i < 24;i++) {
			int face = cards[i / 4][i % 4];
			for(int j = i + 1;j < 24 && face >= 0;j++) {
				if(cards[j / 4][j % 4] == face) {
					turn(i / 4, i % 4);
					turn(j / 4, j % 4);
					assertEquals(-1, cards[j / 4][j % 4]);
				}
			}
		}
		// Twelve pairs in twelve moves is a new best, so the records table comes before the
		// result.
		assertEquals(5, state());
		assertEquals("Records|12 - Player|---|---|---|---", lines());
		press(SOFT1);
		assertTrue(lines().matches("Moves 12\\|Completed\\|Pairs: 12\\|Time: \\d+:\\d\\d:\\d"));
	}

	@Test
	public void theResultShowsANewBestFirstThenPlaysAgainOrGoesToTheMenu() throws Exception {
		start(null);
		// The arguments read as completed, pairs, moves and milliseconds, as the lines below bear
		// out.
		canvas.showResult(true, 12, 20, 75300);
		assertEquals(5, state());
		assertEquals("Records|20 - Player|---|---|---|---", lines());
		assertTrue(out.toString().contains("Melody: 140 BPM, 5 notes"));
		press(SOFT1);
		assertEquals(4, state());
		// 75300 ms is 75.3 s: 1 minute, 15 seconds and 3 tenths.
		assertEquals("Moves 20|Completed|Pairs: 12|Time: 1:15:3", lines());
		press(SOFT1);
		until(() -> state() == 10);
		// Pause, then Quit as the fourth item, back to the start menu.
		press(SOFT1, DOWN, DOWN, DOWN, SOFT1);
		assertEquals(0, state());

		// No new best: the result alone; seconds below ten take a leading zero.
		canvas.showResult(false, 3, 9, 5000);
		assertEquals(4, state());
		assertEquals("Moves 9|Not completed|Pairs: 3|Time: 0:05:0", lines());
		assertTrue(out.toString().contains("Melody: 80 BPM, 3 notes"));
		press(SOFT2);
		assertEquals(0, state());
	}

	@Test
	public void theBestTableShowsTheBestMovesWithNames() throws Exception {
		start(null);
		canvas.showResult(true, 12, 20, 0);
		press(SOFT1, SOFT2, DOWN, SOFT1);
		assertEquals(6, state());
		assertEquals("Records|20 - Player|---|---|---|---", lines());
		press(SOFT1);
		assertEquals(6, state());
		press(SOFT2);
		assertEquals(0, state());
	}

	@Test
	public void pauseKeepsTheGameAndLeavesItOutOfTheTime() throws Exception {
		start(null);
		LevelScreen level = play();
		int[][] cards = cards();
		int startTime = (Integer)get(level, "startTime");
		press(SOFT1);
		assertEquals(1, state());
		assertEquals("Resume|Sound|Help|Quit", lines());
		Thread.sleep(1000);
		press(SOFT2);
		assertEquals(10, state());
		// A one-second pause must move the start time forward by about as much; 900 ms allows for
		// timer slack.
		assertTrue((Integer)get(level, "startTime") - startTime >= 900);

		// Hiding the app pauses a running game.
		canvas.hideNotify();
		assertEquals(1, state());
		press(SOFT1);
		assertEquals(10, state());
		// Resuming keeps the same board and card array, not a new deal.
		assertSame(level, level());
		assertSame(cards, cards());

		press(SOFT1, DOWN, DOWN, DOWN, SOFT1);
		assertEquals(0, state());
		assertNull(level());
	}

	@Test
	public void soundAndLightAreKeptAndSilenceTheMelodies() throws Exception {
		start(null);
		press(DOWN, DOWN, SOFT1);
		assertEquals(2, state());
		assertEquals("Melodies|< On >|Light|< On >", lines());
		// SOFT1 flips Melodies; DOWN then RIGHT flips Light.
		press(SOFT1, DOWN, RIGHT);
		assertEquals("Melodies|< Off >|Light|< Off >", lines());
		press(SOFT2);
		restart();
		// Boot clears the printed output, so no melody line after the restart means the saved
		// setting silences the startup melody.
		assertTrue(!out.toString().contains("Melody"));
		press(DOWN, DOWN, SOFT1);
		assertEquals("Melodies|< Off >|Light|< Off >", lines());
	}

	@Test
	public void playersAreAddedRenamedTwiceAndDeletedAcrossStarts() throws Exception {
		start(null);
		press(DOWN, DOWN, DOWN, SOFT1);
		assertEquals(12, state());
		assertEquals("Players|Player|New player", lines());
		// Keypad letters: 2 2 is b, 6 6 6 is o.
		press(DOWN, SOFT1, '2', '2', '6', '6', '6', '2', '2');
		assertEquals("Name|bob_", lines());
		press(SOFT1);
		assertEquals("Players|Player|bob|New player", lines());

		// A stored player renamed twice before the next save.
		restart();
		// DOWN picks bob, three SOFT2 presses erase it in the name field, and '2' types a.
		press(DOWN, DOWN, DOWN, SOFT1, DOWN, SOFT1, SOFT2, SOFT2, SOFT2, '2', SOFT1);
		assertEquals("Players|Player|a|New player", lines());
		// The same player is renamed d; the exit in restart saves both renames at once.
		press(DOWN, SOFT1, SOFT2, '3', SOFT1);
		restart();
		press(DOWN, DOWN, DOWN, SOFT1);
		assertEquals("Players|Player|d|New player", lines());
		// Three UP presses from Players reach Play, where d is now offered.
		press(SOFT2, UP, UP, UP, SOFT1);
		assertEquals("Start|< d >", lines());

		// Erasing d and confirming the empty name deletes that player, which the next start still
		// shows.
		press(SOFT2, DOWN, DOWN, DOWN, SOFT1, DOWN, SOFT1, SOFT2, SOFT1);
		assertEquals("Players|Player|New player", lines());
		restart();
		press(DOWN, DOWN, DOWN, SOFT1);
		assertEquals("Players|Player|New player", lines());
	}

	@Test
	public void helpAndAboutShowTheirTextsAndScroll() throws Exception {
		start(null);
		// From Play, UP wraps to Exit, then About, then Help.
		press(UP, UP, UP, SOFT1);
		assertEquals(3, state());
		assertTrue(lines().startsWith("Find the pairs|2 4 6 8: move|"));
		Menu help = (Menu)get(canvas, "currentMenu");
		press(DOWN);
		// One DOWN scrolls by one line, 20 pixels on this device.
		assertEquals(20, get(help, "scrollY"));
		press(UP);
		assertEquals(0, get(help, "scrollY"));
		// Back keeps Help selected, so DOWN opens About.
		press(SOFT2, DOWN, SOFT1);
		assertEquals("Memory|A card game", lines());
		press(SOFT2);
		assertEquals(0, state());
	}
}
