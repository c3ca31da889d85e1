/*
 * Emits ids 1 to 8 in a loop, one every two seconds on the main thread, without any audio capture.
 */
package com.galvavel.audio;

public class FakeAudioIDExtractor extends BaseAudioIDExtractor {
	private static final String TAG = "FakeAudioIDExtractor";
	private long[] timestamps = new long[] { 1, 2, 3, 4, 5, 6, 7, 8 };
	private int index = 0;
	private class NextRunnable implements Runnable {

		@Override
		public void run() {
			notifyId(timestamps[index]);
			index = (index + 1) % timestamps.length;
			scheduleNext();
		}
	};

	private NextRunnable nextRunnable = new NextRunnable();

	@Override
	public void start() {
		scheduleNext();
	}

	public void scheduleNext() {
		postDelayed(nextRunnable, 2*1000);
	}

	@Override
	public void stop() {
		index = 0;
		// Resetting index makes the next start begin again at id 1.
		removeCallbacks(nextRunnable);
	}
}
