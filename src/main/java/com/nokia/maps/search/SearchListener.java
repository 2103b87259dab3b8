package com.nokia.maps.search;

/**
 * Receives the outcome of the searches of a SearchManager.
 */
public interface SearchListener {

    void searchRequestFinished(SearchManager manager);

    void searchRequestError(SearchManager manager, Throwable error);

    void searchResponseCleared(SearchManager manager);
}
