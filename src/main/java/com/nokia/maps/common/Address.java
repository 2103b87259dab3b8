/*
 * Holds the parts of a postal address as nine independent, mutable string fields with plain
 * getters and setters. Nothing is validated, derived or combined, so any field may be null and
 * setting one never changes another.
 */
package com.nokia.maps.common;

/**
 * A postal address. Every field may be null.
 */
public class Address {

    private String street;
    private String houseNumber;
    private String city;
    private String district;
    private String county;
    private String state;
    /**
     * Stored as given, with no check of length or case.
     */
    private String countryCode;
    private String postalCode;
    /**
     * Not built from the other fields here, so a caller that wants a display text must set it
     * explicitly. Location keeps its own label, separate from this one.
     */
    private String label;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
