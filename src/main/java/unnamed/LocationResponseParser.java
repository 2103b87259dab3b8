/*
 * Reads a geocoding response from a token stream and turns its entries into Location objects.
 * parse checks a fixed header (resultCode, resultDescription, resultsTotal), then calls
 * parseLocation once for each entry that begins with a '>' token. parseLocation consumes its entry
 * through the closing '<', so parse's loop resumes at the next entry or at the list end. The
 * result is cut to at most maxResults.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.search.Location;

import java.io.IOException;
import java.util.Vector;

public final class LocationResponseParser {

    public final Location[] parse(TokenParser parser, int maxResults)
            throws IOException
    {
        Vector locations = new Vector();
        parser.expectToken(62);//>
        parser.expectNamedToken(58, "resultCode");//:
        String resultCode = parser.getValue();
        parser.expectNamedToken(58, "resultDescription");
        parser.expectNamedToken(58, "resultsTotal");
        // A total of zero or less, or a FAILED code, returns an empty array before the entry list
        // is read.
        int n= parser.getInt();
        if(n <= 0 || resultCode.equals("FAILED"))
        {
            return new Location[0];
        }
        parser.expectToken(62);//>
        Location location;
        while (parser.nextToken() == 62) {//>
            location = parseLocation(parser);
            if (location == null)
                continue;
            locations.addElement(location);
        }

        // The entry list must be followed by a '<' and then a '-' to close the response.
        parser.expectToken(60);//<
        parser.expectToken(45);//-
        int count = locations.size();
        // Truncates to the requested cap, e.g. 7 parsed with maxResults of 5 returns 5;
        // Integer.MAX_VALUE keeps all.
        if(count >= maxResults)
        {
            count = maxResults;
        }

        Location[] result;
        result = new Location[count];
        for(int k = 0; k < result.length; k++)
        {
            result[k] = (Location)locations.elementAt(k);
        }

        return result;
    }

    private Location parseLocation(TokenParser parser)
            throws IOException {
        Location location;
        location = new Location();
        // Loops up to the entry's closing '<'. Among ':' values only title is kept, and any other
        // name is passed to assertName with "language". Tokens of type '>' open nested members.
        while (parser.nextToken() != 60)//<
        {
            if (parser.getTokenType() == 58)//:
            {
                if (parser.getName().equals("title"))
                    location.setLabel(parser.getValue());
                else
                    parser.assertName("language");
            } else if (parser.getTokenType() == 62) //>
            {
                if (parser.getName().equals("location"))
                {
                    // A location member must hold a position with latitude before longitude. After
                    // them the code expects position's closing '<', advances one token and asserts
                    // the '<' that closes location.
                    parser.expectNamedToken(62, "position");//>
                    GeoCoordinate position = new GeoCoordinate();
                    parser.expectNamedToken(58, "latitude");
                    position.setLatitude(parser.getDouble());
                    parser.expectNamedToken(58, "longitude");
                    position.setLongitude(parser.getDouble());
                    location.setDisplayPosition(position);
                    parser.expectToken(60);
                    parser.nextToken();
                    parser.assertToken(60);
                } else
                if (parser.getName().equals("address"))
                    location.setAddress(CopyrightRegion.parseAddress(parser));
                else
                    parser.skipUntilObjectStart();
            }
        }
        return location;
    }
}
