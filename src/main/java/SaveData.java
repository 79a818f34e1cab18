/*
 * Keeps the player list and a five-place table per score field, loading both in the constructor
 * and writing them back in serialize(). The tables travel in a byte block owned by the caller.
 * Each player is a record in the record store "p", held as {name, short[]} with the record id in
 * the array's last slot. That id is 0 for a player not yet stored and is made negative when the
 * player changes, which tells serialize() to add or rewrite the record. showList, showNameList and
 * the edit menu made in onCommand set mode, which decides how onCommand reads the next key.
 */
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveData
{

	private Vector records = new Vector(4, 2);
	/**
	 * Score arrays of removed players, kept so serialize() can delete their records; set to null
	 * once that is done.
	 */
	private Vector deletedRecords;
	private int selectedIndex;
	/**
	 * Number of score fields per player and of tables; each player's array has one extra slot for
	 * the record id.
	 */
	public static int fieldCount = 1;
	public int row;
	private Menu editMenu;
	public int mode;
	public Menu screen;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Per field, 5 places in ascending order with 0 for an empty place; names holds the matching
	 * player names.
	 */
	private short values[][];
	private String names[][];
	/**
	 * Place of the newest entry while buildRowMenu highlights it, and Integer.MAX_VALUE otherwise.
	 */
	private int insertIndex;
	private StringBuffer editBuffer;
	private Menu.MenuItem startItem;
	private Menu.MenuItem listItem;
	private Menu.MenuItem rowItem;

	public SaveData(byte abyte0[], int i)
	{
		mode = 0;
		insertIndex = Integer.MAX_VALUE;
		editBuffer = new StringBuffer(8);
		values = new short[fieldCount][5];
		names = new String[fieldCount][5];
		int j;
		int m = 1;
		if(abyte0 != null)
		{
			// Layout from offset i: one byte for selectedIndex, then for each field and place a
			// big-endian short and a 16-byte name slot, of which the first 8 bytes are read. With
			// fieldCount 1 that is 1 + 5 * 18 = 91 bytes, as recordSize() gives.
			selectedIndex = abyte0[i++];
			for(j = 0; j < fieldCount; j++)
			{
				for(int k = 0; k < 5; k++)
				{
					values[j][k] = (short)(((abyte0[i++] & 0xff) << 8 | (abyte0[i++] & 0xff) << 0) & 0xffff);
					// Names are read only for positive scores, so empty places keep a null name.
					if(values[j][k] > 0)
						names[j][k] = (new String(abyte0, i, 8)).trim();
					i += 16;
				}

			}

		}
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore("p", false);
			// record ids may have gaps, so probe ids until every record has been read
			for(j = recordstore.getNumRecords(); j > 0; m++)
				try
				{
					byte abyte2[];
					// An id removed earlier throws InvalidRecordIDException and is skipped without
					// being counted.
					if((abyte2 = recordstore.getRecord(m)) == null)
						continue;
					// Each record holds a 16-byte name followed by fieldCount big-endian shorts.
					int i2 = 0;
					String s = (new String(abyte2, i2, 16)).trim();
					i2 += 16;
					short aword1[] = new short[fieldCount + 1];
					for(int l1 = 0; l1 < fieldCount; l1++)
						aword1[l1] = (short)((abyte2[i2++] & 0xff) << 8 | (abyte2[i2++] & 0xff) << 0);

					// the last slot keeps the record id
					aword1[fieldCount] = (short)m;
					records.addElement(new Object[] {
						s, aword1
					});
					// Counted only when a record was read, so the scan goes on until getNumRecords
					// records are found.
					j--;
				}
				catch(InvalidRecordIDException invalidrecordidexception) { }

			recordstore.closeRecordStore();
		}
		catch(RecordStoreException recordstoreexception)
		{
			// Opening without create fails when the store does not exist yet, so a first run
			// starts with one player named texts[27] whose id 0 makes the next save add it.
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(RecordStoreException recordstoreexception1) { }
			records.addElement(new Object[] {
				GameCanvas.texts[27], new short[fieldCount + 1]
			});
		}
	}

	public static final int recordSize()
	{
		// One selection byte, plus 18 bytes per place (2 for the score and 16 for the name), with
		// 5 places per field.
		return 1 + 18 * fieldCount * 5;
	}

	public void serialize(byte abyte0[], int i)
	{
		abyte0[i++] = (byte)selectedIndex;
		for(int j = 0; j < fieldCount; j++)
		{
			for(int l = 0; l < 5; l++)
			{
				abyte0[i++] = (byte)(values[j][l] >>> 8 & 0xff);
				abyte0[i++] = (byte)(values[j][l] >>> 0 & 0xff);
				// Only the name's bytes are written; the rest of its 16-byte slot keeps what the
				// array already held.
				if(names[j][l] != null)
				{
					byte abyte2[] = names[j][l].getBytes();
					System.arraycopy(abyte2, 0, abyte0, i, abyte2.length);
				}
				i += 16;
			}

		}

		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore("p", true);
			for(int k = 0; k < records.size(); k++)
			{
				// 16 name bytes plus 2 per field, which is 18 bytes when fieldCount is 1.
				byte abyte1[] = new byte[(fieldCount + 8) << 1];
				int i1 = 0;
				short word0 = ((short[])((Object[])records.elementAt(k))[1])[fieldCount];
				String s = (String)((Object[])records.elementAt(k))[0];
				// a negative id marks a changed record, zero a new one
				if(word0 <= 0)
				{
					byte abyte3[] = s.getBytes();
					System.arraycopy(abyte3, 0, abyte1, i1, abyte3.length);
					i1 += 16;
					short aword0[] = (short[])((Object[])records.elementAt(k))[1];
					for(int i2 = 0; i2 < fieldCount; i2++)
					{
						abyte1[i1++] = (byte)(aword0[i2] >>> 8 & 0xff);
						abyte1[i1++] = (byte)(aword0[i2] >>> 0 & 0xff);
					}

					// setRecord takes back the positive id. The id that addRecord returns is
					// stored in the last slot, so the player counts as stored on the next save.
					if(word0 < 0)
						recordstore.setRecord(-word0, abyte1, 0, abyte1.length);
					else
					if(word0 == 0)
						aword0[fieldCount] = (short)recordstore.addRecord(abyte1, 0, abyte1.length);
				}
			}

			if(deletedRecords != null)
			{
				for(int l = 0; l < deletedRecords.size(); l++)
				{
					int j1;
					// A player never stored (id 0) has no record to delete.
					if((j1 = ((short[])deletedRecords.elementAt(l))[fieldCount]) == 0)
						continue;
					if(j1 < 0)
						j1 = -j1;
					recordstore.deleteRecord(j1);
					System.out.println("deleted " + j1);
				}

				deletedRecords = null;
			}
			recordstore.closeRecordStore();
		}
		catch(RecordStoreException recordstoreexception)
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(RecordStoreException recordstoreexception1) { }
		}
	}

	public Menu showList()
	{
		// Menu order is start item, optional field selector, then the name list.
		startItem = (screen = new Menu(screenWidth, screenHeight, 0)).addItem(0, GameCanvas.texts[34]);
		String as[] = new String[records.size()];
		for(int i = 0; i < records.size(); i++)
			as[i] = (String)((Object[])records.elementAt(i))[0];

		// With several fields, the chooser lists the filled fields plus the next one and starts on
		// the last of them.
		if(fieldCount > 1)
		{
			String as1[] = buildRowLabels();
			rowItem = screen.addChoice(0, as1);
			row = as1.length - 1;
			rowItem.setSelectedIndex(row);
		}
		(listItem = screen.addChoice(0, as)).setSelectedIndex(selectedIndex);
		screen.cyclic = true;
		screen.alignment = 15;
		screen.layout();
		mode = 0;
		return screen;
	}

	/**
	 * Stores score i in the player's current field and negates the id so serialize() rewrites the
	 * record. A positive score that beats fifth place, or fills an empty place, is merged by
	 * carrying each displaced entry down: [10, 20, 30, 0, 0] with 25 becomes [10, 20, 25, 30, 0]
	 * with insertIndex 2. Returns the table menu only when the table changed, and moves row on
	 * unless it is the last field.
	 */
	public Menu insertScore(int i)
	{
		Menu menu = null;
		((short[])((Object[])records.elementAt(selectedIndex))[1])[row] = (short)i;
		((short[])((Object[])records.elementAt(selectedIndex))[1])[fieldCount] = (short)-Math.abs(((short[])((Object[])records.elementAt(selectedIndex))[1])[fieldCount]);
		short aword0[] = values[row];
		String as[] = names[row];
		if(i > 0 && (i < aword0[4] || aword0[4] == 0))
		{
			String s = (String)((Object[])records.elementAt(selectedIndex))[0];
			for(int j = 0; j < 5; j++)
				if(i < aword0[j] || aword0[j] == 0)
				{
					String s1 = as[j];
					int k = aword0[j];
					aword0[j] = (short)i;
					i = k;
					as[j] = s;
					s = s1;
					insertIndex = Math.min(j, insertIndex);
				}

			menu = buildRowMenu(row);
			insertIndex = Integer.MAX_VALUE;
		}
		if(row < fieldCount - 1)
			row++;
		return menu;
	}

	public Menu buildRowMenu(int i)
	{
		short aword0[] = values[i];
		String as[] = names[i];
		// With no new entry pending, every place held by the selected player is highlighted
		// instead.
		boolean flag = insertIndex == Integer.MAX_VALUE;
		Menu menu;
		(menu = new Menu(screenWidth, screenHeight, 1)).addItem(1, fieldCount <= 1 ? GameCanvas.texts[9] : GameCanvas.texts[11] + ": " + i).style = Menu.STYLE_HEADER;
		String s = (String)((Object[])records.elementAt(selectedIndex))[0];
		for(int j = 0; j < 5; j++)
			if(aword0[j] != 0)
			{
				Menu.MenuItem menuitem = menu.addItem(1, aword0[j] + " - " + as[j]);
				if(j == insertIndex)
					menuitem.style = Menu.STYLE_HIGHLIGHT;
				else
				if(flag && as[j].equals(s))
					menuitem.style = Menu.STYLE_HIGHLIGHT;
			} else
			{
				// Empty places are shown as dashes.
				menu.addItem(1, "---");
			}

		if(fieldCount > 1)
			menu.topMargin = 26;
		menu.alignment = 2;
		menu.layout();
		return menu;
	}

	public Menu showNameList()
	{
		screen = new Menu(screenWidth, screenHeight, 0);
		// Header, one line per player, then the texts[21] line; because that line matches no
		// player name, choosing it makes onCommand start a new player.
		screen.addItem(1, GameCanvas.texts[25]);
		for(int i = 0; i < records.size(); i++)
		{
			String s = (String)((Object[])records.elementAt(i))[0];
			if(s != null)
				screen.addItem(0, s);
		}

		screen.addItem(0, GameCanvas.texts[21]);
		screen.topMargin = 19;
		screen.alignment = 15;
		screen.layout();
		mode = 1;
		return screen;
	}

	public int getRow()
	{
		return row;
	}

	/**
	 * Scans the score slots down from the last field, skipping the id slot, and returns one past
	 * the last nonzero one: scores [5, 0, 0] give 1, and no scores give 0.
	 */
	public int getFilledCount()
	{
		short aword0[] = (short[])((Object[])records.elementAt(selectedIndex))[1];
		for(int i = aword0.length - 2; i >= 0; i--)
			if(aword0[i] != 0)
				return i + 1;

		return 0;
	}

	private String[] buildRowLabels()
	{
		// One label per filled field plus the next, capped at fieldCount; with fieldCount 3 and
		// one filled field, the labels are 0 and 1.
		String as[] = new String[Math.min(getFilledCount() + 1, fieldCount)];
		for(int i = 0; i < as.length; i++)
			as[i] = GameCanvas.texts[11] + " " + i;

		return as;
	}

	/**
	 * Mode 0 is the score list, 1 the name list, 2 name editing, where the left soft key (i == -1)
	 * commits. Returns startItem when it is chosen, else null.
	 */
	public Menu.MenuItem onCommand(int i, int j)
	{
		// The menu handles every key first; a non-null item is the one chosen or changed.
		Menu.MenuItem menuitem = screen.handleKey(i, j);
		if(mode == 0)
		{
			if(menuitem != null)
			{
				if(menuitem == startItem)
					return startItem;
				if(menuitem == listItem)
				{
					// Finds the player by the name shown; if several records match, the last one
					// wins.
					String s = ((String[])listItem.text)[listItem.getSelectedIndex()];
					for(int i1 = 0; i1 < records.size(); i1++)
						if(s.equals(((Object[])records.elementAt(i1))[0]))
							selectedIndex = i1;

					if(rowItem != null)
					{
						// Row labels depend on the newly selected player's filled fields, so they
						// are rebuilt.
						rowItem.text = buildRowLabels();
						row = ((String[])rowItem.text).length - 1;
						rowItem.setSelectedIndex(row);
					}
					return null;
				}
				if(menuitem == rowItem)
					row = rowItem.getSelectedIndex();
			}
		} else
		if(mode == 1)
		{
			if(menuitem != null)
			{
				int j1;
				// Matches the chosen line's text against the player names.
				selectedIndex = -1;
				for(j1 = 0; j1 < records.size(); j1++)
					if(menuitem.text.equals(((Object[])records.elementAt(j1))[0]))
					{
						selectedIndex = j1;
						break;
					}

				// an unknown entry starts a new name
				if(selectedIndex < 0)
					selectedIndex = records.size();
				else
					editBuffer.insert(0, menuitem.text);
				// The edit menu is built once and kept until a name is committed; its input item
				// is given editBuffer itself, and the commit reads the name from that buffer.
				if(editMenu == null)
				{
					(editMenu = new Menu(screenWidth, screenHeight, 0)).addItem(1, GameCanvas.texts[24]);
					editMenu.addItem(3, editBuffer);
					editMenu.topMargin = 0;
					editMenu.alignment = 23;
					editMenu.layout();
				}
				screen = editMenu;
				mode = 2;
			}
		} else
		if(mode == 2 && i == -1)
		{
			String s1 = editBuffer.toString().trim();
			// A name that another player already uses is refused: nothing changes and editing goes
			// on.
			boolean flag = true;
			if(s1.length() > 0)
			{
				for(int k1 = 0; k1 < records.size(); k1++)
				{
					if(k1 == selectedIndex || !s1.equals(((Object[])records.elementAt(k1))[0]))
						continue;
					flag = false;
					break;
				}

			}
			if(flag)
			{
				// Emptied so that the next edit starts from the chosen name alone.
				editBuffer.delete(0, editBuffer.length());
				if(selectedIndex == records.size() && s1.length() > 0)
				{
					records.addElement(new Object[] {
						s1, new short[fieldCount + 1]
					});
					selectedIndex = records.size() - 1;
				} else
				if(s1.length() > 0)
				{
					((Object[])records.elementAt(selectedIndex))[0] = s1;
					((short[])((Object[])records.elementAt(selectedIndex))[1])[fieldCount] = (short)-Math.abs(((short[])((Object[])records.elementAt(selectedIndex))[1])[fieldCount]);
				} else
				if(records.size() > 1 && selectedIndex < records.size())
				{
					// an empty name removes the entry
					if(deletedRecords == null)
						deletedRecords = new Vector(2, 2);
					// The score array, which carries the record id, goes to deletedRecords so
					// serialize() can remove the stored record.
					deletedRecords.addElement(((Object[])records.elementAt(selectedIndex))[1]);
					records.removeElementAt(selectedIndex);
					// Keeps selectedIndex on an existing player after the removal.
					if(selectedIndex > 0)
						selectedIndex--;
				}
				// An empty new name adds nobody and leaves the last listed player chosen.
				if(selectedIndex == records.size())
					selectedIndex--;
				// Dropping the edit menu makes the next edit build a new one; showNameList returns
				// to mode 1.
				editMenu = null;
				showNameList();
			}
		}
		return null;
	}
}
