/*
 * Trigger condition that returns the boolean it is given unchanged.
 */
package com.lanvafen.v8launcher;

public class PassthroughCondition extends TriggerCondition {

	public PassthroughCondition(){
	}

	@Override
	public boolean shouldTrigger(boolean state) {
		return state;
	}
}
