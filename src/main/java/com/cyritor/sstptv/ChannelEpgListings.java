/*
 * Holds one EPG programme entry parsed from JSON: a Base64-encoded title, start and end strings,
 * and an archive flag. fromJSON also records the dates of archived programmes, formatted as "dd
 * MMM yyyy", in the shared static epgListingDates. The timestamp fields are set only through their
 * setters and are never filled by fromJSON.
 */
package com.cyritor.sstptv;

import android.util.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

public class ChannelEpgListings implements java.io.Serializable {
    private static final String TAG = "ChannelEpgListings";
    private static final long serialVersionUID = -2385882616451670852L;
    private String title;
    private String startTime;
    private String endTime;
    private String hasArchive;
    private long startTimeStamp;
    private long endTimeStamp;
    /**
     * Static and shared by every instance, and never cleared in this class, so dates build up
     * across all fromJSON calls in the order they are first seen.
     */
    public static Vector<String> epgListingDates=new Vector<>();

    /**
     * A missing key or a decoding or parse error is printed, and the partly filled object is still
     * returned, so fields after the failing step stay null.
     */
    public static ChannelEpgListings fromJSON(JSONObject jsonObject) {
        ChannelEpgListings channelEpgListings=new ChannelEpgListings();
        String decodedTitle;
        try {
            // The title arrives Base64-encoded, and the decoded bytes are read as UTF-8.
            byte[] data = Base64.decode(jsonObject.getString("title"), Base64.DEFAULT);
            decodedTitle = new String(data, "UTF-8");
            channelEpgListings.title= decodedTitle;
            channelEpgListings.hasArchive=jsonObject.getString("has_archive");

            channelEpgListings.startTime=jsonObject.getString("start");
            channelEpgListings.endTime=jsonObject.getString("end");

            // Collect the distinct dates of archived programmes
            if (channelEpgListings.hasArchive.equals("1") ) {
                // Only the text before the first space is parsed as the date, so start must begin
                // with "yyyy-MM-dd". Any other form throws, and the list is left unchanged.
                String[] dateTime=channelEpgListings.startTime.split(" ");
                Date date=new SimpleDateFormat("yyyy-MM-dd").parse(dateTime[0]);
                dateTime[0]=new SimpleDateFormat("dd MMM yyyy").format(date);
                // Skipping duplicates means each archive date appears only once.
                if (!epgListingDates.contains(dateTime[0]))
                epgListingDates.add(dateTime[0]);

            }

        } catch (Exception e) {
                e.printStackTrace();
        }
        return channelEpgListings;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public String getHasArchive() {
        return hasArchive;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setHasArchive(String hasArchive) {
        this.hasArchive = hasArchive;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
