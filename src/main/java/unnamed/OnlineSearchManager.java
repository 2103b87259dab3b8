/*
 * Implements SearchManager over three reusable requests, for forward geocoding, reverse geocoding
 * and place search, one of which is active at a time. Each search method refuses while the active
 * request is busy, builds the query on its request and hands it to execute. execute marks the
 * request busy, then sends it on the caller's thread when no listener is set, or on a new thread
 * that reports finish or error to the listener. The getters read results straight from the request
 * objects.
 */
package unnamed;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;
import com.nokia.maps.search.SearchListener;
import com.nokia.maps.search.SearchManager;

import java.io.IOException;

public final class OnlineSearchManager extends SearchManager implements Runnable {

  /**
   * Set true by geocode and false by reverseGeocode; place searches leave it unchanged, so
   * getLocations keeps returning the last kind of geocode result.
   */
  private boolean geocodeMode;
  /**
   * Only this request's busy flag is checked by the guards; it starts as the geocode request so
   * the guard works before any search.
   */
  private SearchRequest activeRequest;
  private ReverseGeocodeTask reverseRequest;
  private SearchTask geocodeRequest;
  private PlacesSearchTask placeRequest;
  private SearchListener listener;
  /**
   * Defaults to no limit and is passed to sendRequest on every search.
   */
  private int maxResults;

  public OnlineSearchManager() {
    super();
    this.reverseRequest = new ReverseGeocodeTask(ApplicationContext.getInstance());
    this.geocodeRequest = new SearchTask(ApplicationContext.getInstance());
    this.placeRequest = new PlacesSearchTask(ApplicationContext.getInstance());
    this.maxResults = Integer.MAX_VALUE;
    activeRequest = geocodeRequest;
  }

  public final void clear() {
    // Empty arrays in place of null keep the getters returning arrays; the listener is told even
    // when there was nothing to clear.
    geocodeRequest.results = new Location[0];
    reverseRequest.locations = new Location[0];
    placeRequest.places = new Place[0];
    if (null != listener) {
      listener.searchResponseCleared(this);
    }
  }

  public final void geocode(Address address, GeoArea area) {
    if (activeRequest.isBusy()) {
      throw new IllegalStateException("Already active.");
    }
    if (address == null) {
      throw new IllegalArgumentException("address cannot be null");
    }
    // A null area means no spatial filter; a non-null one must be valid and, through applyArea, a
    // GeoBoundingBox.
    if (area != null && !area.isValid()) {
      throw new IllegalArgumentException("spatial filter is invalid");
    }
    geocodeMode = true;
    ServiceQuery query = geocodeRequest.createRequest();
    query.appendPath("geocoder/gc");
    query.appendPath("2.0");
    String countryCode = address.getCountryCode();
    // Country is always sent, as "-" when the address has none.
    if (countryCode == null) {
      countryCode = "-";
    }
    query.addParam("country", countryCode);
    query.addParamIfPresent("state", address.getState());
    query.addParamIfPresent("city", address.getCity());
    query.addParamIfPresent("zip", address.getPostalCode());
    query.addParamIfPresent("street", address.getStreet());
    query.addParamIfPresent("number", address.getHouseNumber());
    applyArea(geocodeRequest, area);
    execute(geocodeRequest);
  }

  public final void geocode(String location, GeoArea area) {
    if (activeRequest.isBusy()) {
      throw new IllegalStateException("Already active.");
    }
    if (location == null) {
      throw new IllegalArgumentException("location cannot be null");
    }
    if (area != null && !area.isValid()) {
      throw new IllegalArgumentException("spatial filter is invalid");
    }
    geocodeMode = true;
    ServiceQuery query = geocodeRequest.createRequest();
    query.appendPath("geocoder/gc");
    query.appendPath("2.0");
    // The free-text form sends the whole string as one "obloc" parameter.
    query.addParam("obloc", location);
    applyArea(geocodeRequest, area);
    execute(geocodeRequest);
  }
  public final Location[] getLocations() {
    return geocodeMode ? geocodeRequest.results : reverseRequest.locations;
  }
  public final Place[] getPlaces() {
    return placeRequest.places;
  }
  public final String[] getTypeSuggestions() {
    throw new ServiceError("not supported");
  }

