package unnamed;

import java.io.IOException;
import java.util.Stack;

/**
 * Maintains a queue of cache entries which need to be written to disk. Runs in a background
 * thread.
 */
public final class WriteThread extends WorkerThread {
    private FileCache cache;
    /**
     * A Stack, so the most recently enqueued entries are written first.
     */
    private final Stack queue;

    WriteThread(FileCache cache) {
        this.cache = cache;
        this.queue = new Stack();
    }

    // Dependency of worker thread base class.
    protected final void doWork() throws IOException, InterruptedException {
        int size;
        // Wait for entries, then give further entries a moment to arrive.
        synchronized(this.queue) {
            size = this.queue.size();
            if (0 == size) {
                synchronized(this.queue) {
                    this.queue.wait();
                }
            }
        }

        // The 250 ms pause lets further entries join the batch, so the info file is saved once for
        // several writes.
        synchronized(this.queue) {
            this.queue.wait(250L);
        }

        boolean writeMore;
        do {
            CacheEntry entry = null;
            synchronized(this.queue) {
                size = this.queue.size();
                if (0 < size) {
                    entry = (CacheEntry)this.queue.pop();
                }
            }

            writeMore = entry != null;
            if (writeMore) {
                this.cache.writeEntry(entry);
            }
        } while(writeMore);

        // Runs once after the queue is drained, recording the count changes from this batch.
        this.cache.saveInfo(false);
    }

    // Inherits description from parent class.
    protected final void onError(Throwable err) {
        synchronized(this.queue) {
            // Pending entries are dropped after a failure and are not retried.
            this.queue.setSize(0);
        }

        super.onError(err);
    }

    // Dependency of worker thread base class.
    protected final void onStop() {
    }

    public final void clearQueue() {
        synchronized(this.queue) {
            this.queue.setSize(0);
        }
    }

    // Inherits description from parent class.
    public final void stop() {
        super.stop();
        synchronized(this.queue) {
            // Both interrupt and notify, so the thread leaves whichever wait it is blocked in.
            this.interrupt();
            this.queue.notify();
        }

        synchronized(this.queue) {
            this.queue.setSize(0);
        }
    }

    public final void enqueue(CacheEntry entry) {
        synchronized(this.queue) {
            // Entries enqueued after the thread stops running are silently dropped.
            if (super.running) {
                this.queue.push(entry);
                this.queue.notify();
            }

        }
    }
}
