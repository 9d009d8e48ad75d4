/*
 * Trigger condition that fires once at least 15 seconds have passed since the shared session
 * state's last recorded time; the passed default is ignored.
 */
package com.lanvafen.v8launcher;

public class Delay15sCondition extends TriggerCondition {

	private SessionState state;
	
	public Delay15sCondition(SessionState state){
		this.state = state;
	}
	@Override
	public boolean shouldTrigger(boolean defaultValue) {
		long current = System.currentTimeMillis();
		long sTime = state.lastTimeMs;
		if(current - sTime >= delayMs)
			return true;
		return false;
	}

	private final long delayMs = 15000l;
}
