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
     * Builds a category and registers it by upper-cased title and by id; a duplicate replaces the
     * earlier entry. Returns null, registering nothing, when "id", "title" or an integer
     * "censored" is missing.
     */
    public static VodCategory fromJSON(JSONObject obj) {
        VodCategory channel = new VodCategory();
        try {
            channel.id = obj.getString("id");
            channel.title = obj.getString("title");
            channel.title = channel.title.toUpperCase();
            if ( obj.has("alias")) {
                channel.alias = obj.getString("alias");
            } else {
                channel.alias = channel.title;
            }
            channel.censored = obj.getInt("censored");
            vodCategoryMap.put(channel.title, channel);
            vodNumberMap.put(channel.id, channel);
        } catch (Exception e) {
            e.printStackTrace();
            channel = null;
        }
        return channel;
    }

    /**
     * Keys are upper-cased, so the title must be upper-case to match.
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
     * Sets the fields directly, with no upper-casing and no map registration.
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
