/*
 * Thin Java front for a native detection engine loaded from the AudioEngine library. initialize
 * must succeed before processData is fed 16-bit samples. getCurrentId is read after processData
 * returns RESULT_DETECTED, and destroy releases the native state. The maximum chunk size is
 * fetched once, when the class loads.
 */
package com.galvavel.audio;

import android.util.Log;

public class AudioDetectEngine {
	static {
		System.loadLibrary("AudioEngine");
	}

	public static final String LOG_TAG = "AudioEngine";
	public static final boolean DEBUG = false;

	public static final int RESULT_OK = 0;
	public static final int RESULT_DETECTED = 1;

	public static final int RESULT_NO_MATCH = 0;
	public static final int ERROR_INVALID_ARGUMENT = -1;
	public static final int ERROR_NOT_INITIALIZED = -2;
	public static final int ERROR_ENGINE = -3;
	public static final int ERROR_ALLOCATION = -4;
	public static final int ERROR_UNKNOWN = -5;

	public static final int CHUNK_SIZE = 512;
	private static final String logTag = "AudioEngine";
	/**
	 * Static initialisers run in textual order, so this native call happens right after the
	 * loadLibrary block above and stays fixed for the life of the process.
	 */
	private static int maxChunkSize = nativeGetMaxChunkSize();

	public void initialize() {
		int result = nativeInitialize();
		if (result != RESULT_OK) {
			throw new RuntimeException("Unable to initialize native audio engine");
		}
	}
	
	public static int getMaxChunkSize() {
		return maxChunkSize;
	}

	public int processData(short[] data, int length) {
		// Oversized input is only logged; the data is still handed to the native call unchanged.
		if (length > maxChunkSize) {
			Log.e(LOG_TAG, "input data is not equal to prefered buffer length");
		}
		return nativeProcessData(data, length);
	}

	public void destroy() {
		nativeDestroy();
	}

	public long getCurrentId() {
		return nativeGetCurrentID();
	}
	
	public native int nativeInitialize();

	public native int nativeProcessData(short[] array, int length);

	public native void nativeDestroy();

	public native long nativeGetCurrentID();

	public static native int nativeGetMaxChunkSize();
}
