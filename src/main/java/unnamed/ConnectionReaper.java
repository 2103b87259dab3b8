/*
 * Runs as a minimum-priority background thread that closes connections queued in ConnectionPool,
 * oldest first. It keeps the newest one queued until CACHE_TIMEOUT has passed since the last
 * hand-back.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

final class ConnectionReaper extends Thread {

	private final static long CACHE_TIMEOUT = 5000;
	private final ConnectionPool owner;

	ConnectionReaper(ConnectionPool owner) {
		this.owner = owner;
	}

	public void run() {
		setPriority(Thread.MIN_PRIORITY);
		while (true) {
			// While holding the queue's monitor, it waits through MarkerIcon with no limit when
			// the queue is empty and for up to CACHE_TIMEOUT when exactly one connection is
			// queued; with two or more it goes straight to closing.
			synchronized (owner.queue) {
				if (0 == owner.queue.size()) {
					MarkerIcon.waitForNotify(owner.queue);
				} else if (1 == owner.queue.size()) {
					MarkerIcon.waitForNotifyTimeout(owner.queue, CACHE_TIMEOUT);
				}
			}
			// Example: a hand-back 6000 ms ago gives true, and the loop below closes every queued
			// connection; one 3000 ms ago gives false, and all but one are closed.
			boolean timedOut = System.currentTimeMillis()
					- owner.lastRequestTime > CACHE_TIMEOUT;
			boolean reuse;
			do {
				HttpConnection connection = null;
				// keep one idle connection unless the timeout has passed
				int i = 1;
				if (timedOut) {
					i = 0;
				}

				synchronized (owner.queue) {
					if (i < owner.queue.size()) {
						connection = (HttpConnection) owner.queue
								.firstElement();
						owner.queue.removeElementAt(0);
					}
				}

				if (connection != null) {
					synchronized (owner.queue) {
						// Balances the increment made in ConnectionPool.openConnection.
						owner.activeCount--;
					}
					TileInfo.closeQuietly(connection);
					reuse = true;
				} else {
					reuse = false;
				}
			} while (reuse);
		}
	}
}
