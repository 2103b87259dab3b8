package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Caches 'CacheEntry' objects on the filesystem using the FileConnection API (JSR 75).
 * Each CacheEntry is stored in its own file at
 *
 *     rootDir/name/zoom/tileX/tileY
 *
 * and the entry count and cache timestamp are kept in the file rootDir/info.
 */
public final class FileCache {
    private final Object lock;
    private String cacheDir;
    private static WriteThread writer = null;
    private static PurgeThread purger = null;
    private long capacity;
    private long timestamp;
    private int minFreePercent;
    private int maxEntries;
    private int count;
    private String rootUrl;

    public FileCache(String folder, int maxObjects, int percentFreeTarget) throws IOException {
        this.lock = new Object();
        this.rootUrl = null;
        // determine the cache directory
        this.cacheDir = TileRequest.getAppProperty("fileconn.dir.private");
        if (this.cacheDir == null)
        {
            this.cacheDir = "cache";
        }
        else
        {
            // Cache directory is the folder returned by the application property, plus "cache" appended to it.
            this.cacheDir = new StringBuffer().append(this.cacheDir).append("cache").toString();
        }
        this.setLimits(maxObjects, percentFreeTarget);

        String rootUrl = null;
        boolean renewStorage = false;
        boolean infoExists;
        // Find the root for this cache.
        {
            FileConnection tmpFile = null;
            try
            {
                // If the folder is a filesystem url then use it.
                if ((folder != null) && (folder.startsWith("file:///")))
                {
                    rootUrl = folder;
                }
                // If no folder is given, use the private directory if it is a filesystem url.
                else if ((folder == null) && (this.cacheDir.startsWith("file:///")))
                {
                    rootUrl = this.cacheDir;
                }
                else
                {
                    // Otherwise the folder or the private directory is appended to a writable
                    // filesystem root.
                    renewStorage = true;
                    String tmpRootUrl = findRoot(null);
                    // Setting the com.nokia.maps.nofilecache property disables the file cache by
                    // failing here.
                    if ((tmpRootUrl == null) || (null != TileRequest.getAppProperty("com.nokia.maps.nofilecache")))
                        throw new IOException("Unable to find a cache location.");
                    if (folder == null)
                        rootUrl = new StringBuffer().append(tmpRootUrl).append(this.cacheDir).toString();
                    else
                        rootUrl = new StringBuffer().append(tmpRootUrl).append(folder).toString();
                }

                tmpFile = (FileConnection)Connector.open(new StringBuffer().append(rootUrl).append("/").append("info").toString(),
                                                         Connector.READ);
                infoExists = tmpFile.exists();
            }
            finally
            {
                TileInfo.closeQuietly(tmpFile);
            }
            // Only if nothing threw an exception do we commit the root url.
            this.rootUrl = rootUrl;
        }

        if (infoExists)
        {
            try
            {
                // A corrupt info file is deleted by loadInfo; a fresh one is then written with a
                // new timestamp, so every entry written earlier reads as stale.
                this.loadInfo();
            }
            catch (Throwable t)
            {
                infoExists = false;
            }
        }

        if (!infoExists)
        {
            this.count = 0;
            this.timestamp = System.currentTimeMillis();
            this.saveInfo(renewStorage);
        }
        // Size of the filesystem holding the cache, read once the info file exists; getFreePercent
        // divides by it.
        FileConnection info = (FileConnection)Connector.open(new StringBuffer().append(this.rootUrl).append("/").append("info").toString(), Connector.READ);
        this.capacity = info.totalSize();
        TileInfo.closeQuietly(info);

        // The threads are static, so the most recently constructed cache owns them, and
        // enqueueWrite and trimOnLowMemory act on it.
        purger = new PurgeThread(this);
        purger.start();
        writer = new WriteThread(this);
        writer.start();
    }

    /**
     * Attempts to find the roots of the filesystem.  It then tries to create a test file
     * at each root and returns the last root that is writable.
     * @param fileName Not used.
     */
    private static String findRoot(String fileName)
    {
        String result = null;
        Enumeration e = FileSystemRegistry.listRoots();
        FileConnection conn = null;
        while (e.hasMoreElements())
        {
            String part = new StringBuffer().append("file:///").append((String)e.nextElement()).toString();
            try
            {
                String testFile = new StringBuffer().append(part).append("t").append(System.currentTimeMillis()).toString();
                conn = (FileConnection)Connector.open(testFile, Connector.READ_WRITE);
                if (!conn.exists())
                    conn.create();
                // Later writable roots overwrite earlier ones, so the last writable root is
                // returned. A root that throws is skipped.
                if (conn.canWrite())
                    result = part;

                conn.delete();
            }
            catch (Throwable t) {}
            finally
            {
                TileInfo.closeQuietly(conn);
            }
        }
        return result;
    }

