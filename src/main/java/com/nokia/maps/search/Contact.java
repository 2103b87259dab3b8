/*
 * Holds four contact strings fixed at construction. There are no setters, so a Contact never
 * changes after it is built, and the constructor accepts nulls.
 */
package com.nokia.maps.search;

/**
 * How to reach a place. Any field may be null.
 */
public class Contact {

    private final String phone;
    private final String email;
    private final String url;
    private final String fax;

    public Contact(String phone, String email, String url, String fax) {
        this.phone = phone;
        this.email = email;
        this.url = url;
        this.fax = fax;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }

    public String getFax() {
        return fax;
    }
}
