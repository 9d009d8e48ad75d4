/*
 * Trigger condition that reads its interval from an IntervalProvider on every check, so a changed
 * interval takes effect at once. It fires when that interval has passed since the session state's
 * last time, and its window is open while the provider reports active.
 */
package com.lanvafen.v8launcher;

public class IntervalProviderCondition extends TriggerCondition{
	private IntervalProvider intervalProvider;
	private SessionState state;
	
	public IntervalProviderCondition(SessionState state ,IntervalProvider intervalProvider){
		this.state = state;
		this.intervalProvider = intervalProvider;
	}
	
	@Override
	public boolean isWindowOpen() {
		return intervalProvider.isActive();
	}

	@Override
	public boolean shouldTrigger(boolean defaultValue) {
		long current = System.currentTimeMillis();
		long sTime = state.lastTimeMs;
		long interval = intervalProvider.getIntervalMs();
		if(current - sTime >= interval)
			return true;
		return false;
	}
}
