/*
 * Holds one scheduler for the whole process. execute queues work in order on a single daemon
 * thread, and schedule hands a TimerTask to a daemon timer while recording it in a synchronized
 * set. contains and cancel use that set, so a caller can check whether a task it scheduled is
 * still tracked before cancelling it.
 */
package com.veldezo.seetao.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's background work (requests, preference writes) on one worker thread, never the
 * main thread, and delayed tasks (the re-login) on a timer.
 */
public final class TaskScheduler {
	private static final TaskScheduler instance = new TaskScheduler();

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "SeetaoSDK");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Timer timer = new Timer("SeetaoSDK-timer", true);
	/**
	 * Tasks enter only through schedule and leave only through cancel, so a task that has already
	 * run still counts as contained.
	 */
	private final Set<TimerTask> scheduled = Collections.synchronizedSet(new HashSet<TimerTask>());

	public static TaskScheduler getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	public void schedule(TimerTask task, long delayMs) {
		scheduled.add(task);
		timer.schedule(task, delayMs);
	}

	public boolean contains(TimerTask task) {
		return scheduled.contains(task);
	}

	public void cancel(TimerTask task) {
		task.cancel();
		scheduled.remove(task);
	}
}
