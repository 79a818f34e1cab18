import com.siemens.mp.game.Light;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Melody and sound effects player + other settings.
 */
public class SoundPlayer implements Runnable {
	/**
	 * Not read anywhere in this class.
	 */
	private static final int[] DURATIONS = {
			1000, 100, 1500, 100, 1000, 50, 300, 200, 400, 350
	};
	
	private Melody[] melodies;
	private int melodyCount;
	/**
	 * Bit 1 enables effects (kinds 3 and up), 2 melodies (kinds 0-2), 8 the backlight; all five
	 * low bits start set.
	 */
	protected byte flags = 1 | 2 | 4 | 8 | 16;
	private Menu.MenuItem soundOnOff;
	private Menu.MenuItem lightOnOff;
	public int screenWidth;
	public int screenHeight;

	public SoundPlayer() {
	}

	public void setFlag(int flag, boolean value) {
		if(value) {
			flags |= flag;
		} else {
			flags &= ~flag;
		}
		// Changing the light flag applies it at once; clearing it leaves the light in its current
		// state.
		if(flag == 8) {
			lightOn();
		}
	}

	public boolean isFlagSet(int flag) {
		// Sign matters: bit 128 set in a byte makes the whole value negative, but only bits below
		// it are used here.
		return (flag & flags) > 0;
	}

	/**
	 * Turns the backlight on if enabled.
	 */
	public void lightOn() {
		if((flags & 8) > 0) {
			Light.setLightOn();
		}
	}

	/**
	 * Turns the backlight off if enabled.
	 */
	public void lightOff() {
		if((flags & 8) > 0) {
			Light.setLightOff();
		}
	}

	/**
	 * Plays melody or effect.
	 * 
	 * @param kind Sound to play.
	 */
	public void playMelody(int kind) {
		// If melody or sound is turned off then don't play it
		if((kind < 3 && (flags & 2) > 0) || (kind >= 3 && (flags & 1) > 0)) {
			// Kinds never loaded are ignored, so playing before run() finishes does nothing.
			if(melodies != null && kind >= 0 && kind < melodyCount) {
				melodies[kind].play();
			}
		}
	}

	/**
	 * Loads one melody from the stream and appends it to the list.
	 */
	public void loadMelody(DataInputStream in) throws IOException {
		if(melodies == null) {
			melodies = new Melody[3];
		}
		MelodyComposer mc = new MelodyComposer();

		// Number of values that follow, tempo included
		int size = in.readShort();
		// The tempo takes one value, the rest are pitch/length pairs; e.g. size 7 gives BPM then 3
		// notes.
		size--;

		mc.setBPM(in.readShort());

		// An odd leftover value is not read, which misaligns the next melody.
		for(size -= 2;size >= 0;size -= 2)
		{
			// A note the composer refuses is dropped; its two shorts are already consumed, so the
			// stream stays aligned.
			try {
				mc.appendNote(in.readShort(), in.readShort());
			} catch(Exception e) {}
		}

		// Grows by 3 slots when full, keeping indices stable for playMelody.
		if(melodies.length == melodyCount) {
			Melody[] allMelodies = new Melody[melodyCount + 3];
			System.arraycopy(melodies, 0, allMelodies, 0, melodyCount);
			melodies = allMelodies;
		}
		melodies[melodyCount] = mc.getMelody();
		melodyCount++;
	}

	public void run() {
		DataInputStream in = null;

		try {
			in = new DataInputStream(this.getClass().getResourceAsStream("/snd"));

			if(in == null) {
				return;
			}

			// Reads melodies until the stream ends
			for(;;)
			{
				// Ends only by an exception, normally EOFException at the end of the resource; a
				// truncated melody at the end is lost.
				loadMelody(in);
			}
		} catch(Exception e) {
			try { if(in != null) {
				in.close();
			} } catch(Exception e1) {}
		}

		// Melody 0 is the startup tune and plays once loading has ended either way.
		playMelody(0);
	}

	public Menu buildMenu() {
		Menu menu = new Menu(screenWidth, screenHeight, 0);

		String[] options = { GameCanvas.texts[32], GameCanvas.texts[33] };

		menu.addItem(1, GameCanvas.texts[29]);
		soundOnOff = menu.addChoice(0, options);
		// Index 0 means on, 1 off; onItemChanged relies on the same order.
		if(!isFlagSet(2)) {
			soundOnOff.setSelectedIndex(1);
		}

		menu.addItem(1, GameCanvas.texts[31]);
		lightOnOff = menu.addChoice(0, options);
		if(!isFlagSet(8)) {
			lightOnOff.setSelectedIndex(1);
		}

		menu.cyclic = true;
		menu.softKeys = 15;
		menu.layout();

		return menu;
	}

	public void onItemChanged(Menu.MenuItem item) {
		if(item == null) {
			return;
		} else if(item == soundOnOff) {
			setFlag(2, soundOnOff.getSelectedIndex() == 0);
		} else if(item == lightOnOff) {
			setFlag(8, lightOnOff.getSelectedIndex() == 0);
		}
	}
}
