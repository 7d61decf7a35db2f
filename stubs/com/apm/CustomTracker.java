/*
 * Stand-in for the APM agent's tracker, which can't be had here. APMCustomTracker loads it by name
 * (APIConstants.APM_CUSTOM_TRACKER_CLASS_NAME); it prints one line per tracked call to standard error.
 */
package com.apm;

/**
 * Times one tracked call.
 */
public class CustomTracker {

	private final String type;
	private final String name;
	private final long start = System.currentTimeMillis();

	/**
	 * Starts timing.
	 *
	 * @param type kind of call
	 * @param name name of what is called
	 */
	public CustomTracker(String type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * Prints the type, the name and the milliseconds since the start.
	 */
	public void stop() {
		System.err.println("APM " + type + " " + name + " " + (System.currentTimeMillis() - start) + " ms");
	}
}
