/*
 * Trigger condition that fires on every check and ignores the state passed in.
 */
package com.lanvafen.v8launcher;

public class AlwaysCondition extends TriggerCondition {
	
	@Override
	public boolean shouldTrigger(boolean state) {
		return true;
	}
}
