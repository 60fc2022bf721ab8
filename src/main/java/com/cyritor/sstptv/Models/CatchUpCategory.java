/*
 * Holds the id and name of one catch-up category, read from a JSON object.
 */
package com.cyritor.sstptv.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class CatchUpCategory implements Serializable{
    private String id;
    private String catName;
    /**
     * Never returns null. A missing key prints a stack trace and stops parsing, so a missing
     * category_id leaves both fields null.
     */
    public static CatchUpCategory fromJSON(JSONObject json){
        CatchUpCategory category = new CatchUpCategory();
        try {
            category.id = json.getString("category_id");
            category.catName = json.getString("category_name");
        }catch (Exception e){
            e.printStackTrace();
        }
        return category;
    }

    public String getCatName() {
        return catName;
    }

    public String getId() {
        return id;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setId(String id) {
        this.id = id;
    }
}
