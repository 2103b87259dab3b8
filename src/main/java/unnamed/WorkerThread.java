package unnamed;

import java.io.IOException;

/**
 * Base of the file cache's background workers. It owns a Thread instead of being one, since
 * Thread.stop() is final. doWork runs in a loop while running is set.
 */
public abstract class WorkerThread implements Runnable {

    protected boolean running;
    private Thread thread;

    public void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void interrupt() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * The current pass ends first; subclasses wake the thread.
     */
    public void stop() {
        running = false;
    }

    public final void run() {
        while (running) {
            try {
                doWork();
            } catch (InterruptedException e) {
                // An interrupt ends the current pass; the loop then checks running.
            } catch (Throwable t) {
                onError(t);
            }
        }
        onStop();
    }

    protected abstract void doWork() throws IOException, InterruptedException;

    protected abstract void onStop();

    /**
     * A failed pass is dropped, and the worker goes on with the next one.
     */
    protected void onError(Throwable err) {
    }
}
