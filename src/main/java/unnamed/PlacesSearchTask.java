/*
 * Runs a places search inside the inherited SearchRequest flow. createQuery must run before
 * sendRequest, because sendRequest adds the bounding box edges and centre to that query.
 * sendRequest then fetches the URL through an HttpResource and stores the parsed Place array in
 * places. The finally block closes the resource and clears responseHandler, boundingBox and the
 * busy flag whether parsing succeeds or throws. A failed request leaves places at its previous
 * value.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.search.Place;

import java.io.IOException;

public final class PlacesSearchTask extends SearchRequest {

    private ApplicationContext appContext;
    private PlacesQuery query;
    public Place[] places = new Place[0];

    public PlacesSearchTask(ApplicationContext context) {
        appContext = context;
    }

    /**
     * A maxResults of Integer.MAX_VALUE means no result cap; any other value is appended as "&to="
     * plus the number, e.g. 20 gives "...&to=20".
     */
    public final void sendRequest(int maxResults)
            throws IOException {
        PlacesResponseParser parser = new PlacesResponseParser();
        responseHandler = new HttpResource();
        try {
            // West and north come from the top-left corner, and east and south from the
            // bottom-right corner; the centre adds lat and lon.
            query.addDoubleParam("vpw", boundingBox.getTopLeft().getLongitude());
            query.addDoubleParam("vpn", boundingBox.getTopLeft().getLatitude());
            query.addDoubleParam("vpe", boundingBox.getBottomRight().getLongitude());
            query.addDoubleParam("vps", boundingBox.getBottomRight().getLatitude());
            GeoCoordinate center = boundingBox.getCenter();

            query.addDoubleParam("lat", center.getLatitude());
            query.addDoubleParam("lon", center.getLongitude());

            String uri;
            if(maxResults != Integer.MAX_VALUE)
            {
                uri = (new StringBuffer()).append(query.toString()).append("&to=").append(Integer.toString(maxResults)).toString();
            }else
            {
                uri = query.toString();
            }
            responseHandler.open(uri);
            // Errors in the response surface as a ServiceError from the parser; they propagate
            // after the finally block has run.
            places = parser.parse(new JsonReader(responseHandler.openStream()));
        }
        finally
        {
            responseHandler.close();
            responseHandler = null;
            // Clearing boundingBox means a new box must be set before the next sendRequest, or the
            // first getTopLeft call fails.
            boundingBox = null;
            setBusy(false);
        }
    }

    public final PlacesQuery createQuery()
    {
        // The places query is built on the provider's geocode URL, and the new query replaces any
        // earlier one.
        query = new PlacesQuery(appContext, ServiceUrls.getProvider().getGeocodeUrl());
        return query;
    }
}
