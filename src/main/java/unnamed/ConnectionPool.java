/*
 * Opens HTTP GET connections with a fixed set of request headers, estimates each request's header
 * size for TrafficCounter, and collects finished connections in a queue that a ConnectionReaper
 * thread closes. openConnection always calls Connector.open and raises activeCount. HttpFetcher
 * hands the connection back through recycleConnection, which stamps lastRequestTime and wakes the
 * reaper, and the reaper lowers activeCount as it closes each connection. The queue's monitor
 * guards queue, lastRequestTime and activeCount across these threads.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConnectionPool {

    private static ConnectionPool instance;

    private ConnectionPool() {
    }

    /**
     * Creating the instance runs the initializer below, so the reaper thread starts on the first
     * call to any static method of the pool.
     */
    private static ConnectionPool getInstance() {
        if (instance == null)
            instance = new ConnectionPool();

        return instance;
    }

    /**
     * Holds the connections handed back by recycleConnection, oldest first; it is also the lock
     * and notify object shared with ConnectionReaper.
     */
    final Vector queue = new Vector();

    /**
     * Holds the time of the last hand-back in milliseconds. Long.MAX_VALUE marks a request started
     * with nothing queued or active; it makes the reaper's elapsed-time check negative, so the
     * reaper never treats that case as timed out.
     */
    long lastRequestTime = Long.MIN_VALUE;

    int activeCount = 0;

    {
        (new ConnectionReaper(this)).start();
    }

    public static void recycleConnection(HttpConnection connection) {
        ConnectionPool pool = getInstance();
        synchronized (pool.queue) {
            // A null connection, as when openConnection threw inside HttpFetcher, is ignored, and
            // the reaper is not woken.
            if (connection != null) {
                pool.lastRequestTime = System.currentTimeMillis();
                pool.queue.addElement(connection);
                pool.queue.notify();
            }
            return;
        }
    }

    private static final String PREFIX = "http://";

    /**
     * Opens a GET connection and counts the estimated request size as sent traffic.
     */
    public static HttpConnection openConnection(String url, String acceptMime) throws IOException {
        String requestUrl = url;
        String hostHeader = null;
        String onlineHost = ApplicationContext.getInstance().getAdditionalData("X-Online-Host");
        // With an X-Online-Host value configured, the host part of url, between the
        // seven-character prefix and the next slash, moves into the X-Online-Host header, and the
        // configured host takes its place in the request URL. url must start with the prefix and
        // have a slash after the host; otherwise indexOf gives -1 and substring throws.
        if (onlineHost != null) {
            int slashIdx = url.indexOf('/', PREFIX.length());
            hostHeader = url.substring(PREFIX.length(), slashIdx);
            requestUrl = new StringBuffer().append(PREFIX).append(onlineHost).append(url.substring(slashIdx)).toString();
        }

        HttpConnection connection = (HttpConnection) Connector.open(requestUrl);
        connection.setRequestMethod(HttpConnection.GET);

        // every counted line adds 5 bytes to its text
        final int LINE_OVERHEAD = 5;
        // The estimate starts from the request line. Example with no User-Agent, Accept or online
        // host and a 30-character URL: 35, plus Cache-Control 31, plus Connection 25, plus
        // Content-Length 21, gives 112 bytes reported as sent.
        int headerLength = requestUrl.length() + LINE_OVERHEAD;

        String userAgent = ApplicationContext.getInstance().getAdditionalData("User-Agent");
        if (userAgent != null && 0 < userAgent.length()) {
            connection.setRequestProperty("User-Agent", userAgent);
            final String userAgentHeaderId = "User-Agent";
            headerLength += userAgentHeaderId.length()
                    + userAgent.length() + LINE_OVERHEAD;
        }

        if (acceptMime != null && 0 < acceptMime.length()) {
            connection.setRequestProperty("Accept", acceptMime);
            final String acceptHeaderId = "Accept";
            headerLength += acceptHeaderId.length()
                    + acceptMime.length() + LINE_OVERHEAD;
        }

        connection.setRequestProperty("Cache-Control", "max-age=86400");

        final String cacheControlHeaderId = "Cache-Control";
        final String cacheControlHeader = "max-age=86400";
        headerLength += cacheControlHeaderId.length()
                + cacheControlHeader.length() + LINE_OVERHEAD;

        connection.setRequestProperty("Connection", "keep-alive");
        final String connectionHeaderId = "Connection";
        final String connectionHeader = "keep-alive";
        headerLength += connectionHeaderId.length()
                + connectionHeader.length() + LINE_OVERHEAD;

        if (hostHeader != null) {
            connection.setRequestProperty("X-Online-Host", hostHeader);
            final String hostHeaderId = "X-Online-Host";
            headerLength += hostHeaderId.length() + hostHeader.length()
                    + LINE_OVERHEAD;
        }

        connection.setRequestProperty("Content-Length", "0");
        final String contentLengthHeaderId = "Content-Length";
        // The header value is counted as two characters.
        final int contentLengthHeaderValueLength = 2;
        headerLength += contentLengthHeaderId.length()
                + contentLengthHeaderValueLength + LINE_OVERHEAD;

        TrafficCounter.getInstance().addSentBytes(headerLength);

        ConnectionPool connectionPool = ConnectionPool.getInstance();
        synchronized (connectionPool.queue) {
            // If nothing is queued or active when a request starts, the marker is set; the reaper
            // then keeps one queued connection until the next hand-back stamps a real time.
            if (0 == connectionPool.queue.size()
                    && Long.MAX_VALUE != connectionPool.lastRequestTime
                    && connectionPool.activeCount == 0) {
                connectionPool.lastRequestTime = Long.MAX_VALUE;
            }
        }

        synchronized (connectionPool.queue) {
            connectionPool.activeCount++;
        }
        return connection;
    }
}
