/*
 * Holds the app-wide, static catalogs of live channels, movies, series, favorites and catch-up
 * content, plus the movie and series category and item currently picked. Loaders push lists in
 * through the update methods, which append under padLock. For the three category lists, these
 * methods first drop any title already stored in the matching CatDatabase table. Screens read the
 * data back through the getters. Some getters build a fresh copy under the lock, while others hand
 * out the shared Vector itself, so a caller holding one of those sees later appends and clears.
 * clearAll resets the live-channel and movie data and the selected category name.
 */
package com.cyritor.sstptv;

import android.content.Context;

import com.cyritor.sstptv.Database.CatDatabase;
import com.cyritor.sstptv.Models.CatchUpChannel;
import com.cyritor.sstptv.Models.Category;
import com.cyritor.sstptv.Models.Channel;
import com.cyritor.sstptv.Models.SeriesCateogory;
import com.cyritor.sstptv.Models.SeriesChannel;
import com.cyritor.sstptv.Models.VodCategory;
import com.cyritor.sstptv.Models.VodChannel;

import java.util.HashMap;
import java.util.Vector;

public class ChannelManager {

	private static final String TAG = "ChannelManager";
	static Category allCat;
	/**
	 * Name of the selected live category; it starts as "All", clearAll puts it back to "All", and
	 * setCategory replaces it.
	 */
	static String category="All";

	/**
	 * Maps each accepted title to its position among the titles accepted in the latest
	 * updateCategories call, because countIndex restarts at 0 on every call; e.g. cats A, B, C
	 * with B stored in cattable give A→0 and C→1.
	 */
	static HashMap<String,Integer> categoryIndexByName = new HashMap<String,Integer>();
    static Vector<Category> categories = new Vector<Category>();
	/**
	 * Filled for every incoming category title, including ones filtered out of categories; a
	 * repeated title overwrites the earlier value.
	 */
	public static HashMap<String, Integer> censoredMap = new HashMap<String,Integer>();
	static Vector<Channel> channelList = new Vector<Channel>();
	/**
	 * Guards writes to the lists and the loops that copy them; Vector only locks single calls, so
	 * this lock keeps a whole loop or a clear sequence together.
	 */
	static Object padLock = new Object();
	static int countIndex;
	static Vector<ChannelEpgListings> epgListings = new Vector<ChannelEpgListings>();
	
	static Vector<VodCategory> vodCategories = new Vector<VodCategory>();
	static Vector<VodChannel> movieList = new Vector<VodChannel>();
	static VodCategory vodCat;
	static VodChannel vodChannel;
	
	static Vector<SeriesCateogory> seriesCategories = new Vector<SeriesCateogory>();
	static Vector<SeriesChannel> seriesList = new Vector<SeriesChannel>();
	static SeriesCateogory seriesCat;
	static SeriesChannel seriesChannel;
	
	public static Vector<Channel> favoriteChannels=new Vector<Channel>();
	
	public static Vector<String> catchUpCategories = new Vector<String>();
	public static Vector<CatchUpChannel> catchUpChannels = new Vector<CatchUpChannel> ();

	/**
	 * Skips null and keeps names unique, in first-seen order; this method does not take padLock.
	 */
	public static void addCatchUpCategory(String catname) {
		
		if(catname == null)
		{
			return;
		}
		
		if(!catchUpCategories.contains(catname))
		{
		 catchUpCategories.add(catname);
		}
		
		
	}

	
	/**
	 * Clearing under the lock means a copy made by getCategories sees either the old list or an
	 * empty one, never half of each.
	 */
	public static void clearAll() {
		
		synchronized(padLock)
		{
			categories.clear();
			channelList.clear();
			ChannelManager.category = "All";
            movieList.clear();
			vodCategories.clear();
		}
		
	}
	
	public static Category getAllCategory()
	{
			return ChannelManager.allCat;
	}

	/**
	 * Index 0 of the result is always the synthetic "All", so entry i+1 matches
	 * catchUpCategories.get(i).
	 */
	public static Vector<String> getCatchUpCategoriesString() {
		
		Vector<String> categories = new Vector<String>();
		
		
		categories.add("All");
		
		for (String c: catchUpCategories) {
		
			categories.add(c);
		
		}
			
		return categories;
	}

