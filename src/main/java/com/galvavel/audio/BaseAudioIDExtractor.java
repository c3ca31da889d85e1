/*
 * Gives extractors a main-thread Handler: subclasses post work and call notifyId from any thread,
 * and the id reaches the listener's onIdDetected on the main thread.
 */
package com.galvavel.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BaseAudioIDExtractor {
	public static final int MSG_DETECTED = 3;
	private static String TAG = "BaseAudioIDExtractor";
	
	protected static final boolean DEBUG = false;
	
	public static interface AudioIDExtractorListener {
		public void onIdDetected(long id);
	}
	
	static {
		System.loadLibrary("AudioEngine");
	}
	
	AudioIDExtractorListener listener = null;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			// The listener is read when the message is handled, so ids sent before setListener, or
			// while the listener is null, are dropped.
			if (listener != null) {
				if (msg.what == MSG_DETECTED) {
					long id = (Long) msg.obj;
					listener.onIdDetected(id);
				}
			}
		}
	};
	

	public void setListener(AudioIDExtractorListener listener) {
		this.listener = listener;
	}

	public abstract void start();
	public abstract void stop();
	
	protected void post(Runnable r) {
		handler.post(r);
	}
	
	protected void postDelayed(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}
	
	protected void removeCallbacks(Runnable r) {
		handler.removeCallbacks(r);
	}
	
	protected void notifyId(long id) {
		// The id is boxed to a Long in msg.obj, which handleMessage unboxes.
		Message msg = handler.obtainMessage(MSG_DETECTED);
		msg.obj = id;
		handler.sendMessage(msg);
	}
}
