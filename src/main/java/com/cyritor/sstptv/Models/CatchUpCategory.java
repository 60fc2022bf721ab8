package com.cyritor.sstptv.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class CatchUpCategory implements Serializable{
    private String id;
    private String catName;
    /**
     * Errors are logged and swallowed, and an object is always returned. A missing category_id
     * leaves both fields null; a missing category_name leaves only catName null.
     */
    public static CatchUpCategory fromJSON(JSONObject jSONObject){
        CatchUpCategory channel = new CatchUpCategory();
        try {
            channel.id = jSONObject.getString("category_id");
            channel.catName = jSONObject.getString("category_name");
        }catch (Exception e){
            e.printStackTrace();
        }
        return channel;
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