	public static Vector<CatchUpChannel> getCatchUpChannels() {
		return catchUpChannels;
	}
    
	/**
	 * Returns a copy taken under the lock, so the caller can iterate while updateCategories keeps
	 * appending.
	 */
	public static Vector<Category> getCategories() {
		
		synchronized(padLock)
		{
			Vector<Category> categories = new Vector<Category>();
			
			for (Category c: ChannelManager.categories) {
			
				categories.add(c);
			
			}
				
			return categories;
		}
		
	}
	
    /**
     * Starts with "ALL" and "FAVORITE" and then adds titles from index 1 onward, so
     * categories.get(0) has no label of its own; e.g. categories X, Y, Z give ALL, FAVORITE, Y, Z.
     */
    public static Vector<String> getCategoriesString() {
		synchronized(padLock)
		{
			Vector<String> categories = new Vector<String>();
			categories.add("ALL");
			categories.add("FAVORITE");
			for (int i=1;i<ChannelManager.categories.size();i++) {
			
				categories.add(ChannelManager.categories.get(i).getTitle());
			
			}
				
			return categories;
		}
	}
	public static Vector<Channel> getChannelList() {
		
			return ChannelManager.channelList;
	}
	public static Vector<VodChannel> getMovieList() {
		
			return ChannelManager.movieList;
	}
	/**
	 * Linear scan that returns the first category whose title equals the argument, or null when
	 * none matches or the list is empty; it takes no lock.
	 */
	public static Category getNamedCategory(String category) {
		
	
			Category out = null;
			for (Category c: ChannelManager.categories) {
				
				if (c.getTitle().equals(category))
				{
					out = c;
					break;
				}
			}
			return out;
		
	}
	public static SeriesCateogory getSeriesCat() {
		return seriesCat;
	}
	public static Vector<SeriesCateogory> getSeriesCategories() {
		// The lock covers only fetching the reference; the caller gets the shared Vector, not a
		// copy.
		synchronized(padLock)
		{
		return seriesCategories;
		}
	}
	/**
	 * Builds a new list of series titles in stored order, so later appends do not change it.
	 */
	public static Vector<String> getSeriesCategoriesString() {
		synchronized(padLock)
		{
			Vector<String> categories = new Vector<String>();
			
			for (SeriesCateogory c: ChannelManager.seriesCategories) {
			
				categories.add(c.getTitle());
			}
				
			return categories;
		}
	}
	public static SeriesChannel getSeriesChannel() {
		return seriesChannel;
	}
	public static Vector<SeriesChannel> getSeriesList() {
		return seriesList;
	}
	public static VodCategory getVodCat() {
		return vodCat;
	}
	/**
	 * Like getSeriesCategories, this hands out the shared Vector itself.
	 */
	public static Vector<VodCategory> getVodCategories() {
		synchronized(padLock)
		{
		return vodCategories;
		}
	}
	public static Vector<String> getVodCategoriesString() {
		synchronized(padLock)
		{
			Vector<String> categories = new Vector<String>();
			
			for (VodCategory c: ChannelManager.vodCategories) {
			
				categories.add(c.getTitle());
			}
				
			return categories;
		}
	}
	public static VodChannel getVodChannel() {
		return vodChannel;
	}
	public static Vector<Channel> getfavoriteChannels() {
	    synchronized(padLock)
	    {
	        return favoriteChannels;
	    }
    }
	
	public static void setCategory(String category) {
		ChannelManager.category = category;
	}
	
	public static void setSeriesCat(SeriesCateogory seriesCat) {
		ChannelManager.seriesCat = seriesCat;
	}
	public static void setSeriesChannel(SeriesChannel seriesChannel) {
		ChannelManager.seriesChannel = seriesChannel;
	}
	
	public static void setVodCat(VodCategory vodCat) {
		ChannelManager.vodCat = vodCat;
	}
	public static void setVodChannel(VodChannel vodChannel) {
		ChannelManager.vodChannel = vodChannel;
	}

