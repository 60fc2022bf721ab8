/*
 * Shows the episode names of one series as plain one-line text items, in the order of the given
 * list.
 */
package com.cyritor.sstptv.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The episode grid of a series.
 */
public class DramaEpisodesAdapter extends ArrayAdapter<String> {

    public DramaEpisodesAdapter(Context context, ArrayList<String> episodes) {
        super(context, android.R.layout.simple_list_item_1, episodes);
    }
}