  public final void placeSearch(String[] categories, GeoArea area) {
    if (activeRequest.isBusy()) {
      throw new IllegalStateException("Already active.");
    }
    // Unlike geocode, place searches require an area.
    if (area == null) {
      throw new IllegalArgumentException();
    }
    applyArea(placeRequest, area);
    addCategories(placeRequest.createQuery(), categories);
    execute(placeRequest);
  }

  public final void placeSearch(String what, String[] categories, GeoArea area) {
    if (activeRequest.isBusy()) {
      throw new IllegalStateException("Already active.");
    }
    if (area == null || what == null) {
      throw new IllegalArgumentException();
    }
    applyArea(placeRequest, area);
    PlacesQuery places = placeRequest.createQuery();
    places.addParam("q", what);
    addCategories(places, categories);
    execute(placeRequest);
  }

  public final void reverseGeocode(GeoCoordinate location) {
    if (activeRequest.isBusy()) {
      throw new IllegalStateException("Already active.");
    }
    geocodeMode = false;
    reverseRequest.coordinate = location;
    // Unlike the other searches, the reverse query is built here against the provider's place URL,
    // and the coordinate is kept on the request.
    reverseRequest.query = new GeocodeQuery(reverseRequest.appContext, ServiceUrls.getProvider().getPlaceUrl());
    reverseRequest.query.appendPath("geocoder/rgc");
    reverseRequest.query.appendPath("2.0");
    reverseRequest.query.addDoubleParam("lat", location.getLatitude());
    reverseRequest.query.addDoubleParam("long", location.getLongitude());
    execute(reverseRequest);
  }

  public final void search(GeoArea area, String query) {
    if (activeRequest.isBusy()) {
      throw new IllegalStateException("Already active.");
    }
    if (area == null || query == null) {
      throw new IllegalArgumentException();
    }
    applyArea(placeRequest, area);
    final PlacesQuery places = placeRequest.createQuery();
    places.addParam("q", query);
    execute(placeRequest);
  }

  public final void setListener(SearchListener listener) {
    this.listener = listener;
  }

  public final int getMaxResults() {
    return maxResults;
  }

  public final void setMaxResults(int maxResults) {
    // Zero or negative limits are rejected, so maxResults stays at least 1.
    if (maxResults <= 0) {
      throw new IllegalArgumentException("max results invalid:" + maxResults);
    }
    this.maxResults = maxResults;
  }

  /**
   * The request becomes active before it is marked busy, so the next call's guard sees it. Without
   * a listener, failures reach the caller directly; with one, this returns at once.
   */
  private void execute(SearchRequest request) {
    activeRequest = request;
    activeRequest.setBusy(true);
    if (null != listener) {
      new Thread(this).start();
    } else {
      performRequest();
    }
  }

  private void performRequest() {
    try {
      activeRequest.sendRequest(maxResults);
    } catch (IOException e1) {
      // IOException is rethrown as ServiceError, which needs no throws clause here.
      throw new ServiceError(e1.toString(), 1);
    }
  }

  /**
   * Catching Throwable routes ServiceError and any runtime failure to searchRequestError;
   * searchRequestFinished is called only when sending returned normally.
   */
  public final void run() {
    try {
      performRequest();
      listener.searchRequestFinished(this);
    } catch (Throwable t) {
      listener.searchRequestError(this, t);
    }
  }

  /**
   * Sends the categories in one comma-separated "cat" parameter; null or none sends nothing.
   */
  private static void addCategories(PlacesQuery query, String[] categories) {
    // For example, {"a","b","c"} becomes "a,b,c".
    if (categories != null && categories.length > 0) {
      StringBuffer list = new StringBuffer(categories[0]);
      for (int i = 1; i < categories.length; i++) {
        list.append(',').append(categories[i]);
      }
      query.addParam("cat", list.toString());
    }
  }

  /**
   * A null area leaves the request's previous bounding box in place; any area type other than
   * GeoBoundingBox is rejected.
   */
  private static void applyArea(SearchRequest request, GeoArea area) {
    if (null != area) {
      if (!(area instanceof GeoBoundingBox)) {
        throw new IllegalArgumentException("not supported area type");
      }
      request.setBoundingBox((GeoBoundingBox) area);
    }
  }

}
