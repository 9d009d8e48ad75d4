/*
 * Checks when each trigger condition fires. Each case passes a flag to shouldTrigger and, where
 * needed, a SessionState whose lastTimeMs is set a chosen time before now. Time-based conditions
 * are measured from that last report, and window-based ones also report through isWindowOpen
 * whether their period is still running.
 */
package com.lanvafen.v8launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConditionsTest {
  /**
   * One hour in milliseconds; the L suffix keeps products such as 25 * HOUR in long arithmetic
   * instead of overflowing int.
   */
  private static final long HOUR = 60 * 60 * 1000L;

  /**
   * Builds a state whose last report was agoMs before the current clock, so each case tests an
   * elapsed time rather than a fixed timestamp.
   */
  private static SessionState lastReport(long agoMs) {
    SessionState state = new SessionState();
    state.lastTimeMs = System.currentTimeMillis() - agoMs;
    return state;
  }

  @Test
  public void alwaysAndPassthrough() {
    assertTrue(new AlwaysCondition().shouldTrigger(false));
    assertTrue(new PassthroughCondition().shouldTrigger(true));
    assertFalse(new PassthroughCondition().shouldTrigger(false));
  }

  @Test
  public void dailyAndFifteenSecondsCountFromTheLastReport() {
    // One second past 24 hours fires even with a false flag, and 23 hours does not fire even with
    // a true flag, so the flag does not decide these cases.
    assertTrue(new DailyCondition(lastReport(24 * HOUR + 1000)).shouldTrigger(false));
    assertFalse(new DailyCondition(lastReport(23 * HOUR)).shouldTrigger(true));
    assertTrue(new Delay15sCondition(lastReport(16_000)).shouldTrigger(false));
    assertFalse(new Delay15sCondition(lastReport(10_000)).shouldTrigger(true));
  }

  @Test
  public void boundedIntervalKeepsNinetySecondsToADayAndFallsBackToNinetySeconds() {
    // A 60 s request is raised to 90 s: 80 s elapsed does not fire and 100 s does. A 25 h request
    // falls back to 90 s, so 100 s fires, while 24 h is kept as asked.
    assertFalse(new BoundedIntervalCondition(lastReport(80_000), 60_000).shouldTrigger(true));
    assertTrue(new BoundedIntervalCondition(lastReport(100_000), 60_000).shouldTrigger(false));
    assertTrue(new BoundedIntervalCondition(lastReport(100_000), 25 * HOUR).shouldTrigger(false));
    assertFalse(new BoundedIntervalCondition(lastReport(23 * HOUR), 24 * HOUR).shouldTrigger(true));
    assertTrue(new BoundedIntervalCondition(lastReport(24 * HOUR + 1000), 24 * HOUR).shouldTrigger(false));
    assertFalse(new BoundedIntervalCondition(lastReport(80_000), 90_000).shouldTrigger(true));
  }

  @Test
  public void elapsedWindowIsOpenUntilTheDurationAndTriggersFromThen() {
    ElapsedCondition running = new ElapsedCondition(60_000);
    assertTrue(running.isWindowOpen());
    assertFalse(running.shouldTrigger(true));
    // A zero duration is over as soon as it is built, so the window is shut and the condition
    // fires.
    ElapsedCondition over = new ElapsedCondition(0);
    assertFalse(over.isWindowOpen());
    assertTrue(over.shouldTrigger(false));
    assertFalse(new AlwaysCondition().isWindowOpen());
  }

  @Test
  public void intervalProviderSetsTheWindowAndTheIntervalAtEachCheck() {
    IntervalProvider provider = new IntervalProvider();
    // With the provider inactive, the window is shut and one hour since the last report is enough
    // to fire. Once the provider is active with a two-hour interval, the same hour is too short.
    IntervalProviderCondition condition = new IntervalProviderCondition(lastReport(HOUR), provider);
    assertFalse(condition.isWindowOpen());
    assertTrue(condition.shouldTrigger(false));
    provider.active = true;
    provider.intervalMs = 2 * HOUR;
    assertTrue(condition.isWindowOpen());
    assertFalse(condition.shouldTrigger(true));
  }
}
