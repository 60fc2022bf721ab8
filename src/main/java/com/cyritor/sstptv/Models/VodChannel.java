/*
 * Parses one VOD entry from a portal JSON response into a VodChannel with a numeric id, a stream
 * URL, a logo URL and descriptive fields. It then links the channel to the VodCategory registered
 * under its category_id and records it in static registries by name and by id. Categories must
 * therefore be parsed first for the link to happen. By default, a name already registered makes
 * fromJSON return null. useCustomProtocol later chooses between the custom path and a plain URL
 * scheme for playback.
 */
package com.cyritor.sstptv.Models;

import com.cyritor.sstptv.StalkerProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodChannel extends Channel {
    private static final long serialVersionUID = 2541859336925977873L;

    static Map<String, VodChannel> vodChannelMap = new HashMap<String, VodChannel>();
    static Map<String, VodChannel> vodNumberMap = new HashMap<String, VodChannel>();

    VodCategory cat;

    String pubDate = "";
    String director = "";
    String actors = "";
    String elapsed = "";
    String year = "";
    String age = "";
    String rating_mpaa = "";
    String rating_imdb = "";
    List<String> series = new ArrayList<String>();
    int hasFiles;
    String selectedSerie = "";
    String protocol;

    public static void clear() {
        vodChannelMap.clear();
        vodNumberMap.clear();
    }

    public static VodChannel fromJSON(JSONObject obj, String portal) {
        return fromJSON(obj, portal, false);
    }

    /**
     * Unlike SeriesChannel.fromJSON, ignoreDuplicates here only skips the name check. The channel
     * is still linked to its category and put in both registries, replacing any earlier entry with
     * the same name.
     */
    public static VodChannel fromJSON(JSONObject obj, String portal, boolean ignoreDuplicates) {
        VodChannel channel = new VodChannel();
        try {
            // A non-numeric "id" throws here, and null is returned.
            channel.id = Integer.parseInt(obj.getString("id"));
            channel.streamUrl = obj.getString("cmd");

            // Keep only the part after the first space
            int index = channel.streamUrl.indexOf(" ");

            if (index > 0) {
                channel.streamUrl = channel.streamUrl.substring(index + 1);
            }

            channel.categoryNum = obj.getString("category_id");
            channel.name = obj.getString("name");
            // Checked before the remaining fields are read, so a repeated name returns null even
            // when the rest of the object is valid.
            if (! ignoreDuplicates && vodChannelMap.containsKey(channel.name)) {
                return null;
            }
            channel.description = obj.getString("description");
            String screenshot = obj.getString("screenshot_uri");
            // A relative screenshot path is joined to the portal. With portal "host:8080" and
            // "/img/a.jpg", the logo becomes the portal scheme followed by
            // "://host:8080/img/a.jpg".
            if (!screenshot.startsWith("http://")&&!screenshot.startsWith("https://")) {
                channel.logoUrl = StalkerProtocol.getPortalScheme()+"://" + portal + screenshot;
            } else {
                channel.logoUrl = screenshot;
            }
            // number keeps the id as text and is the key for vodNumberMap, while id above holds it
            // as an int.
            channel.number = obj.getString("id");

            if ( obj.has("director")) {
                channel.director = obj.getString("director");
            }
            if ( obj.has("actors")) {
                channel.actors = obj.getString("actors");
            }
            if ( obj.has("age")) {
                channel.age = obj.getString("age");
            }
            if ( obj.has("year")) {
                channel.year = obj.getString("year");
            }
            if ( obj.has("time")) {
                channel.elapsed = obj.getString("time");
            }
            if ( obj.has("rating_imdb")) {
                channel.rating_imdb = obj.getString("rating_imdb");
            }
            if ( obj.has("rating_mpaa")) {
                channel.rating_mpaa = obj.getString("rating_mpaa");
            }
            if ( obj.has("added")) {
                channel.pubDate = obj.getString("added");
            }
            if ( obj.has("has_files")) {
                channel.hasFiles = obj.getInt("has_files");
            }
            if ( obj.has("series")) {
                try {
                    List<String> seriesList = new ArrayList<String>();
                    JSONArray seriesArray = obj.getJSONArray("series");
                    int length = seriesArray.length();
                    // Walks backwards, so ["1","2","3"] is stored as ["3","2","1"]. On a
                    // JSONException the default empty list remains, because the new list is only
                    // assigned after the loop.
                    for ( int i = length - 1; i >= 0; i--) {
                        seriesList.add(seriesArray.getString(i));
                    }
                    channel.series = seriesList;
                } catch (JSONException e) {
                }
            }

            // A "censored" value that does not parse as an integer throws, and the whole channel
            // is dropped. Any value other than 1 means not censored.
            int censored = Integer.parseInt(obj.getString("censored"));

            if (censored == 1) {
                channel.censored = true;
            } else {
                channel.censored = false;
            }

            channel.protocol = obj.getString("protocol").trim();
            // Without a registered category, category and cat stay unset, but the channel is still
            // put in both registries below.
            VodCategory cat = VodCategory.lookupCategoryByNumber(channel.categoryNum);
            if (cat != null) {
                channel.category = cat.getTitle();
                channel.cat = cat;
                cat.addVodChannel(channel);
            }
        } catch (Exception e) {
            // Any parse failure returns null, as a duplicate does, not a partly filled channel.
            e.printStackTrace();
            return null;
        }

        try {
            vodChannelMap.put(channel.name, channel);
        }catch (Exception ex){
            return null;
        }

        try {
            vodNumberMap.put(channel.number, channel);
        }catch (Exception ex){

        }
        return channel;
    }

    public static VodChannel lookupChannel(String name) {
        return vodChannelMap.get(name);
    }

    public static VodChannel lookupChannelByNumber(String number) {
        return vodNumberMap.get(number);
    }

    public String getActors() {
        return actors;
    }

    public String getAge() {
        return age;
    }

    public VodCategory getCat() {
        return cat;
    }

    public String getDirector() {
        return director;
    }

    public int getHasFiles() {
        return hasFiles;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getRatingImdb() {
        return rating_imdb;
    }

    public String getRatingMpaa() {
        return rating_mpaa;
    }

    public String getSelectedSerie() {
        return selectedSerie;
    }

    public List<String> getSeries() {
        return series;
    }

    public String getTime() {
        return elapsed;
    }

    public String getYear() {
        return year;
    }

    public void setSelectedSerie(String selectedSerie) {
        this.selectedSerie = selectedSerie;
    }

    public boolean useCustomProtocol() {
        if (protocol != null && protocol.equalsIgnoreCase("custom")) {
            return true;
        }

        if (streamUrl.startsWith("http://") || streamUrl.startsWith("https://") || streamUrl.startsWith("rtmp://") || streamUrl.startsWith("rtsp://")) {
            return false;
        }

        return true;
    }
}
