package com.ixnotec.speechkit;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Recording session: records from the microphone until stop() and gives the level, in decibels of the
 * 16-bit full scale, of the last samples read.
 */
final class MicrophoneRecording implements Recording, Runnable {
	private static final int RATE = 16000;

	private final AudioRecord record;
	private final short[] buffer = new short[RATE / 20];
	private volatile float level;
	private volatile boolean running = true;

	MicrophoneRecording() {
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		record.startRecording();
		new Thread(this).start();
	}

	@Override
	public void run() {
		int count;
		while (running && (count = record.read(buffer, 0, buffer.length)) > 0) {
			double sum = 0;
			for (int k = 0; k < count; k++) {
				sum += (double) buffer[k] * buffer[k];
			}
			level = (float) (20 * Math.log10(Math.max(1, Math.sqrt(sum / count))));
		}
		record.release();
	}

	@Override
	public float getAudioLevel() {
		return level;
	}

	@Override
	public void stop() {
		// stopped before the reading thread can end and release it
		record.stop();
		running = false;
	}
}
