/*
 * Holds one catch-up channel read from a JSON object: name, stream id, icon, category name, and
 * archive duration kept as the raw string.
 */
package com.cyritor.sstptv.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class CatchUpChannel implements Serializable{
    private String catName;


    private int streamId;
    private String streamIcon;
    private String name ;
    private String archiveDuration;
    /**
     * Fields are read in order and the first failure stops the rest, and the object is still
     * returned. For example, a missing stream_icon leaves icon, category name and duration null
     * while name and streamId are already set. getInt in org.json also accepts a numeric string
     * such as "42".
     */
    public static CatchUpChannel fromJSON(JSONObject json){
        CatchUpChannel channel = new CatchUpChannel();
        try {
            channel.name = json.getString("name");
            channel.streamId = json.getInt("stream_id");
            channel.streamIcon = json.getString("stream_icon");
            channel.catName= json.getString("category_name");
            channel.archiveDuration = json.getString("tv_archive_duration");

        }catch (Exception e){
            e.printStackTrace();
        }
        return channel;
    }
    public String getArchiveDuration() {
        return archiveDuration;
    }

    public String getCatName() {
        return catName;
    }

    public String getName() {
        return name;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setArchiveDuration(String archiveDuration) {
        this.archiveDuration = archiveDuration;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
