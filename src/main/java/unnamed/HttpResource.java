/*
 * Wraps one HTTP GET taken from ConnectionPool. Call open() first, then openStream(). close()
 * shuts the stream quietly and hands the connection back to the pool, so the connection is reused
 * rather than closed.
 */
package unnamed;

import com.nokia.maps.common.ServiceError;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public class HttpResource
{
  public InputStream     stream;
  public HttpConnection  connection;

  public void open(String url) throws IOException
  {
    int code;
    connection = ConnectionPool.openConnection(url, null);
    
    // Any status other than 200 ends open() with ServiceError code 2, and the message carries the
    // URL.
    if ((code = connection.getResponseCode()) != HttpConnection.HTTP_OK) {
      throw new ServiceError( "HTTP error: " + code + " url:" + url, 2);
    }
  }

  public InputStream openStream() throws IOException
  {
    stream = connection.openInputStream();
    return stream;
  }

  public void close()
  {
    TileInfo.closeQuietly(stream);
    this.stream = null;
    ConnectionPool.recycleConnection(connection);
    connection = null;
  }
}
