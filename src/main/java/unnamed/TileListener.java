/*
 * Receives each tile cropped from a render, the end of each batch, and each pending request
 * dropped by flushPending.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface TileListener
{

    public abstract void onTileRendered(String id, 
                                        TileRequest tileRequest, 
                                        Image image);

    public abstract void onBatchDone();

    public abstract void onTileSkipped(TileRequest tileRequest);
}
