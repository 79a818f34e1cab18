/*
 * Checks how the board turns keys into actions and how turned pairs are taken, removed and
 * counted, on a game started once for the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The board's keys, and how pairs are turned, removed and counted.
 */
public class LevelScreenTest extends Phone {
	@BeforeClass
	public static void startGame() throws Exception {
		start(null);
	}

	@Test
	public void digitsMoveAndTurnAndTheCornersGoDiagonally() throws Exception {
		LevelScreen level = new LevelScreen(canvas);
		// Digits 2, 4, 5, 6, 8 and SELECT become game actions, while the corners 1, 3, 7, 9 keep
		// their own codes for the diagonal moves.
		int[] keys = { '1', '2', '3', '4', '5', '6', '7', '8', '9', SELECT, UP };
		int[] actions = { '1', Canvas.UP, '3', Canvas.LEFT, Canvas.FIRE, Canvas.RIGHT, '7', Canvas.DOWN, '9', Canvas.FIRE, Canvas.UP };
		for(int i = 0;i < keys.length;i++) {
			assertEquals(actions[i], level.keyToAction(keys[i]));
		}
	}

	@Test
	public void aPairIsRemovedOnlyWhenTheFacesMatchAndEachPairIsAMove() throws Exception {
		LevelScreen level = play();
		int[][] cards = cards();
		// other ends on the first card whose face differs from the top-left one, partner on the
		// first later card with the same face.
		int other = 1, partner = 1;
		while(cards[other / 4][other % 4] == cards[0][0]) {
			other++;
		}
		while(cards[partner / 4][partner % 4] != cards[0][0]) {
			partner++;
		}

		turn(0, 0);
		// The same card is not taken twice, and one card is no move.
		turn(0, 0);
		assertEquals(-1, get(level, "secondRow"));
		assertEquals(0, get(level, "moves"));
		// A mismatch counts a move but removes neither card.
		turn(other / 4, other % 4);
		assertEquals(1, get(level, "moves"));
		assertEquals(0, get(level, "matchedPairs"));
		assertTrue(cards[0][0] >= 0 && cards[other / 4][other % 4] >= 0);

		turn(0, 0);
		turn(partner / 4, partner % 4);
		assertEquals(2, get(level, "moves"));
		assertEquals(1, get(level, "matchedPairs"));
		assertEquals(-1, cards[partner / 4][partner % 4]);
		// A removed card is not taken.
		turn(0, 0);
		assertEquals(-1, get(level, "firstRow"));

		// Quitting leaves the shared game at the start menu for the next test.
		press(SOFT1, DOWN, DOWN, DOWN, SOFT1);
		assertEquals(0, state());
	}
}
