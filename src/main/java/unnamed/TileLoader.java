/*
 * Runs a pool of TileWorker threads over one static stack that every loader instance shares.
 * enqueue() adds requests and wakes the workers. Each worker blocks in awaitTask(), pops a request
 * with takeTask(), fetches its bytes, and returns them through deliverTile() or reportError().
 * Constructing a loader clears the queue and stops the previous workers. start() must be called
 * before enqueued requests wake waiting workers.
 */
package unnamed;

import java.util.Stack;

public final class TileLoader
{
  private final ResponseListener listener;
  private static final Stack queue = new Stack();
  private static TileWorker[] workers;
  private boolean     running;

  public TileLoader(ResponseListener listener, MapCache cache, int threads)
  {
    this.listener = listener;
    this.running  = false;

    // Old workers get running false and an interrupt; the InterruptedException ends their wait or
    // sleep, and their loop exits.
    synchronized (queue)
    {
      queue.setSize(0);

      if (workers != null) {
        for (int i = 0; i < workers.length; i++) {
          TileWorker worker = workers[i];
          worker.running = false;
          worker.interrupt();
          workers[i] = null;
        }
      }
    }
    // workers is static, so this replaces the pool used by any earlier loader.
    workers = new TileWorker[threads];
    for (int i = 0; i < workers.length; i++)
    {
      workers[i] = new TileWorker(this, cache, i);
      workers[i].start();
    }
  }

  public final void start()
  {
    // Until start() runs, notifyWaiters() does nothing, so newly enqueued requests do not wake
    // waiting workers.
    running = true;
    notifyWaiters();
  }

  public final synchronized void reportError(TileRequest failed, Throwable t)
  {
    //Cancel all tasks after error
    queue.setSize(0);

    if (running)
    {
      running = false;
      synchronized (queue)
      {
        // Only the first error after start() reaches the listener. running stays false, so later
        // errors are dropped until start() is called again.
        listener.onTileError(t);
      }
    }
  }

  public final void interruptWorkers()
  {
    queue.setSize(0);
    // Once the loader has stopped, nothing is interrupted; the queue is still cleared.
    if (!running) return;
    for (int i = 0; i < workers.length; i++)
    {
      Thread worker = workers[i];
      if(worker != null){
        if (worker.isAlive())
          worker.interrupt();
      }
    }
  }

  private void notifyWaiters()
  {
    if (!running)
    {
      return;
    }
    synchronized (queue)
    {
      queue.notifyAll();
    }
  }

  public final void enqueue(TileRequest request)
  {
    // Stack.pop() takes from the end, so the newest enqueue() request is served first.
    queue.addElement(request);
    notifyWaiters();
  }

  public final void enqueueFirst(TileRequest request)
  {
    // Index 0 is popped last, so this request waits behind all requests already queued.
    queue.insertElementAt(request, 0);
    notifyWaiters();
  }

  public static void awaitTask() throws InterruptedException
  {
    synchronized (queue)
    {
       // Waits only once; if another worker empties the queue first, takeTask() returns null and
       // TileWorker waits again.
       if (0 == queue.size())
       {
         queue.wait();
       }
    }
  }

  public static TileRequest takeTask() {
      TileRequest request = null;
      synchronized (queue)
     {
       if (0 != queue.size())
       {
         request = (TileRequest)queue.pop();
       }
     }
    return request;
  }

  public final void deliverTile(TileRequest task, byte[] bytes)
  {
    listener.onResponse(task,bytes);
  }
}
