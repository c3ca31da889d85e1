/*
 * Captures audio on a background Worker thread, feeds it to the detection engine and posts each
 * detected id, plus optional volume levels, to the main thread. start opens the recorder and
 * engine and hands them to the worker. On exit the worker stops capture, releases the recorder and
 * destroys the engine. The worker reference is static, so every instance shares a single worker
 * slot, and start waits for a previous worker to finish.
 */
package com.galvavel.audio;

public class AudioIDExtractor extends BaseAudioIDExtractor {

	AudioVolumeChangedListener volumeListener;

	public static interface AudioVolumeChangedListener {
		public void onVolumeChanged(float[] newVolumeLevels);
	}

	/**
	 * Told on the main thread, after start has returned, when start cannot open the recorder or
	 * the engine.
	 */
	public static interface OnErrorListener {
		public void onError();
	}

	private OnErrorListener errorListener;

	private static final float CLIP_LIMIT = 0.85f;
	private static String TAG = "AudioIDExtractor";
	private short[] pcmBuffer = null;
	private static volatile Worker worker;
	private AudioDetectEngine detectEngine;
	private AbstractAudioRecord audioRecord;

	private int mRate;
	float[] volumeLevels = null;

	public AudioIDExtractor() {
		detectEngine = new AudioDetectEngine();
		audioRecord = new DeviceAudioRecord();
		allocateBuffer();
	}

	public AudioIDExtractor(AudioDetectEngine detectEngine,
			AbstractAudioRecord audioRecord) {
		this.detectEngine = detectEngine;
		this.audioRecord = audioRecord;
		allocateBuffer();
	}

	public void setBufferConfig(int length, int rate) {
		volumeLevels = new float[length];
		mRate = rate;
	}

	public void setVolumeListener(AudioVolumeChangedListener listener) {
		volumeListener = listener;
	}

	public void setErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public AudioVolumeChangedListener getVolumeListener() {
		return volumeListener;
	}

	public float[] getVolumeLevels() {
		return volumeLevels;
	}

	private void allocateBuffer() {
		// For example, a maximum chunk size of 1024 gives 512 shorts; reads ask for at most
		// buffer.length, so processData stays within the maximum.
		pcmBuffer = new short[AudioDetectEngine.getMaxChunkSize() / 2];
	}

	@Override
	public void start() {
		if (worker != null) {
			synchronized (worker) {
				if (worker.isRunning()) {
					stop();
					// restart once the running worker has had time to stop
					postDelayed(new Runnable() {
						public void run() {
							start();
						}
					}, 10);
					return;
				}
			}
		}
		try {
			audioRecord.create();
			try {
				// If initialisation throws, the recorder is released before the error reaches the
				// outer handler.
				detectEngine.initialize();
			} catch (RuntimeException initError) {
				audioRecord.release();
				throw initError;
			}
		} catch (RuntimeException e) {
			// Without an error listener the failure reaches the caller; otherwise it is swallowed
			// and onError is posted instead.
			if (errorListener == null) {
				throw e;
			}
			post(new Runnable() {
				public void run() {
					errorListener.onError();
				}
			});
			return;
		}
		// Rate 0, the default until setBufferConfig is called, gives zero frames and disables
		// level computing, so the null volumeLevels is not touched.
		int level = mRate == 0 ? 0 : volumeLevels.length;
		worker = new Worker(pcmBuffer, level, mRate);
		worker.start();
	}

	@Override
	public void stop() {
		if (worker != null) {
			worker.cancel();
		}
	}

	class Worker extends Thread {

		volatile boolean cancelled = false;
		volatile boolean running = true;
		short[] buffer = null;
		int rate, frameCount, peakLevel;

		long startTime;

		public Worker(short[] buffer, int len, int rate) {
			this.buffer = buffer;
			setPriority(MAX_PRIORITY);
			this.rate = rate;
			this.frameCount = len;
		}

		public boolean isRunning() {
			synchronized (this) {
				return running;
			}
		}

		@Override
		public void run() {
			// A cancel that arrives before the thread runs skips capture but still releases the
			// recorder and destroys the engine.
			synchronized (this) {
				if (cancelled) {
					audioRecord.release();
					detectEngine.destroy();
					running = false;
					return;
				}
			}
			peakLevel = 0;
			audioRecord.startCapture();
			startTime = System.currentTimeMillis();
			do {
				synchronized (this) {
					if (cancelled) {
						break;
					}
				}
				int len = audioRecord.read(buffer, buffer.length);
				// Zero or a negative recorder error ends the loop and runs the normal cleanup.
				if (len <= 0) {
					break;
				}
				if (rate != 0) {
					long endTime = System.currentTimeMillis();
					// Levels are computed at most rate times per second, so rate 20 gives a 50 ms
					// interval; above 1000 the integer interval is 0 and every read qualifies.
					if (endTime - startTime > 1000L / rate) {
						startTime = endTime;
						computeLevels(buffer, len);
					}
				}
				int status = detectEngine.processData(buffer, len);
				if (status != AudioDetectEngine.RESULT_DETECTED) {
					continue;
				}
				synchronized (this) {
					if (cancelled) {
						break;
					}
				}
				long id = detectEngine.getCurrentId();
				notifyId(id);
			} while (true);

			audioRecord.stopCapture();

			audioRecord.release();

			detectEngine.destroy();

			// Cleared only after release and destroy, so a pending restart in start cannot reuse
			// the recorder or engine early.
			synchronized (this) {
				running = false;
			}
		}

		public void cancel() {
			synchronized (this) {
				cancelled = true;
			}
		}

		void computeLevels(short[] buffer, int len) {
			final float[] levels = new float[frameCount];
			int end = len;
			// Takes evenly spaced samples: len 256 with 64 frames gives step 4, indexes 0, 4, ...
			// 252.
			int step = end / levels.length;
			if (step == 0)
				step = 1;

			int peak = 0, i = 0, v, idx = 0;
			for (; i < len && idx < levels.length; i += step, idx++) {
				v = buffer[i];
				if (v <= 0)
					v = -v;
				if (peak < v)
					peak = v;
			}
			// smoothed peak used to normalise the samples
			if (peakLevel == 0)
				peakLevel = peak;
			else
				peakLevel = (int) (peakLevel * 0.98f + peak * 0.02f);

			// Each sampled value is divided by the smoothed peak and clamped to ±0.85, so with
			// peakLevel 1000 a value of 500 gives 0.5 and 1200 gives 0.85.
			for (i = 0, idx = 0; i < len && idx < levels.length; i += step, idx++) {
				levels[idx] = peakLevel == 0 ? 0f : (float) buffer[i] / peakLevel;
				if (levels[idx] > CLIP_LIMIT) {
					levels[idx] = CLIP_LIMIT;
				} else if (levels[idx] < -CLIP_LIMIT) {
					levels[idx] = -CLIP_LIMIT;
				}
			}

			post(new Runnable() {

				@Override
				public void run() {
					// Copied on the main thread into the shared array, which is the array the
					// listener then receives.
					System.arraycopy(levels, 0, volumeLevels, 0,
							levels.length);
					if (volumeListener != null) {
						volumeListener.onVolumeChanged(volumeLevels);
					}
				}
			});
		}
	}
}
