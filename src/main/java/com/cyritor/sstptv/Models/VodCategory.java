/*
 * Builds VOD categories from portal JSON and keeps each one that parses in two static registries,
 * by upper-cased title and by id. VodChannel.fromJSON uses them to attach channels by category
 * number. Entries persist until clear() empties both maps.
 */
package com.cyritor.sstptv.Models;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class VodCategory extends Category {

    static Map<String, VodCategory> vodCategoryMap = new HashMap<String, VodCategory>();
    static Map<String, VodCategory> vodNumberMap = new HashMap<String, VodCategory>();

    Vector<VodChannel> vodChannels = new Vector<VodChannel>();

    boolean searchMovie;

    public static void clear() {
        vodCategoryMap.clear();
        vodNumberMap.clear();
    }

    /**
     * Needs id, title and an integer censored value. If any of them is missing or unreadable, the
     * method returns null before either map is changed.
     */
    public static VodCategory fromJSON(JSONObject obj) {
        VodCategory category = new VodCategory();
        try {
            category.id = obj.getString("id");
            category.title = obj.getString("title");
            category.title = category.title.toUpperCase();
            if ( obj.has("alias")) {
                category.alias = obj.getString("alias");
            } else {
                category.alias = category.title;
            }
            category.censored = obj.getInt("censored");
            vodCategoryMap.put(category.title, category);
            vodNumberMap.put(category.id, category);
        } catch (Exception e) {
            e.printStackTrace();
            category = null;
        }
        return category;
    }

    /**
     * The argument must be upper-cased to match, since the keys come from the upper-cased title.
     */
    public static VodCategory lookupCategory(String title) {
        return vodCategoryMap.get(title);
    }

    public static VodCategory lookupCategoryByNumber(String number) {
        return vodNumberMap.get(number);
    }

    public void addVodChannel(VodChannel channel) {
        vodChannels.add(channel);
    }
    public void addVodChannels(Vector<VodChannel> vodChannels) {
        this.vodChannels.addAll(vodChannels);
    }

    public void clearVodChannels() {
        if ( vodChannels != null )
            vodChannels.clear();
    }

    public Vector<VodChannel> getVodChannels() {
        return vodChannels;
    }

    public boolean isSearch() {
        return searchMovie;
    }

    /**
     * Sets fields only: there is no upper-casing, no registry entry, and censored keeps its
     * previous value.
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
