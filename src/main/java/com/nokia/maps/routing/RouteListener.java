package com.nokia.maps.routing;

/**
 * Receives the outcome of RouteManager.calculateRoute.
 */
public interface RouteListener {

    void routeRequestFinished(RouteManager manager);

    void routeRequestError(RouteManager manager, Throwable error);
}
