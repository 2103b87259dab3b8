/*
 * Resolves coordinate into Location objects. It tries the device's offline maps first and falls
 * back to an HTTP request built from query and parsed by LocationResponseParser.
 * findOfflineLocations opens the OfflineMapsConnection lazily and asks it for addresses up to
 * three times. It converts each GeoLocation into a Location with an address, a label, a display
 * and navigation position, and a point-sized map view. Both paths end with boundingBox cleared and
 * the busy flag reset. coordinate must be set for the offline path, and query for the online one.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.search.Location;
import com.nokia.mid.s40.sapi.io.maps.OfflineMapsConnection;
import com.nokia.mid.s40.sapi.io.maps.data.GeoLocation;
import com.nokia.mid.s40.sapi.io.maps.data.GeoPoint;

import java.io.IOException;

public final class ReverseGeocodeTask extends SearchRequest {

    public GeoCoordinate coordinate;
    public GeocodeQuery query;
    public ApplicationContext appContext;
    public Location[] locations = new Location[0];
    private OfflineMapsConnection connection;

    public ReverseGeocodeTask(ApplicationContext context) {
        appContext = context;
    }

    public final void sendRequest(int maxResults)
            throws IOException
    {
        Location[] offline;
        LocationResponseParser parser = null;
        offline = findOfflineLocations();
        // An offline result is only ever non-null when it is non-empty, and it is used whole
        // without applying maxResults.
        if(offline!=null)
        {
            locations= offline;
            boundingBox = null;
            setBusy(false);
            return;
        }
        parser= new LocationResponseParser();
        responseHandler = new HttpResource();
        try {

            String uri;
            // For example, maxResults 5 appends "&total=5". The same value is also passed to the
            // parser, which cuts the result to that many entries.
            if (maxResults != Integer.MAX_VALUE) {
                uri = (new StringBuffer()).append(query.toString()).append("&total=").append(Integer.toString(maxResults)).toString();
            } else {
                uri = query.toString();
            }
            responseHandler.open(uri);
            locations = parser.parse(new JsonReader(responseHandler.openStream()), maxResults);
        } finally {
            responseHandler.close();
            responseHandler = null;
            boundingBox = null;
            setBusy(false);
        }
    }

    private Location[] findOfflineLocations(){
        Location[] found;
        // The connection is requested only once it is still null and offline maps are available.
        // If getInstance throws, the method returns null and a later call tries again.
        if(connection == null && TileRequest.isOfflineMapsAvailable()){
            try {
                connection = OfflineMapsConnection.getInstance();
            } catch (IOException e) {
                return null;
            }
        }
        if(connection == null)
        {
            return null;
        }
        found = null;
        // up to three attempts
        for(int i = 0; 3 > i && found == null; i++){
            try{
                Location[] results;
                GeoLocation[] geoLocations = connection.addressFromPosition(MapCache.toGeoPoint(coordinate));
                if(geoLocations != null && geoLocations.length != 0)
                {
                    results = new Location[geoLocations.length];
                    for(int k = 0; k < geoLocations.length; k++)
                    {
                        GeoPoint geopoint = geoLocations[k].position;
                        GeoCoordinate position = new GeoCoordinate(geopoint.latitude, geopoint.longitude, geopoint.altitude);
                        results[k] = new Location();
                        Location location = results[k];
                        com.nokia.mid.s40.sapi.io.maps.data.Address offlineAddress = geoLocations[k].address;
                        com.nokia.maps.common.Address address = new com.nokia.maps.common.Address();
                        address.setCity(offlineAddress.city);
                        address.setCountryCode(offlineAddress.country);
                        address.setCounty(offlineAddress.county);
                        address.setDistrict(offlineAddress.district);
                        address.setHouseNumber(offlineAddress.number);
                        // Both the address label and the location label come from the offline
                        // address's toString.
                        address.setLabel(offlineAddress.toString());
                        address.setPostalCode(offlineAddress.postal);
                        address.setState(offlineAddress.province);
                        address.setStreet(offlineAddress.street);
                        location.setAddress(address);
                        results[k].setDisplayPosition(position);
                        // The map view is a box with both corners at the found position.
                        results[k].setMapView(new GeoBoundingBox(position, position));
                        results[k].setNavigationPositions(new GeoCoordinate[] {position});
                        results[k].setLabel(geoLocations[k].address.toString());
                    }

                    found = results;
                }
            }catch(IOException e){
                found = null;
            }
        }
        return found;
    }
}
