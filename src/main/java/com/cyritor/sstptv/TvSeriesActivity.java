/*
 * Shows TV series as a category list beside a paged poster grid, fetching data through
 * StalkerProtocol calls on background work and opening a detail screen or player on selection.
 * Category clicks, grid selection and grid rendering request pages through downloadMovieList,
 * which queues DownloadItem entries; dequeueDownload starts one DownloadMovieList at a time,
 * guarded by gettingMovieList. When that task finishes, onMovieListDownloaded drops the head of
 * the queue, refreshes the grid and starts the next entry. Fetched categories and series live in
 * ChannelManager's shared lists, which MovieAdapter reads on every getView. Searches copy the ids
 * of the category currently in the grid into movieSearchList, flag it as a search and queue it
 * like any page.
 */
package com.cyritor.sstptv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyritor.sstptv.Adapters.CustomArrayAdapter;
import com.cyritor.sstptv.Config.Constants;
import com.cyritor.sstptv.Models.SeriesCateogory;
import com.cyritor.sstptv.Models.SeriesChannel;
import com.cyritor.sstptv.Utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Implements PinListener, SeriesListener and SearchMovieListener so PIN entry, series and search
 * dialogs can report back through the callback methods below.
 */
public class TvSeriesActivity extends Activity implements PinListener, SeriesListener, SearchMovieListener {
    final String TAG = "TvSeriesActivity";
    GridView chanList;
    ListView catsList;
    /**
     * Read from the isTablet resource in onCreate; it picks the column count, rating visibility
     * and whether hideActionBar does anything.
     */
    boolean tabletSize;
    /**
     * Static display size, read in onCreate and snapped to 1920/1280 wide or 1080/720 high when
     * the measured value falls near those sizes.
     */
    static int displayWidth;
    static int displayHeight;
    /**
     * Static so it outlives the instance; onDestroy sets it and onCreate resets it, and
     * onMovieListDownloaded returns at once while it is true so a late task result cannot touch
     * views of a destroyed activity.
     */
    static boolean destroying = false;
    /**
     * Pattern without zero padding, so single-digit days and months are written as one digit;
     * publish dates passed to getPublishDay must use the same form.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * Search text read by DownloadMovieList.doInBackground to choose the search branch;
     * onMainSearch stores it with spaces as %20.
     */
    String searchedMovie = null;
    String abcMovie = null;
    MovieAdapter adapter;
    RelativeLayout mainBack;
    EditText searchET;
    ImageButton searchButton;
    /**
     * One reused search category; it is filled from the background task and read from the UI
     * thread, so every access goes through a lock on this object.
     */
    SeriesCateogory movieSearchList = new SeriesCateogory();
    SeriesCateogory lastCat;
    int lastIdx;
    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }
    /**
     * Runs on the DownloadMovieList worker thread. It only appends, so callers clear the list
     * first; a null result adds nothing, and censored channels are dropped.
     */
    private void updateMovieSearchList(Vector<SeriesChannel> channels) {

        if (channels == null)
            return;

        synchronized (movieSearchList) {
            Iterator<SeriesChannel> iter = channels.iterator();
            while (iter.hasNext()) {
                SeriesChannel channel = iter.next();
                if (!channel.isCensored())
                    movieSearchList.addVodChannel(channel);
            }
        }
    }
    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }
    private SeriesChannel getMovieSearchList(int index) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(index);
        }
    }
    private void searchChannel(String text) {
    }
    /**
     * Compares pubDate with today's date in the same d/M/yyyy form using
     * Utils.getDaysBetweenDates. A difference of 0 gives "Today", 1 gives "Yesterday", 2 to 7
     * gives "Last Week"; anything else, including negative differences, falls through to the full
     * month name and year of pubDate. For example, a date 30 days back yields its month and year.
     * If pubDate does not parse, the label is "month".
     */
    private String getPublishDay(String pubDate) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String today = dateFormat.format(calendar.getTime());
        long days = checkUtils.getDaysBetweenDates(pubDate, today);
        if (days == 0) {
            return "Today";
        }
        if (days == 1) {
            return "Yesterday";
        }
        if (days >= 2 && days <= 7) {
            return "Last Week";
        }
        try {
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
            Date date = dateFormat.parse(pubDate);
            Calendar pubCalendar = Calendar.getInstance();
            pubCalendar.setTime(date);
            return monthFormat.format(pubCalendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "month";
        }
    }
    /**
     * FIFO queue of page requests. The head entry stays in the list while its task runs and is
     * removed only in onMovieListDownloaded.
     */
    List<DownloadItem> downloads = new ArrayList<>();
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Stays true until the category list has an adapter; category clicks are ignored until then
     * because their position would index an empty category list.
     */
    boolean catsListEmpty = true;
    Utils checkUtils;
    /**
     * Channel that the PIN callbacks act on; both callbacks clear it, except when a
     * custom-protocol tune is started.
     */
    SeriesChannel waitPinChannel;
    LinearLayout searchDialog;
    void hideProgress() {
    }
    public boolean isGettingMovieList() {
        return gettingMovieList;
    }
    /**
     * True from dequeueDownload until onMovieListDownloaded, so only one DownloadMovieList runs at
     * a time; doInBackground sets it again on its own thread.
     */
    boolean gettingMovieList = false;
    /**
     * Adds the request unless an equal DownloadItem is already queued, then always tries to start
     * the queue. For example, with 14 items per page, rendering positions 28 to 41 each asks for
     * page 2 to 3, and only the first of those calls adds an entry.
     */
    public void downloadMovieList(SeriesCateogory cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        Iterator<DownloadItem> iter = downloads.iterator();
        while (iter.hasNext() && found == false) {
            DownloadItem existingItem = iter.next();
            if (existingItem.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
            }
        }
        if (!found) downloads.add(item);
        dequeueDownload();
    }
    /**
     * Does nothing while a download runs or the queue is empty. It reads the head without removing
     * it, so onMovieListDownloaded can later drop exactly that entry. The previous task only gets
     * its cancel flag set, which ends its retry loop but not a request already in progress.
     */
    void dequeueDownload() {
        if (downloads.isEmpty() == false && gettingMovieList == false) {
            DownloadItem item = downloads.get(0);
            gettingMovieList = true;
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
            }
            Log.d(TAG, "dequeueDownload: ");
            currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
            currentDownloadTask.execute();
            showProgress();
        }
    }
    /**
     * Only tablets hide the bars, through HomeActivity.hideActionBar; phones rely on the
     * fullscreen flag set in onCreate.
     */
    public void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from request code 100 with no series categories loaded, the full category
        // download is queued again.
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        hideProgress();

        if (requestCode == 100 && ChannelManager.getSeriesCategories().isEmpty())
            downloadMovieList(null, 0, 1);

        hideActionBar();
    }
    /**
     * True only when an active network exists and reports connected; a null active network counts
     * as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * The code becomes the request code, so the result comes back through onActivityResult; both
     * callers in this class pass 0.
     */
    protected void openPlayer(String url, String description, String logo, String name, int code) {
        Intent playerActivity = new Intent(this, PlayerActivity.class);
        playerActivity.putExtra("url", url);
        playerActivity.putExtra("description", description);
        playerActivity.putExtra("logo", logo);
        playerActivity.putExtra("name", name);
        startActivityForResult(playerActivity, code);
    }
    /**
     * Runs on the UI thread. With no pending protocol error it opens the player, falling back to
     * the channel's own stream URL when url is null or empty, and passing the actors text as the
     * description. Otherwise it shows an error dialog whose OK button finishes the activity.
     */
    public void asyncTune(SeriesChannel channel, String url) {

        if (StalkerProtocol.getLastError() == 0) {

            if (url == null || url.isEmpty()) {
                url = channel.streamUrl();
            }

            Log.d("Bala", "go to player...");
            openPlayer(url, channel.getActors(), channel.logoUrl(), channel.channelName(), 0);
            return;
        }

        AlertDialog alert;

        if (Constants.stalkerProtocolStatus == 1) {
            alert = (new AlertDialog.Builder(this)).create();

            alert.setTitle("Error");
            alert.setMessage("Cannot Play at this time. please try later.");

            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            finish();
                        }
                    });

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // show() can throw when the window is no longer valid; the exception just ends the
            // method.
            try {
                alert.show();
            } catch (Exception e) {
                return;
            }
        } else {

            alert = (new AlertDialog.Builder(this)).create();

            alert.setTitle("Error");
            alert.setMessage("Cannot Play at this time. please try later.");

            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            finish();
                        }
                    });

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            try {
                alert.show();
            } catch (Exception e) {
                return;
            }
        }
    }
    /**
     * The PIN is compared case-insensitively with the parent password; a mismatch only clears
     * waitPinChannel. For custom-protocol channels the last space-separated token of the stream
     * URL becomes the command, so "a b c" passes "c". That branch returns before waitPinChannel is
     * cleared.
     */
    @Override
    public void onApplyPin(String pin) {
        if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
            if (waitPinChannel.useCustomProtocol()) {
                showProgress();
                String[] parts = waitPinChannel.streamUrl().split(" ");
                // Kept in asyncTuneThread, so that Back can cancel it.
                asyncTuneThread = new AsyncTuneRunnable(this, parts[parts.length - 1], waitPinChannel);
                Thread thread = new Thread(asyncTuneThread);
                thread.start();
                return;
            }
            openPlayer(waitPinChannel.streamUrl(), waitPinChannel.getActors(), waitPinChannel.logoUrl(), waitPinChannel.channelName(), 0);
        }
        waitPinChannel = null;
    }
    @Override
    public void onCancelPin() {
        waitPinChannel = null;
    }

    AlertDialog errorDialog = null;

    /**
     * Builds the screen, resets the shared series data in ChannelManager, SeriesCateogory and
     * SeriesChannel, wires the list, grid and search listeners, then either queues the category
     * download or shows categories already held in ChannelManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series);

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // Loads the background image asynchronously; onLoadStarted and onLoadFailed paint the
            // settings colour so the screen is never left without a background.
            Glide.with(this)
                    .load(R.drawable.test2)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesActivity.this, R.color.colorSettingBackground));
                        }


                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }
                    });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        checkUtils = new Utils();
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(8);

            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                hideActionBar();
            }
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Clears the shared lists and the static category and channel caches so each opening of
        // the screen starts from empty data.
        ChannelManager.seriesList.clear();
        ChannelManager.seriesCategories.clear();
        SeriesCateogory.clear();
        SeriesChannel.clear();

        searchET = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        searchDialog = findViewById(R.id.search_dialog);

        // Kept invisible at start and made visible by the delayed runnable posted at the end of
        // onCreate.
        searchDialog.setVisibility(View.INVISIBLE);

        searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        hideActionBar();
                    }
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty search text shows a toast instead of starting a search; otherwise the text
                // is searched with no alphabet filter.
                if (searchET != null && searchET.getText().toString().isEmpty()) {
                    Toast.makeText(TvSeriesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    onMainSearch(searchET.getText().toString(), null);
                }
            }
        });
        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        // Four columns on phones and five on tablets; a 560 dpi display is also forced to five
        // columns further down.
        int colCount = 4;
        if (tabletSize)
            colCount = 5;
        chanList.setNumColumns(colCount);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d(TAG, "metrics density: " + dm.density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + displayHeight);

        // Snaps near-standard heights: a measured 1200 becomes 1080 and 768 becomes 720, while
        // values outside both ranges are kept as measured.
        if (displayHeight > 1000 && displayHeight < 1400) {
            // set display height to 1080...
            displayHeight = 1080;
        }
        else if (displayHeight > 650 && displayHeight < 800) {
            // set display height to 720...
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            // set display width to 1920...
            displayWidth = 1920;
        }
        else if (displayWidth > 1200 && displayWidth < 1350) {
            // set display width to 1280...
            displayWidth = 1280;
        }
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (dm.densityDpi == 560) {
            colCount = 5;
            chanList.setNumColumns(colCount);
        }

        // For the "*" category that is not a search, the loaded count comes from the shared series
        // list; other categories use their own channel list. The first page is requested when
        // fewer than one page is loaded, or when the category reports no total yet. For example,
        // with 14 items per page and 5 loaded, downloadMovieList(cat, 0, 1) is queued.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                if (catsListEmpty) return;

                SeriesCateogory cat = ChannelManager.getSeriesCategories().get(i);

                if (adapter == null) {
                    adapter = new MovieAdapter(TvSeriesActivity.this);
                }

                adapter.setCategory(cat);
                if (cat.getId().equalsIgnoreCase("*") && cat.isSearch() == false) {
                    if (ChannelManager.getSeriesList().size() < cat.getMaxPageItems()) {
                        downloadMovieList(cat, 0, 1);
                    }
                }
                else {
                    if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems()) {
                        downloadMovieList(cat, 0, 1);
                    }
                }

                adapter.notifyDataSetChanged();
                chanList.setAdapter(adapter);
            }
        });

        // Picks the clicked series with the same "*" rule as MovieAdapter and ignores positions
        // not yet loaded. ChannelManager receives the channel and category before the detail
        // activity starts, and only series with at least one file open it. Any exception is shown
        // as a toast instead of closing the screen.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    if(isNetworkAvailable()) {
                        SeriesChannel channel = null;

                        SeriesCateogory cat = adapter.getCategory();

                        if (cat.getId().equalsIgnoreCase("*") && cat.isSearch() == false) {
                            if (ChannelManager.getSeriesList().size() > position) {
                                channel = ChannelManager.getSeriesList().get(position);
                            }
                        } else {
                            if (cat.getVodChannels().size() > position) {
                                channel = cat.getVodChannels().get(position);
                            }
                        }
                        if (channel != null) {
                            ChannelManager.setSeriesChannel(channel);
                            if (channel.getHasFiles()>0) {
                                ChannelManager.setSeriesCat(cat);
                                Log.d(TAG, "onItemClick: drama viva");
                                Intent detailActivity = new Intent(TvSeriesActivity.this, TvSeriesDetailActivity.class);
                                startActivity(detailActivity);
                            }
                        }
                    }else{
                        Toast.makeText(TvSeriesActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TvSeriesActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // On KitKat and later, moving the selection calls getItem, which queues the page for an
        // unloaded position; older versions do this from getItemId instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // getItem starts the download of a missing page
                        adapter.getItem(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Without categories the whole category list is fetched first; with categories the list
        // and the "*" category are shown at once and the grid is refreshed through the same
        // completion path a download uses.
        if (ChannelManager.getSeriesCategories().isEmpty()) {
            downloadMovieList(null, 0, 1);
        }
        else {

            {
                catsList.setAdapter(new CustomArrayAdapter(
                        this, ChannelManager.getSeriesCategoriesString()));
                catsList.invalidate();
                catsListEmpty = false;
            }

            SeriesCateogory cat = SeriesCateogory.lookupCategoryByNumber("*");

            if (cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }

            onMovieListDownloaded(null);
        }


        // make the search dialog visible after 1.5 seconds...
        destroying = false;
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if(searchDialog!=null){
                    searchDialog.setVisibility(View.VISIBLE);
                }
            }
        };
        handler.postDelayed(r, 1500);

        // Whenever the navigation or fullscreen flag drops out of the visibility bits, the bars
        // are hidden again; on phones hideActionBar does nothing.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener(){
                    @Override
                    public void onSystemUiVisibilityChange(int visibility){
                        // keep the system bars hidden - hide them again once they show up.
                        if((visibility&View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)==0
                                || (visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0)
                        {
                            hideActionBar();
                        }
                    }
                });

    }
    void showProgress() {
    }
    /**
     * Grid adapter for one category. Its count is the category's total item count rather than the
     * number loaded, so positions past the loaded data show "Loading..." and queue the page that
     * holds them. The "*" category, when not a search, reads the shared ChannelManager series
     * list; every other category, including the search copy, reads its own channel list.
     */
    class MovieAdapter extends BaseAdapter {

        private Context context;
        SeriesCateogory cat;
        /**
         * Last position passed to getItemId, used before KitKat to restore the grid selection
         * after the adapter is set again.
         */
        int lastId = -1;

        private LayoutInflater inflater=null;

        public MovieAdapter(Context context) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(SeriesCateogory cat) {
            this.cat = cat;
        }

        public SeriesCateogory getCategory() {
            return cat;
        }

        @Override
        public int getCount() {

            // The category must be set before the adapter is attached to the grid, since the count
            // comes from it.
            int size = cat.getTotalItems();

            Log.d(TAG, "getCount() movies " + size);
            return size;
        }



        /**
         * Negative positions give null. A position between the loaded size and the total queues
         * its page and returns null; with 14 items per page, position 30 gives page 2 and queues
         * downloadMovieList(cat, 2, 3). Otherwise the loaded channel is returned.
         */
        @Override
        public Object getItem(int position) {
            if (position < 0)
                return null;

            if (cat.getId().equalsIgnoreCase("*") && cat.isSearch() == false) {
                if (position >= ChannelManager.getSeriesList().size() && position < cat.getTotalItems()) {
                    // download more programs if user selected the category all and scroll
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    return null;
                }
                return ChannelManager.getSeriesList().get(position);
            } else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    return null;
                }

                return cat.getVodChannels().get(position);
            }
        }

        public int getLastId() {
            return lastId;
        }

        /**
         * Before KitKat no selection listener is registered, so this call is what triggers the
         * page download for the position being asked about.
         */
        @Override
        public long getItemId(int position) {
            lastId = position;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getItem(lastId);
            }
            return position;
        }


        /**
         * Recycles convertView. Unloaded positions only get "Loading..." and an empty date, and
         * their page is queued. Loaded positions show name, IMDb rating (visible only on tablets),
         * publish label and a Picasso poster with a placeholder on load or error.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_text_item3, parent,
                        false);
            }

            TextView label = convertView.findViewById(R.id.label);

            TextView itemRating = convertView.findViewById(R.id.movie_rating);
            ImageView startImage = convertView.findViewById(R.id.rating_start);
            TextView itemProdDate = convertView.findViewById(R.id.pub_date);

            ImageView logo = convertView.findViewById(R.id.movie_logo);

            if (cat.getId().equalsIgnoreCase("*") && cat.isSearch() == false) {
                if (position >= ChannelManager.getSeriesList().size() && position < cat.getTotalItems()) {
                    // download more programs if user selected the category all and scroll
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    label.setText("Loading...");
                    itemProdDate.setText("");
                    return convertView;
                }

                SeriesChannel channel = ChannelManager.getSeriesList().get(position);

                String channelLabel = channel.channelName();
                label.setText(channelLabel);
                String ratingImdb = channel.getRatingImdb();
                itemRating.setText(ratingImdb);

                if (tabletSize) {
                    itemRating.setVisibility(View.VISIBLE);
                    startImage.setVisibility(View.VISIBLE);
                }else {
                    itemRating.setVisibility(View.GONE);
                    startImage.setVisibility(View.GONE);
                }
                // The publish date arrives as the literal text "null" when missing, and is then
                // shown as "January 1970"; any other value is converted by Utils.getPublishDate
                // before getPublishDay labels it.
                if (channel.getPubDate().equals("null")){
                    itemProdDate.setText("January 1970");
                }
                else {
                    itemProdDate.setText(getPublishDay(checkUtils.getPublishDate(channel.getPubDate())));
                }

                try {
                    Picasso.with(TvSeriesActivity.this).load(channel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(logo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    label.setText("Loading...");
                    itemProdDate.setText("");
                    return convertView;
                }
                SeriesChannel channel = cat.getVodChannels().get(position);

                String channelLabel = channel.channelName();
                label.setText(channelLabel);
                String ratingImdb = channel.getRatingImdb();
                itemRating.setText(ratingImdb);

                if (tabletSize) {
                    itemRating.setVisibility(View.VISIBLE);
                    startImage.setVisibility(View.VISIBLE);
                }else {
                    itemRating.setVisibility(View.GONE);
                    startImage.setVisibility(View.GONE);
                }
                if (channel.getPubDate().equals("null")){
                    itemProdDate.setText("January 1970");
                }
                else
                {
                    itemProdDate.setText(getPublishDay(checkUtils.getPublishDate(channel.getPubDate())));
                }

                try {
                    Picasso.with(TvSeriesActivity.this).load(channel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(logo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }
    /**
     * The search key is consumed. Back sets the cancel flags of the tune runnable and the download
     * task and drops both references, then falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            hideProgress();
            if (asyncTuneThread != null) {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
                currentDownloadTask = null;
            }
        }


        return super.onKeyDown(keyCode, event);
    }
    /**
     * destroying is set first so a task finishing during teardown skips its UI work; cancel(true)
     * may interrupt the running doInBackground.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;

        if (currentDownloadThread != null && currentDownloadThread.isAlive() == true) {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;

        super.onDestroy();
    }

    public void onMainSearch(String searchedMovie, String abcMovie) {
        // Spaces are sent as %20. The search category copies the ids of the category now in the
        // grid, so nothing is searched before the first list has filled the grid.
        if (adapter == null)
            return;
        this.searchedMovie = searchedMovie.replaceAll(" ","%20");
        this.abcMovie = abcMovie;

        SeriesCateogory cat = adapter.getCategory();
        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());

        movieSearchList.setSearch(true);
        // The end value is passed as the page argument to searchTvSeries, so this search asks for
        // page 0, while onSearch asks for page 1.
        this.downloadMovieList(movieSearchList, 0, 0);
    }

    /**
     * Runs on the UI thread after each DownloadMovieList. It creates the adapter for the given or
     * first category when none exists; otherwise it switches to the search category only when the
     * result is a search and the grid is not already showing one, then refreshes. It then pops the
     * finished queue entry and starts the next, and shows a single error dialog when the protocol
     * reports an error. Exceptions are logged and swallowed.
     */
    public void onMovieListDownloaded(SeriesCateogory cat) {

        if (destroying == true)
            return;

        try {
            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                if (cat == null && !ChannelManager.getSeriesCategoriesString().isEmpty()) cat = SeriesCateogory.lookupCategory(ChannelManager.getSeriesCategoriesString().get(0));
                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies "+cat.getChannels().size());
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            }

            else {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // A finished normal page never replaces a search already in the grid, and a search
                // result replaces a normal category only once.
                if (cat != null && cat.isSearch() == true && adapter.getCategory().isSearch() == false) {
                    adapter.setCategory(cat);
                }

                adapter.notifyDataSetChanged();

                // Before KitKat the adapter is set again and the remembered position restored;
                // newer versions only redraw.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    int pos = adapter.getLastId();

                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }
            }

            // The head is removed and the busy flag cleared before dequeueDownload, otherwise it
            // would restart the same request or see the queue as still busy.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();

            // Only opens a dialog when none is showing, so several failing downloads in a row do
            // not stack dialogs; dismissing it finishes the activity.
            if (StalkerProtocol.getLastError() != 0 && (errorDialog == null || errorDialog.isShowing() == false)) {

                // Protocol status 1 gets an account-expired message; any other status gets the
                // network message.
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = (new AlertDialog.Builder(this)).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    try {
                        errorDialog.show();
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    errorDialog = (new AlertDialog.Builder(this)).create();
                    errorDialog.setTitle("Error");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                }
                            });

                    try {
                        errorDialog.show();
                    } catch (Exception e) {
                        return;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Called through publishProgress once categories arrive, before the first category's series
     * are fetched. The first call fills the category list; later calls create the adapter for the
     * given or first category, or refresh the grid while a download is still running.
     */
    public void onMoviesListUpdate(SeriesCateogory cat) {

        if (catsListEmpty) {

            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new CustomArrayAdapter(
                    this, ChannelManager.getSeriesCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
        }
        else {

            Log.d(TAG, "onMoviesListUpdate: called else");
            if (cat == null) {
                cat = SeriesCateogory.lookupCategory(ChannelManager.getSeriesCategoriesString().get(0));
            }

            if (adapter == null && cat != null) {

                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }
            else if (adapter != null && gettingMovieList) {
                if (cat.isSearch() == true && adapter.getCategory().isSearch() == false) {
                    adapter.setCategory(cat);
                }
                adapter.notifyDataSetChanged();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    int pos = adapter.getLastId();

                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }

    @Override
    public void onCancelSerie() {

    }

    @Override
    public void onOpenSerie(String url) {

    }

    /**
     * Same as onMainSearch but keeps the text as given and asks for page 1.
     */
    @Override
    public void onSearch(String searchedMovie, String abcMovie) {
        this.searchedMovie = searchedMovie;
        this.abcMovie = abcMovie;

        SeriesCateogory cat = adapter.getCategory();
        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);

        this.downloadMovieList(movieSearchList, 1, 1);
    }

    @Override
    public void onSearchDone() {

    }
    /**
     * A queued page request. Two entries with null categories are equal whatever their range.
     * Otherwise both must have the same search flag, a category id equal ignoring case, and the
     * same start and end, so ("*", 2, 3) matches ("*", 2, 3) but not the search copy of "*" with
     * the same range.
     */
    class DownloadItem {
        public DownloadItem(SeriesCateogory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        public SeriesCateogory cat;
        public int start;
        public int end;

        @Override
        public boolean equals(Object o) {

            if (o instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) o;
                if (item.cat == null && this.cat == null)
                    return true;
                else if (item.cat == null || this.cat == null)
                    return false;

                if (item.cat.isSearch() != this.cat.isSearch())
                    return false;
                else if (item.cat.getId().equalsIgnoreCase(this.cat.getId()) &&
                        item.start == this.start && item.end == this.end)
                    return true;
            }

            return false;
        }
    }
    /**
     * Resolves a playable URL for a custom-protocol channel on a plain thread, then hands it to
     * asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        /**
         * Volatile because Back sets it on the UI thread while run() reads it on the worker.
         */
        volatile boolean canceled;
        TvSeriesActivity context;
        String cmd;
        SeriesChannel channel;
        String streamUrl;

        public AsyncTuneRunnable(TvSeriesActivity context, String cmd, SeriesChannel channel) {
            this.context = context;
            this.cmd = cmd;
            this.channel = channel;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {

            String bearer;

            streamUrl = "";
            int rc, attempts = 0;
            boolean retry = false;


            do {

            // A new bearer is fetched when none is stored or a 403 asked for a retry. Profile code
            // 2 with stored credentials triggers a login and a second profile request; any failure
            // leaves the loop and the last error is handled by asyncTune.
            if (retry == true || StalkerThread.getAuth() == null) {
                bearer = StalkerProtocol.getBearer(StalkerThread.getMac(),
                        StalkerThread.getHost());
                StalkerThread.setAuth(bearer);
                rc = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                        StalkerThread.getHost(), bearer, context);
                if (rc == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                    if (StalkerProtocol.doAuth(StalkerThread.getMac(),
                            StalkerThread.getHost(), bearer,
                            StalkerThread.getActiveServer().getUsername(),
                            StalkerThread.getActiveServer().getPassword()) == false
                            ||
                            StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                    StalkerThread.getHost(), bearer, context) != 0)
                        break;
                } else if (rc != 0) break;

            }
                // Remote stream URLs are requested as "/media/" plus the channel number plus
                // ".mpg"; a stream URL without an http, https, rtmp or rtsp scheme is sent as the
                // file name itself.
                String fileName = "/media/" + channel.channelNumber() + ".mpg";
                String serie = channel.getSelectedSerie();

                if (!channel.streamUrl().startsWith("http://") && !channel.streamUrl().startsWith("https://") &&
                        !channel.streamUrl().startsWith("rtmp://") && !channel.streamUrl().startsWith("rtsp://"))
                    fileName = channel.streamUrl();

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(),StalkerThread.getHost(),
                        StalkerThread.getAuth(), fileName, serie, "");

                // attempts limits this to two tries: a first 403 sets attempts to 1 and retries
                // with a fresh bearer, and a second 403 sets it to 2 and stops.
                if (StalkerProtocol.getLastError() == 403 && ++attempts < 2) retry = true;
                else retry = false;

            } while (retry == true && canceled == false);

            // A cancelled tune never reaches the UI thread, so Back leaves no player opening
            // later.
            if (canceled == true) return;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(channel, streamUrl);
                }
            });
        }
    }
    /**
     * Background fetch for one queued page, with the same bearer and profile handshake as
     * AsyncTuneRunnable. A search category with text fills movieSearchList, a search with only an
     * alphabet filter fetches nothing, a null category loads the category list and then the first
     * category's series, and any other category loads its series for start to end. Only the
     * category branch sets retry, allowing up to three tries on 403.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        TvSeriesActivity context;
        SeriesCateogory cat;
        int start;
        int end;
        /**
         * Checked only at the loop condition, so it ends retries but does not stop a request
         * already in progress.
         */
        boolean canceled;

        public DownloadMovieList(TvSeriesActivity context, SeriesCateogory cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        protected String doInBackground(String... params) {
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            String bearer = null;

            int rc, attempts = 0;
            boolean retry = false;


            do {
                if (retry == true || StalkerThread.getAuth() == null) {
                    bearer = StalkerProtocol.getBearer(StalkerThread.getMac(),
                            StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    rc = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), bearer, context);
                    if (rc == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(),
                                StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword()) == false
                                ||
                                StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                        StalkerThread.getHost(), bearer, context) != 0)
                            break;
                    } else if (rc != 0) break;
                }

                // Search results go into movieSearchList, not the shared series list, and the
                // method returns at once without a retry check.
                if (cat != null && cat.isSearch() == true && context.searchedMovie != null) {
                    Vector <SeriesChannel> channels = StalkerProtocol.searchTvSeries(StalkerThread.getMac(),
                            StalkerThread.getHost(), StalkerThread.getAuth(), cat, this.end, context.searchedMovie);

                    context.updateMovieSearchList(channels);
                    return null;
                }
                else if (cat != null && cat.isSearch() == true && context.abcMovie != null) {
                    return null;
                }
                else if (cat == null) {
                    Vector <SeriesCateogory> categories = StalkerProtocol.getTvSeriesCategory(StalkerThread.getMac(),
                            StalkerThread.getHost(), StalkerThread.getAuth());

                    // attempts counts 403 retries: the first and second 403 retry, and the third
                    // stops because attempts reaches 3.
                    if (StalkerProtocol.getLastError() == 403 && ++attempts < 3) retry = true;
                    else retry = false;

                    if (!categories.isEmpty()) {
                        ChannelManager.updateSeriesCategories(categories, TvSeriesActivity.this);
                        // Runs onProgressUpdate on the UI thread so the category list appears
                        // before the first category's series download starts.
                        publishProgress(params);

                        // only the first category's series are loaded here
                        Iterator<SeriesCateogory> iter = categories.iterator();
                        while (iter.hasNext()) {
                            SeriesCateogory newCat = iter.next();
                            Log.d(TAG, "doInBackground: "+newCat.getId());
                            Vector<SeriesChannel> newList = StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(),
                                    StalkerThread.getHost(), StalkerThread.getAuth(), newCat, this.start, this.end);
                            ChannelManager.updateSeriesList(newList);
                            break;
                        }
                    }
                } else {
                    Vector<SeriesChannel> channels = StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(),
                            StalkerThread.getHost(), StalkerThread.getAuth(), cat, this.start, this.end);


                    ChannelManager.updateSeriesList(channels);
                }

                // Retry if 403 error code received and user hasn't cancelled to retry again.
            } while (retry == true && canceled == false);

            return null;
        }

        @Override
        protected final void onPostExecute(final String name) {
            // Called on the UI thread even when the work returned early, so the queue always
            // advances for this entry.
            context.onMovieListDownloaded(cat);
        }

        @Override
        protected final void onProgressUpdate(final String... strings) {
            onMoviesListUpdate(cat);
        }
    }
}
