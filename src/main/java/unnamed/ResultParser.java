/*
 * Reads a location-search response from a TokenParser into Location objects. parseResults checks a
 * fixed header of named tokens and records resultsTotal. It then parses each element with
 * parseLocation, drops those whose display position lies outside an optional bounding box, and
 * returns at most limit of the rest. parseLocation fills the label, display position, map view and
 * address, and parseCoordinate reads a latitude and longitude pair.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.search.Location;

import java.io.IOException;
import java.util.Vector;

public final class ResultParser
{
	/**
	 * Holds -1 until a response has been parsed.
	 */
	private int resultsTotal = -1;

	public final Location[] parseResults(TokenParser parser, int limit, GeoBoundingBox bounds) throws IOException
	{
		Vector found = new Vector();
		parser.expectToken(62);
		parser.expectNamedToken(58, "resultCode");
		String resultCode = parser.getValue();
		parser.expectNamedToken(58, "resultDescription");
		parser.expectNamedToken(58, "resultsTotal");
		this.resultsTotal = parser.getInt();
		// Caps the limit at the reported total: limit 10 with total 3 gives 3.
		limit = limit > this.resultsTotal ? this.resultsTotal : limit;
		Location location;

		// A total of zero or less, or a FAILED code, returns an empty array without reading the
		// result list.
		if (this.resultsTotal > 0 && !resultCode.equals("FAILED"))
		{
			parser.expectToken(62);

			while (parser.nextToken() == 62)
			{
				location = this.parseLocation(parser);
				// A location with no display position is kept even when bounds is set.
				if (bounds != null && location.getDisplayPosition() != null && !bounds.contains(location.getDisplayPosition()))
				{
					location = null;
				}

				if (location != null)
				{
					found.addElement(location);
				}
			}

			parser.expectToken(60);
			parser.expectToken(45);
			// Also caps the limit by the locations kept: with 3 kept and a limit of 5, the array
			// holds 3.
			limit = found.size() < limit ? found.size() : limit;
			Location[] locations = new Location[limit];

			for (int i = 0; i < locations.length; ++i)
			{
				locations[i] = (Location)found.elementAt(i);
			}

			return locations;
		}
		else
		{
			return new Location[0];
		}
	}

	private Location parseLocation(TokenParser parser) throws IOException
	{
		Location location = new Location();

		while (parser.nextToken() != 60)
		{
			if (parser.getTokenType() == 58)
			{
				if (parser.getName().equals("title"))
				{
					location.setLabel(parser.getValue());
				}
				else
				{
					// Other type-58 tokens are passed to assertName with "language".
					parser.assertName("language");
				}
			}
			else if (parser.getTokenType() == 62)
			{
				if (parser.getName().equals("location"))
				{
					parser.expectNamedToken(62, "position");
					location.setDisplayPosition(parseCoordinate(parser));
					parser.expectToken(60);
					// The bounding box is optional; when it is missing, only the closing token
					// check below follows.
					if (parser.nextToken() == 62)
					{
						parser.assertName("boundingBox");
						parser.expectNamedToken(62, "topLeft");
						GeoCoordinate topLeft = parseCoordinate(parser);
						parser.expectToken(60);
						parser.expectNamedToken(62, "bottomRight");
						GeoCoordinate bottomRight = parseCoordinate(parser);
						parser.expectToken(60);
						parser.expectToken(60);
						// Swaps latitudes so that top-left holds the larger one; 10 and 20 become
						// 20 and 10. Longitudes are left as given.
						if (topLeft.getLatitude() < bottomRight.getLatitude())
						{
							double latitude = topLeft.getLatitude();
							topLeft.setLatitude(bottomRight.getLatitude());
							bottomRight.setLatitude(latitude);
						}

						GeoBoundingBox box;
						(box = new GeoBoundingBox()).setTopLeft(topLeft);
						box.setBottomRight(bottomRight);
						location.setMapView(box);
						parser.expectToken(60);
					}

					parser.assertToken(60);
				}
				else if (parser.getName().equals("address"))
				{
					location.setAddress(CopyrightRegion.parseAddress(parser));
				}
				else
				{
					parser.assertName("alternatives");
					// Alternatives are passed over with skipUntilObjectStart rather than parsed.
					parser.skipUntilObjectStart();
				}
			}
		}

		return location;
	}

	private static GeoCoordinate parseCoordinate(TokenParser parser) throws IOException
	{
		GeoCoordinate coordinate = new GeoCoordinate();
		parser.expectNamedToken(58, "latitude");
		coordinate.setLatitude(parser.getDouble());
		parser.expectNamedToken(58, "longitude");
		coordinate.setLongitude(parser.getDouble());
		return coordinate;
	}
}
