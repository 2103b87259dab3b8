/*
 * Keeps one process-wide set of credentials, a default language, a boolean china flag and extra
 * string pairs. getInstance creates it on first use and then shares it. The setters must run
 * before the map or the services are used, as MapExample does in startApp.
 */
package com.nokia.maps.common;

import java.util.Hashtable;

/**
 * Application credentials and settings shared by every service of the library. Set the app id and
 * token before using the map or the services.
 */
public final class ApplicationContext {

    private static ApplicationContext instance;

    private String appID;
    private String token;
    private String defaultLanguage;
    private boolean china;
    private final Hashtable additionalData = new Hashtable();

    private ApplicationContext() {
    }

    /**
     * Synchronized so that two threads calling this for the first time together cannot create two
     * instances.
     */
    public static synchronized ApplicationContext getInstance() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public boolean isChina() {
        return china;
    }

    public void setChina(boolean china) {
        this.china = china;
    }

    public String getAdditionalData(String key) {
        return (String) additionalData.get(key);
    }

    /**
     * A null value removes the entry.
     */
    public void setAdditionalData(String key, String value) {
        // Hashtable rejects null values with NullPointerException, so a null value is turned into
        // a removal. A null key still throws from either branch.
        if (value == null) {
            additionalData.remove(key);
        } else {
            additionalData.put(key, value);
        }
    }
}
