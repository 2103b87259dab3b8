package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CopyrightManager {
	private static CopyrightManager me=null;
	
	private final Object lock;
	private final Vector callbacks;
	private final Hashtable regionsByScheme;
	/**
	 * Null until selectCopyrights finds a match, and reset to null at the start of each selection.
	 */
	private Vector currentRegions;
	private String copyrightText = "";
	private final Vector schemeIds;
	/**
	 * Set only through markLoaded after both parses returned, so after a failure it stays false
	 * and a later register downloads again.
	 */
	private boolean loaded;
	
	public static CopyrightManager getInstance() {
		if(me==null)
			me=new CopyrightManager();
		return me;
	}
	
	/**
	 * Each call starts a new loader thread; when the data are already loaded that thread skips the
	 * download and only drains the queue, so this callback still fires.
	 */
	public final void register(CopyrightCallback cr) {
		synchronized (lock) {
			callbacks.addElement(cr);
		}
		CopyrightLoader copyrightLoader = new CopyrightLoader(this);
		copyrightLoader.start();
	}
	
	private CopyrightManager() {
		lock = new Object();
		callbacks = new Vector();
		regionsByScheme = new Hashtable();
		schemeIds = new Vector();
		loaded = false;
	}
	
	public final void selectCopyrights(String mapScheme) {
		synchronized (lock) {
			// The scheme prefix is the text before the first dot, e.g. "normal.day" gives
			// "normal"; a name without a dot makes substring throw an IndexOutOfBoundsException.
			String scheme=mapScheme.substring(0, mapScheme.indexOf('.'));
			currentRegions=null;
			// Stops at the first key contained in the prefix; with several matching keys the
			// winner depends on Hashtable enumeration order.
			for (Enumeration en = regionsByScheme.keys(); en.hasMoreElements() && currentRegions==null;) {
				String key=((String)en.nextElement());
				if(scheme.indexOf(key)!=-1)
					currentRegions=(Vector)regionsByScheme.get(key);
			}
			if(currentRegions==null)
				throw new IllegalArgumentException("No copyright");
		}
	}
	
	final String getSchemeId(int index) {
		return (String)schemeIds.elementAt(index);
	}
	
	public final int getSchemeCount() {
		return schemeIds.size();
	}
	
	public final String getCopyrightText(MapViewport viewport) {
		synchronized (lock) {
			GeoBoundingBox box = viewport.getBoundingBox();
			copyrightText = "";
			
			// The dashes are returned until loading has finished and a scheme has been selected.
			if(!loaded || currentRegions==null) 
				return "---------";

			// Continuing the labelled loop right after appending adds each region at most once,
			// even when several of its boxes intersect the viewport.
			REGION:
			for (int i = 0; i < currentRegions.size(); i++) {
				CopyrightRegion region = (CopyrightRegion) currentRegions.elementAt(i);
				if (viewport.zoomLevel >= region.minLevel && viewport.zoomLevel <= region.maxLevel) {
					// A region without boxes applies everywhere within its zoom range.
					if(region.boxes==null) {
						appendLabel(region);
						continue REGION;
					}
					for (int j = 0; j < region.boxes.size(); j++) {
						GeoBoundingBox box2 = (GeoBoundingBox) region.boxes.elementAt(j);
						if (box2.intersects(box)) {
							appendLabel(region);
							continue REGION;
						}
					}
				}
			}
			return copyrightText;
		}
	}
	/**
	 * Joins labels with a comma and a space, so regions labelled "A" then "B" give "A, B".
	 */
	private void appendLabel(CopyrightRegion region) {
		if(copyrightText.length()>0)
			copyrightText+=", ";
		copyrightText+=region.label;
	}
	
	/**
	 * Reads box entries until token 60; each entry holds four doubles, each preceded by token 58,
	 * and is closed by another 60.
	 */
	private static Vector parseBoxes(TokenParser p) throws IOException {
		Vector boxes = new Vector();
		while (p.nextToken() != 60) {
			p.expectToken(58);
			double lon1 = p.getDouble();
			p.expectToken(58);
			double lat1 = p.getDouble();
			p.expectToken(58);
			double lon2 = p.getDouble();
			p.expectToken(58);
			double lat2 = p.getDouble();
			// The corners are adjusted by the signs of the coordinate differences before the
			// GeoBoundingBox is built.
			GeoCoordinate coord1 = new GeoCoordinate(lon1, lat1, 0);
			double dlon = lon2 - lon1;
			if (dlon > 0) {
				coord1.setLatitude(lon2);
				dlon = -dlon;
			}
			double dlat = lat2 - lat1;
			if (dlat < 0) {
				coord1.setLongitude(lat2);
				dlat = -dlat;
			}
			GeoCoordinate coord2 = new GeoCoordinate(coord1.getLatitude() + dlon, coord1.getLongitude() + dlat, 0);
			boxes.addElement(new GeoBoundingBox(coord1, coord2));
			p.expectToken(60);
		}
		return boxes;
	}

	/**
	 * Only the scheme ids are kept; the other sections are read just to move the parser past them.
	 * Any parse or network error propagates to the loader, which reports it to every queued
	 * callback.
	 */
	static void parseIndex(final CopyrightManager copyrightManager, String indexUrl) throws IOException {
		UrlBuilder urlBuilder=new UrlBuilder(indexUrl, ApplicationContext.getInstance());
		urlBuilder.addParam("output", "json");
		HttpResource httpConn = new HttpResource();
		try {
			httpConn.open(urlBuilder.toString());
			TokenParser p = new JsonReader(httpConn.openStream());
			p.expectToken(62);
			
			// skip the leading entries up to the next 62 token
			while (p.nextToken() != 62) {
			}
			while (p.nextToken() != 60) {
				p.assertToken(62);
				String key = p.getName();
				if("zoomLevels".equals(key)) {
					while (p.nextToken() != 60) {
						key = p.getName();
						if("min".equals(key)) {
							p.getInt();
						}
						else if("max".equals(key)) {
							p.getInt();
						}
					}
				}
				else if("schemes".equals(key)) {
					while (p.nextToken() != 62);
					p.nextToken();
					while (p.nextToken() != 60) {
						// For each scheme entry only the id is kept; the rest of the entry is
						// skipped up to token 60.
						if ("id".equals(p.getName())) {
							String id = p.getValue();
							copyrightManager.schemeIds.addElement(id);
						}
						while (p.nextToken() != 60);
						p.nextToken();
					}
				}
				else if("maps".equals(key)) {
					String id = null;
					boolean newest = false;
					while (p.nextToken() != 60) {
						while (p.nextToken() != 60) {
							String key2 = p.getName();
							// id keeps being replaced until a newest value of "true" has been
							// read; after that, later ids are skipped unless a later newest value
							// resets the flag.
							if ("id".equals(key2) && (id == null || !newest)) {
								id = p.getValue();
							}
							if ("newest".equals(key2)) {
								newest = "true".equals(p.getValue());
							}
						}
						p.nextToken();
					}
					if (newest && id != null) {
						// checks that the id consists of four dot-separated numbers
						int i1 = id.indexOf('.');
						int i2 = id.indexOf('.', i1 + 1);
						int i3 = id.indexOf('.', i2 + 1);
						// The parsed numbers are discarded; only a thrown NumberFormatException or
						// index exception matters, and it aborts the whole load.
						Integer.parseInt(id.substring(0, i1));
						Integer.parseInt(id.substring(i1 + 1, i2));
						Integer.parseInt(id.substring(i2 + 1, i3));
						Integer.parseInt(id.substring(i3 + 1));
					}
				}
				else if("resolutions".equals(key)) {
					while (p.nextToken() != 60) {
						while (p.nextToken() != 60);
					}
					p.nextToken();
				}
				else if("formats".equals(key)) {
					while (p.nextToken() != 60) {
						while (p.nextToken() != 60);
					}
					p.nextToken();
				}
			}
		}
		finally {
			// Closing in finally releases the connection on both success and failure.
			httpConn.close();
		}
	}
	
	/**
	 * Fills regionsByScheme on the loader thread before loaded is set, which getCopyrightText
	 * checks before reading any regions.
	 */
	static void parseRegions(final CopyrightManager copyrightManager, String regionsUrl) throws IOException {
		UrlBuilder urlBuilder=new UrlBuilder(regionsUrl, ApplicationContext.getInstance());
		HttpResource httpConn = new HttpResource();
		try {
			httpConn.open(urlBuilder.toString());
			TokenParser p = new JsonReader(httpConn.openStream());
			p.expectToken(62);
			
			while (p.nextToken() != 60) {
				String scheme=p.getName();
				Vector regions=parseCopyrightRegions(p, copyrightManager);
				copyrightManager.regionsByScheme.put(scheme, regions);
			}
		}
		finally {
			httpConn.close();
		}
	}
	
	private static Vector parseCopyrightRegions(TokenParser p, CopyrightManager outer) throws IOException {
		Vector regions=new Vector();
		while (p.nextToken() != 60) {
			p.assertToken(62);
			// A new region starts with the widest zoom range and an empty label, so missing keys
			// make it match every zoom level; boxes stays null unless a boxes key appears.
			CopyrightRegion region = new CopyrightRegion(outer);
			while (p.nextToken() != 60) {
				String key = p.getName();
				if ("minLevel".equals(key)) {
					region.minLevel = p.getInt();
				}
				else if ("maxLevel".equals(key)) {
					region.maxLevel = p.getInt();
				}
				else if ("label".equals(key)) {
					region.label = p.getValue();
				}
				else if ("alt".equals(key)) {
					// ignored
				}
				else if ("boxes".equals(key)) {
					region.boxes = parseBoxes(p);
				}
			}
			regions.addElement(region);
		}
		return regions;
	}
	
	static boolean isLoaded(CopyrightManager copyrightManager) {
		return copyrightManager.loaded;
	}
	static boolean markLoaded(CopyrightManager copyrightManager, boolean l) {
		copyrightManager.loaded = true;
		return true;
	}

	/**
	 * Takes one callback at a time under the lock and runs it outside the lock, swallowing
	 * anything it throws so the rest are still served; callbacks queued during draining are served
	 * too.
	 */
	static void drainCallbacks(final CopyrightManager copyrightManager) {
		CopyrightCallback cb=null;
		do {
			cb=null;
			synchronized (copyrightManager.lock) {
				if(!copyrightManager.callbacks.isEmpty()) {
					cb=((CopyrightCallback)copyrightManager.callbacks.firstElement());
					copyrightManager.callbacks.removeElement(cb);
				}
			}
			if(cb!=null) {
				try { cb.onComplete(); } catch(Throwable thr) {}
			}
		} while(cb!=null);
	}
	/**
	 * Same loop as drainCallbacks, handing the same exception to each callback's onError.
	 */
	static void drainErrors(final CopyrightManager copyrightManager, Throwable throwable) {
		CopyrightCallback cb=null;
		do {
			cb=null;
			synchronized (copyrightManager.lock) {
				if(!copyrightManager.callbacks.isEmpty()) {
					cb=((CopyrightCallback)copyrightManager.callbacks.firstElement());
					copyrightManager.callbacks.removeElement(cb);
				}
			}
			if(cb!=null) { 
				try { cb.onError(throwable); } catch(Throwable thr) {}
			}
		} while(cb!=null);
	}
}
