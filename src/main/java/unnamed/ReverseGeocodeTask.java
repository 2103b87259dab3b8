package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.search.Location;
import com.nokia.mid.s40.sapi.io.maps.OfflineMapsConnection;
import com.nokia.mid.s40.sapi.io.maps.data.GeoLocation;
import com.nokia.mid.s40.sapi.io.maps.data.GeoPoint;

import java.io.IOException;

/**
 * Resolves coordinate to locations, trying offline maps first and falling back to the HTTP query.
 */
public final class ReverseGeocodeTask extends SearchRequest {

    public GeoCoordinate coordinate;
    public GeocodeQuery query;
    public ApplicationContext appContext;
    public Location[] locations = new Location[0];
    private OfflineMapsConnection connection;

    public ReverseGeocodeTask(ApplicationContext applicationcontext) {
        appContext = applicationcontext;
    }

    public final void sendRequest(int i)
            throws IOException
    {
        Location alocation[];
        LocationResponseParser locationresponseparser = null;
        // An offline hit returns early but still clears the box and the busy flag, so both paths
        // leave the task in the same state.
        alocation = findOfflineLocations();
        if(alocation!=null)
        {
            locations= alocation;
            boundingBox = null;
            setBusy(false);
            return;
        }
        locationresponseparser= new LocationResponseParser();
        responseHandler = new HttpResource();
        try {

            String uri;
            // The cap goes out as "&total=" unless it is Integer.MAX_VALUE, and the parser also
            // truncates to it.
            if (i != 0x7fffffff) {
                GeocodeQuery geocodequery = query;
                String s = geocodequery.toString();
                uri = (new StringBuffer()).append(s).append("&total=").append(Integer.toString(i)).toString();
            } else {
                uri = query.toString();
            }
            responseHandler.open(uri);
            locations = locationresponseparser.parse(new JsonReader(responseHandler.openStream()), i);
        } finally {
            responseHandler.close();
            responseHandler = null;
            boundingBox = null;
            setBusy(false);
        }
    }

    /**
     * Returns null when offline maps are unavailable, the connection cannot be opened, or three
     * attempts give no result; null means use the network. A failed getInstance is retried on the
     * next call because the field stays null.
     */
    private Location[] findOfflineLocations(){
        Location alocation[];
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
        alocation = null;
        // up to three attempts
        for(int i = 0; 3 > i && alocation == null; i++){
            try{
                Location alocation1[];
                GeoLocation ageolocation[] = connection.addressFromPosition(MapCache.toGeoPoint(coordinate));
                if(ageolocation != null && ageolocation.length != 0)
                {
                    alocation1 = new Location[ageolocation.length];
                    for(int k = 0; k < ageolocation.length; k++)
                    {
                        GeoPoint geopoint = ageolocation[k].position;
                        GeoCoordinate geocoordinate = new GeoCoordinate(geopoint.latitude, geopoint.longitude, geopoint.altitude);
                        alocation1[k] = new Location();
                        Location location = alocation1[k];
                        com.nokia.mid.s40.sapi.io.maps.data.Address address = ageolocation[k].address;
                        com.nokia.maps.common.Address address1 = new com.nokia.maps.common.Address();
                        address1.setCity(address.city);
                        // The offline country field is stored as the country code.
                        address1.setCountryCode(address.country);
                        address1.setCounty(address.county);
                        address1.setDistrict(address.district);
                        address1.setHouseNumber(address.number);
                        address1.setLabel(address.toString());
                        address1.setPostalCode(address.postal);
                        address1.setState(address.province);
                        address1.setStreet(address.street);
                        location.setAddress(address1);
                        alocation1[k].setDisplayPosition(geocoordinate);
                        // The map view is a zero-size box at the point itself.
                        alocation1[k].setMapView(new GeoBoundingBox(geocoordinate, geocoordinate));
                        alocation1[k].setNavigationPositions(new GeoCoordinate[] {geocoordinate});
                        alocation1[k].setLabel(ageolocation[k].address.toString());
                    }

                    alocation = alocation1;
                }
            }catch(IOException e){
                alocation = null;
            }
        }
        return alocation;
    }
}
