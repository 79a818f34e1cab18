/*
 * Drives the save data directly, without showing its screens, and checks the ranking of the five
 * best, the players' list and a round trip through serialize and the byte-array constructor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The five-best table, what is saved and read back, and the players' names.
 */
public class SaveDataTest extends Phone {
	@BeforeClass
	public static void startGame() throws Exception {
		start(null);
	}

	@Before
	public void storeNoPlayers() throws Exception {
		try {
			// Each test starts with no stored player names; deleting a store that does not exist
			// throws, which is ignored.
			RecordStore.deleteRecordStore("p");
		} catch(RecordStoreException e) {}
	}

	/**
	 * Keys the players' screens as GameCanvas does.
	 */
	private static void command(SaveData data, int... keys) {
		for(int key : keys) {
			// Keys reach the players' screens with the canvas's own mapping from key to action.
			data.onCommand(key, canvas.mapKeyToAction(key));
		}
	}

	@Test
	public void theTableRanksFewerMovesFirstAndKeepsFive() throws Exception {
		SaveData data = new SaveData(null, 0);
		for(int moves : new int[] { 30, 20, 40, 25, 35 }) {
			assertNotNull(data.insertScore(moves));
		}
		// A sixth score worse than all five is refused, and so is zero moves even though it is
		// fewest.
		assertNull(data.insertScore(50));
		assertNull(data.insertScore(0));
		assertEquals("Records|20 - Player|25 - Player|30 - Player|35 - Player|40 - Player", lines(data.buildRowMenu(0)));
		// 12 ranks first and pushes out 40.
		assertNotNull(data.insertScore(12));
		assertEquals("Records|12 - Player|20 - Player|25 - Player|30 - Player|35 - Player", lines(data.buildRowMenu(0)));
	}

	@Test
	public void tablesNamesAndTheChosenPlayerAreReadBackAsSaved() throws Exception {
		SaveData data = new SaveData(null, 0);
		data.insertScore(15);
		data.showNameList();
		// Choosing New player and typing 2 adds a.
		command(data, DOWN, SOFT1, '2', SOFT1);
		byte[] saved = new byte[SaveData.recordSize()];
		data.serialize(saved, 0);

		SaveData back = new SaveData(saved, 0);
		assertEquals("Records|15 - Player|---|---|---|---", lines(back.buildRowMenu(0)));
		assertEquals("Players|Player|a|New player", lines(back.showNameList()));
		// The added player comes back as the one chosen.
		assertEquals("Start|< a >", lines(back.showList()));
	}

	@Test
	public void anEmptyNameDeletesOnlyWhenAnotherPlayerIsLeft() throws Exception {
		SaveData data = new SaveData(null, 0);
		data.showNameList();
		// Editing Player and erasing its six letters leaves an empty name, which keeps Player
		// since no one else is listed.
		command(data, SOFT1, SOFT2, SOFT2, SOFT2, SOFT2, SOFT2, SOFT2, SOFT1);
		assertEquals("Players|Player|New player", lines(data.screen));
		// An empty new name adds nobody, and a listed player stays chosen for the next score.
		command(data, DOWN, SOFT1, SOFT1);
		assertEquals("Players|Player|New player", lines(data.screen));
		// A player is still chosen, so the score is taken.
		assertNotNull(data.insertScore(20));
	}

	@Test
	public void savingAgainAddsNoPlayerTwiceAndDeletesEachRemovedOne() throws Exception {
		SaveData data = new SaveData(null, 0);
		data.showNameList();
		// Adds a, then d after moving past a.
		command(data, DOWN, SOFT1, '2', SOFT1, DOWN, DOWN, SOFT1, '3', SOFT1);
		byte[] saved = new byte[SaveData.recordSize()];
		data.serialize(saved, 0);
		// A second save of the same data must not store the players twice.
		data.serialize(saved, 0);
		assertEquals("Players|Player|a|d|New player", lines(new SaveData(saved, 0).showNameList()));

		// Emptying a, then d, with a save after each.
		command(data, DOWN, SOFT1, SOFT2, SOFT1);
		data.serialize(saved, 0);
		// With a gone, d is again the item below Player.
		command(data, DOWN, SOFT1, SOFT2, SOFT1);
		data.serialize(saved, 0);
		assertEquals("Players|Player|New player", lines(new SaveData(saved, 0).showNameList()));
	}
}