	/**
	 * Appends without checking for duplicates, so the same channel passed twice is stored twice.
	 */
	public static void updateAllCatchUpChannels(Vector<CatchUpChannel> catchupchans) {

		if(catchupchans == null)
		{
			return;
		}
		
		synchronized(padLock)
		{
		
			catchUpChannels.addAll(catchupchans);
			
		}
	}
	
    /**
     * The CatDatabase read happens before padLock is taken, so the lock is not held during
     * database access; incoming titles listed in cattable are left out of categories.
     */
    public static void updateCategories(Vector<Category> cats,Context context) {
		
    	if(cats == null)
    	{
    		return;
    	}
    	
        CatDatabase db = new CatDatabase(context);

    	Vector<String> catList = db.getCategoryData("cattable");
    	
    	
    	// Reset on each call, so indexes in categoryIndexByName count from zero within the current
    	// batch only.
    	countIndex = 0; 
		synchronized(padLock)
		{
			for (Category c: cats) {
				
				
				if (!catList.contains(c.getTitle()))
				{
					ChannelManager.categories.add(c);
					
					
				
					categoryIndexByName.put(c.getTitle(), countIndex);
					countIndex++;
				}
				
				// Recorded whether or not the title was accepted above.
				censoredMap.put(c.getTitle(),c.getCensored());
				
				
				
			}
		}
	}
	
	
/**
 * Replaces the whole EPG list: the old entries are removed, then the new batch is added.
 */
public static void updateChannelEpgList(Vector<ChannelEpgListings> epgmap) {
		
		if(epgmap == null)
		{
			return;
		}
		
		ChannelManager.epgListings.clear();
		
		synchronized(padLock)
		{
			ChannelManager.epgListings.addAll( epgmap );
		}
	}
	
	/**
	 * Appends in the given order with no duplicate check; clearAll is what empties the list.
	 */
	public static void updateChannelList(Vector<Channel> channels) {
		
		if(channels == null)
		{
			return;
		}
		
	    synchronized(padLock)
		{
			for (Channel c: channels) {
				
				ChannelManager.channelList.add(c);
			}
		}
	}
	
	/**
	 * Appends to the shared favorites Vector, which getfavoriteChannels returns directly.
	 */
	public static void updateFavoriteChannels(Vector<Channel> channels) {
        if(channels == null)
        {
            return;
        }
	    synchronized(padLock)
	    {
	        favoriteChannels.addAll(channels);	
	    }
     }
	
	
	
	public static void updateMovieList(Vector<VodChannel> channels) {
		
		
		if(channels == null)
		{
			return;
		}
		
		
	    synchronized(padLock)
		{
			for (VodChannel c: channels) {
				
				ChannelManager.movieList.add(c);
			}
		}
	}
	
    /**
     * Same filtering as updateCategories, against the titles stored in seriestable.
     */
    public static void updateSeriesCategories(Vector<SeriesCateogory> cats,Context context) {
		
    	if(cats == null)
    	{
    		return;
    	}
    	
        CatDatabase db = new CatDatabase(context);

    	
    	Vector<String> catList = db.getCategoryData("seriestable");
    	
    	synchronized(padLock)
		{
    	
			for (SeriesCateogory c: cats) {
				
				if (!catList.contains(c.getTitle()))
				{
					ChannelManager.seriesCategories.add(c);
				}
			}
        }
	}
		
	
	
	/**
	 * Series marked censored are left out entirely rather than stored and hidden.
	 */
	public static void updateSeriesList(Vector<SeriesChannel> channels) {
		
		if(channels == null)
		{
			return;
		}
		
		synchronized(padLock)
		{
			for (SeriesChannel c: channels) {
				
				if (!c.isCensored())
				{
					ChannelManager.seriesList.add(c);
				}
				
			}
		}
	}
	
	/**
	 * Same filtering as updateCategories, against the titles stored in movietable.
	 */
	public static void updateVodCategories(Vector<VodCategory> cats,Context context) {
		
		if(cats == null)
		{
			return;
		}
		
		CatDatabase db = new CatDatabase(context);

    	Vector<String> catList = db.getCategoryData("movietable");
    	
		synchronized(padLock)
		{
			for (VodCategory c: cats) {
				
				if (!catList.contains(c.getTitle()))
				{
					ChannelManager.vodCategories.add(c);
				}
			}
		}
	}

}
