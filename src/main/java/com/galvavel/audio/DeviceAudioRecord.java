/*
 * Adapts android.media.AudioRecord to the AbstractAudioRecord calls, using settings that
 * AudioRecordConfig chooses at construction.
 */
package com.galvavel.audio;

import android.media.AudioRecord;

public class DeviceAudioRecord extends AbstractAudioRecord {
	private static final String TAG = "DeviceAudioRecord";
	private AudioRecord audioRecord;
	private AudioRecordConfig config;

	public DeviceAudioRecord() {
		config = new AudioRecordConfig();
	}

	@Override
	public void create() {
		int audioSource = config.audioSource;
		int sampleRate = config.sampleRate;
		int channelConfig = config.channelConfig;
		int audioFormat = config.audioFormat;
		int bufferSize = config.bufferSize;
		// create must run before the other calls; release clears the field, so a new create is
		// needed after it.
		audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
				audioFormat, bufferSize);

	}

	@Override
	public void startCapture() {
		audioRecord.startRecording();
	}

	@Override
	public void stopCapture() {
		audioRecord.stop();
	}

	@Override
	public int read(short[] buffer, int length) {
		// Returns the count of shorts read, or a negative AudioRecord error code.
		return audioRecord.read(buffer, 0, length);
	}

	@Override
	public void release() {
		audioRecord.release();
		audioRecord = null;
	}
}