    /**
     * Returns True if the cache has room for one more entry, otherwise wakes the purger.
     */
    private boolean hasRoom()
    {
        // Refuses when either the entry count or the free-space limit is reached, and wakes the
        // purger without interrupting it.
        boolean result = this.count < this.maxEntries && this.getFreePercent() >= this.minFreePercent;
        if (!result)
        {
            purger.signal(false);
        }
        return result;
    }

    /**
     *  Returns the path of the filesystem for a CacheEntry's data.
     *
     *  @param name String Name of the entry, stored in lower case.
     */
    private String buildPath(String name, int zoom, int tileX, int tileY)
    {
        // Name is lowercased; segment order is zoom, tileX, tileY, e.g. root/tile/12/2200/1343.
        return new StringBuffer().append(this.rootUrl).append("/").append(name.toLowerCase()).append("/").append(zoom).append("/").append(tileX).append("/").append(tileY).toString();
    }

    /**
     * Delete a file using the connector.
     *
     * @param fileConnector FileConnection reference
     */
    private void deleteFile(FileConnection fileConnector)
    {
        try
        {
            synchronized(this.lock)
            {
                if (fileConnector.exists())
                {
                    fileConnector.delete();
                    // The count drops only when a file actually existed and was deleted, and the
                    // info file is rewritten right away.
                    --this.count;
                    this.saveInfo(false);
                }
            }
        }
        catch (Throwable t) {}

    }

    /**
     * Returns a cache entry from the filesystem, or null if it is missing, expired,
     * older than the cache timestamp or unreadable.
     *
     * @param name  String Name of the entry.
     * @param zoom  int First numeric path component.
     * @param tileX int Second numeric path component.
     * @param tileY int Third numeric path component.
     */
    public final CacheEntry get(String name, int zoom, int tileX, int tileY) throws InterruptedException
    {
        synchronized(this.lock)
        {
            InputStream inStream = null;
            CacheEntry result = null;
            String path = this.buildPath(name, zoom, tileX, tileY);
            FileConnection fileConnector = null;
            try
            {
                fileConnector = (FileConnection)Connector.open(path, (Connector.READ_WRITE));
                if ((fileConnector != null) && (fileConnector.exists()))
                {
                    inStream = FileCache.openChecked(fileConnector);
                    int len = FileCache.readInt(inStream);
                    long timestamp = FileCache.readLong(inStream);
                    long expiry = FileCache.readLong(inStream);
                    long now = System.currentTimeMillis();
                    // Expiry must be strictly in the future. The write time must be strictly newer
                    // than the cache timestamp, so entries written before the last clear() or
                    // before a fresh info file are rejected.
                    if ((now < expiry) && (timestamp > this.timestamp))
                    {
                        byte[] buf = new byte[len];
                        // read may return fewer bytes than asked, so loop until len bytes are
                        // read. End of stream becomes an IOException, which makes get return null.
                        for (int pos = 0; pos < len;)
                        {
                            int haveLen = inStream.read(buf, pos, len - pos);
                            if (haveLen >= 0)
                            {
                                pos += haveLen;
                            }
                            else
                            {
                                throw new IOException("File too short");
                            }
                        }
                        result = new CacheEntry(expiry, name, zoom, tileX, tileY, buf);
                        result.persisted = true;

                    }
                }
            }
            catch (IOException iex)
            {
                result = null;
            }
            finally
            {
                TileInfo.closeQuietly(inStream);
                TileInfo.closeQuietly(fileConnector);
            }
            return result;
        }
    }

    /**
     * Writes the contents of a cache entry to file.
     *
     * @param entry CacheEntry Cache entry to be written.
     */
    public final void writeEntry(CacheEntry entry) throws IOException
    {
        FileConnection fileConnector = null;
        String path = this.buildPath(entry.name, entry.zoom, entry.tileX, entry.tileY);
        OutputStream outStream = null;
        synchronized(this.lock)
        {
            // Returns without marking the entry persisted when the cache is full.
            if (!this.hasRoom())
                return;
            try
            {
                // Overwriting an existing entry truncates it and leaves the count unchanged; only
                // a newly created file increments it.
                fileConnector = this.createFile(path, false, false);
                outStream = FileCache.openForWrite(fileConnector);
                FileCache.writeInt(outStream, (entry).data.length);
                // Write time, compared with the cache timestamp by get and purge.
                FileCache.writeLong(outStream, System.currentTimeMillis());
                FileCache.writeLong(outStream, (entry).expiry);
                outStream.write((entry).data);
                outStream.flush();
            }
            finally
            {
                TileInfo.closeQuietly(outStream);
                TileInfo.closeQuietly(fileConnector);
            }
        }
        (entry).persisted = true;
    }

