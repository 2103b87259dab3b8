package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.search.Location;

import java.io.IOException;
import java.util.Vector;

public final class LocationResponseParser {

    /**
     * Reads resultCode, resultDescription and resultsTotal in this fixed order. A total of zero or
     * less, or a "FAILED" code, returns an empty array without reading the remaining fields.
     */
    public final Location[] parse(TokenParser tokenparser, int i)
            throws IOException
    {
        Vector vector = new Vector();
        tokenparser.expectToken(62);//>
        tokenparser.expectNamedToken(58, "resultCode");//:
        String s = tokenparser.getValue();
        tokenparser.expectNamedToken(58, "resultDescription");
        tokenparser.expectNamedToken(58, "resultsTotal");
        int n= tokenparser.getInt();
        if(n <= 0 || s.equals("FAILED"))
        {
            return new Location[0];
        }
        tokenparser.expectToken(62);//>
        Location location;
        while (tokenparser.nextToken() == 62) {//>
            location = parseLocation(tokenparser);
            if (location == null)
                continue;
            vector.addElement(location);
        }

        tokenparser.expectToken(60);//<
        tokenparser.expectToken(45);//-
        int j = vector.size();
        // Truncates to the requested cap, e.g. 7 parsed with i of 5 returns 5; Integer.MAX_VALUE
        // keeps all.
        if(j >= i)
        {
            j = i;
        }

        Location[] location2;
        location2 = new Location[j];
        for(int k = 0; k < location2.length; k++)
        {
            location2[k] = (Location)vector.elementAt(k);
        }

        return location2;
    }

    /**
     * Reads one result object. Scalar members other than title must be named language, and the
     * position must give latitude before longitude.
     */
    private Location parseLocation(TokenParser jsonreader)
            throws IOException {
        Location location;
        location = new Location();
        while (jsonreader.nextToken() != 60)//<
        {
            if (jsonreader.getTokenType() == 58)//:
            {
                if (jsonreader.getName().equals("title"))
                    location.setLabel(jsonreader.getValue());
                else
                    jsonreader.assertName("language");
            } else if (jsonreader.getTokenType() == 62) //>
            {
                if (jsonreader.getName().equals("location"))
                {
                    jsonreader.expectNamedToken(62, "position");//>
                    GeoCoordinate geocoordinate = new GeoCoordinate();
                    jsonreader.expectNamedToken(58, "latitude");
                    geocoordinate.setLatitude(jsonreader.getDouble());
                    jsonreader.expectNamedToken(58, "longitude");
                    geocoordinate.setLongitude(jsonreader.getDouble());
                    location.setDisplayPosition(geocoordinate);
                    // After the position object closes, the location object must close right away.
                    jsonreader.expectToken(60);
                    jsonreader.nextToken();
                    jsonreader.assertToken(60);
                } else
                if (jsonreader.getName().equals("address"))
                    location.setAddress(CopyrightRegion.parseAddress(jsonreader));
                else
                    jsonreader.skipUntilObjectStart();
            }
        }
        return location;
    }
}
