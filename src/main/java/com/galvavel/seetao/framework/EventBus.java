/*
 * Holds one process-wide Otto Bus; getBus returns null until init runs.
 */
package com.galvavel.seetao.framework;

import com.squareup.otto.Bus;

public class EventBus {
	
	private static Bus bus = null;
	
	public static void init() {
		bus = new Bus();
	}
	
	public static Bus getBus() {
		return bus;
	}
}
