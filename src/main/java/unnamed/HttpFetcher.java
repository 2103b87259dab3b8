/*
 * Downloads a whole response body over a connection from ConnectionPool, fails on any status other
 * than 200, and always hands the connection back to the pool afterwards. The body is read in
 * chunks into a growing array, and each chunk is counted in TrafficCounter.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.HttpConnection;

public final class HttpFetcher {

	/**
	 * Kept in a field so the finally block can hand it back; it is null outside fetchBytes.
	 */
	private HttpConnection connection;

	public byte[] fetchBytes(String encodedUrl, String acceptMime)
			throws IOException, InterruptedException {
		DataInputStream dis = null;
		try {
			this.connection = ConnectionPool
					.openConnection(encodedUrl, acceptMime);
			int responseCode = this.connection.getResponseCode();
			if (HttpConnection.HTTP_OK != responseCode) {
				throw new IOException("Http conenction error: " + responseCode
						+ " url:" + encodedUrl);
			}
			this.connection.getLength();
			dis = this.connection.openDataInputStream();
			return HttpFetcher.readFully(dis);
		} finally {
			// Runs on success and on every exception; if openConnection threw, connection is still
			// null and recycleConnection ignores it.
			TileInfo.closeQuietly(dis);
			ConnectionPool.recycleConnection(this.connection);
			this.connection = null;
		}
	}

	private static byte[] readFully(DataInputStream in) throws IOException {
		byte[] buffer = new byte[1500];
		byte[] data = new byte[0];
		int bytes = 0;
		try {
			bytes = in.read(buffer);
			// Stops on a read of 0 or -1, so an empty body gives a zero-length array. Example:
			// 3200 bytes arriving as 1500, 1500 and 200 grow data to 1500, then 3000, then 3200
			// bytes.
			while (bytes > 0) {
				TrafficCounter.getInstance().addReceivedBytes(bytes);
				byte[] tmp = new byte[data.length + bytes];
				// concat buffer contents to data
				System.arraycopy(data, 0, tmp, 0, data.length);
				System.arraycopy(buffer, 0, tmp, data.length, bytes);
				data = tmp;
				bytes = in.read(buffer);
			}
		} catch (InterruptedIOException e) { // thread interrupted while blocking on IO
			throw e;
		}
		return data;
	}
}
