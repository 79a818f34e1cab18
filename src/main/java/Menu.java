import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of items: kind 0 is a list with a selection, kind 1 shows lines and scrolls with up and
 * down when they do not fit. The left soft key is labelled texts[36], the right one texts[softKeys].
 */
public class Menu {
	/**
	 * Styles set how paint draws a line: a header in the bold font, a highlight in red unless it
	 * is selected.
	 */
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_HEADER = 1;
	public static final int STYLE_HIGHLIGHT = 2;
	public static Display display;
	public static GameCanvas canvas;
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Font headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static int textColor = 0x000000;
	public static int softLabelMargin = 3;
	public static int softLabelOffsetY = -1;
	/*** Letters of the keys 2-9, as on a phone keypad ***/
	private static final String[] KEYPAD = { "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

	/*** Index of the selected item; -1 or a value past the items selects nothing ***/
	public int selection;
	/*** Text index of the right soft key's label, -1 for none ***/
	public int softKeys = 15;
	/*** Distance between lines ***/
	public int itemSpacing = font.getHeight();
	/*** Graphics.HCENTER centres the lines, Graphics.VCENTER the block when it fits ***/
	public int alignment = Graphics.HCENTER | Graphics.VCENTER;
	/**
	 * Lines start this far down, and the scroll area is this much shorter.
	 */
	public int topMargin;
	/*** Up from the first item goes to the last and down from the last to the first ***/
	public boolean cyclic;
	private int width;
	private int height;
	private int kind;
	private Vector items = new Vector();
	private int scrollY;
	/**
	 * The last digit typed into a name field and when. The same key again within a second steps
	 * the last letter instead of adding one.
	 */
	private int lastKey;
	private long lastKeyTime;

	public Menu(int width, int height, int kind) {
		this.width = width;
		this.height = height;
		this.kind = kind;
	}

	/**
	 * Adds an item: type 0 a choosable line, 1 a line that is not chosen, 2 a line of a text
	 * screen, 3 a name field over a StringBuffer.
	 */
	public MenuItem addItem(int type, Object text) {
		MenuItem item = new MenuItem(type, text);
		items.addElement(item);
		return item;
	}

	public MenuItem addChoice(int type, String[] choices) {
		return addItem(type, choices);
	}

	/**
	 * Moves the selection of a list onto a choosable item once items are added, shown or hidden.
	 */
	public void layout() {
		// If nothing is choosable, moveSelection finds no item and the selection stays -1.
		if(kind == 0 && !isChoosable(selection)) {
			selection = -1;
			moveSelection(1);
		}
	}

	private boolean isChoosable(int index) {
		if(index < 0 || index >= items.size()) {
			return false;
		}
		MenuItem item = (MenuItem)items.elementAt(index);
		return item.visible && (item.type == 0 || item.type == 3);
	}

	/**
	 * Takes at most items.size() steps, so a list with nothing choosable still ends. If no item is
	 * found, or a non-cyclic list reaches an end, the selection is left as it was.
	 */
	private void moveSelection(int step) {
		int index = selection;
		for(int n = items.size();n > 0;n--)
		{
			index += step;
			if(index < 0 || index >= items.size()) {
				if(!cyclic) {
					return;
				}
				// Wrapping lands on the opposite end, and that item is tested in this same step.
				index = index < 0 ? items.size() - 1 : 0;
			}
			if(isChoosable(index)) {
				selection = index;
				return;
			}
		}
	}

	public void paint(Graphics g) {
		// Lines stay above the soft key labels.
		int area = height - font.getHeight() - topMargin;
		int top = topMargin;
		int lines = 0;
		int selectedLine = -1;
		for(int i = 0;i < items.size();i++)
		{
			if(((MenuItem)items.elementAt(i)).visible) {
				if(i == selection) {
					selectedLine = lines;
				}
				lines++;
			}
		}

		if(lines * itemSpacing <= area) {
			if((alignment & Graphics.VCENTER) != 0) {
				// With an area of 144 and 5 lines of 20, the block moves down by 22.
				top += (area - lines * itemSpacing) >> 1;
			}
		} else if(kind == 0 && selectedLine >= 0) {
			// A list scrolls so that the selection stays in view.
			scrollY = Math.min(scrollY, selectedLine * itemSpacing);
			scrollY = Math.max(scrollY, (selectedLine + 1) * itemSpacing - area);
		}
		// Keeps scrollY between 0 and the overflow. When all lines fit, the upper bound is
		// negative and scrollY becomes 0. This also undoes up and down steps of a text screen that
		// go past an end.
		scrollY = Math.max(0, Math.min(scrollY, lines * itemSpacing - area));

		// The caller's clip is restored afterwards so the soft key labels below the area are not
		// cut off.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.clipRect(0, topMargin, width, area);
		int y = top - scrollY;
		for(int i = 0;i < items.size();i++)
		{
			MenuItem item = (MenuItem)items.elementAt(i);
			if(!item.visible) {
				continue;
			}
			boolean selected = kind == 0 && i == selection;
			if(selected) {
				g.setColor(0x0066BB);
				g.fillRect(0, y, width, itemSpacing);
			}
			g.setFont(item.style == STYLE_HEADER ? headerFont : font);
			g.setColor(selected ? 0xFFFFFF : (item.style == STYLE_HIGHLIGHT ? 0xCC0000 : textColor));
			if((alignment & Graphics.HCENTER) != 0) {
				g.drawString(item.toString(), width >> 1, y, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(item.toString(), 2, y, Graphics.TOP | Graphics.LEFT);
			}
			y += itemSpacing;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);

		g.setFont(font);
		g.setColor(textColor);
		g.drawString(GameCanvas.texts[36], softLabelMargin, height + softLabelOffsetY, Graphics.BOTTOM | Graphics.LEFT);
		if(softKeys >= 0) {
			g.drawString(GameCanvas.texts[softKeys], width - softLabelMargin, height + softLabelOffsetY, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Returns the item chosen or changed by the key, else null.
	 */
	public MenuItem handleKey(int keyCode, int action) {
		// Scrolling here is not bounded. The next paint clamps it, so a step past either end has
		// no effect once drawn.
		if(kind == 1) {
			if(action == Canvas.UP) {
				scrollY -= itemSpacing;
			} else if(action == Canvas.DOWN) {
				scrollY += itemSpacing;
			}
			return null;
		}

		MenuItem item = isChoosable(selection) ? (MenuItem)items.elementAt(selection) : null;
		// A name field takes the digits and the right soft key before the list does.
		if(item != null && item.type == 3 && (keyCode == -4 || (keyCode >= '2' && keyCode <= '9'))) {
			StringBuffer name = (StringBuffer)item.text;
			long now = System.currentTimeMillis();
			if(keyCode == -4) {
				if(name.length() > 0) {
					name.setLength(name.length() - 1);
				}
			} else {
				// Key '2' picks KEYPAD[0].
				String letters = KEYPAD[keyCode - '2'];
				int last = name.length() - 1;
				// The same key again within a second steps the last letter.
				if(keyCode == lastKey && now - lastKeyTime < 1000 && last >= 0) {
					// indexOf gives -1 for a letter not on this key, so that letter becomes the
					// key's first one. On key 2, 'c' wraps to 'a'.
					name.setCharAt(last, letters.charAt((letters.indexOf(name.charAt(last)) + 1) % letters.length()));
				} else if(name.length() < 8) {
					name.append(letters.charAt(0));
				}
			}
			// The right soft key also updates these, so a digit after it always appends a new
			// letter.
			lastKey = keyCode;
			lastKeyTime = now;
			return item;
		}

		if(action == Canvas.UP) {
			moveSelection(-1);
		} else if(action == Canvas.DOWN) {
			moveSelection(1);
		} else if(item != null && item.text instanceof String[]
				&& (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.FIRE)) {
			int count = ((String[])item.text).length;
			// Adding count - 1 steps back modulo count: with 3 choices, LEFT from 0 gives 2. FIRE
			// steps forward like RIGHT.
			item.selectedIndex = (item.selectedIndex + (action == Canvas.LEFT ? count - 1 : 1)) % count;
			return item;
		} else if(item != null && item.type == 0 && action == Canvas.FIRE) {
			return item;
		}
		return null;
	}

	public static class MenuItem {
		/*** A String, a String[] of choices or the StringBuffer of a name field ***/
		public Object text;
		public int style = STYLE_PLAIN;
		private int type;
		private boolean visible = true;
		private int selectedIndex;

		MenuItem(int type, Object text) {
			this.type = type;
			this.text = text;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		/**
		 * The line as it is drawn: a choice shows its selected entry, a name field its cursor.
		 */
		public String toString() {
			if(text instanceof String[]) {
				// selectedIndex must lie within the choices; setSelectedIndex does not check it.
				return "< " + ((String[])text)[selectedIndex] + " >";
			} else if(type == 3) {
				return text + "_";
			}
			return (String)text;
		}
	}
}
