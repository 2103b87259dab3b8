package unnamed;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.Contact;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns a places response into Place objects; the parser must be positioned before the top-level
 * object start.
 */
public final class PlacesResponseParser {

    /**
     * Reads top-level members until token 45. An empty response yields a zero-length array. If any
     * error was collected, the first one is thrown as ServiceError even when results were parsed
     * too.
     */
    public final Place[] parse(TokenParser tokenparser) throws IOException {
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        tokenparser.expectToken(62);
        while( tokenparser.nextToken() != 45)//-
        {
            String s = tokenparser.getName();
            if("results".equals(s))
            {
                parseResults(tokenparser, vector1);
            }else
            if("errors".equals(s))
            {
                // Only scalar entries (token 58) inside errors are collected; nested objects are
                // skipped whole.
                while(tokenparser.nextToken() != 60) //<
                {
                    if(tokenparser.getTokenType() == 58) // :
                    {
                        vector.addElement(tokenparser.getValue());
                    }else
                    {
                        tokenparser.skipUntilObjectStart();
                    }
                }
            }else
            if(tokenparser.getTokenType() == 62)
            {
                tokenparser.skipUntilObjectStart();
            }
        }
        if(vector.size() > 0)
        {
            throw new ServiceError((String)vector.firstElement());
        }
        Place aplace[] = new Place[vector1.size()];
        vector1.copyInto(aplace);
        return aplace;
    }

    /**
     * Each object in results becomes one Place, appended in response order; other tokens at this
     * level are ignored.
     */
    private void parseResults(TokenParser parser, Vector result)  throws IOException {
        while(parser.nextToken() != 60)//<
        {
            if(parser.getTokenType() == 62) // >
            {
                Place place = new Place();
                Vector vector1 = result;
                TokenParser tokenparser1 = parser;
                while (tokenparser1.nextToken() != 60) // EndObject
                {
                    String s2 = tokenparser1.getName(); // We are at name, get it.
                    Vector vector2;
                    if("categories".equals(s2))
                    {
                        vector2 = new Vector();
                        // categories is a list of objects: the outer loop steps over each one, the
                        // inner loop reads its members and keeps only "id" values.
                        while (tokenparser1.nextToken() != 60)
                        {
                            while (tokenparser1.nextToken() != 60) //category
                            {
                                String s3 = tokenparser1.getName();
                                if(tokenparser1.getTokenType() == 62)
                                {
                                    tokenparser1.skipUntilObjectStart();
                                }else
                                if("id".equals(s3))
                                {
                                    vector2.addElement(tokenparser1.getValue());
                                }
                            }
                        }
                        // An empty categories list still sets a zero-length array, not null.
                        String categories[] = new String[vector2.size()];
                        vector2.copyInto(categories);
                        place.setCategories(categories);
                        continue;
                    }
                    if("properties".equals(s2))
                    {
                        Hashtable hashtable = parseProperties(tokenparser1);
                        String s4 = (String)hashtable.get("title");
                        place.setName(s4);
                        String s5 = (String)hashtable.get("phoneNumber");
                        String s8 = (String)hashtable.get("url");
                        Contact contact = null;
                        // A Contact is made only when a phone number or url is present; otherwise
                        // the place gets null.
                        if(s5 != null || s8 != null)
                        {
                            contact = new Contact(s5, null, s8, null);
                        }
                        place.setContact(contact);
                        Location location = new Location();
                        location.setLabel(s4);
                        Address address = new Address();
                        String s9 = (String)hashtable.get("addrCountryCode");
                        address.setCountryCode(s9);
                        String s10 = (String)hashtable.get("addrStateName");
                        address.setState(s10);
                        String s11 = (String)hashtable.get("addrCountyName");
                        address.setCounty(s11);
                        String s12 = (String)hashtable.get("addrPostalCode");
                        address.setPostalCode(s12);
                        String s13 = (String)hashtable.get("addrCityName");
                        address.setCity(s13);
                        String s14 = (String)hashtable.get("addrDistrictName");
                        address.setDistrict(s14);
                        String s15 = (String)hashtable.get("addrStreetName");
                        address.setStreet(s15);
                        String s16 = (String)hashtable.get("addrHouseNumber");
                        address.setHouseNumber(s16);
                        // When no address field came back, the location gets null instead of an
                        // empty Address.
                        if(address.getCity() == null && address.getCountryCode() == null && address.getCounty() == null && address.getDistrict() == null && address.getHouseNumber() == null && address.getLabel() == null && address.getPostalCode() == null && address.getState() == null && address.getStreet() == null)
                        {
                            address = null;
                        }
                        location.setAddress(address);
                        String s17 = (String)hashtable.get("geoLatitude");
                        String s18 = (String)hashtable.get("geoLongitude");
                        GeoCoordinate geocoordinate = null;
                        // A coordinate is built only when both latitude and longitude are present.
                        // Non-numeric text makes Double.parseDouble throw NumberFormatException,
                        // which is not caught here. The navigation array always has one element,
                        // which may be null.
                        if(s17 != null && s18 != null)
                        {
                            geocoordinate = new GeoCoordinate(Double.parseDouble(s17), Double.parseDouble(s18), 0.0F);
                        }
                        location.setDisplayPosition(geocoordinate);
                        location.setNavigationPositions(new GeoCoordinate[] {
                            geocoordinate
                        });
                        place.setLocations(new Location[] {
                            location
                        });
                        // placesId wins; the "37" entry is used only when placesId is absent, and
                        // the pid is null when both are missing.
                        String s19 = (String)hashtable.get("placesId");
                        String s7 = (String)hashtable.get("37");
                        String s6;
                        if(s19 == null)
                        {
                            if(s7 != null)
                            {
                                s6 = s7;
                            } else
                            {
                                s6 = null;
                            }
                        } else
                        {
                            s6 = s19;
                        }

                        place.setPid(s6);
                        continue;
                    }
                    if(tokenparser1.getTokenType() == 62)
                    {
                        tokenparser1.skipUntilObjectStart();
                    }
                }
                vector1.addElement(place);
            }
        }
    }

    /**
     * Collects scalar members by name and skips nested objects; a repeated name overwrites the
     * earlier value.
     */
    private static Hashtable parseProperties(TokenParser tokenparser)
            throws IOException {
        Hashtable hashtable = new Hashtable();
        while(tokenparser.nextToken() != 60)//<
        {
            if(tokenparser.getTokenType() == 62)//>
            {
                tokenparser.skipUntilObjectStart();
            } else
            {
                hashtable.put(tokenparser.getName(), tokenparser.getValue());
            }
        }
        return hashtable;
    }
}
