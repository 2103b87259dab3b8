/*
 * Keeps process-wide totals of bytes sent and received, fed by ConnectionPool's header estimates
 * and HttpFetcher's reads; every method synchronizes on the single instance.
 */
package unnamed;

public final class TrafficCounter {

    private static TrafficCounter instance;

    public static synchronized TrafficCounter getInstance() {
        if (instance == null) instance = new TrafficCounter();
        return instance;
    }

    private long sentBytes;

    private long receivedBytes;

    public synchronized void addSentBytes(long count) {
        // Zero and negative counts are dropped, so the totals only grow.
        if (count > 0)
            this.sentBytes += count;
    }

    public synchronized void addReceivedBytes(long count) {
        if (count > 0)
            this.receivedBytes += count;
    }

    public synchronized long getTotalBytes() {
        return this.receivedBytes + this.sentBytes;
    }
}
