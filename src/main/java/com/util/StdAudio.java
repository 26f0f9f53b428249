package com.util;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays tones through javax.sound: note builds the samples of a sine wave, play sends them to the
 * sound line. Where no line can be opened (a machine with no audio) it plays nothing.
 */
public class StdAudio {
	public static final int SAMPLE_RATE = 44100;
	private SourceDataLine line;

	public void init() {
		try {
			// The format is 16-bit signed mono little-endian at 44100 Hz, matching the byte order
			// play writes.
			AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
		} catch (Exception e) {
			line = null;
		}
	}

	public double[] note(double hz, double seconds, double amplitude) {
		// The count is truncated; for example 0.5 s gives 22050 samples.
		double[] samples = new double[(int) (SAMPLE_RATE * seconds)];
		for (int i = 0; i < samples.length; i++)
			samples[i] = amplitude * Math.sin(2 * Math.PI * i * hz / SAMPLE_RATE);
		return samples;
	}

	public void play(double[] samples) {
		if (line == null)
			return;
		byte[] data = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			// Samples are clamped to [-1, 1] before scaling; 0.5 becomes 16383.
			short s = (short) (Math.max(-1.0, Math.min(1.0, samples[i])) * Short.MAX_VALUE);
			// The low byte comes first because the format is little-endian.
			data[2 * i] = (byte) s;
			data[2 * i + 1] = (byte) (s >> 8);
		}
		line.write(data, 0, data.length);
	}

	public void close() {
		if (line == null)
			return;
		// drain waits until the queued samples have played, so the end of a tone is not cut off.
		line.drain();
		line.close();
		line = null;
	}
}
