/*
 * Checks, on one game started once for the class, how pictures are read from a stream and where
 * the right soft key leads from each screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pictures as the resources hold them, and the keys of each screen.
 */
public class GameCanvasTest extends Phone {
	@BeforeClass
	public static void startGame() throws Exception {
		start(null);
	}

	@Test
	public void aPictureOfWidthZeroIsAnEmptySlotAndReadsNoPixels() throws Exception {
		// An empty slot comes first, then a 2 by 1 picture; the 9 still unread shows that each
		// read takes only its own bytes.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 2, 0, 1, (byte)0xE0, 3, 9 }));
		assertNull(canvas.readImage(in));
		Image image = canvas.readImage(in);
		assertEquals(2, image.getWidth());
		assertEquals(1, image.getHeight());
		assertEquals(9, in.read());
	}

	@Test
	public void backGoesToThePauseMenuDuringAGameAndToTheStartMenuElse() throws Exception {
		press(SOFT2);
		assertEquals(0, state());
		// SOFT1 opens the player choice and SOFT2 returns from it to the start menu.
		press(SOFT1, SOFT2);
		assertEquals(0, state());

		play();
		press(SOFT1, DOWN, SOFT1);
		assertEquals(2, state());
		press(SOFT2);
		assertEquals(1, state());
		// The pause menu keeps Sound selected, so one DOWN reaches Help.
		press(DOWN, SOFT1);
		assertEquals(3, state());
		press(SOFT1);
		assertEquals(3, state());
		press(SOFT2);
		assertEquals(1, state());
		// From Help, DOWN reaches Quit.
		press(DOWN, SOFT1);
		assertEquals(0, state());
	}
}
