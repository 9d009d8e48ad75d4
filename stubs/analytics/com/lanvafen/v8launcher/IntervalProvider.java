// Stand-in for the analytics SDK's interval setting: whether the interval policy is active and
// its interval; a change shows on the next check of the conditions that read it.
package com.lanvafen.v8launcher;

public class IntervalProvider {
  public boolean active;
  public long intervalMs;

  public boolean isActive() {
    return active;
  }

  public long getIntervalMs() {
    return intervalMs;
  }
}
