package unnamed;

/**
 * Told when a map object changed, so that the map objects are drawn again.
 */
public interface ChangeListener {

    void changed();
}
