// Stand-in for the host platform's scheduled job: run every getFixedDelay() ms while shouldRun().
package com.torneno.object.schedule;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class FixedDelayTriggerBasedRunnable implements Runnable {
  /** Milliseconds between the end of one run and the start of the next. */
  protected abstract int getFixedDelay();

  public abstract String getKey();

  public boolean shouldRun() {
    return true;
  }

  /**
   * Schedules this job on the host's scheduler: a run each delay, skipped while shouldRun() is false;
   * a failed run is logged and the next one still comes.
   */
  public ScheduledFuture<?> scheduleOn(ScheduledExecutorService scheduler) {
    return scheduler.scheduleWithFixedDelay(() -> {
      try {
        if (shouldRun()) {
          run();
        }
      } catch (RuntimeException e) {
        Logger.getLogger(getClass()).error("Scheduled job " + getKey() + " failed", e);
      }
    }, getFixedDelay(), getFixedDelay(), TimeUnit.MILLISECONDS);
  }
}
