package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapProvider;

/**
 * Carries one tile address and the provider it is fetched from. It also holds static helpers that
 * read device and application properties.
 */
public class TileRequest
{
  public int         zoom;
  public int         tileX;
  public int         tileY;
  public MapProvider provider;

  public TileRequest(MapProvider provider, int zoom, int tileX, int tileY)
  {
    this.provider = provider;
    this.zoom     = zoom;
    this.tileX    = tileX;
    this.tileY    = tileY;
  }

  public TileRequest()
  {
  }

  public static boolean hasFreeMemoryInfo()
  {
    // Reports only whether the property exists from either source; its value is not checked.
    String map = getAppProperty("com.nokia.memoryramfree");
    if (map == null){
      return false;
    }
    return true;
  }

  public static long getFreeMemory()
  {

    long availableMemory = 0;
      String map = getAppProperty("com.nokia.memoryramfree");
      // Without the property, the free part of the Java heap from Runtime.freeMemory() is used.
      if (map == null) { // no device property, use the VM's figure
         availableMemory = Runtime.getRuntime().freeMemory();
      }else{
        // Surrounding whitespace is trimmed. A non-numeric value throws NumberFormatException to
        // the caller.
        availableMemory = Long.parseLong(map.trim());

      }


    return availableMemory;
  }

  /**
   * Checks if OfflineMaps APIs are supported by the device.
   *
   * @return True if supported by the device, False otherwise.
   */
  public static boolean isOfflineMapsAvailable()
  {
    final String offlineJarProperty = "OFFLINE";
    final String offlineClassName = "com.nokia.mid.s40.sapi.io.maps.OfflineMapsConnection";

    // The offline maps property must be present
    if (null == getAppProperty(offlineJarProperty)) return false;

    // and the offline maps connection class must be available
    return isClassAvailable(offlineClassName);
  }

  public static boolean isClassAvailable(String className) {
    Class cls = null;

    try {
      // Only ClassNotFoundException is caught, and it means false. Other loading errors reach the
      // caller.
      cls = Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
    }

    if (cls != null) return true;
    else             return false;
  }

  public static String getAppProperty(String s)
  {
    ApplicationContext context = ApplicationContext.getInstance();
    // A value in ApplicationContext's additional data takes precedence over a system property of
    // the same name.
    String v = context.getAdditionalData(s);

    if (v != null)
      return v;

    return System.getProperty(s);
  }

}
