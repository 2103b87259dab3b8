package unnamed;

/**
 * Each callback is removed from the queue before it is called, so it receives at most one of these
 * calls.
 */
public interface CopyrightCallback {
	void onComplete();
	void onError(Throwable ex);
}
