/*
 * Shows a vector of category titles as a list of plain one-line text rows, each row displaying the
 * string itself.
 */
package com.cyritor.sstptv.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Vector;

/**
 * The category list.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

    public CustomArrayAdapter(Context context, Vector<String> categories) {
        super(context, android.R.layout.simple_list_item_1, categories);
    }
}
