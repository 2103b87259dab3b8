/*
 * Turns a places response token stream into Place objects. parse walks the top-level members until
 * a '-' token: it hands "results" to parseResults, collects the string values under "errors" and
 * skips other nested members. parseResults builds one Place per '>' entry from nested category ids
 * and a flat property map that parseProperties returns. From that map it derives the name,
 * contact, one Location with address and position, and the pid. If any error string was seen,
 * parse throws a ServiceError instead of returning places, even when results were parsed.
 */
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

public final class PlacesResponseParser {

    public final Place[] parse(TokenParser parser) throws IOException {
        Vector errors = new Vector();
        Vector results = new Vector();
        parser.expectToken(62);
        // A name other than results or errors is skipped only when it opens a nested member; a
        // plain value is passed over by the next nextToken.
        while( parser.nextToken() != 45)//-
        {
            String name = parser.getName();
            if("results".equals(name))
            {
                parseResults(parser, results);
            }else
            if("errors".equals(name))
            {
                // Inside errors, ':' values are kept in order and nested members are skipped up to
                // the block's closing '<'.
                while(parser.nextToken() != 60) //<
                {
                    if(parser.getTokenType() == 58) // :
                    {
                        errors.addElement(parser.getValue());
                    }else
                    {
                        parser.skipUntilObjectStart();
                    }
                }
            }else
            if(parser.getTokenType() == 62)
            {
                parser.skipUntilObjectStart();
            }
        }
        // Only the first error is reported; for example, errors "a" then "b" throw
        // ServiceError("a").
        if(errors.size() > 0)
        {
            throw new ServiceError((String)errors.firstElement());
        }
        Place places[] = new Place[results.size()];
        results.copyInto(places);
        return places;
    }

    private void parseResults(TokenParser parser, Vector result)  throws IOException {
        while(parser.nextToken() != 60)//<
        {
            // Only '>' tokens start a place; any other token directly inside results is ignored.
            if(parser.getTokenType() == 62) // >
            {
                Place place = new Place();
                while (parser.nextToken() != 60) // EndObject
                {
                    String name = parser.getName(); // We are at name, get it.
                    Vector ids;
                    if("categories".equals(name))
                    {
                        ids = new Vector();
                        // The outer loop moves onto each category entry, and the inner loop
                        // consumes that entry up to its '<'. The outer loop's next nextToken
                        // therefore sees either another category or the list's closing '<'. Empty
                        // categories give a zero-length array, not null.
                        while (parser.nextToken() != 60)
                        {
                            while (parser.nextToken() != 60) //category
                            {
                                String member = parser.getName();
                                if(parser.getTokenType() == 62)
                                {
                                    parser.skipUntilObjectStart();
                                }else
                                if("id".equals(member))
                                {
                                    ids.addElement(parser.getValue());
                                }
                            }
                        }
                        String categories[] = new String[ids.size()];
                        ids.copyInto(categories);
                        place.setCategories(categories);
                        continue;
                    }
                    if("properties".equals(name))
                    {
                        // Nested members inside properties are skipped, so the map holds only flat
                        // name/value strings.
                        Hashtable properties = parseProperties(parser);
                        String title = (String)properties.get("title");
                        place.setName(title);
                        String phoneNumber = (String)properties.get("phoneNumber");
                        String url = (String)properties.get("url");
                        Contact contact = null;
                        // A Contact is created only when a phone number or URL is present;
                        // otherwise the place gets a null contact.
                        if(phoneNumber != null || url != null)
                        {
                            contact = new Contact(phoneNumber, null, url, null);
                        }
                        place.setContact(contact);
                        Location location = new Location();
                        location.setLabel(title);
                        Address address = new Address();
                        address.setCountryCode((String)properties.get("addrCountryCode"));
                        address.setState((String)properties.get("addrStateName"));
                        address.setCounty((String)properties.get("addrCountyName"));
                        address.setPostalCode((String)properties.get("addrPostalCode"));
                        address.setCity((String)properties.get("addrCityName"));
                        address.setDistrict((String)properties.get("addrDistrictName"));
                        address.setStreet((String)properties.get("addrStreetName"));
                        address.setHouseNumber((String)properties.get("addrHouseNumber"));
                        // When the properties supply none of the address fields, the location gets
                        // a null address rather than an Address whose fields are all null.
                        if(address.getCity() == null && address.getCountryCode() == null && address.getCounty() == null && address.getDistrict() == null && address.getHouseNumber() == null && address.getLabel() == null && address.getPostalCode() == null && address.getState() == null && address.getStreet() == null)
                        {
                            address = null;
                        }
                        location.setAddress(address);
                        String latitude = (String)properties.get("geoLatitude");
                        String longitude = (String)properties.get("geoLongitude");
                        GeoCoordinate position = null;
                        // A position needs both strings; for example, "52.5" and "13.4" give
                        // (52.5, 13.4) with altitude 0. A malformed number makes
                        // Double.parseDouble throw NumberFormatException out of parse.
                        if(latitude != null && longitude != null)
                        {
                            position = new GeoCoordinate(Double.parseDouble(latitude), Double.parseDouble(longitude), 0.0F);
                        }
                        location.setDisplayPosition(position);
                        // The navigation positions array always has one element, which is null
                        // when no position was found.
                        location.setNavigationPositions(new GeoCoordinate[] {
                            position
                        });
                        place.setLocations(new Location[] {
                            location
                        });
                        String placesId = (String)properties.get("placesId");
                        String otherId = (String)properties.get("37");
                        String pid;
                        // The pid is placesId when present, else the value stored under "37", else
                        // null.
                        if(placesId == null)
                        {
                            if(otherId != null)
                            {
                                pid = otherId;
                            } else
                            {
                                pid = null;
                            }
                        } else
                        {
                            pid = placesId;
                        }

                        place.setPid(pid);
                        continue;
                    }
                    // Any other nested member of a place is skipped whole; plain values are passed
                    // over.
                    if(parser.getTokenType() == 62)
                    {
                        parser.skipUntilObjectStart();
                    }
                }
                result.addElement(place);
            }
        }
    }

    private static Hashtable parseProperties(TokenParser parser)
            throws IOException {
        Hashtable properties = new Hashtable();
        // A later duplicate name overwrites the earlier value. A null name or value would make
        // Hashtable.put throw NullPointerException.
        while(parser.nextToken() != 60)//<
        {
            if(parser.getTokenType() == 62)//>
            {
                parser.skipUntilObjectStart();
            } else
            {
                properties.put(parser.getName(), parser.getValue());
            }
        }
        return properties;
    }
}
