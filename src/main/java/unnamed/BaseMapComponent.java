/*
 * Gives map components no-op defaults: attach keeps the display for subclasses to draw on and
 * query, and detach clears it. No event listener is returned, so KeyRepeatHandler skips such
 * components. The no-argument constructor leaves id and version null.
 */
package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapComponent;
import com.nokia.maps.map.MapDisplay;

import javax.microedition.lcdui.Graphics;

public class BaseMapComponent implements MapComponent {

  private String componentId;
  private String version;
  protected MapDisplay display;

  public BaseMapComponent(String id, String version) {
    this.componentId = id;
    this.version = version;
  }

  public BaseMapComponent() {
  }

  public void attach(MapDisplay display) {
    this.display = display;
  }

  public void detach(MapDisplay display) {
    this.display = null;
  }

  public String getId() {
    return componentId;
  }

  public String getVersion() {
    return version;
  }

  public EventListener getEventListener() {
    return null;
  }

  public void mapUpdated(boolean mapTransformation) {
  }

  public void paint(Graphics g) {
  }
}
