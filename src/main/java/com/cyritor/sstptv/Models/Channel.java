/*
 * Builds channel records either from portal JSON or from plain values, and registers each one in
 * two static maps keyed by name and by number. A later channel with the same key replaces the
 * earlier one. fromJSON resolves the category title through Category's id map, so categories must
 * be parsed before channels, or the channel falls back to "All". The static prevChId carries
 * across calls to number channels that have no id, and clear() empties the maps but leaves
 * prevChId as it is.
 */
package com.cyritor.sstptv.Models;

import com.cyritor.sstptv.StalkerProtocol;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel implements Serializable {
	private static final long serialVersionUID = -2385882616451670852L;
	static final String TAG = "Channel";
	/**
	 * Last id assigned by fromJSON, kept across calls and not reset by clear().
	 */
	static int prevChId;
	static Map<String, Channel> channelMap = new HashMap<String, Channel>();
	static Map<String, Channel> numberMap = new HashMap<String, Channel>();

	public static void clear() {

		channelMap.clear();
		numberMap.clear();
	}

	/**
	 * Registers the channel in both maps but never adds it to a Category's channel list.
	 */
	public static Channel fromData(int id, String streamUrl,
			String category, String categoryNum, String name, String number) {
		Channel channel = new Channel();
		channel.id = id;
		channel.streamUrl = streamUrl;
		channel.category = category;
		channel.categoryNum = categoryNum;
		channel.name = name;
		channel.number = number;

		channelMap.put(channel.name, channel);
		try {
			numberMap.put(channel.number, channel);
		} catch (Exception ex) {
		}

		return channel;
	}

	/**
	 * Never returns null. A failure partway through prints a trace and returns the channel with
	 * only the fields parsed so far, which differs from Category.fromJSON.
	 */
	public static Channel fromJSON(JSONObject json, String portal_url, String port_url, String filter) {
		Channel channel = new Channel();
		try {
			String id = json.getString("id");
			// a missing id continues numbering from the previous channel
			if (id==null||id.equals("null"))
				channel.id=prevChId+1;
			else
				channel.id=Integer.parseInt(json.getString("id"));
			// Records the id so that the next missing id continues from it; ids 7, null, null
			// become 7, 8, 9.
			prevChId=channel.id;

			channel.streamUrl = json.getString("cmd");
			channel.categoryNum = json.getString("tv_genre_id");
			if (json.has("name"))
				channel.name = json.getString("name");
			// The flag must be a numeric string; any other value throws and ends parsing at this
			// point.
			if (Integer.parseInt(json.getString("use_http_tmp_link")) == 1)
				channel.useTmpLink = true;
			else
				channel.useTmpLink = false;
			// A localhost stream URL forces the temporary-link path whatever the flag said.
			if (channel.streamUrl.contains("http://localhost"))
				channel.useTmpLink=true;
			String lock=json.getString("censored");
			if ((lock.equals("1")))
				channel.censored = true;
			else
				channel.censored = false;
			// lock is consulted only when censored was not "1", so it can add a lock but never
			// clear one.
			if (!channel.censored) {
				if (json.has("lock")) {
					lock=json.getString("lock");
					if (lock.equals("1"))
						channel.censored = true;
					else
						channel.censored = false;
				}
			}
			Category category = Category
					.lookupCategoryByNumber(channel.categoryNum);
			if (category != null)
				channel.category = category.getTitle();
			else
				channel.category = "All";
			// equalsIgnoreCase is needed because Category upper-cases titles, so a category stored
			// as "FOR ADULTS" still matches.
			if (channel.category.equalsIgnoreCase("for adults"))
				channel.censored=true;

			String logo = json.getString("logo");

			if (!(logo == null || logo.isEmpty())) {
				if (logo.startsWith("http://") || logo.startsWith("https://")) {
					channel.logoUrl = logo;
					channel.posterUrl = logo;
				} else {
					channel.logoUrl = StalkerProtocol.getPortalScheme() + "://"
							+ portal_url + port_url + "/misc/logos/120/" + logo;
					channel.posterUrl = StalkerProtocol.getPortalScheme()
							+ "://" + portal_url + port_url + "/misc/logos/240/" + logo;
				}
			} else {
				channel.logoUrl = "";
				channel.posterUrl = "";
			}

			channel.number = json.getString("number");
			channel.archive = json.getString("archive");
			channel.archiveDuration = Integer.parseInt(json.getString("tv_archive_duration"));

			// Only the first cmds entry's id is kept. Its failure is caught here, so the fields
			// after it are still parsed.
			if (json.has("cmds")) {
				try {
					JSONArray jsonArray = json.getJSONArray("cmds");
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					channel.channelLinkId =	jsonObject.getInt("id");
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			}

			channel.curPlaying = json.getString("cur_playing");
			// The no-info placeholder is stored as an empty string.
			if (channel.curPlaying.contains("No channel info"))
				channel.curPlaying = "";

			try {
				channelMap.put(channel.name, channel);
			} catch (Exception ex) {
			}
			try {
				numberMap.put(channel.number, channel);
			} catch (Exception ex) {
			}
			// The channel is added to its category's list only when the filter is neither ALL nor
			// FAV (case-insensitive) and the category resolved.
			if (!filter.equalsIgnoreCase("ALL")&&!filter.equalsIgnoreCase("FAV")&&category!=null)
				category.addChannel(channel);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return channel;
	}

	/**
	 * Reads fewer fields than fromJSON: there is no logo, lock, archive or current-program data,
	 * and no filter check before the channel is added to a category.
	 */
	public static Channel fromRadioJSON(JSONObject json) {
		Channel channel = new Channel();
		try {
			channel.id =Integer.parseInt(json.getString("id"));
			channel.streamUrl = json.getString("cmd");
			channel.name = json.getString("name");
			if (Integer.parseInt(json.getString("use_http_tmp_link")) == 1)
				channel.useTmpLink = true;
			else
				channel.useTmpLink = false;
			if (channel.streamUrl.contains("http://localhost"))
				channel.useTmpLink=true;
			Category category = Category
					.lookupCategoryByNumber(channel.categoryNum);
			if (category != null)
				channel.category = category.getTitle();
			else
				channel.category = "All";
			if (channel.category.equalsIgnoreCase("for adults"))
				channel.censored=true;

			channel.number = json.getString("number");
			try {
				channelMap.put(channel.name, channel);
			} catch (Exception ex) {
			}
			try {
				numberMap.put(channel.number, channel);
			} catch (Exception ex) {
			}
			if (category!=null)
				category.addChannel(channel);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return channel;
	}

	public static Channel lookupChannel(String title) {
		return channelMap.get(title);
	}

	public static Channel lookupChannelByNumber(String number) {
		return numberMap.get(number);
	}

	protected String category;
	protected String categoryNum;
	protected String description;
	protected int id;
	protected String iconUrl;
	protected String logoUrl;
	public ChannelEPG epg;
	protected String streamUrl;
	protected String streamUrl2;
	protected String streamUrl3;
	protected String name;
	protected String number;
	protected boolean censored;
	protected boolean useTmpLink;
	protected String posterUrl;
	private int archiveDuration;
	private String archive;
	private int channelLinkId;
	String curPlaying="";

	public String getCurPlaying() {
		return curPlaying;
	}

	protected Channel() {
	}

	public String categoryNumber() {
		return categoryNum;
	}

	public String channelCategory() {
		return category;
	}

	public String channelDescription() {
		return description;
	}

	public int channelId() {
		return id;
	}

	public String channelName() {
		return name;
	}

	public String channelNumber() {
		return number;
	}

	/**
	 * Two channels with the same name are equal even when their id or number differ.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof Channel))
			return false;
		return ((Channel) object).channelName().equals(channelName());
	}

	@Override
	public int hashCode() {
		// From the name alone, as equals compares it.
		return channelName() == null ? 0 : channelName().hashCode();
	}

	public String getArchive() {
		return archive;
	}

	public int getArchiveDuration() {
		return archiveDuration;
	}

	public int getChannelLinkId() {
		return channelLinkId;
	}

	public String iconUrl() {
		return iconUrl;
	}

	public boolean isCensored() {
		return censored;
	}

	public String logoUrl() {
		return logoUrl;
	}

	public String number() {
		return number;
	}

	public String posterUrl() {
		return posterUrl;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	public void setArchiveDuration(int archiveDuration) {
		this.archiveDuration = archiveDuration;
	}

	public void setChannelLinkId(int channelLinkId) {
		this.channelLinkId = channelLinkId;
	}

	public String streamUrl() {
		return streamUrl;
	}

	public String streamUrl2() {
		return streamUrl2;
	}

	public String streamUrl3() {
		return streamUrl3;
	}

	@Override
	public String toString() {
		// Prints the id and the name separated by a space, such as "12 News".
		return String.valueOf(id) + " " + name;
	}

	public boolean useTmpLink() {
		return useTmpLink;
	}
}
