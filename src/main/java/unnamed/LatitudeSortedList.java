package unnamed;

import com.nokia.maps.map.MapObject;

import java.util.Vector;

/*partially ordered list of geo objects, sorted by latitude and zorder*/
public final class LatitudeSortedList extends Vector{

    public final void addSorted(GeoObject geoobj){
        // An object already in the list is ignored, so repeated adds cause no duplicates.
        if(indexOf(geoobj) != -1)
            return;
        // insert before the first element with lower latitude, or equal latitude and not lower z-order
        int i;
        for(i = 0; i < size(); i++)
        {
            GeoObject geoobj1 = (GeoObject)elementAt(i);
            double d = geoobj.getGeoCoordinate().getLatitude();
            double d1 = geoobj1.getGeoCoordinate().getLatitude();
            // A negative j means insert here. The list runs north to south, and equal latitudes
            // sort by ascending z-order.
            int j = d > d1 ? -1 : !(d < d1) && geoobj.getZOrder() <= geoobj1.getZOrder() ? -1 : 1;
            if(j < 0)
                break;
        }
        insertElementAt(geoobj, i);
    }

    /**
     * Renders the objects in list order, so southern ones are drawn over northern ones. Objects
     * hidden by their owner, by a container above them or by clustering are left out.
     */
    public final void render(RenderSurface surface) {
        for (int i = 0; i < size(); i++) {
            GeoObject geoobj = (GeoObject) elementAt(i);
            boolean shown = geoobj.isClusterVisible();
            for (MapObject obj = (MapObject) geoobj; shown && obj != null; obj = obj.getParent()) {
                shown = obj.isVisible();
            }
            if (shown) {
                geoobj.render(surface);
            }
        }
    }
}