    /**
     * Adds an entry to the queue.
     *
     * @param entry CacheEntry Cache entry to be written.
     */
    public static void enqueueWrite(CacheEntry entry)
    {
        // writer is null after close(), so this is valid only while a cache is open.
        writer.enqueue(entry);
    }

    /**
     * Stops the worker threads and releases the root url.
     */
    public final void close()
    {
        writer.stop();
        writer = null;
        purger.stop();
        purger = null;
        this.rootUrl = null;
    }

    /**
     * Drops pending writes, invalidates all stored entries by renewing the cache
     * timestamp and wakes the purger to remove them.
     */
    public final void clear()
    {
        try
        {
            writer.clearQueue();
            // Raising the timestamp invalidates all stored entries at once; the purger then
            // deletes them from disk.
            this.timestamp = System.currentTimeMillis();
            // The purger deletes the entries even if the info file cannot be saved.
            purger.signal(true);
            this.saveInfo(false);

        }
        catch (IOException ex) {}

    }

    /**
     * Drops the pending writes if free memory falls below 256kb.
     */
    public static void trimOnLowMemory()
    {
        // 262144 bytes is 256 KB.
        if (262144L > TileRequest.getFreeMemory())
        {
            writer.clearQueue();
        }
    }


    /**
     * Opens the specified file connection for writing and writes the header.
     *
     * @param fileConnector FileConnection The file to be opened.
     * @return OutputStream The stream, positioned after the header.
     */
    private static OutputStream openForWrite(FileConnection fileConnector) throws IOException
    {
        OutputStream result = fileConnector.openOutputStream();
        // Same header value that openChecked requires on every read.
        FileCache.writeInt(result, 0xDEADBEEF);
        return result;
    }

    public final String getRootUrl()
    {
        return this.rootUrl;
    }

    /**
     * Creates a file on the filesystem, creating missing directories on the way.
     * An existing file is truncated instead.
     *
     * @param path String Path of the file.
     * @param overwrite boolean True for the info file, which is not counted as an entry.
     * @param triggerPurge boolean Together with overwrite, creates missing directories
     *                     from the filesystem root instead of from the cache root.
     * @return FileConnection
     */
    private FileConnection createFile(String path, boolean overwrite, boolean triggerPurge) throws IOException
    {
        FileConnection fileConnector = null;
        fileConnector = (FileConnection)Connector.open(path, (Connector.READ_WRITE));
        if (fileConnector.exists())
        {
            // Existing files are truncated, not recreated, and are not counted again.
            fileConnector.truncate(0L);
            return fileConnector;
        }
        else
        {
            fileConnector.close();
        }
        int pos2 = 0;
        if (overwrite)
        {
            int pos1 = "file:///".length();
            pos2 = path.lastIndexOf(':', pos1 + 1);
            if (pos1 > pos2) pos2 = pos1;
        }
        else
        {
            // For entry files, directory creation starts at the "/" that follows rootUrl, creating
            // rootUrl + "/" first.
            pos2 = this.rootUrl.length();
        }

        int pos = 0;
        if ((overwrite) && (triggerPurge))
        {
            pos = path.indexOf('/', pos2 + 1);
        }
        else
        {
            pos = this.rootUrl.length();
        }

        // Stops when indexOf returns -1, so the last path segment, the file itself, is never
        // created as a directory.
        while ((pos > 0) && (pos < path.length()))
        {
            FileConnection dirConnector = null;
            String partPath = path.substring(0, pos + 1);
            dirConnector = (FileConnection)Connector.open(partPath, (Connector.READ));
            if (dirConnector.exists())
            {
                // An existing file where a directory is expected aborts the whole create.
                if (!dirConnector.isDirectory())
                {
                    dirConnector.close();
                    throw new IOException(new StringBuffer().append("directory cannot be created").append(partPath).toString());
                }
            }
            else
            {
                dirConnector.close();
                dirConnector = (FileConnection)Connector.open(partPath, (Connector.READ_WRITE));
                dirConnector.mkdir();
            }
            dirConnector.close();
            pos = path.indexOf('/', pos + 1);
        }
        // Only entry files are counted; the info file is written with overwrite true and is
        // excluded.
        if (!overwrite)
        {
            synchronized(this.lock)
            {
                // Increment the count of files.
                ++this.count;
            }
        }
        fileConnector = (FileConnection)Connector.open(path, (Connector.READ_WRITE));
        fileConnector.create();
        return fileConnector;
    }

