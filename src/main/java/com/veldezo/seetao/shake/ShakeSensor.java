/*
 * Turns raw accelerometer readings into shake events. Each reading is classed strong or not by its
 * squared magnitude and pushed into ShakeWindow, a time-ordered linked list of Samples drawn from
 * a free-list SamplePool. When the window spans enough time with enough strong samples, it is
 * emptied and the callback fires. register() and unregister() bracket the listening, and the
 * sensor holds at most one registration at a time.
 */
package com.veldezo.seetao.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeSensor implements SensorEventListener {

	private final ShakeWindow window;
	private final ShakeCallback listener;
	private Sensor sensor;
	private SensorManager sensorManager;

	public ShakeSensor(ShakeCallback listener) {
		this.window = new ShakeWindow();
		this.listener = listener;
	}

	public boolean register(SensorManager manager) {
		// Registering twice does no harm: once a sensor is held, this returns true without
		// registering again. It returns false when the device has no accelerometer.
		if (sensor == null) {
			sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager = manager;
				manager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_FASTEST);
			}
			return (sensor != null);
		}

		return true;
	}

	public void unregister() {
		if (sensor != null) {
			sensorManager.unregisterListener(this, sensor);
			sensor = null;
			sensorManager = null;
		}
	}

	public void onSensorChanged(SensorEvent event) {
		float ax = event.values[0];
		float ay = event.values[1];
		float az = event.values[2];

		// The squared magnitude avoids a square root and is compared against 169 below.
		double ag = ax * ax + ay * ay + az * az;

		// a squared magnitude above 13 * 13 counts as a strong sample
		boolean gwv = ag > 169.0;

		// Sensor timestamps are in nanoseconds, which sets the units of the window constants.
		long timeF = event.timestamp;
		window.push(timeF, gwv);
		if (this.window.isShake()) {
			// Clearing keeps the same burst of samples from firing again on the next reading.
			window.clear();
			listener.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	static final class ShakeWindow {
		/**
		 * A shake needs at least 0.25 s between the oldest and newest sample; samples more than
		 * 0.5 s older than the newest are dropped.
		 */
		private static final long TIME_MIN = 250000000;
		private static final long TIME_MAX = 500000000;

		private final SamplePool pool;
		private int size;
		private int strongCount;
		private Sample newest;
		private Sample oldest;

		public ShakeWindow() {
			this.pool = new SamplePool();
		}

		public void push(long timeF, boolean ofGravity) {
			long timST = timeF - TIME_MAX;
			// Eviction keeps at least four samples. Example: with samples at 0, 0.1, 0.2 and 0.3
			// s, a push at 0.6 s gives a cutoff of 0.1 s, so only the 0 s sample goes before the
			// new one is appended.
			while (this.size >= 4 && this.oldest != null
					&& timST - this.oldest.timestamp > 0) {
				Sample remoe = this.oldest;
				if (remoe.strong) {
					--this.strongCount;
				}
				--this.size;
				this.oldest = remoe.next;
				if (this.oldest == null) {
					this.newest = null;
				}
				this.pool.recycle(remoe);
			}
			Sample sample = this.pool.obtain();
			sample.timestamp = timeF;
			sample.strong = ofGravity;
			sample.next = null;
			if (this.newest != null) {
				this.newest.next = sample;
			}
			this.newest = sample;
			if (this.oldest == null) {
				this.oldest = sample;
			}
			++this.size;
			if (ofGravity) {
				++this.strongCount;
			}
		}

		public void clear() {
			while (this.oldest != null) {
				Sample remove = this.oldest;
				this.oldest = remove.next;
				this.pool.recycle(remove);
			}
			this.newest = null;
			this.size = 0;
			this.strongCount = 0;
		}

		public boolean isShake() {
			// Strong samples must reach size/2 + size/4 by integer shifts, about three quarters:
			// with 8 samples that is 4 + 2 = 6, and with 5 it is 2 + 1 = 3.
			return this.newest != null
					&& this.oldest != null
					&& this.newest.timestamp - this.oldest.timestamp >= TIME_MIN
					&& this.strongCount >= (this.size >> 1)
							+ (this.size >> 2);
		}
	}

	static final class SamplePool {
		private Sample recycled;

		/**
		 * Pops the head of the free list, or allocates when the list is empty; push overwrites
		 * every field afterwards.
		 */
		public Sample obtain() {
			Sample sample = this.recycled;
			if (sample == null) {
				sample = new Sample();
			} else {
				this.recycled = sample.next;
			}
			return sample;
		}

		public void recycle(Sample sample) {
			sample.next = this.recycled;
			this.recycled = sample;
		}
	}

	static final class Sample {
		long timestamp;
		boolean strong;
		Sample next;
	}

	public interface ShakeCallback {
		void onShake();
	}
}
