package com.nokia.maps.search;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.GeoCoordinate;

import unnamed.OnlineSearchManager;
import unnamed.PlanarPoint;

/**
 * The SearchManager processes different location search requests. Most
 * methods for performing a search within this class are asynchronous. The response
 * to these requests is provided using the callbacks of the SearchListener object
 * set with setListener().
 * 
 * <p>
 * SearchManager is used via its singleton instance. To obtain the instance, use the
 * getInstance() method. 
 * 
 * A valid application Id and token must be set in the ApplicationContext before
 * the instance can be obtained.
 */
public abstract class SearchManager {
  /**
   * Created by the first getInstance() call that passes the credential check, then shared.
   */
  private static SearchManager instance;

  /** 
   * Returns the SearchManager class singleton instance.
   * 
   * @return the SearchManager instance.
   */
  public static final SearchManager getInstance() 
  {
    // The check runs on every call, not only the first. If the app ID or token in
    // ApplicationContext stops forming a valid pair, getInstance() throws even though an instance
    // already exists.
    if (!PlanarPoint.isValidPair(ApplicationContext.getInstance().getAppID(), ApplicationContext.getInstance().getToken())) 
    {
      // This is an unchecked exception, so callers are not forced to handle it. No instance is
      // created when it is thrown.
      throw new RuntimeException("A valid appId and token must be specified.");
    }

    // The first successful call creates an OnlineSearchManager. Every later call returns that same
    // object, so the listener, results and result limit set through it are shared by all callers.
    if (instance == null) {
      instance = new OnlineSearchManager();
    }
    
    return instance;
  }
  
  /** 
   * Provides the location information (geographic coordinates and
   * address) that match the search conditions indicated by the
   * Address object provided as first argument and inside the area of
   * interest indicated by the GeoArea object provided as second
   * argument. The SearchListener object is notified of the search
   * operation results. 
   * 
   * @param address the address to be geocoded
   * @param area the area used as search context
   */
  public abstract void geocode(Address address, GeoArea area);

  /** 
   * Provides a list of locations that for the given free-form textual
   * address indicated by the first argument in the area of
   * interest indicated by the GeoArea object provided as second
   * argument. The SearchListener object is notified of the search
   * operation results. 
   * 
   * @param addressStr the free-form address to be geocoded
   * @param area the area used as search context
   */
  public abstract void geocode(String addressStr, GeoArea area);

  /** 
   * Provides the address information that matches the geographic
   * position indicated by the GeoCoordinate object provided as
   * argument. The SearchListener object is notified of the search
   * operation results. 
   * 
   * @param coord the coordinate to reverse geocode
   */
  public abstract void reverseGeocode(GeoCoordinate coord);

  /** 
   * Returns a list of locations. 
   * 
   * @return the array of the locations.
   */
  public abstract Location[] getLocations();

  /** 
   * Provides a list of Place objects that match the categories given as 
   * the first parameter in the area of interest indicated by the 
   * GeoArea object provided as second argument.
   * The SearchListener object is notified of the search operation results. 
   * 
   * @param categories the categories to be searched for (i.e. pizza)
   * @param area the area used as search context
   */
  public abstract void placeSearch(String[] categories, GeoArea area);

  /** 
   * Provides a list of Place objects that match the given search text
   * indicated by the first argument within the categories given as second
   * argument in the area of interest indicated by the GeoArea object
   * provided as third argument.
   * The SearchListener object is notified of the search operation
   * results.  
   * 
   * <p>To know which category names are available, the SearchManager
   * provides the getTypeSuggestions() method.
   * 
   * @param searchText the search text
   * @param categories the categories to be searched for (i.e. restaurant)
   * @param area the area used as search context
   */
  public abstract void placeSearch(String searchText, String[] categories, GeoArea area);

  /** 
   * Provides a list of Place objects that match the text given as input
   * parameter with respect to the area of interest indicated by the
   * given GeoArea object.
   * The SearchListener object is notified of the search operation results. 
   * 
   * @param searchText the text to be searched
   * @param area the area used as search context
   */
  public abstract void search(GeoArea area, String searchText);

  /** 
   * Method for getting an array of place category suggestions. 
   * 
   * @return the array of place category suggestions.
   */
  public abstract String[] getTypeSuggestions();

  /** 
   * Returns a list of places.
   * 
   * @return the array of the places.
   */
  public abstract Place[] getPlaces();

  /** 
   * Clears the internal search results. 
   */
  public abstract void clear();

  /** 
   * Sets a new SearchListener object.
   * 
   * @param searchListener the listener for search operations
   */
  public abstract void setListener(SearchListener searchListener);
  
  /**
   * Sets the maximum number of returned search results.
   * 
   * @param maxResult the required maximum result number
   */
  public abstract void setMaxResults(int maxResult);
  
  /**
   * Gets the maximum number of returned search results.
   * 
   * @return the current maximum result number.
   */
  public abstract int getMaxResults();
}
