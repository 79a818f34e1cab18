package com.siemens.mp.game;

import java.util.Vector;

/**
 * Stand-in for the phone's own melody API, which no registry serves: it keeps the tempo and the
 * notes that the phone's sound chip would play.
 */
public class MelodyComposer {
	private int bpm;
	private Vector notes = new Vector();

	public void setBPM(int bpm) {
		this.bpm = bpm;
	}

	public void appendNote(int note, int length) {
		notes.addElement(new int[] { note, length });
	}

	public Melody getMelody() {
		return new Melody(bpm, notes.size());
	}
}
