/*
 * Supplies the fixed endpoint strings used when ServiceUrls.getProvider selects this variant: one
 * lazily created instance whose getters each return a constant, with no other state.
 */
package unnamed;

public final class ChinaServiceUrls
    extends ServiceUrls {

    private static ChinaServiceUrls instance = null;
    
    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * constructor is private, so this is the only way to obtain one.
     */
    public static ChinaServiceUrls getProvider() {
        if (instance == null)
            instance = new ChinaServiceUrls();
        return instance;
    }

    private ChinaServiceUrls() {
    }
    
    public String getMapTileUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/maptile/";
    }
    
    public String getCopyrightUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/copyright/newest";
    }

    public String getInfoUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/info";
    }

    public String getLocationUrl() {
        return "http://pr.geo.maps.svc.nokia.com.cn";
    }

    public String getRouteUrl() {
        return "http://pr.pek.mos.svc.maps.nokia.com.cn/rt";
    }
    
    public String getGeocodeUrl() {
        return "http://nose.svc.maps.nokia.com.cn/NOSe/json";
    }
    /**
     * Returns the same string as getLocationUrl.
     */
    public String getPlaceUrl() {
        return "http://pr.geo.maps.svc.nokia.com.cn";
    }
}
