/*
 * Time window measured from construction: isWindowOpen stays true until durationMs has passed, and
 * shouldTrigger turns true from that moment. For the same clock reading the two answers are always
 * opposite.
 */
package com.lanvafen.v8launcher;

public class ElapsedCondition extends TriggerCondition {
	private long startTimeMs = 0;
	private long durationMs;
	
	public ElapsedCondition(int durationMs){
		this.durationMs = durationMs;
		this.startTimeMs = System.currentTimeMillis();
	}
	
	@Override
	public boolean isWindowOpen() {
		return (System.currentTimeMillis() - startTimeMs) < durationMs;
	}
	
	@Override
	public boolean shouldTrigger(boolean lastState) {
		long elapsed = System.currentTimeMillis() - startTimeMs;
		return (elapsed >= durationMs);
	}

}
