/*
 * Stand-in for the phone's offline map API: a position with its address.
 */
package com.nokia.mid.s40.sapi.io.maps.data;

public class GeoLocation {

    public GeoPoint position;
    public Address address;

    public GeoLocation(GeoPoint position, Address address) {
        this.position = position;
        this.address = address;
    }
}
