/*
 * Stand-in for the phone's offline map API: an address. Any field may be null.
 */
package com.nokia.mid.s40.sapi.io.maps.data;

public class Address {

    public String street;
    public String number;
    public String district;
    public String city;
    public String county;
    public String province;
    public String postal;
    public String country;

    public String toString() {
        StringBuffer sb = new StringBuffer();
        String[] parts = {street, number, postal, city, country};
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                sb.append(sb.length() > 0 ? ", " : "").append(parts[i]);
            }
        }
        return sb.toString();
    }
}
