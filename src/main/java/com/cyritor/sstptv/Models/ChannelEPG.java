/*
 * Holds one channel's program guide as a list of Program entries parsed from JSON. fromJSON reads
 * a flat "js" array, while fromPagedJSON reads a "js" object that holds paging counters and a
 * "data" array. Both pass each entry through addProgramFromJSON and skip any entry that fails, so
 * the guide can hold fewer programs than the JSON listed. date records when the guide object was
 * created.
 */
package com.cyritor.sstptv.Models;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEPG implements Serializable {

	/**
	 * An inner, non-static class, so each Program belongs to a ChannelEPG instance; only
	 * addProgramFromJSON creates one.
	 */
	public class Program implements Serializable {
		public String category;
		public int ch_id;
		public String cmd;
		public String descr;
		public int duration;
		public String id;
		public int mark_archive;
		public String name;
		public int open_archive;
		public String real_id;
		public int start_ts;
		public int stop_ts;
		public String t_time;
		public String t_time_to;
		public String time;
		public String time_to;

		protected Program() {
		}
	}

	public Vector<Program> programs = new Vector<Program>();
	/**
	 * Set when the guide is constructed and returned by getCreated.
	 */
	public Date date = new Date();
	public int currentPage;
	public int epgPageInc;
	public int selectedItem;
	public int totalItems;
	public int maxPageItems;

	public ChannelEPG() {
	}

	/**
	 * A missing "js" array throws JSONException to the caller. A bad entry is skipped without any
	 * trace.
	 */
	public static ChannelEPG fromJSON(JSONObject json) throws JSONException {
		ChannelEPG channelEPG = new ChannelEPG();
		JSONArray jsonArray = json.getJSONArray("js");
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				channelEPG.addProgramFromJSON(jsonArray.getJSONObject(i));
			} catch (Exception ex) {
			}
		}
		return channelEPG;
	}

	/**
	 * All four paging fields are required; a missing one throws before any program is read.
	 * epgPageInc starts equal to currentPage.
	 */
	public static ChannelEPG fromPagedJSON(JSONObject json)
			throws JSONException {
		ChannelEPG channelEPG = new ChannelEPG();
		json = json.getJSONObject("js");
		channelEPG.currentPage = json.getInt("cur_page");
		channelEPG.selectedItem = json.getInt("selected_item");
		channelEPG.totalItems = json.getInt("total_items");
		channelEPG.maxPageItems = json.getInt("max_page_items");
		JSONArray jsonArray = json.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				channelEPG.addProgramFromJSON(jsonArray.getJSONObject(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		channelEPG.epgPageInc = channelEPG.currentPage;
		return channelEPG;
	}

	/**
	 * Numeric fields arrive as strings and go through Integer.parseInt, so a value such as ""
	 * throws NumberFormatException. The program is added only after every required field has
	 * parsed.
	 */
	protected void addProgramFromJSON(JSONObject json)
			throws JSONException {
		Program program = new Program();
		program.name = json.getString("name");
		program.descr = json.getString("descr");
		program.id = json.getString("id");
		program.ch_id = Integer.parseInt(json.getString("ch_id"));
		program.time = json.getString("time");
		program.time_to = json.getString("time_to");
		program.duration = Integer.parseInt(json.getString("duration"));
		program.real_id = json.getString("real_id");
		program.category = json.getString("category");
        program.start_ts = Integer.parseInt(json.getString("start_timestamp"));
		program.stop_ts = Integer.parseInt(json.getString("stop_timestamp"));
		program.t_time = json.getString("t_time");
		program.t_time_to = json.getString("t_time_to");
		if (json.has("cmd"))
			program.cmd = json.getString("cmd");
		if (json.has("open"))
			program.open_archive = json.getInt("open");
		if (json.has("mark_archive"))
			program.mark_archive = json.getInt("mark_archive");
		// An archived entry with no cmd gets a path built from its id; id "123" gives "auto
		// /media/123.mpg".
		if (program.mark_archive==1&&program.cmd==null)
			program.cmd="auto /media/"+program.id+".mpg";
		programs.add(program);
	}

	public Date getCreated() {
		return date;
	}

	public Vector<Program> getPrograms() {
		return programs;
	}
}
