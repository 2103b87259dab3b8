package com.nokia.maps.sharing;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;

import unnamed.SharingUrlBuilder;

/**
 * The SharingManager class allows the developer to produce Urls which can be sent 
 * e.g. via SMS. 
 * 
 * <p>
 * SharingManager is used via its singleton instance. To obtain the instance, use the
 * getInstance() method.
 * 
 */

public abstract class SharingManager {
	
  /**
   * Created by the first getInstance() call and then shared by every caller.
   */
  private static SharingManager instance;

  /**
   * NORMAL_DAY - The type of a normal url.
   */
  public static final int NORMAL_DAY  = 0;
  /**
   * HYBRID_DAY - The type of a hybrid url.
   */
  public static final int HYBRID_DAY  = 1;
  /**
   * TERRAIN_DAY - The type of a terrain url.
   */
  public static final int TERRAIN_DAY = 2;
  
  /** 
   * Returns the SharingManager class singleton instance.
   * 
   * @return the SharingManager class singleton instance.
   */
  public static SharingManager getInstance() {
    // The first call creates a SharingUrlBuilder, and every later call returns that same object.
    // Unlike SearchManager.getInstance(), no app ID or token is checked here, so an instance can
    // be obtained before ApplicationContext is set up.
    if (instance == null) {
      instance = new SharingUrlBuilder();
    }

    return instance;
  }
  
  /** 
   * Returns a URL which shows the base map which is displayed in the map display (e.g. satellite view).
   * 
   * @param display the map display from which the url is to be extracted 
   * @return url the url to be sent to the end user 
   */
  public abstract String getMapUrl(MapDisplay display);
  
  /** 
   * Returns a URL with a Place marker. 
   * 
   * @return url the url to be sent to the end user
   * @param place The place to be put to the url 
   * @param width image width in pixels
   * @param height image height in pixels
   */
  public abstract String getPlaceUrl(Place place, int width, int height);

  /**
   * Returns a URL with given GeoCoodinates with markers. 
   * 
   * @param coordinates The array of coordinates to be put in the url 
   * @return the url to be sent to the end user
   * @param mapNumber the map type, e.g. NORMAL_DAY
   */
  public abstract String getPoiUrl(GeoCoordinate[] coordinates, int mapNumber);
  /**
   * Returns a URL with a Location marker. 
   * 
   * @param location The Location to be sent to the url 
   * @param width image width in pixels
   * @param height image height in pixels
   * @return the url to be sent to the end user
   */
  public abstract String getLocationUrl(Location location, int width, int height);
  
  /**
   * Returns a URL with a Location marker. 
   * 
   * @param location The Location to be sent to the url 
   * @param width image width in pixels
   * @param height image height in pixels
   * @param forPin whether the url is meant for a pin
   * @return the url to be sent to the end user
   */
  public abstract String getLocationUrl(Location location, int width, int height, boolean forPin);
  
}
