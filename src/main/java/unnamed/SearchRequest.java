package unnamed;

import com.nokia.maps.common.GeoBoundingBox;

import java.io.IOException;

/**
 * The Class SearchRequest implements server search requests.
 */
public abstract class SearchRequest {

  /** Query result builder and utility */
  public HttpResource responseHandler;

  /** Bounding box for search operations */
  public GeoBoundingBox boundingBox;

  /** If true, this object is executing an active request; else it's idle */
  private boolean active = false;
  /**
   * Sends the request with the given cap, which is at least 1 when called from
   * OnlineSearchManager. I/O failures propagate to the caller.
   */
  public abstract void sendRequest(int maxResults) throws IOException;

  /**
   * The manager sets this flag before sending, and each entry point checks it to refuse
   * overlapping searches.
   */
  public final boolean isBusy() {
    return active;
  }

  public final void setBusy(boolean active) {
    this.active = active;
  }
  public final void setBoundingBox(GeoBoundingBox boundingBox) {
    this.boundingBox = boundingBox;
  }
}