    /**
     * Returns the percentage of free space in this cache.
     */
    public final int getFreePercent()
    {
        FileConnection fileConnector = null;
        long freeSize = 0;
        try
        {
            fileConnector = (FileConnection)Connector.open(this.rootUrl, (Connector.READ_WRITE));
            freeSize = fileConnector.availableSize();
        }
        catch (Throwable t) {}
        finally
        {
            TileInfo.closeQuietly(fileConnector);
        }
        // Both sizes are divided by 128 before the percentage. E.g. 64 MiB free of 256 MiB gives
        // 524288 * 100 / 2097152 = 25. If availableSize fails, freeSize stays 0, so the result is
        // 0% and hasRoom refuses.
        int freePercentage = (int)(100L * (freeSize >>> 7) / (this.capacity >>> 7));
        return freePercentage;
    }

    /**
     * Returns the number of entries in this cache
     */
    public final int getCount()
    {
        return this.count;
    }

    /**
     * Sets the maximum number of entries and the minimum free space percentage.
     */
    public final void setLimits(int maxObjects, int freePercent)
    {
        // Accepts freePercent from 10 to 90 and rejects maxObjects under 255.
        if ((10 > freePercent) || (90 < freePercent))
        {
            throw new IllegalArgumentException("10 <= percent <= 90");
        }
        else if (255 > maxObjects)
        {
            throw new IllegalArgumentException("number of cache objects >= 256");
        }
        else
        {
            this.minFreePercent = freePercent;
            this.maxEntries = maxObjects;
            return;
        }
    }

    /**
     * Reads the entry count and the cache timestamp from the info file.
     */
    private void loadInfo() throws IOException
    {
        InputStream inputStream = null;
        FileConnection fileConnector = null;
        try
        {
            fileConnector = (FileConnection)Connector.open(new StringBuffer().append(this.rootUrl).append("/").append("info").toString(),
                                                           Connector.READ_WRITE);
            inputStream = FileCache.openChecked(fileConnector);
            this.count = FileCache.readInt(inputStream);
            this.timestamp = FileCache.readLong(inputStream);
        }
        catch (IOException iex)
        {
            // The unreadable info file is deleted and the exception rethrown, so the caller can
            // write a fresh one.
            if (fileConnector != null)
            {
                fileConnector.delete();
            }
            throw iex;
        }
        finally
        {
            TileInfo.closeQuietly(inputStream);
            TileInfo.closeQuietly(fileConnector);
        }
    }

    /**
     * Writes the entry count and the cache timestamp to the info file.
     */
    public final void saveInfo(boolean renewStorage) throws IOException
    {
        FileConnection fileConnector = null;
        OutputStream outStream = null;
        String path = new StringBuffer().append(this.rootUrl).append("/").append("info").toString();
        synchronized(this.lock)
        {
            try
            {
                // renewStorage selects directory creation from the filesystem root instead of from
                // the cache root.
                fileConnector = this.createFile(path, true, renewStorage);
                outStream = FileCache.openForWrite(fileConnector);
                FileCache.writeInt(outStream, this.count);
                FileCache.writeLong(outStream, this.timestamp);
                outStream.flush();
            }
            finally
            {
                TileInfo.closeQuietly(outStream);
                TileInfo.closeQuietly(fileConnector);
            }
        }
    }


    /**
     * Writes a Java int to an OutputStream.
     *
     * @param outStream OutputStream Stream being written.
     * @param variable integer value.
     */
    private static void writeInt(OutputStream outStream, int variable) throws IOException
    {
        // Most significant byte first.
        outStream.write((byte)(variable >>> 24));
        outStream.write((byte)(variable >> 16));
        outStream.write((byte)(variable >> 8));
        outStream.write((byte)variable);
    }

    /**
     * Writes a long to an OutputStream.
     *
     * @param outStream OutputStream Stream being written.
     * @param longVal  Long value.
     */
    private static void writeLong(OutputStream outStream, long longVal) throws IOException
    {
        FileCache.writeInt(outStream, (int)(longVal >> 32));
        FileCache.writeInt(outStream, (int)longVal);
    }

    /**
     * Reads a byte from an InputStream.
     *
     * @param inputStream InputStream Stream being read.
     */
    private static int readByte(InputStream inputStream) throws IOException
    {
        int value = inputStream.read();
        if (value < 0)
        {
            throw new IOException("unexpected end of stream");
        }
        else
        {
            return value;
        }

    }

