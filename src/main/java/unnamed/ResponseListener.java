package unnamed;

/**
 * Callback for a tile request: the body goes to onResponse, a failure to onTileError.
 */
public interface ResponseListener {

    public void onResponse(TileRequest request, byte[] data);
    
    public void onTileError(Throwable e);
}
