/*
 * Trigger condition that fires once a full day (86,400,000 ms) has passed since the session
 * state's last recorded time; the boolean argument is ignored.
 */
package com.lanvafen.v8launcher;

public class DailyCondition extends TriggerCondition {

	private SessionState state;
	public DailyCondition(SessionState state) {
		this.state = state;
	}
	
	@Override
	public boolean shouldTrigger(boolean state) {
		long elapsed = System.currentTimeMillis() - this.state.lastTimeMs;
		return (elapsed >= intervalMs);
	}

	private long intervalMs = 24 * 60 * 60 * 1000;
}