    /**
     * Reads an int.
     *
     * @param inputStream InputStream Stream being read.
     */
    private static int readInt(InputStream inputStream) throws IOException
    {
        int val = 0;
        val = val | (FileCache.readByte(inputStream) & 255) << 24;
        val = val | (FileCache.readByte(inputStream) & 255) << 16;
        val = val | (FileCache.readByte(inputStream) & 255) << 8;
        val = val | FileCache.readByte(inputStream) & 255;
        return val;
    }

    /**
     * Reads a long
     *
     * @param inputStream InputStream Stream being read.
     */
    private static long readLong(InputStream inputStream) throws IOException
    {
        long val = (long)(FileCache.readInt(inputStream)) << 32 & -4294967296L;
        // The low half is masked so its sign does not spread into the high 32 bits, e.g. a low int
        // of -1 would otherwise set every high bit.
        val = val | (long)(FileCache.readInt(inputStream)) & 4294967295L;
        return val;
    }

    /**
     * Opens a file connection and checks its header, returns an input stream.
     *
     * @param fileConnector FileConnection reference
     */
    private static InputStream openChecked(FileConnection fileConnector) throws IOException
    {
        InputStream inStream = fileConnector.openInputStream();
        int check = FileCache.readInt(inStream);
        if (0xDEADBEEF != check)
        {
            throw new IOException("Corrupt header");
        }
        return inStream;
    }

    /**
     * Purges a filesystem path of CacheEntry objects and removes empty directories.
     *
     * @param rootUrl String Root url where search for entries to be removed.
     * @param expiredOnly boolean Whether the files directly in this directory are checked and
     *                            removed when expired or older than the cache timestamp.
     *                            Subdirectories are always checked.
     */
    public final void purge(String rootUrl, boolean expiredOnly) throws IOException, InterruptedException
    {
        FileConnection fileConnector = null;
        try
        {
            fileConnector = (FileConnection)Connector.open(rootUrl, Connector.READ_WRITE);
            Enumeration e = fileConnector.list();
            // The listing is taken first and the connection closed before recursing, so each
            // directory holds at most one open connection at a time.
            TileInfo.closeQuietly(fileConnector);
            fileConnector = null;
            while (e.hasMoreElements())
            {
                String name = (String)e.nextElement();
                if (name.endsWith("/"))
                {
                    String dirUrl = new StringBuffer().append(rootUrl).append(name).toString();
                    // Subdirectories are always purged with expiredOnly true; a directory left
                    // empty is then removed.
                    this.purge(dirUrl, true);
                    FileConnection dirConnector = null;
                    try
                    {
                        dirConnector = (FileConnection)Connector.open(dirUrl, (Connector.READ_WRITE));
                        if (!dirConnector.list().hasMoreElements())
                        {
                            dirConnector.delete();
                        }
                    }
                    finally
                    {
                        TileInfo.closeQuietly(dirConnector);
                    }
                    continue;
                }
                if (expiredOnly)
                {
                    String fileName = new StringBuffer().append(rootUrl).append(name).toString();
                    fileConnector = (FileConnection)Connector.open(fileName, (Connector.READ_WRITE));
                    InputStream inStream = null;
                    // Held per file, so get and writeEntry never see a file half checked or
                    // deleted.
                    synchronized(this.lock)
                    {
                        try
                        {
                            if ((fileConnector != null) && (fileConnector.exists()))
                            {
                                inStream = FileCache.openChecked(fileConnector);
                                FileCache.readInt(inStream);
                                long timestamp = FileCache.readLong(inStream);
                                long expiry = FileCache.readLong(inStream);
                                // Deletes entries that are expired or written before the cache
                                // timestamp; unreadable files are deleted by the catch below.
                                if (expiry < System.currentTimeMillis() || timestamp < this.timestamp)
                                {
                                    this.deleteFile(fileConnector);
                                }
                            }
                        }
                        catch (IOException iex)
                        {
                            this.deleteFile(fileConnector);
                        }
                        finally
                        {
                            TileInfo.closeQuietly(inStream);
                        }
                    }
                    TileInfo.closeQuietly(fileConnector);
                    fileConnector = null;
                    // Pauses 20 ms per file to yield to other work. An interrupt here aborts the
                    // whole purge through InterruptedException.
                    Thread.sleep(20L);
                }
            }
        }
        finally
        {
            TileInfo.closeQuietly(fileConnector);
        }
    }
}
