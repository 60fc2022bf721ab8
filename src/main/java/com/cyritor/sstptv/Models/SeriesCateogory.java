/*
 * Builds series categories from portal JSON and keeps each one that parses in two static
 * registries, one keyed by upper-cased title and one by id. Channels parsed later find their
 * category by number and add themselves to its channel list. The registries are shared by all
 * instances and keep their entries until clear() is called.
 */
package com.cyritor.sstptv.Models;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class SeriesCateogory extends Category {

    /**
     * Keys are the upper-cased titles, so lookupCategory only matches an upper-cased argument. A
     * later category with the same title replaces the earlier entry.
     */
    static Map<String, SeriesCateogory> vodCategoryMap = new HashMap<String, SeriesCateogory>();
    static Map<String, SeriesCateogory> vodNumberMap = new HashMap<String, SeriesCateogory>();

    Vector<SeriesChannel> vodChannels = new Vector<SeriesChannel>();

    boolean searchMovie;

    public static void clear() {
        vodCategoryMap.clear();
        vodNumberMap.clear();
    }

    /**
     * Returns null when id or title is missing. Both puts come last, so in that case neither map
     * is touched.
     */
    public static SeriesCateogory fromJSON(JSONObject obj) {
        SeriesCateogory category = new SeriesCateogory();
        try {
            category.id = obj.getString("id");
            category.title = obj.getString("title");
            category.title = category.title.toUpperCase();
            if ( obj.has("alias")) {
                category.alias = obj.getString("alias");
            } else {
                category.alias = category.title;
            }
            vodCategoryMap.put(category.title, category);
            vodNumberMap.put(category.id, category);
        } catch (Exception e) {
            e.printStackTrace();
            category = null;
        }
        return category;
    }

    public static SeriesCateogory lookupCategory(String title) {
        return vodCategoryMap.get(title);
    }

    public static SeriesCateogory lookupCategoryByNumber(String number) {
        return vodNumberMap.get(number);
    }

    public void addVodChannel(SeriesChannel channel) {
        vodChannels.add(channel);
    }
    public void addVodChannels(Vector<SeriesChannel> vodChannels) {
        this.vodChannels.addAll(vodChannels);
    }

    public void clearVodChannels() {
        if ( vodChannels != null )
            vodChannels.clear();
    }

    public Vector<SeriesChannel> getVodChannels() {
        return vodChannels;
    }

    public boolean isSearch() {
        return searchMovie;
    }

    /**
     * Sets the fields directly: the title is not upper-cased and the category is not added to
     * either registry.
     */
    public void setIds(String id , String title , String alias) {
        this.id = id;
        this.title = title;
        this.alias = alias;
    }

    public void setSearch(boolean search) {
        this.searchMovie = search;
    }
}
