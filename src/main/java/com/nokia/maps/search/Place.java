/*
 * A mutable search result holding a name, category strings, a Contact, the place's Location
 * entries and a pid string. Every field starts null, and each getter returns the reference last
 * set, arrays included, without copying.
 */
package com.nokia.maps.search;

/**
 * A place found by a place search.
 */
public class Place {

    private String name;
    private String[] categories;
    private Contact contact;
    /**
     * Several locations per place are possible; both an empty array and null are accepted.
     */
    private Location[] locations;
    private String pid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Location[] getLocations() {
        return locations;
    }

    public void setLocations(Location[] locations) {
        this.locations = locations;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
