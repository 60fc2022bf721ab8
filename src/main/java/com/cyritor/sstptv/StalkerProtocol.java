/*
 * Talks to a Stalker-middleware portal over HTTP; every call goes through request, which builds
 * the portal.php URL, sends the MAC cookie and optional token, and returns the parsed JSON or
 * null. A session runs in a fixed order: getBearer's handshake yields a token, getProfiles checks
 * the account with it, and doAuth logs in when the profile status asks for it; the series and link
 * calls then reuse that token. Every method is static and shares lastError, which request resets
 * to 0 and each failure overwrites, so getLastError describes only the most recent call made from
 * anywhere. Series listing and search go through orderedList, which also updates the category's
 * paging totals.
 */
package com.cyritor.sstptv;

import android.content.Context;
import android.util.Log;

import com.cyritor.sstptv.Config.Constants;
import com.cyritor.sstptv.Models.SeriesCateogory;
import com.cyritor.sstptv.Models.SeriesChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of a Stalker-middleware portal: portal.php?type=...&action=...&JsHttpRequest=1-xml, the
 * MAC in a "mac" cookie, the token as "Authorization: Bearer", the answer under "js".
 */
public class StalkerProtocol {
    private static final String TAG = "StalkerProtocol";
    /**
     * Last error when no answer came or it could not be read.
     */
    public static final int ERROR_NO_ANSWER = -1;
    /**
     * Last error when the portal refused the login.
     */
    public static final int ERROR_LOGIN_REFUSED = -2;

    /**
     * This value is shared by all callers and threads, and every request starts by setting it back
     * to 0.
     */
    static int lastError = 0;
    /**
     * Empty until a profile with status 0 arrives; it then holds that profile's parent_password.
     */
    static String parentPassword = "";

    /**
     * 0 when the last call succeeded; else the HTTP status, ERROR_NO_ANSWER, the profile status
     * or ERROR_LOGIN_REFUSED.
     */
    public static int getLastError() {
        return lastError;
    }

    public static String getParentPassword() {
        return parentPassword;
    }

    public static String getPortalScheme() {
        String host = StalkerThread.getHost();
        // The scheme is taken from the active slot's URL; with no active slot, or any scheme other
        // than https, the answer is "http".
        return host != null && host.toLowerCase().startsWith("https") ? "https" : "http";
    }

    /**
     * Host and port of the portal URL, as the models append paths to it.
     */
    static String portal(String host) {
        // For example, a URL with host h, port 8080 and a path gives "h:8080"; text that new URL
        // cannot parse, such as a value without a scheme, comes back unchanged.
        try {
            return new URL(host).getAuthority();
        } catch (Exception e) {
            return host;
        }
    }

    static String encode(String value) throws Exception {
        // A null value is sent as an empty parameter instead of the text "null".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Sends one request and returns the whole answer, or null with lastError set.
     */
    static JSONObject request(String mac, String host, String auth, String query) {
        lastError = 0;
        HttpURLConnection conn = null;
        try {
            // A slash is added only when the host lacks one; for example, host "H/c" becomes
            // "H/c/portal.php?" followed by the query and "&JsHttpRequest=1-xml". A null host
            // throws here, inside the try, and so also ends as ERROR_NO_ANSWER.
            URL url = new URL((host.endsWith("/") ? host : host + "/") + "portal.php?" + query + "&JsHttpRequest=1-xml");
            conn = (HttpURLConnection) url.openConnection();
            // The timeouts are 10 seconds to connect and 15 seconds per read; going past either
            // throws and is recorded as ERROR_NO_ANSWER.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Cookie", "mac=" + encode(mac) + "; stb_lang=en; timezone=UTC");
            // The handshake passes null here, because no token exists yet.
            if (auth != null)
                conn.setRequestProperty("Authorization", "Bearer " + auth);
            int code = conn.getResponseCode();
            // Any status other than 200 is stored as it is, which lets callers tell a rejected
            // token (403) apart from other failures.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "HTTP " + code + " for " + query);
                lastError = code;
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1)
                out.write(buffer, 0, count);
            is.close();
            // The whole body is decoded as UTF-8 and must be a JSON object; an HTML page or a
            // top-level array makes the constructor throw, which ends as ERROR_NO_ANSWER.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            lastError = ERROR_NO_ANSWER;
            return null;
        } finally {
            // The connection is released on every path, including an early return after a non-200
            // status.
            if (conn != null)
                conn.disconnect();
        }
    }

    public static String getBearer(String mac, String host) {
        // The handshake sends an empty token and no Authorization header; the portal's answer
        // supplies the token used by every later call.
        JSONObject answer = request(mac, host, null, "type=stb&action=handshake&token=");
        if (answer == null)
            return null;
        JSONObject js = answer.optJSONObject("js");
        // An empty token is treated the same as a missing one, so callers never receive "" as a
        // bearer.
        if (js == null || js.optString("token").isEmpty()) {
            lastError = ERROR_NO_ANSWER;
            return null;
        }
        return js.optString("token");
    }

    /**
     * Returns the profile status: 0 ready, 2 login needed, 1 blocked or expired (which sets
     * Constants.stalkerProtocolStatus to 1); ERROR_NO_ANSWER or the HTTP status when none came.
     */
    public static int getProfiles(String mac, String host, String auth, Context context) {
        // A null answer returns whatever request recorded, either the HTTP status or
        // ERROR_NO_ANSWER.
        JSONObject answer = request(mac, host, auth, "type=stb&action=get_profile&hd=1&num_banks=2&not_valid_token=0");
        if (answer == null)
            return lastError;
        JSONObject js = answer.optJSONObject("js");
        if (js == null) {
            lastError = ERROR_NO_ANSWER;
            return lastError;
        }
        // A missing status counts as 1, so an answer without it is treated as blocked or expired.
        int status = js.optInt("status", 1);
        if (status == 0) {
            Constants.stalkerProtocolStatus = 0;
            parentPassword = js.optString("parent_password", "");
        } else {
            // Status 2 leaves Constants.stalkerProtocolStatus unchanged and only records 2 as the
            // last error, which tells the caller to log in.
            if (status == 1)
                Constants.stalkerProtocolStatus = 1;
            lastError = status;
        }
        return status;
    }

