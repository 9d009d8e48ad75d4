/*
 * Trigger condition that fires once at least the configured interval has passed since the session
 * state's last recorded time. Allowed intervals run from 90 seconds to one day, and values outside
 * that range fall back to 90 seconds.
 */
package com.lanvafen.v8launcher;

public class BoundedIntervalCondition extends TriggerCondition {
	private static long MIN_INTERVAL_MS = 90000L;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms (one day), which fits in an int before it is widened to
	 * long.
	 */
	private static long MAX_INTERVAL_MS = 24 * 60 * 60 * 1000;

	private SessionState state;
	private long intervalMs;
	
	public BoundedIntervalCondition(SessionState state, long intervalMs) {
		this.state = state;
		setInterval(intervalMs);
	}
	
	@Override
	public boolean shouldTrigger(boolean state) {
		long elapsed = System.currentTimeMillis() - this.state.lastTimeMs;
		return (elapsed >= intervalMs);
	}
	
	// Intervals outside the allowed range fall back to the minimum
	public void setInterval(long intervalMs) {
		// Example: 60000 ms is below 90000, so the interval becomes 90000; two days is above the
		// maximum and also becomes 90000, not one day.
		if (MIN_INTERVAL_MS <= intervalMs && intervalMs <= MAX_INTERVAL_MS) {
			this.intervalMs = intervalMs;
		} else {
			this.intervalMs = MIN_INTERVAL_MS;
		}
	}
}
