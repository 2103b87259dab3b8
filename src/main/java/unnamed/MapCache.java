/*
 * Two-level tile cache: an in-memory GeoCache that always exists and an optional FileCache opened
 * on demand. load checks memory first, then the file cache, and copies a file hit into memory.
 * store records a new entry in memory and queues it for the file cache. Keys combine the
 * provider's lower-cased name and its resolution; zoom and tile are matched separately.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.mid.s40.sapi.io.maps.data.GeoPoint;

import java.io.IOException;

public class MapCache
{
	GeoCache memCache;
	FileCache fileCache;

	public byte[] load(TileRequest request) throws InterruptedException
	{
		String key = cacheKey(request);
		// take removes a fresh match and reinserts it as the newest entry.
		CacheEntry entry = this.memCache.take(key, request.zoom, request.tileX, request.tileY);

		// Without force, this only acts when free memory is low.
		this.memCache.trim(false);
		if (entry == null && this.fileCache != null)
		{
			if ((entry = this.fileCache.get(key, request.zoom, request.tileX, request.tileY)) != null)
			{
				this.memCache.put(entry);
			}
		}

		if (entry != null)
		{
			// The hit is counted for memory and file results alike, which trim uses when deciding
			// what to keep.
			entry.recordHit();
			return entry.data;
		}

		return null;
	}

	public void store(TileRequest request, byte[] data) throws InterruptedException
	{
		long validity = request.provider.getValidityPeriod();
		// Expiry is now plus the provider's validity period.
		long expires = System.currentTimeMillis() + validity;
		CacheEntry entry;
		(entry = new CacheEntry(expires, cacheKey(request), request.zoom, request.tileX, request.tileY, data)).recordHit();
		if (this.fileCache != null)
		{
			FileCache.enqueueWrite(entry);
		}

		this.memCache.trim(false);
		this.memCache.put(entry);
	}

	public MapCache(int capacity, int window)
	{
		this.memCache = new GeoCache(capacity, window);
		this.fileCache = null;
	}

	public void openFileCache(String path, int maxEntries, int maxSize) throws IOException
	{
		// Requires the FileConnection version property to be present and the disable flag to be
		// absent; otherwise it throws. A second call keeps the first FileCache and ignores the new
		// arguments.
		if ((null != TileRequest.getAppProperty("microedition.io.file.FileConnection.version")
				&& null == TileRequest.getAppProperty("com.nokia.maps.disableFileCache")))
		{
			if (this.fileCache == null)
			{
				this.fileCache = new FileCache(path, maxEntries, maxSize);
			}
		}
		else
		{
			throw new RuntimeException("Device does not support JR75 API");
		}
	}

	public void setLimits(int maxEntries, int maxSize)
	{
		// This and the methods below need an open file cache and throw RuntimeException when there
		// is none.
		if (this.fileCache == null)
		{
			throw new RuntimeException("Cannot disableCache on unopened cache");
		}
		else
		{
			this.fileCache.setLimits(maxEntries, maxSize);
		}
	}

	/**
	 * Forces the memory trim to run whatever memory is free.
	 */
	public void trim()
	{
		this.memCache.trim(true);
		if (this.fileCache != null)
		{
			FileCache.trimOnLowMemory();
		}

	}

	public void clearCache()
	{
		if (this.fileCache == null)
		{
			throw new RuntimeException("Cannot disableCache on unopened cache");
		}
		else
		{
			this.memCache.clear();
			this.fileCache.clear();
		}
	}

	public void closeFileCache()
	{
		if (this.fileCache == null)
		{
			throw new RuntimeException("Cannot disableCache on unopened cache");
		}
		else
		{
			this.fileCache.close();
			this.fileCache = null;
		}
	}

	public int getCount()
	{
		if (this.fileCache == null)
		{
			throw new RuntimeException("Cannot disableCache on unopened cache");
		}
		else
		{
			return this.fileCache.getCount();
		}
	}

	public int getFreePercent()
	{
		if (this.fileCache == null)
		{
			throw new RuntimeException("Cannot disableCache on unopened cache");
		}
		else
		{
			return this.fileCache.getFreePercent();
		}
	}

	static String cacheKey(TileRequest request)
	{
		// A provider named "Day" with resolution 2 gives "day.2".
		return (new StringBuffer()).append(request.provider.getName().toLowerCase()).append(".").append(request.provider.getResolution()).toString();
	}

    public MapCache()
    {
    }
    
    public static GeoPoint toGeoPoint(GeoCoordinate coordinate)
    {
        return new GeoPoint(coordinate.getLatitude(), coordinate.getLongitude());
    }
}
