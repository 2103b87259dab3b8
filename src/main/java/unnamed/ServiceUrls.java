/*
 * Chooses the set of service endpoints at run time and declares the getters each set must supply.
 * getProvider picks ChinaServiceUrls when ApplicationContext says so or when a device property
 * matches the chinaMncs list; otherwise it picks CommonServiceUrls.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

public abstract class ServiceUrls {

    private final static String[] mncProperties =
        {
            "com.nokia.mid.mnc",
            "com.nokia.multisim.mnc.sim1",
            "com.nokia.multisim.mnc.sim2"
        };
    private final static String[] chinaMncs = { "454", "455", "460", "461" };

    public static ServiceUrls getProvider() {
        boolean isChina = false;

        if(ApplicationContext.getInstance().isChina())
            isChina = true;
        else {
            // Checks all three properties, comparing each one against all four values and ignoring
            // case. A missing (null) property never matches, and one match in any property is
            // enough.
            for(int i=0; i<mncProperties.length; i++) {
                String propVal = TileRequest.getAppProperty(mncProperties[i]);
                boolean matched = false;
                for (int j=0; j<chinaMncs.length; j++) {
                    if(propVal != null && propVal.equalsIgnoreCase(chinaMncs[j])) {
                        matched = true;
                        break;
                    }
                }
                if(matched) {
                    isChina = true;
                }
            }
        }
        return isChina ?
            ChinaServiceUrls.getProvider() :
            CommonServiceUrls.getInstance();
    }
    
    public abstract String getMapTileUrl();

    public abstract String getCopyrightUrl();

    public abstract String getInfoUrl();

    public abstract String getLocationUrl();

    public abstract String getRouteUrl();

    public abstract String getGeocodeUrl();
    
    public abstract String getPlaceUrl();
    
    /**
     * Returns the same fixed value whichever set getProvider would pick.
     */
    public static String getHomeUrl() {
        return "http://m.nokia.me/";
    }
}
