/*
 * Callbacks for a movie search: onSearch receives the query and a second string, and onSearchDone
 * marks the end.
 */
package com.cyritor.sstptv;

public interface SearchMovieListener {
    void onSearch(String searchedMovie, String abcMovie);

    void onSearchDone();
}
