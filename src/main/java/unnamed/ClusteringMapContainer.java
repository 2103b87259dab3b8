/*
 * Holds map objects in z-index groups and visits them in ascending z-index order when updating,
 * drawing, hit testing, counting and listing. It calls the repaint listener after each add, remove
 * or setVisible call, and each add or remove also sets or clears the child's parent link. When
 * clustering is on, update first marks every child shown. Within each group it then hides each run
 * of following objects whose screen centers lie within 10 pixels of the run's first object. Draw
 * and collectHits skip the hidden ones, while a nested container has no center point and always
 * reports itself as shown.
 */
package unnamed;

import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.Point;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Map container that keeps its objects grouped by z-index and can hide objects that overlap on screen.
public final class ClusteringMapContainer extends MapContainer implements MapOverlay {

    /**
     * When false, update only refreshes the children and leaves every one of them marked shown.
     */
    private boolean clustering;
    private ChangeListener repaintTrigger;
    /**
     * Each entry is an Integer key into objectsByZIndex; a group emptied by removeMapObject stays
     * until removeAllMapObjects, and the loops simply visit it with no effect.
     */
    private final Vector zIndices = new Vector();
    private final Hashtable objectsByZIndex = new Hashtable();


    /**
     * repaintTrigger must be non-null, since every add, remove and setVisible call invokes it
     * without a check.
     */
    public ClusteringMapContainer(boolean clustering, ChangeListener repaintTrigger){
        this.clustering = clustering;
        this.repaintTrigger = repaintTrigger;
    }

    // zIndices holds the distinct z-indices in ascending order, objectsByZIndex the objects for each of them.
    public final void addMapObject(MapObject obj) throws IllegalArgumentException {
        // Only MapOverlay children are accepted, because the container calls update, setParent and
        // the cluster methods on each child.
        if (!(obj instanceof MapOverlay)) throw new IllegalArgumentException("Map object was not created with correct map factory !");
        MapOverlay mapobj = (MapOverlay) obj;
        Vector vector;
        final int zIndex = obj.getzIndex();
        final Integer zIndexInt = new Integer(obj.getzIndex());
        // indexOf compares with equals, so a new Integer of the same value finds the existing
        // group.
        int insertindex = zIndices.indexOf(zIndexInt);
        if (insertindex == -1) {
            // Linear scan for the first larger z-index: with [1, 3, 5] and z-index 4 the loop
            // stops at i = 2 and the list becomes [1, 3, 4, 5]; if none is larger, i ends at
            // size() and the value is appended.
            int i = 0;
            int j = 0;
            do{
                if (i >= zIndices.size()) break;
                j = ((Integer) zIndices.elementAt(i)).intValue();
                if (j > zIndex) break;
                i++;
            } while(true);
            vector = new Vector();
            vector.addElement(obj);
            // The child's screen data is refreshed and it is linked to this container before the
            // repaint; for a MarkerItem, setParent also enters it into the latitude-sorted list.
            mapobj.update();
            mapobj.setParent(this);
            zIndices.insertElementAt(zIndexInt, i);
            objectsByZIndex.put(zIndexInt, vector);
        } else {
            vector = (Vector) objectsByZIndex.get(zIndexInt);
            // The duplicate check covers only this z-index group.
            if (vector.contains(obj)) throw new IllegalArgumentException("Object already exists.");
            mapobj.update();
            mapobj.setParent(this);
            vector.addElement(obj);
        }
        repaintTrigger.changed();
    }

    public final void removeMapObject(MapObject obj) {
        if (!(obj instanceof MapOverlay)) throw new IllegalArgumentException("Map object was not created with correct map factory !");
        MapOverlay mapobj = (MapOverlay)obj;
        // The group is looked up by the object's current z-index; if there is no group or the
        // object is not in it, nothing is detached but the repaint listener is still called.
        Vector vector = (Vector)objectsByZIndex.get(new Integer(obj.getzIndex()));
        if(vector != null && vector.contains(obj))
        {
            vector.removeElement(obj);
            mapobj.setParent(null);
        }
        repaintTrigger.changed();
    }

    //Clears the MapContainer of all MapObjects.
    public final void removeAllMapObjects() {

        // Children are detached while the groups still exist, because getAllMapObjects reads them;
        // clearing first would leave their parent links set.
        MapObject[] aobj = getAllMapObjects();
        for(int i = 0; i < aobj.length; i++)
        {
            MapOverlay mapobj = (MapOverlay)aobj[i];
            mapobj.setParent(null);
        }

        objectsByZIndex.clear();
        zIndices.removeAllElements();
        repaintTrigger.changed();
    }

    // collects the objects of all z-indices in ascending z-index order
    public final MapObject[] getAllMapObjects() {
        // A new array is built on each call, and it is empty when the container holds no objects.
        Vector vector = new Vector();
        Enumeration enumeration = zIndices.elements();
        do{
            if (!enumeration.hasMoreElements())
                break;
            Vector vector1 = (Vector)objectsByZIndex.get((Integer)enumeration.nextElement());
            for(Enumeration enumeration1 = vector1.elements(); enumeration1.hasMoreElements(); vector.addElement(enumeration1.nextElement()));
        } while(true);
        MapObject[] aobj = new MapObject[vector.size()];
        vector.copyInto(aobj);
        return aobj;
    }

