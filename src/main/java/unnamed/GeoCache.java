/*
 * Keeps a fixed-size ring of cache entries and a set of static geometry helpers. Every instance
 * method locks on the entries array. put clears expired entries and any fresh entry with the same
 * name, zoom and tile, then writes the new entry into the slot after head, so head always marks
 * the newest insert. take removes a fresh match and passes it back to put, which makes it the
 * newest entry again. trim empties slots when memory runs low. The static helpers cover rounding,
 * logarithm, exponential and arctangent approximations, great-circle distance, destination points,
 * circle outlines and a unit-square Mercator projection.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;

import java.util.Vector;

public class GeoCache
{
	/**
	 * A slot turns null when its entry expires, is replaced, taken, trimmed or cleared.
	 */
	private CacheEntry[] entries;
	/**
	 * Starts at length - 1, so the first put wraps it to 0 and writes slot 0.
	 */
	private int head;
	/**
	 * How far back from head the trim sweep starts.
	 */
	private int window;

	/**
	 * Capacity must be at least 1: with 0, put would wrap head to 0 and write into an empty array,
	 * which throws.
	 */
	public GeoCache(int capacity, int window)
	{
		this.entries = new CacheEntry[capacity];
		this.head = this.entries.length - 1;
		this.window = window;
	}

	/**
	 * Scans slots in index order and nulls expired ones until the first fresh entry matching key,
	 * zoom and tile. That entry is removed and reinserted by put, so a hit refreshes its recency.
	 * Returns null when nothing fresh matches.
	 */
	public final CacheEntry take(String key, int zoom, int tileX, int tileY)
	{
		CacheEntry found = null;
		// Read once, so every slot is judged against the same instant.
		long now = System.currentTimeMillis();
		synchronized (this.entries)
		{
        	for (int i = 0; i < this.entries.length; ++i)
        	{
        		CacheEntry entry;
        		if ((entry = this.entries[i]) != null)
        		{
        			if (!entry.isFreshAt(now))
        			{
        				this.entries[i] = null;
        			}
        			else if (entry.matches(key, zoom, tileX, tileY))
        			{
        				this.entries[i] = null;
        				// put takes the same monitor again, which Java allows because intrinsic
        				// locks are reentrant.
        				this.put(found = entry);
        				break;
        			}
        		}
        	}
		}
		return found;
	}

	/**
	 * Drops stale entries and any fresh entry with the same name, zoom and tile. Then it
	 * overwrites the slot after head, which holds the least recently put entry once the ring is
	 * full.
	 */
	public final void put(CacheEntry newEntry)
	{
		synchronized (this.entries)
		{
			long now = System.currentTimeMillis();
			int i = 0;

			while (true)
			{
				// Reached only after the full scan, so stale and duplicate slots are already
				// cleared; with length 4 and head 3, head wraps to 0.
				if (i >= this.entries.length)
				{
					this.head++;
					if (this.entries.length <= this.head)
					{
						this.head = 0;
					}

					// A live entry in this slot is overwritten whatever its hits or persisted
					// flag.
					this.entries[this.head] = newEntry;
					break;
				}

				CacheEntry entry;
				if ((entry = this.entries[i]) != null)
				{
					if (!entry.isFreshAt(now))
					{
						this.entries[i] = null;
					}
					else if (entry.matches(newEntry.name, newEntry.zoom, newEntry.tileX, newEntry.tileY))
					{
						this.entries[i] = null;
					}
				}

				++i;
			}
		}
	}

	/**
	 * Runs up to two passes; each pass runs only if force is set or free memory is below 1048576
	 * bytes, checked again before the second pass. A pass visits every slot once, starting at head
	 * - window and wrapping. It keeps only a non-persisted entry whose hits is at least the pass
	 * number, so pass 1 also drops entries with no hits. Below 262144 free bytes, everything is
	 * then cleared.
	 */
	public final void trim(boolean force)
	{
		synchronized (this.entries)
		{
			for (int pass = 0; pass < 2 && (force || 1048576L > TileRequest.getFreeMemory()); ++pass)
        	{
        		int start;
        		// With head 1, window 3 and length 8, start is -2 and becomes 6, so slots 6 and 7
        		// are visited, then 0 to 5.
        		if ((start = this.head - this.window) < 0)
        		{
        			start = start + this.entries.length;
        		}

        		int i;
        		CacheEntry entry;
        		for (i = start; i < this.entries.length; ++i)
        		{
        			if ((entry = this.entries[i]) != null && !entry.persisted && entry.hits >= pass)
        			{
        				continue;
        			}

        			this.entries[i] = null;
        		}

        		for (i = 0; i < start; ++i)
        		{
        			if ((entry = this.entries[i]) != null && !entry.persisted && entry.hits >= pass)
        			{
        				continue;
        			}

        			this.entries[i] = null;
        		}
        	}
		}

		// Checked outside the lock; clear then takes the lock itself.
		if (262144L > TileRequest.getFreeMemory())
		{
			this.clear();
		}

	}

	/**
	 * With head set to 0, the next put writes slot 1, not slot 0.
	 */
	public final void clear()
	{
		synchronized (this.entries)
		{
			for (int i = 0; i < this.entries.length; ++i)
			{
				this.entries[i] = null;
			}

			this.head = 0;
		}
	}

	/**
	 * Rounds up only when the fraction exceeds 0.5, working on the absolute value and restoring
	 * the sign. So 2.5 gives 2, -2.5 gives -2, 2.6 gives 3 and -2.6 gives -3.
	 */
	public static int round(double value)
	{
		boolean negative = false;
		if (0.0D > value)
		{
			negative = true;
			value = -value;
		}

		double whole = Math.floor(value);
		value -= whole;
		int result = (int) whole;
		if (0.5D < value)
		{
			++result;
		}

		if (negative)
		{
			result = -result;
		}

		return result;
	}

	// rational approximation of the natural logarithm on the mantissa plus exponent * ln(2)
	public static double ln(double value)
	{
		if (value <= 0.0D)
		{
			return Double.NaN;
		}

		long bits;
		// Reads the unbiased binary exponent; 8.0 gives 3, with a mantissa of 1, so the ratio is 0
		// and the result is 3 * ln 2.
		int exponent = (int) ((bits = Double.doubleToLongBits(value)) >> 52 & 2047L) - 1023;
		double mantissa = Double.longBitsToDouble(bits & 4503599627370495L | 4607182418800017408L);
		// For a mantissa in [1, 2) the ratio lies in [0, 1/3], which keeps the approximation's
		// argument small.
		double ratio = (mantissa - 1.0D) / (mantissa + 1.0D);
		double ratioSq = ratio * ratio;
		double series = (((ratioSq * 0.42108737121797973D + -9.637690933686866D) * ratioSq + 30.95729282153765D) * ratioSq + -24.013917955921052D) / (((ratioSq * 1.0D + -8.911109027983123D) * ratioSq + 19.48096607008897D) * ratioSq + -12.006958977960526D);
		return series * ratio + (double) exponent * 0.6931471805599453D;
	}

	// splits x * log2(e) into integer and fractional parts; the fraction goes through a rational approximation
	public static double exp(double value)
	{
		// Inputs whose result leaves the 11-bit exponent range return 0 or infinity.
		if (value < -708.39D)
		{
			return 0.0D;
		}

		if (value > 709.78D)
		{
			return Double.POSITIVE_INFINITY;
		}

		double scaled = value * 1.4426950408889634D;
		long whole = (long) Math.floor(scaled);
		// Subtracting 0.5 centres the fraction in [-0.5, 0.5); the square-root-of-two factor below
		// adds the half step back.
		double fraction = scaled - whole - 0.5D;
		double fractionSq = fraction * fraction;
		double odd = ((fractionSq * 60.61485330061081D + 30286.971697440364D) * fractionSq + 2080384.346694663D) * fraction;
		double even = ((fractionSq * 1.0D + 1749.2876890930763D) * fractionSq + 327725.15180829144D) * fractionSq + 6002720.360238832D;
		long bits = Double.doubleToLongBits(1.4142135623730951D * (even + odd) / (even - odd));
		// The rational value lies in [1, 2), so only its fraction bits are kept and the exponent
		// field is set to whole + 1023. Input 0 gives whole 0 and fraction -0.5, and the result is
		// about 1.0.
		return Double.longBitsToDouble(bits & 4503599627370495L | whole + 1023L << 52);
	}

	/**
	 * Uses atan(-x) = -atan(x), so atanCore only sees non-negative input.
	 */
	public static double atan(double value)
	{
		double result;
		if (value > 0.0D)
		{
			result = atanCore(value);
		}
		else
		{
			result = -atanCore(-value);
		}

		return result;
	}

	public static double atan2(double y, double x)
	{
		double result;
		// True when x is zero or too small to change y; this is treated as a vertical direction,
		// so atan2(0, 0) gives pi/2.
		if (y + x == y)
		{
			if (y >= 0.0D)
			{
				result = 1.5707963267948966D;
			}
			else
			{
				result = -1.5707963267948966D;
			}
		}
		else if (x < 0.0D)
		{
			// For negative x the angle is shifted by pi: atan2(1, -1) is pi - atanCore(1) = 3pi/4.
			if (y >= 0.0D)
			{
				result = 3.141592653589793D - atanCore(-y / x);
			}
			else
			{
				result = -3.141592653589793D + atanCore(y / x);
			}
		}
		else if (y > 0.0D)
		{
			result = atanCore(y / x);
		}
		else
		{
			result = -atanCore(-y / x);
		}

		return result;
	}

	/**
	 * Splits at tan(pi/8) and tan(3pi/8), so atanSeries gets an argument of magnitude at most
	 * about 0.414. Large values use pi/2 - atan(1/x) and middle ones use pi/4 + atan((x-1)/(x+1));
	 * for example 1.0 gives pi/4 + atanSeries(0) = pi/4.
	 */
	public static double atanCore(double value)
	{
		double result;
		if (value < 0.41421356237309503D)
		{
			result = atanSeries(value);
		}
		else if (value > 2.414213562373095D)
		{
			result = 1.5707963267948966D - atanSeries(1.0D / value);
		}
		else
		{
			result = 0.7853981633974483D + atanSeries((value - 1.0D) / (value + 1.0D));
		}

		return result;
	}

	/**
	 * Odd rational approximation in the square of the input. The numerator and denominator share
	 * their constant term, so for small x the result tends to x.
	 */
	public static double atanSeries(double value)
	{
		double sq = value * value;
		double numerator = (((sq * 16.15364129822302D + 268.42548195503974D) * sq + 1153.029351540485D) * sq + 1780.406316433197D) * sq + 896.7859740366387D;
		double denominator = ((((sq + 58.95697050844462D) * sq + 536.2653740312153D) * sq + 1666.7838148816338D) * sq + 2079.33497444541D) * sq + 896.7859740366387D;
		return numerator / denominator * value;
	}

	public static double latToMercatorY(double latitude)
	{
		// Clamps latitude to ±85.05113 degrees and returns ln(tan(pi/4 + lat/2)) / pi. The equator
		// gives 0 and the clamp limits give about ±1.
		return ln(Math.tan((Math.min(85.05113D, Math.max(-85.05113D, latitude)) + 90.0D) * 0.008726646259971648D)) / 3.141592653589793D;
	}

	/**
	 * Haversine distance in metres on a sphere of radius 6371007.2 m, with the central angle taken
	 * from this class's atan2.
	 */
	public static double distance(GeoCoordinate from, GeoCoordinate to)
	{
		double dLat = Math.toRadians(from.getLatitude() - to.getLatitude());
		double dLon = Math.toRadians(from.getLongitude() - to.getLongitude());
		double haversine = Math.sin(dLat / 2.0D) * Math.sin(dLat / 2.0D) + Math.cos(Math.toRadians(from.getLatitude())) * Math.cos(Math.toRadians(to.getLatitude())) * Math.sin(dLon / 2.0D) * Math.sin(dLon / 2.0D);
		return atan2(Math.sqrt(haversine), Math.sqrt(1.0D - haversine)) * 2.0D * 6371007.2D;
	}

	/**
	 * Moves from start along an initial bearing in degrees for the given metres, treated as an
	 * angle on the same sphere, and returns the point at zero altitude.
	 */
	public static GeoCoordinate destination(GeoCoordinate start, double meters, double bearing)
	{
		double angular = meters / 6371007.2D;
		double bearingRad = Math.toRadians(bearing);
		double lat1 = Math.toRadians(start.getLatitude());
		double lon = Math.toRadians(start.getLongitude());
		double sign = 1.0D;
		double sinLat2;
		// The arcsine below works on a non-negative value, so the sign is split off here and
		// reapplied.
		if ((sinLat2 = Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearingRad)) < 0.0D)
		{
			sinLat2 = -sinLat2;
			sign = -1.0D;
		}

		// arcsine computed through atan
		double lat2 = sinLat2 > 1.0D ? Double.NaN : sign * (sinLat2 > 0.7D ? 1.5707963267948966D - atan(Math.sqrt(1.0D - sinLat2 * sinLat2) / sinLat2) : atan(sinLat2 / Math.sqrt(1.0D - sinLat2 * sinLat2)));
		lon += atan2(Math.sin(bearingRad) * Math.sin(angular) * Math.cos(lat1), Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
		// Wraps into [-pi, pi) when lon is above -3pi; 4 rad becomes about -2.28.
		lon = (lon + 9.42477796076938D) % 6.283185307179586D - 3.141592653589793D;
		return new GeoCoordinate(Math.toDegrees(lat2), Math.toDegrees(lon), 0.0F);
	}

	/**
	 * Returns 21 points: 20 points around the centre at the given distance, with the first point
	 * repeated at the end to close the ring.
	 */
	public static GeoCoordinate[] circlePolygon(GeoCoordinate center, double radius, int segments)
	{
		Vector points = new Vector();
		double angular = radius / 6371007.2D;
		double lat = Math.toRadians(center.getLatitude());
		double lon = Math.toRadians(center.getLongitude());
		double sinDist = Math.sin(angular);
		double cosDist = Math.cos(angular);
		double cosLat = Math.cos(lat);
		double sinLat = Math.sin(lat);
		double sinLatCosDist = sinLat * cosDist;
		double cosLatSinDist = cosLat * sinDist;
		double sinLatSinDist = sinLat * sinDist;
		double cosLatCosDist = cosLat * cosDist;

		for (int i = 0; i < 20; ++i)
		{
			// Steps the azimuth by 2pi/20, which is 18 degrees.
			double azimuth = 6.283185307179586D * (double) i / 20.0D;
			double z = sinLatCosDist - cosLatSinDist * Math.cos(azimuth);
			double x = cosLatCosDist + sinLatSinDist * Math.cos(azimuth);
			double y = -Math.sin(azimuth) * sinDist;
			double lonOffset = atan2(y, x);
			double pointLat = atan2(z, Math.sqrt(y * y + x * x));
			double pointLon = lon - lonOffset;
			double latDeg = Math.toDegrees(pointLat);
			double lonDeg = Math.toDegrees(pointLon);
			// One shift of 360 degrees is enough, because the offset from the centre longitude
			// stays within ±pi.
			if (lonDeg < -180.0D)
			{
				lonDeg += 360.0D;
			}
			else if (lonDeg > 180.0D)
			{
				lonDeg -= 360.0D;
			}

			points.addElement(new GeoCoordinate(latDeg, lonDeg, 0.0F));
		}

		// Closes the ring with the same GeoCoordinate object as the first point.
		points.addElement(points.firstElement());
		GeoCoordinate[] result = new GeoCoordinate[points.size()];
		points.copyInto(result);
		return result;
	}

	/**
	 * Maps longitude -180..180 to x in 0..1, and the Mercator latitude to y = 0.5 - merc/(2pi)
	 * clamped to [0, 1], with north at small y. (0, 0) gives (0.5, 0.5).
	 */
	public static PlanarPoint toWorld(GeoCoordinate coordinate)
	{
		double y = Math.min(1.0D, Math.max(0.0D, 0.5D - ln(Math.tan(0.7853981633974483D + coordinate.getLatitude() * 1.5707963267948966D / 180.0D)) / 3.141592653589793D / 2.0D));
		double x = coordinate.getLongitude() / 360.0D + 0.5D;
		PlanarPoint point = new PlanarPoint(x, y);
		return point;
	}

    /**
     * entries stays null here, so any instance method would throw a NullPointerException at its
     * synchronized block.
     */
    public GeoCache()
    {
    }
}
