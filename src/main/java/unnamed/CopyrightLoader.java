/*
 * Background thread that downloads the index and region data once, marks them loaded, then
 * notifies every queued callback. Any Throwable from the network or parsing is wrapped in a
 * RuntimeException carrying the original message and passed to the queued callbacks' onError
 * instead.
 */
package unnamed;

final class CopyrightLoader extends Thread {
	private final CopyrightManager copyrights;
	
	CopyrightLoader(CopyrightManager copyrights) {
		this.copyrights=copyrights;
	}
	
	public final void run() {
		try {
            if(!CopyrightManager.isLoaded(copyrights)) {
                CopyrightManager.parseIndex(copyrights, ServiceUrls.getProvider().getInfoUrl());
				
                CopyrightManager.parseRegions(copyrights, ServiceUrls.getProvider().getCopyrightUrl());
				
                CopyrightManager.markLoaded(copyrights, true);
            }
            CopyrightManager.drainCallbacks(copyrights);
        } catch (Throwable throwable) {
            CopyrightManager.drainErrors(copyrights,
                new RuntimeException(
                		("Copyrights not available. An error occurred while trying to download the copyrights. Please check your internet settings. " + 
                        throwable.getMessage())));
        }
	}
}
