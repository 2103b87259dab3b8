/*
 * Runs purge passes over the cache root in a worker loop. doWork runs a pass when work is pending,
 * then waits on the lock until signal sets the flag again. signal either interrupts the thread or,
 * if no pass is running, notifies the waiting loop.
 */
package unnamed;

import java.io.IOException;

/**
 * Responsible for removing old cache entry files from disk.
 */
public final class PurgeThread extends WorkerThread {
    private FileCache cache;
    private boolean workPending;
    private boolean running;
    private final Object lock;

    PurgeThread(FileCache cache) {
        this.cache = cache;
        this.lock = new Object();
        // Starting with work pending makes the first doWork run a pass at once.
        this.workPending = true;
    }

    // Dependency of worker thread base class.
    protected final void doWork() throws IOException, InterruptedException {
        if (this.workPending) {
            this.workPending = false;
            this.running = true;
            // Passing false skips the files directly in the root, such as the info file; only
            // subdirectories are checked.
            this.cache.purge(new StringBuffer().append(this.cache.getRootUrl()).append('/').toString(), false);
            this.running = false;
        }

        synchronized(this.lock) {
            // The flag is checked again under the lock, so a signal that arrives during a pass
            // still causes another pass instead of a wait.
            if (!this.workPending) {
                this.lock.wait();
            }
        }

    }

    // Inherits description from parent class.
    protected final void onStop() {
        this.running = false;
    }

    // Inherits description from parent class.
    public final void stop() {
        super.stop();
        // Signalling with interrupt wakes a thread blocked in wait so it can see the stop.
        this.signal(true);
    }

    public final void signal(boolean interrupt) {
        synchronized(this.lock) {
            this.workPending = true;
            if (interrupt) {
                this.interrupt();
            } else if (!this.running) {
                this.lock.notify();
            }

        }
    }
}
