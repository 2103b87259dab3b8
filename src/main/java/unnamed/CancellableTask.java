package unnamed;

import java.util.TimerTask;

public class CancellableTask extends TimerTask {

  private Runnable runnable;

  public CancellableTask(TaskScheduler scheduler, Runnable runnable) {
    this.runnable = runnable;
  }

  /**
   * Checks for a cancel under the runnable's own lock, which its owner holds when it cancels, so a
   * cancel either comes before the run and suppresses it or after it; cancel never waits for the
   * run. The runnable runs at most once.
   */
  public void run() {
    Runnable owner = runnable;
    if (null != owner) {
      synchronized (owner) {
        if (null != runnable) {
          runnable.run();
        }
      }
    }
    runnable = null;
  }

  public boolean cancel() {
    runnable = null;
    return super.cancel();
  }
}