    public static boolean doAuth(String mac, String host, String auth, String user, String pass) {
        try {
            JSONObject answer = request(mac, host, auth, "type=stb&action=do_auth&login=" + encode(user) + "&password=" + encode(pass));
            // Success requires "js" to be true; any other value, or no answer at all, falls
            // through to the failure path.
            if (answer != null && answer.optBoolean("js"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An HTTP or read error that request already recorded is kept; only an answer that simply
        // said no becomes ERROR_LOGIN_REFUSED.
        if (lastError == 0)
            lastError = ERROR_LOGIN_REFUSED;
        return false;
    }

    public static Vector<SeriesCateogory> getTvSeriesCategory(String mac, String host, String auth) {
        Vector<SeriesCateogory> categories = new Vector<SeriesCateogory>();
        JSONObject answer = request(mac, host, auth, "type=series&action=get_categories");
        // A failed request and a js field that is not an array both give an empty vector, so only
        // getLastError tells them apart.
        JSONArray js = answer == null ? null : answer.optJSONArray("js");
        if (js == null)
            return categories;
        for (int i = 0; i < js.length(); i++) {
            SeriesCateogory cat = SeriesCateogory.fromJSON(js.optJSONObject(i));
            if (cat != null)
                categories.add(cat);
        }
        return categories;
    }

    /**
     * Reads one page of a category's list, sets the category's totals and returns its data array.
     */
    static JSONArray orderedList(String mac, String host, String auth, SeriesCateogory cat, int page, String search) {
        // search is inserted without encoding, which is why searchTvSeries requires text that is
        // already URL-escaped; page is the portal's 1-based page number.
        JSONObject answer = request(mac, host, auth, "type=series&action=get_ordered_list&sortby=added&category="
                + cat.getId() + "&p=" + page + (search == null ? "" : "&search=" + search));
        JSONObject js = answer == null ? null : answer.optJSONObject("js");
        if (js == null)
            return null;
        // The total is overwritten on every page read, so it reflects the most recent page.
        cat.setTotalItems(js.optInt("total_items"));
        // A zero or missing page size keeps the value already stored on the category.
        if (js.optInt("max_page_items") > 0)
            cat.setMaxPageItems(js.optInt("max_page_items"));
        return js.optJSONArray("data");
    }

    /**
     * Loads the 0-based pages start to end - 1 (portal pages start + 1 to end). Repeated series
     * are left out.
     */
    public static Vector<SeriesChannel> getSeriesOfCat(String mac, String host, String auth, SeriesCateogory cat, int start, int end) {
        Vector<SeriesChannel> channels = new Vector<SeriesChannel>();
        // The 0-based range is shifted to the portal's 1-based pages; for example, start 0 and end
        // 2 fetch pages 1 and 2, and start >= end sends no request at all.
        for (int page = start + 1; page <= end; page++) {
            JSONArray data = orderedList(mac, host, auth, cat, page, null);
            // The first page that fails stops the loop, and the series already collected are still
            // returned.
            if (data == null)
                break;
            for (int i = 0; i < data.length(); i++) {
                SeriesChannel channel = SeriesChannel.fromJSON(data.optJSONObject(i), portal(host));
                if (channel != null)
                    channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * text comes escaped for the URL ("%20" for spaces).
     */
    public static Vector<SeriesChannel> searchTvSeries(String mac, String host, String auth, SeriesCateogory cat, int page, String text) {
        Vector<SeriesChannel> channels = new Vector<SeriesChannel>();
        // Unlike getSeriesOfCat, page goes to the portal unchanged, so here it is already the
        // 1-based number.
        JSONArray data = orderedList(mac, host, auth, cat, page, text);
        if (data == null)
            return channels;
        for (int i = 0; i < data.length(); i++) {
            SeriesChannel channel = SeriesChannel.fromJSON(data.optJSONObject(i), portal(host), true);
            if (channel != null)
                channels.add(channel);
        }
        return channels;
    }

    /**
     * Asks the portal for a playable link of cmd (and episode series) and returns the URL part of
     * its answer, without the player name before it.
     */
    public static String createVodTmpUrl(String mac, String host, String auth, String cmd, String series, String forcedStorage) {
        try {
            // A null series or forcedStorage is sent as an empty parameter.
            JSONObject answer = request(mac, host, auth, "type=vod&action=create_link&cmd=" + encode(cmd)
                    + "&series=" + encode(series) + "&forced_storage=" + encode(forcedStorage) + "&disable_ad=0&download=0");
            JSONObject js = answer == null ? null : answer.optJSONObject("js");
            if (js == null)
                return "";
            String link = js.optString("cmd", "");
            // An empty link records ERROR_NO_ANSWER but still returns "", so callers must check
            // both the result and getLastError.
            if (link.isEmpty())
                lastError = ERROR_NO_ANSWER;
            // The text is cut only at the first space; for example, "A B C" yields "B C", and text
            // with no space comes back whole.
            int index = link.indexOf(' ');
            return index >= 0 ? link.substring(index + 1) : link;
        } catch (Exception e) {
            e.printStackTrace();
            lastError = ERROR_NO_ANSWER;
            return "";
        }
    }
}
