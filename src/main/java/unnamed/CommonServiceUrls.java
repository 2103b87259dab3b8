/*
 * Supplies the fixed endpoint strings that ServiceUrls.getProvider falls back to when its checks
 * do not pick ChinaServiceUrls; one lazily created instance, each getter returning a constant.
 */
package unnamed;

public final class CommonServiceUrls
    extends ServiceUrls {

    private static CommonServiceUrls instance = null;

    /**
     * Builds the single instance on first use; unlike ChinaServiceUrls, this accessor is named
     * getInstance.
     */
    public static CommonServiceUrls getInstance() {
        if (instance == null)
            instance = new CommonServiceUrls();
        return instance;
    }

    private CommonServiceUrls() {
    }

    public String getMapTileUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/maptile/";
    }

    public String getCopyrightUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/copyright/newest";
    }

    public String getInfoUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/info";
    }

    public String getLocationUrl() {
        return "http://loc.desktop.maps.svc.ovi.com";
    }

    public String getRouteUrl() {
        return "http://route.desktop.mos.svc.ovi.com/rt";
    }
    
    public String getGeocodeUrl() {
        return "http://where.desktop.mos.svc.ovi.com/json";
    }
    /**
     * Returns the same value as getLocationUrl.
     */
    public String getPlaceUrl() {
        return "http://loc.desktop.maps.svc.ovi.com";
    }
}
