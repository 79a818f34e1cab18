package com.siemens.mp.game;

/**
 * Stand-in for the phone's own melody API, which no registry serves: playing prints the tempo and
 * the number of notes instead of sounding them.
 */
public class Melody {
	private int bpm;
	private int noteCount;

	Melody(int bpm, int noteCount) {
		this.bpm = bpm;
		this.noteCount = noteCount;
	}

	public void play() {
		System.out.println("Melody: " + bpm + " BPM, " + noteCount + " notes");
	}
}
