package unnamed;

/**
 * Callback for a tile request: the body goes to onResponse, a failure to onError2.
 */
public interface ResponseListener {

    public void onResponse(TileRequest request, byte[] data);
    
    public void onError2(Throwable e);
}
