/*
 * Callbacks for a series choice: onOpenSerie receives the chosen URL, and onCancelSerie reports
 * that nothing was chosen.
 */
package com.cyritor.sstptv;

public interface SeriesListener {
    void onCancelSerie();

    void onOpenSerie(String url);
}
