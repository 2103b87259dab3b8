package unnamed;

import java.util.TimerTask;

public class CancellableTask extends TimerTask {

  private Runnable runnable;

  public CancellableTask(TaskScheduler scheduler, Runnable runnable) {
    this.runnable = runnable;
  }

  /**
   * Synchronized with cancel, so a cancel either comes before the run and suppresses it or waits
   * for it. The runnable runs at most once.
   */
  public synchronized void run() {
    if (null != runnable) {
      runnable.run();
    }
    runnable = null;
  }

  public synchronized boolean cancel() {
    runnable = null;
    return super.cancel();
  }
}
