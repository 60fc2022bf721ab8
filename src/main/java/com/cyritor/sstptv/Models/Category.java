/*
 * Builds categories from JSON and registers each one in two static maps, one keyed by the
 * upper-cased title and one by id. Channel uses the id map to resolve a channel's category title.
 * Channels are attached to a category with addChannel, and clear() empties both maps without
 * touching categories already handed out.
 */
package com.cyritor.sstptv.Models;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class Category {
    public String id;
    public String title;
    public String alias;
    protected int censored;
    protected Vector<Channel> channels = new Vector<Channel>();
    protected int totalItems;
    /**
     * Page size defaults to 14 until setMaxPageItems changes it.
     */
    protected int maxPageItems = 14;

    public String getAlias() {
        return alias;
    }

    public int getCensored() {
        return censored;
    }

    public Vector<Channel> getChannels() {
        return channels;
    }

    public String getId() {
        return id;
    }

    public int getMaxPageItems() {
        return maxPageItems;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCensored(int censored) {
        this.censored = censored;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxPageItems(int maxPageItems) {
        this.maxPageItems = maxPageItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    private static final String TAG = "Category";
    /**
     * Shared by all callers. A later category with the same title or id replaces the earlier one
     * in that map.
     */
    public static Map<String, Category> categoryMap = new HashMap<String, Category>();
    public static Map<String, Category> numberMap = new HashMap<String, Category>();

    public static void clear() {
        categoryMap.clear();
        numberMap.clear();
    }

    /**
     * The title is upper-cased before it is used as a key, so lookupCategory needs the upper-cased
     * form. A missing alias falls back to that upper-cased title. The maps are filled only after
     * every field parses, so a failed parse registers nothing and returns null.
     */
    public static Category fromJSON(JSONObject object) {
        Category category = new Category();
        try {
            category.id = object.getString("id");
            category.title = object.getString("title");
            category.title = category.title.toUpperCase();
            if ( object.has( "alias" ) )
            {
                category.alias = object.getString( "alias" );
            }
            else
            {
                category.alias = category.title;
            }
            category.censored = object.getInt("censored");
            categoryMap.put(category.title, category);
            numberMap.put(category.id, category);
        } catch (Exception e) {
            e.printStackTrace();
            category = null;
        }
        return category;
    }

    /**
     * Exact, case-sensitive match on the upper-cased title; "news" misses a category stored as
     * "NEWS".
     */
    public static Category lookupCategory(String title) {
        return categoryMap.get(title);
    }

    public static Category lookupCategoryByNumber(String number) {
        return numberMap.get(number);
    }

    public void addChannel(Channel channel) {
        channels.add(channel);

    }

}
