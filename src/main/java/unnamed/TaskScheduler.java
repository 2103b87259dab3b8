/*
 * Runs each runnable once after a delay in milliseconds on this scheduler's Timer, and returns the
 * wrapping task so the caller can cancel it before it fires.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;

public final class TaskScheduler {

  private Timer timer = new Timer();
  public TaskScheduler(Display display) {
  }

  public final CancellableTask schedule(Runnable task, long delay) {
    final CancellableTask timerTask = new ScheduledTask(this, task);
    timer.schedule(timerTask, delay);
    return timerTask;
  }
}