    public final void update() //Updates the position of this object on the map.
    {
        // An invisible container does no work, so child positions can be stale until
        // setVisible(true) runs this again.
        if (!isVisible()) return;
        Enumeration enumeration = zIndices.elements();
        do{
            if (!enumeration.hasMoreElements()) break;
            Vector vector = (Vector)objectsByZIndex.get((Integer)enumeration.nextElement());
            Enumeration enumeration1 = vector.elements();
            do{
                if (!enumeration1.hasMoreElements()) break;

                MapOverlay mapobj = (MapOverlay)enumeration1.nextElement();
                mapobj.update();
                // Every child is reset to shown first, so hiding never carries over from an
                // earlier update.
                mapobj.setClusterVisible(true);
            } while(true);

            // Clustering compares only objects within one z-index group, and only neighbours in
            // insertion order.
            if (clustering) {
                int i = 0;
                int j = 0;
                int l = vector.size();
                do{
                    // The last object cannot start a run, since nothing follows it.
                    if(i >= l - 1) break;

                    MapOverlay head = (MapOverlay)vector.elementAt(i);
                    Point point = head.getCenterPoint();
                    // An object without a center, such as a nested container, cannot start a run.
                    if(point == null)
                    {
                        i++;
                        continue;
                    }
                    j = i + 1;
                    // hide the following objects while they lie closer than 10 pixels to this one
                    do{
                        if(j >= l)
                            break;

                        MapOverlay follower = (MapOverlay)vector.elementAt(j);
                        Point point1 = follower.getCenterPoint();
                        // A follower without a center ends the run and becomes the next candidate
                        // head.
                        if(point1 == null)
                            break;
                        int i2 = point1.getX() - point.getX();
                        int j2 = point1.getY() - point.getY();
                        // A squared distance under 100 means under 10 pixels: head (100,100) and
                        // follower (106,107) give 36 + 49 = 85, so the follower is hidden, while
                        // (108,108) gives 128 and starts the next run. The distance is always
                        // measured from the head, not from the previous follower.
                        if(i2 * i2 + j2 * j2 < 100)
                        {
                            follower.setClusterVisible(false);
                            j++;
                        } else
                            break;
                    } while(true);
                    // The next head is the first object that stayed shown, so hidden objects never
                    // start a run.
                    i = j;
                }while(true);
            }

        } while(true);
    }

     public final void setVisible(boolean visible) {
        super.setVisible(visible);
        // Positions are refreshed on becoming visible because update skips all work while the
        // container is hidden.
        if (visible) update();
         repaintTrigger.changed();
    }

    /**
     * With no center point, clustering never groups a nested container with its sibling objects.
     */
    public final Point getCenterPoint() {  return null; }

    /**
     * Clustering cannot hide a container: the flag is ignored and the container always reports
     * itself as shown.
     */
    public final void setClusterVisible(boolean visible) {}
    public final void setParent(ClusteringMapContainer container) { this.parent = container; }
    public final boolean isClusterVisible() { return true; }

    /**
     * Hits are gathered from children in z-index order, skipping children hidden by clustering.
     */
    public final void collectHits(Rect rectangle, Vector vector) {
        for(Enumeration enumeration = zIndices.elements(); enumeration.hasMoreElements();) {
            Vector vector1 = (Vector)objectsByZIndex.get((Integer)enumeration.nextElement());
            for(Enumeration enumeration1 = vector1.elements(); enumeration1.hasMoreElements();) {
                MapOverlay mapobj = (MapOverlay)enumeration1.nextElement();
                if(mapobj.isClusterVisible())
                    mapobj.collectHits(rectangle, vector);
            }
        }
    }

    public final void draw(RenderSurface surface) {
        if (!isVisible()) return;
        Enumeration enumeration = zIndices.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            Vector vector = (Vector)objectsByZIndex.get((Integer)enumeration.nextElement());
            Enumeration enumeration1 = vector.elements();
            do{
                if(!enumeration1.hasMoreElements())
                    break;
                MapObject mapobject = (MapObject)enumeration1.nextElement();
                // An object is drawn only when both its own visibility and its cluster flag allow
                // it; MarkerItem.draw does nothing, since markers are painted through
                // LatitudeSortedList.render.
                if(mapobject.isVisible())
                {
                    MapOverlay mapobj1 = (MapOverlay)mapobject;
                    if(mapobj1.isClusterVisible()) {
                        mapobj1.draw(surface);
                    }
                }
            } while(true);
        } while(true);

    }

    // counts visible objects, descending into nested containers
    public final int getVisibleCount(){
        int n = 0;
        for(Enumeration enumeration = zIndices.elements(); enumeration.hasMoreElements();)
        {
            Vector vector = (Vector)objectsByZIndex.get((Integer)enumeration.nextElement());
            for(Enumeration enumeration1 = vector.elements(); enumeration1.hasMoreElements();)
            {
                MapObject mapobject = (MapObject)enumeration1.nextElement();
                if(mapobject.isVisible())
                    if(mapobject instanceof ClusteringMapContainer)
                    {
                        // A visible nested container adds its own visible count rather than 1, and
                        // cluster-hidden objects are still counted.
                        n += ((ClusteringMapContainer)mapobject).getVisibleCount();
                    } else
                        n++;
            }
        }

        return n;
    }
}
