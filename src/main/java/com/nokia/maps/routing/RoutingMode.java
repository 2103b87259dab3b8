package com.nokia.maps.routing;

/**
 * How a route is calculated. Traffic mode: 0, 1 or 2. Transport modes: 0 to 4 (1 is the car).
 * Routing type: 0 to 5 (0 is the fastest route). Options: "avoidTollroad", "avoidRailFerry",
 * "avoidTunnel", "avoidMotorway", "avoidPublicTransport".
 */
public class RoutingMode {

    private int trafficMode;
    private int[] transportModes = {1};
    private int routingType;
    private String[] routingOptions = new String[0];

    public int getTrafficMode() {
        return trafficMode;
    }

    public void setTrafficMode(int trafficMode) {
        this.trafficMode = trafficMode;
    }

    public int[] getTransportModes() {
        return transportModes;
    }

    public void setTransportModes(int[] transportModes) {
        this.transportModes = transportModes;
    }

    public int getRoutingType() {
        return routingType;
    }

    public void setRoutingType(int routingType) {
        this.routingType = routingType;
    }

    public String[] getRoutingOptions() {
        return routingOptions;
    }

    public void setRoutingOptions(String[] routingOptions) {
        this.routingOptions = routingOptions;
    }
}
