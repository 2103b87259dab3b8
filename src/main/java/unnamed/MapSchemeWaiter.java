/*
 * Records how a map scheme request ended. Either callback sets finished and succeeded under lock,
 * stores any error message, and wakes one thread waiting on lock, if there is one.
 */
package unnamed;

import com.nokia.maps.map.MapProvider;
import com.nokia.maps.map.MapSchemeListener;

public final class MapSchemeWaiter implements MapSchemeListener
{
  final Object lock      = new Object();
  boolean      finished  = false;
  boolean      succeeded = false;

  String       errorMessage;

  public final void mapSchemesAvailable(MapProvider[] groups)
  {
    synchronized (lock)
    {
      finished = true;
      succeeded = true;
      lock.notify();
    }
  }

  public final void onMapSchemesError(Throwable t)
  {
    synchronized (lock)
    {
      finished = true;
      succeeded = false;
      errorMessage = t.getMessage();
      lock.notify();
    }
  }
}
