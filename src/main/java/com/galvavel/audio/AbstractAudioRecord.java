package com.galvavel.audio;

/**
 * The PCM source AudioIDExtractor reads from: create builds the recorder, startCapture and
 * stopCapture start and stop it, read fills a buffer with 16-bit samples and returns how many
 * were read (0 or less ends the worker), release frees it.
 */
public abstract class AbstractAudioRecord {
	public abstract void create();

	public abstract void startCapture();

	public abstract void stopCapture();

	public abstract int read(short[] buffer, int length);

	public abstract void release();
}
