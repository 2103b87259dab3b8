package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.search.Place;

import java.io.IOException;

/**
 * Runs a places search over the current bounding box and stores the parsed results in places,
 * which starts empty so readers never see null before the first request.
 */
public final class PlacesSearchTask extends SearchRequest {

    private ApplicationContext appContext;
    private PlacesQuery query;
    public Place[] places = new Place[0];

    public PlacesSearchTask(ApplicationContext applicationcontext) {
        appContext = applicationcontext;
    }

    /**
     * An i of Integer.MAX_VALUE means no result cap; any other value is appended as "&to=" plus
     * the number, e.g. 20 gives "...&to=20".
     */
    public final void sendRequest(int i)
            throws IOException {
        PlacesResponseParser placesresponseparser= new PlacesResponseParser();
        responseHandler = new HttpResource();
        try {
            // createQuery and the bounding box must both be set before this call, or the parameter
            // calls below throw NullPointerException.
            UrlBuilder urlbuilder = query;
            GeoBoundingBox geoboundingbox = boundingBox;
            UrlBuilder urlbuilder1 = urlbuilder;
            Object obj = urlbuilder;
            ((UrlBuilder) (obj)).addDoubleParam("vpw", geoboundingbox.getTopLeft().getLongitude());
            UrlBuilder urlbuilder2 = ((UrlBuilder) (obj));
            ((UrlBuilder) (obj)).addDoubleParam("vpn", geoboundingbox.getTopLeft().getLatitude());
            urlbuilder2.addDoubleParam("vpe", geoboundingbox.getBottomRight().getLongitude());
            urlbuilder2.addDoubleParam("vps", geoboundingbox.getBottomRight().getLatitude());
            GeoCoordinate center = geoboundingbox.getCenter();

            urlbuilder2.addDoubleParam("lat", center.getLatitude());
            urlbuilder2.addDoubleParam("lon", center.getLongitude());

            String uri;
            if(i != 0x7fffffff)
            {
                String s = urlbuilder1.toString();
                uri = (new StringBuffer()).append(s).append("&to=").append(Integer.toString(i)).toString();
            }else
            {
                uri = query.toString();
            }
            responseHandler.open(uri);
            places = placesresponseparser.parse(new JsonReader(responseHandler.openStream()));
        }
        finally
        {
            responseHandler.close();
            responseHandler = null;
            boundingBox = null;
            setBusy(false);
        }
    }

    /**
     * Each call replaces the previous query; sendRequest uses the one created last.
     */
    public final PlacesQuery createQuery()
    {
        com.nokia.maps.common.ApplicationContext applicationcontext = appContext;
        String s = ServiceUrls.getProvider().getGeocodeUrl();
        query = new PlacesQuery(applicationcontext, s);
        return query;
    }
}
