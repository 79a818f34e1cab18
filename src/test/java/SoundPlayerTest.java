import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Melodies as /snd holds them, and the flag that silences them.
 */
public class SoundPlayerTest extends Phone {
	@Test
	public void melodiesAreReadInTurnAndSilencedByTheFlag() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		for(int tempo = 100;tempo < 104;tempo++) {
			// The count of values, the tempo, then two notes of pitch and length.
			for(int value : new int[] { 5, tempo, 1, 2, 3, 4 }) {
				data.writeShort(value);
			}
		}
		SoundPlayer sound = new SoundPlayer();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for(int i = 0;i < 4;i++) {
			sound.loadMelody(in);
		}

		out.reset();
		// Melodies keep their load order, so index 3 has tempo 103.
		sound.playMelody(3);
		sound.setFlag(2, false);
		// With flag 2 off, melodies 0 and 2 print nothing.
		sound.playMelody(0);
		sound.playMelody(2);
		// Kinds 3 and up are effects, which the melody flag leaves on.
		sound.playMelody(3);
		// Only the two plays of melody 3 are printed.
		assertEquals(String.format("Melody: 103 BPM, 2 notes%nMelody: 103 BPM, 2 notes%n"), out.toString());
	}
}
