/*
 * Runs one round of a memory card game on a 6 by 4 grid in which each of 12 faces is dealt twice.
 * start() runs run() on its own thread. run() deals the cards, shows every face for three seconds,
 * then loops: it applies the key stored by queueKey, repaints when asked, and steps a phase
 * counter that selectCard sets to 1 or 3 when a first or second card is picked. Phases 1 and 3
 * show the picked face enlarged, 2 and 4 hide it again, and 5 compares the pair; clearMatch
 * removes a match and calls finish() after 12 pairs. paint() draws from the same fields, and
 * pause()/resume() hold the clock and cut the waits short.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelScreen
	implements Runnable
{

	public SoundPlayer sound;
	private GameCanvas canvas;
	private boolean paused;
	private boolean flipping;
	private static Image buffer;
	/**
	 * Milliseconds masked to 31 bits and refreshed at the top of each loop pass in run(); the play
	 * time reported is now - startTime.
	 */
	public static int now;
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	private int countdown;
	private int pendingKey;
	private boolean keyPending;
	private Thread thread;
	private int startTime;
	private int pauseStart;
	/**
	 * Shared by all instances: a new run() sleeps while it is set, so a new round waits until the
	 * previous round's thread has left its loop.
	 */
	private static boolean running;
	/**
	 * Indexed [x][y]: the first index gives the horizontal cell and the second the vertical one,
	 * as paint() places them; -1 marks a removed card.
	 */
	private int cards[][];
	private int firstRow;
	private int firstCol;
	private int secondRow;
	private int secondCol;
	private int cursorRow;
	private int cursorCol;
	private int matchedPairs;
	private int moves;
	private int cellSize;
	private boolean revealAll;
	private boolean showingHint;
	private int hintValue;
	private int cardSize;
	private int spriteCols;
	private int spriteRows;
	private boolean skipWait;
	private int boardLeft;
	private boolean needsRepaint;
	/**
	 * Step of the reveal cycle in run(): 0 idle, 1 and 3 show the first or second pick, 2 and 4
	 * hide it, 5 compares.
	 */
	private int phase;

	public LevelScreen(GameCanvas gamecanvas)
	{
		countdown = 100;
		hintValue = -1;
		startTime = -1;
		phase = 0;
		canvas = gamecanvas;
		width = gamecanvas.getWidth();
		height = gamecanvas.getHeight();
		height -= offsetY;
	}

	private void finish()
	{
		thread = null;
		canvas.showResult(true, matchedPairs, moves, now - startTime);
	}

	protected void resume()
	{
		needsRepaint = true;
		paused = false;
		// Moves startTime forward by the paused span, so the time passed to showResult leaves
		// pauses out; paused at 10000 and resumed at 14000 adds 4000.
		if(pauseStart > 0)
		{
			startTime += now - pauseStart;
			pauseStart = 0;
		}
	}

	protected void pause()
	{
		needsRepaint = false;
		paused = true;
		pauseStart = now;
	}

	/**
	 * Keeps only the latest key until run() handles it. While paused or during a reveal the key is
	 * dropped, and it only cuts the current wait short through skipWait.
	 */
	public void queueKey(int i)
	{
		if(paused || flipping)
		{
			skipWait = true;
			return;
		} else
		{
			pendingKey = i;
			keyPending = true;
			return;
		}
	}

	/**
	 * Keys 2, 4, 8 and 6 become directions, 5 and code -11 become FIRE, and the diagonals 1, 3, 7
	 * and 9 pass through unchanged; any other code goes through the canvas's game action mapping.
	 */
	public int keyToAction(int i)
	{
		switch(i)
		{
		case Canvas.KEY_NUM1:
			return Canvas.KEY_NUM1;

		case Canvas.KEY_NUM3:
			return Canvas.KEY_NUM3;

		case Canvas.KEY_NUM7:
			return Canvas.KEY_NUM7;

		case Canvas.KEY_NUM9:
			return Canvas.KEY_NUM9;

		case Canvas.KEY_NUM2:
			return Canvas.UP;

		case Canvas.KEY_NUM4:
			return Canvas.LEFT;

		case Canvas.KEY_NUM8:
			return Canvas.DOWN;

		case Canvas.KEY_NUM6:
			return Canvas.RIGHT;

		case Canvas.KEY_NUM5:
		case -11: 
			return Canvas.FIRE;
		}
		return canvas.getGameAction(i);
	}

	private void handleAction(int i)
	{
		needsRepaint = true;
		switch(keyToAction(i))
		{
		// Because the first index is horizontal, UP and DOWN change cursorCol while LEFT and RIGHT
		// change cursorRow; diagonal keys move on both axes, and each axis stops at the grid edge.
		case Canvas.KEY_NUM1:
			if(cursorRow > 0)
				cursorRow--;
			if(cursorCol > 0)
				cursorCol--;
			break;

		case Canvas.KEY_NUM7:
			if(cursorRow > 0)
				cursorRow--;
			if(cursorCol < cards[0].length - 1)
				cursorCol++;
			break;

		case Canvas.UP:
			if(cursorCol > 0)
				cursorCol--;
			break;

		case Canvas.FIRE:
			selectCard();
			break;

		case Canvas.DOWN:
			if(cursorCol < cards[0].length - 1)
				cursorCol++;
			break;

		case Canvas.KEY_NUM9:
			if(cursorRow < cards.length - 1)
				cursorRow++;
			if(cursorCol < cards[0].length - 1)
				cursorCol++;
			break;

		case Canvas.KEY_NUM3:
			if(cursorRow < cards.length - 1)
				cursorRow++;
			if(cursorCol > 0)
				cursorCol--;
			break;

		case Canvas.LEFT:
			if(cursorRow > 0)
				cursorRow--;
			break;

		case Canvas.RIGHT:
			if(cursorRow < cards.length - 1)
				cursorRow++;
			break;

		// Keys with no action do not trigger a repaint.
		default:
			needsRepaint = false;
			break;
		}
	}

	protected void paint(Graphics g)
	{
		if(paused)
			return;
		g.translate(offsetX, offsetY);
		g.setClip(0, 0, width, height);
		Graphics g2 = g;
		// Without platform double buffering, drawing goes to the shared off-screen image, which is
		// copied to the screen at the end.
		if(buffer != null)
			g = buffer.getGraphics();
		// A negative hintValue draws the board; otherwise only the enlarged face of the last
		// picked card is drawn.
		if(hintValue < 0)
		{
			int k = GameCanvas.getImageWidth(8);
			// Tiles image 8 one tile past the width and height, so the right and bottom edges are
			// covered.
			for(int k1 = 0; k1 < width + k; k1 += k)
			{
				for(int l1 = 0; l1 < height + k; l1 += k)
					GameCanvas.drawFrame(g, 8, k1, l1, Graphics.TOP | Graphics.LEFT);

			}

			g.setColor(0x5599);
			g.drawRect(0, 0, width - 1, height - 1);
			GameCanvas.drawFrame(g, 6, 3, 68, Graphics.TOP | Graphics.LEFT);
			GameCanvas.drawDigits(g, 2, matchedPairs, 2, 42, 68, 0, false);
			GameCanvas.drawFrame(g, 7, 59, 68, Graphics.TOP | Graphics.LEFT);
			GameCanvas.drawDigits(g, 2, moves, 2, 98, 68, 0, false);
			for(int l = 0; l < cards.length; l++)
			{
				for(int i2 = 0; i2 < cards[0].length; i2++)
				{
					// The cursor cell gets a double outline when its card is gone; otherwise,
					// unless it is a picked card, it gets region 1 of image 3 instead of the plain
					// back.
					if(l == cursorRow && i2 == cursorCol && !revealAll)
						if(cards[l][i2] == -1)
						{
							g.setColor(0);
							g.drawRect(boardLeft + l * cellSize, 2 + i2 * cellSize, cardSize, cardSize);
							g.drawRect(boardLeft + l * cellSize + 1, 2 + i2 * cellSize + 1, cardSize - 2, cardSize - 2);
						} else
						if(l != firstRow || i2 != firstCol)
							if(l != secondRow || i2 != secondCol)
								GameCanvas.drawFrameRegion(g, 3, boardLeft + l * cellSize, 2 + i2 * cellSize, 2, 1, 1, 0);
					// Faces are cells of image 4, spriteCols per line; with spriteCols 4, face 7
					// is cell (3, 1). While showingHint is set, the picked faces are left blank.
					if(revealAll || l == firstRow && i2 == firstCol || l == secondRow && i2 == secondCol)
					{
						if(!showingHint)
							GameCanvas.drawFrameRegion(g, 4, boardLeft + l * cellSize, 2 + i2 * cellSize, spriteCols, spriteRows, cards[l][i2] % spriteCols, cards[l][i2] / spriteCols);
					} else
					if(cards[l][i2] >= 0 && (l != cursorRow || i2 != cursorCol))
						GameCanvas.drawFrameRegion(g, 3, boardLeft + l * cellSize, 2 + i2 * cellSize, 2, 1, 0, 0);
				}

			}

		} else
		{
			int i1 = GameCanvas.getImageWidth(9) + 4;
			int j1 = GameCanvas.getImageHeight(9) + 4;
			// Clears a box 4 pixels larger than image 9 in the current color, then draws frame 9 +
			// hintValue, so face images start at frame 9.
			g.fillRect(width - i1 >> 1, height - j1 >> 1, i1, j1);
			GameCanvas.drawFrame(g, 9 + hintValue, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
		if(g != g2)
			g2.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void run()
	{
		try
		{
			canvas.serviceRepaints();
			Thread.sleep(50L);
			while(running)
				Thread.sleep(200L);
			running = true;
			// The buffer is static and created once, at the size of the first screen that needs
			// it.
			if(!canvas.isDoubleBuffered() && buffer == null)
				buffer = Image.createImage(width, height);
			cardSize = GameCanvas.getImageHeight(3);
			// Image 4 holds the 12 faces in cells of cardSize; 4 faces per line gives spriteRows
			// 3, and cellSize is then the image height divided by 3.
			spriteCols = GameCanvas.getImageWidth(4) / cardSize;
			spriteRows = 12 / spriteCols;
			cards = new int[6][4];
			secondCol = -1;
			secondRow = -1;
			firstCol = -1;
			firstRow = -1;
			cellSize = GameCanvas.getImageHeight(4) / spriteRows;
			// Centers the 6 horizontal cells on the screen.
			boardLeft = (width - cellSize * cards.length) / 2;
			paused = true;
			// deal every one of the 12 faces exactly twice
			int as[] = new int[12];
			Random random = new Random();
			// countdown falls by 100 / 6 = 16 for each dealt line, a progress value read through
			// getCountdown, and is set to -1 once dealing is done.
			int i = 100 / cards.length;
			for(int i1 = 0; i1 < cards.length; i1++)
			{
				countdown -= i;
				for(int j1 = 0; j1 < cards[0].length; j1++)
				{
					int k;
					// A face already dealt twice is drawn again, so the later cells take more
					// tries as faces run out.
					do
						k = Math.abs(random.nextInt()) % as.length;
					while(as[k] > 1);
					as[k]++;
					cards[i1][j1] = k;
				}

			}

			countdown = -1;
			canvas.repaint();
			canvas.serviceRepaints();
			resume();
			Thread thread1 = Thread.currentThread();
			// Shows every face for three seconds before play; an interrupt skips the rest of the
			// preview.
			revealAll = true;
			canvas.repaint();
			canvas.serviceRepaints();
			try
			{
				Thread.sleep(3000L);
				revealAll = false;
				canvas.repaint();
				canvas.serviceRepaints();
			}
			catch(InterruptedException interruptedexception) { }
			phase = 0;
			showingHint = false;
			// stop() and finish() clear thread, which ends this loop; a later start() makes a new
			// thread that is not thread1.
			while(thread == thread1)
			{
				now = (int)(System.currentTimeMillis() & 0x7fffffffL);
				// The clock starts on the first pass after the preview.
				if(startTime < 0)
					startTime = now;
				if(keyPending)
				{
					handleAction(pendingKey);
					keyPending = false;
				}
				// While paused, a queued key is still applied, but no repaint or phase step
				// happens.
				if(paused)
				{
					waitMillis(300L);
					continue;
				}
				if(needsRepaint)
				{
					canvas.repaint();
					canvas.serviceRepaints();
					needsRepaint = false;
				}
				if(phase == 0)
					waitMillis(200L);
				else
				if(phase == 1 || phase == 3)
				{
					// show the face of the card just picked
					flipping = true;
					phase++;
					if(secondRow >= 0)
						hintValue = cards[secondRow][secondCol];
					else
						hintValue = cards[firstRow][firstCol];
					needsRepaint = true;
					waitMillis(500L);
					// Holds the face for 500 ms, then for up to 4 more 100 ms steps that a key
					// press can end.
					int k1 = 5;
					skipWait = false;
					while(--k1 > 0 && !skipWait) 
						waitMillis(100L);
				} else
				if(phase == 2 || phase == 4)
				{
					hintValue = -1;
					// After the first pick the cycle goes back to 0 to wait for a second pick;
					// after the second it goes to the compare step. The wait of 1000 ms plus up to
					// 900 ms keeps both cards visible.
					if(phase == 4)
						phase = 5;
					else
						phase = 0;
					needsRepaint = true;
					waitMillis(1000L);
					int l1 = 10;
					skipWait = false;
					while(--l1 > 0 && !skipWait) 
						waitMillis(100L);
				} else
				if(phase == 5)
				{
					needsRepaint = true;
					// A match takes two passes: the first blanks both faces for 600 ms and the
					// second removes them. A mismatch clears the picks at once, which turns both
					// cards face down.
					if(cards[firstRow][firstCol] == cards[secondRow][secondCol] && !showingHint)
					{
						showingHint = true;
						waitMillis(600L);
					} else
					{
						showingHint = false;
						if(cards[firstRow][firstCol] == cards[secondRow][secondCol])
							clearMatch();
						phase = 0;
						secondCol = -1;
						secondRow = -1;
						firstCol = -1;
						firstRow = -1;
					}
				}
				// Key queueing reopens after every pass.
				flipping = false;
			}

		}
		catch(InterruptedException interruptedexception1) { }
		running = false;
	}

	private void waitMillis(long l)
	{
		long l1 = System.currentTimeMillis();
		long l2 = l1 + l;
		// Spins after one yield until the time has passed, and returns early once pause() sets
		// paused.
		for(Thread.yield(); l2 >= l1 && !paused; l1 = System.currentTimeMillis());
	}

	public void clearMatch()
	{
		if(cards[firstRow][firstCol] == cards[secondRow][secondCol])
		{
			cards[secondRow][secondCol] = -1;
			cards[firstRow][firstCol] = -1;
			matchedPairs++;
			// 12 pairs means all 24 cards are gone.
			if(matchedPairs == 12)
				finish();
		}
	}

	public int getCountdown()
	{
		return countdown;
	}

	/**
	 * Only clears thread; run() sees this at its next loop test and exits.
	 */
	public void stop()
	{
		thread = null;
	}

	public void start(String s)
	{
		thread = new Thread(this);
		thread.start();
	}

	public void selectCard()
	{
		// Removed cards cannot be picked. A second pick must be a different card, and later picks
		// are ignored until the compare step clears both.
		if(cards[cursorRow][cursorCol] == -1)
			return;
		if(firstRow < 0)
		{
			firstRow = cursorRow;
			firstCol = cursorCol;
			phase = 1;
		} else
		if(secondRow < 0 && (cursorRow != firstRow || cursorCol != firstCol))
		{
			secondRow = cursorRow;
			secondCol = cursorCol;
			// Only a second pick counts as a move.
			moves++;
			phase = 3;
		}
	}

}
