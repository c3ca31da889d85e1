/*
 * Runs one timed audio ID scan at a time. start() starts the extractor and arms an 8-second
 * timeout on a main-looper handler. Whichever comes first, a detected ID or the timeout, stops the
 * extractor, sets idle and tells its listener. The idle flag is the state both paths share, and it
 * makes any detection that arrives after that do nothing.
 */
package com.veldezo.seetao.shake;

import android.os.Handler;
import android.os.Looper;

import com.galvavel.audio.AudioIDExtractor;
import com.galvavel.audio.BaseAudioIDExtractor;

/**
 * 扫描
 */
public final class ShakeScanner implements BaseAudioIDExtractor.AudioIDExtractorListener {

	/**
	 * True while no scan runs; it starts true and only start() clears it.
	 */
	private boolean idle;
	private AudioIDExtractor audioPlayer;
	private Handler handler = null;
	private Runnable timeoutTask = null;

	private ResultListener resultListener;
	private TimeoutListener timeoutListener;

	public interface ResultListener {
		public void onResult(long id);
	}

	public interface TimeoutListener {
		public void onTimeout();
	}

	public ShakeScanner() {
		idle = true;
		audioPlayer = new AudioIDExtractor();
		audioPlayer.setListener(this);
		timeoutTask = new TimeoutTask();

	}

	@Override
	public void onIdDetected(long code) {
		// Only the first ID of a scan is reported; later ones find idle set and are dropped.
		if (!idle) {
			if (handler != null) {
				handler.removeCallbacks(timeoutTask);
			}
			audioPlayer.stop();
			idle = true;

			if (resultListener != null) {
				resultListener.onResult(code);
			}
		}
	}

	public void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}

	public void setTimeoutListener(TimeoutListener listener) {
		this.timeoutListener = listener;
	}

	public void start() {
		// A start while scanning keeps the extractor running and only re-arms the timeout, so the
		// 8 seconds count from the latest call.
		if (!idle) {
			if (handler != null) {
				handler.removeCallbacks(timeoutTask);
			}
			handler.postDelayed(timeoutTask, 8000);
			
		} else {
			idle = false;
			audioPlayer.start();

			// The handler is created on the first start and bound to the main looper, so the
			// timeout runs on the main thread.
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			handler.postDelayed(timeoutTask, 8000);
		}
	}

	public void stop() {
		idle = true;
		audioPlayer.stop();
		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
		}
	}

	public boolean isIdle() {
		return idle;
	}

	public void addProgressListener(AudioIDExtractor.OnErrorListener listener) {
		audioPlayer.setErrorListener(listener);
	}

	final class TimeoutTask implements Runnable {

		@Override
		public void run() {
			if (handler != null) {
				handler.removeCallbacks(timeoutTask);
			}
			audioPlayer.stop();
			idle = true;
			
			if (timeoutListener != null) {
				timeoutListener.onTimeout();
			}
		}
	}
}
