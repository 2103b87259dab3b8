package unnamed;

final class TileWorker extends Thread
{
  private final MapCache tileCache;
  boolean running;
  private TileLoader loader;
  private final int index;

  TileWorker(TileLoader loader, MapCache cache, int index)
  {
    this.loader  = loader;
    this.tileCache = cache;
    this.index   = index;
    running = true;
  }

  /**
   * An interrupt while running stays true, as sent by interruptWorkers(), only sends the worker
   * back to waiting. The TileLoader constructor clears running first, which ends the thread.
   */
  public final void run()
  {
    // Thread termination flag - when set to false, thread will terminate
    while (running)
    {
      TileRequest task = null;
      byte[] bytes = null;

      try
      {
        task = waitForTask();

        // The cache is used only when the provider's validity period is positive. Otherwise the
        // tile is always fetched from the provider.
        boolean cache = (task.provider.getValidityPeriod()>0);
        if (cache) {
          bytes = tileCache.load(task);
        }

        if (bytes==null) {
          bytes = task.provider.get(task.zoom, task.tileX, task.tileY);
          // An interrupt during storing is ignored, so the fetched tile is still delivered.
          if (cache) {
            try {
              tileCache.store(task, bytes);
            } catch (InterruptedException e) {
            }
          }
        }
        this.loader.deliverTile(task, bytes);
      }
      catch (InterruptedException e) // exit loop
      {
      }
      catch (Throwable e)
      {
        // task is null when the failure happened before a task was taken. For example, a
        // non-numeric free-memory property makes getFreeMemory() throw inside waitForTask().
        this.loader.reportError(task, e);
      }
    }
  }

  private TileRequest waitForTask() throws InterruptedException {
    TileRequest task = null;

    do
    {
      // wait for a task to arrive in the task queue
      TileLoader.awaitTask();

      // with 1MB or less of free memory, every worker but the first one
      // pauses instead of downloading
      if (index != 0 && TileRequest.getFreeMemory() <= 1024 * 1024 /*1MB*/) {
        // The worker pauses 5 s and then re-checks memory instead of taking a task. Worker 0 is
        // never paused.
        Thread.sleep(5000);
      }
      else {
        // take a task from the task queue
        task = TileLoader.takeTask();
      }
    }
    // if there were no task, continue waiting for a new task
    while (task == null);

    return task;
  }

}
