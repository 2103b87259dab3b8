/*
 * A CancellableTask created by TaskScheduler; run only delegates to the inherited run.
 */
package unnamed;

final class ScheduledTask extends CancellableTask {
  public ScheduledTask(TaskScheduler scheduler, Runnable runnable) {
    super(scheduler, runnable);
  }
  public final void run() {
    super.run();
  }
}
