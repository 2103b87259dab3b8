package com.nokia.maps.routing;

import unnamed.DefaultRouteManager;

/**
 * 
 * The RouteManager calculates routes using calculateRoute(), getRoutes() and clearRoute()
 * methods. When calculating a route, you need to use a list of WaypointParameter objects
 * that define the route waypoints and the routing mode (optional). The result of the calculation
 * is then returned to a RouteListener object.
 * 
 * <p>
 * RouteManager is used via its singleton instance. To obtain the instance, use the
 * getInstance() method.
 */

public abstract class RouteManager {
  /**
   * Created by the first getInstance() call and then shared by every caller.
   */
  private static RouteManager instance;

  /** 
   * Returns the RouteManager class singleton instance.
   * 
   * @return the RouteManager instance
   */
  public static RouteManager getInstance() {
    // The first call creates a DefaultRouteManager. Every later call returns that same object, so
    // all callers work with one manager and the listener set on it.
    if (instance == null) {
      instance = new DefaultRouteManager();
    }
    
    return instance;
  }
  
  /** 
   * Calculates a route between the series of waypoints indicated by the WaypointParameterList
   * object provided as argument. The route is calculated for the list of
   * routing modes provided as second argument.
   *  
   * <p>The outcome of this operation is returned to the associated RouteListener object.
   * 
   * @param waypoints mandatory, series of waypoints (latitude,longitude) to be reached
   * @param routingModes optional, array of routing modes
   */
  public abstract void calculateRoute(WaypointParameterList waypoints, RoutingMode[] routingModes);
  
  /**
   * Gets a list with the calculated routes.
   * 
   * @return a list with the calculated routes
   */
  public abstract Route[] getRoutes();

  /**
   * Clears the calculated routes, if available. 
   */
  public abstract void clearRoute();

  /** 
   * Sets a new RouteListener object for this RouteManager.
   * 
   * @param routeListener a RouteListener object
   */
  public abstract void setListener(RouteListener routeListener);
}
