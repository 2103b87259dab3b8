/*
 * Builds a URL string from a base, path segments each prefixed with a slash, and a query of
 * key=value pairs joined by ampersands.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

/**
 * Helper class used to generate urls.
 */
public class UrlBuilder {
    private String baseUrl;
    public StringBuffer query;
    private StringBuffer path;

    public UrlBuilder(String baseUrl) {
        this.query = new StringBuffer();
        this.path = new StringBuffer();
        this.baseUrl = baseUrl;
    }

    public UrlBuilder(ApplicationContext context) {
        this.query = new StringBuffer();
        this.path = new StringBuffer();
        this.addCredentials(context);
    }

    public UrlBuilder(String baseUrl, ApplicationContext context) {
        this.query = new StringBuffer();
        this.path = new StringBuffer();
        this.baseUrl = baseUrl;
        this.addCredentials(context);
    }

    public final void addCredentials(ApplicationContext context) {
        String token = context.getToken();
        String appID = context.getAppID();
        // Both values come from the context and are checked together before either is added.
        if (!PlanarPoint.isValidPair(appID, token)) {
            throw new RuntimeException("A valid appId and token must be specified.");
        } else {
            // Token and app_id go into the query without encoding, unlike the values passed to
            // addParam.
            this.appendQueryParam("token", token);
            this.appendQueryParam("app_id", appID);
        }
    }

    public String toString() {
        StringBuffer url = new StringBuffer();
        url.append(this.baseUrl);
        url.append(this.path.toString());
        int queryLen = this.query.length();
        if (queryLen > 0) {
            url.append("?");
            url.append(this.query.toString());
        }

        return url.toString();
    }

    public final void appendPath(String path) {
        this.path.append(new StringBuffer().append("/").append(path).toString());
    }

    private void appendQueryParam(String key, String value) {
        int len = this.query.length();
        if (len > 0) {
            this.query.append("&");
        }

        this.query.append(new StringBuffer().append(key).append("=").append(value).toString());
    }

    public final void addParam(String key, String value) {
        int len = this.query.length();
        if (len > 0) {
            this.query.append("&");
        }

        // Only the value is encoded; the key is appended as given.
        String encVal = PlanarPoint.urlEncode(value);
        this.query.append(new StringBuffer().append(key).append("=").append(encVal).toString());
    }

    public final void addParamIfPresent(String key, String value) {
        // Null or empty values add nothing, so no bare "key=" pair appears.
        if (value != null && 0 < value.length()) {
            this.addParam(key, value);
        }

    }

    public final void addDoubleParam(String key, double value) {
        // Double.toString formats the number, so 2.5 becomes "2.5" and 1e7 becomes "1.0E7" before
        // encoding.
        this.addParam(key, Double.toString(value));
    }

    public final String getQuery() {
        return this.query.toString();
    }
}
