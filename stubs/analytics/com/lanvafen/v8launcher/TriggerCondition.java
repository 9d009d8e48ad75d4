// Stand-in for the analytics SDK's report condition: decides whether a report goes out now.
package com.lanvafen.v8launcher;

public abstract class TriggerCondition {
  public abstract boolean shouldTrigger(boolean state);

  /** Whether the condition's time window is open; a condition without one has none open. */
  public boolean isWindowOpen() {
    return false;
  }
}
