/*
 * Fills the detail layout from the series channel held by ChannelManager and shows its episodes in
 * a grid. A tap stores the episode on the channel and starts LinkTask, which makes sure a portal
 * session exists, asks for a temporary link, and retries once with a new session if the portal
 * answers 403. Back on the main thread, the result either opens PlayerActivity or shows an error
 * dialog. Session state lives in StalkerThread and the last error in StalkerProtocol, both static
 * and shared with other screens.
 */
package com.cyritor.sstptv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyritor.sstptv.Adapters.DramaEpisodesAdapter;
import com.cyritor.sstptv.Models.SeriesChannel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the series that TvSeriesActivity put in ChannelManager and its episodes; a tapped episode
 * gets its link from the portal and plays.
 */
public class TvSeriesDetailActivity extends Activity {

    SeriesChannel channel;
    /**
     * A copy of the channel's episode names that feeds the grid, so a grid position indexes
     * straight into this list.
     */
    ArrayList<String> episodes = new ArrayList<String>();

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_movie_drama_detail);
        // ChannelManager must already hold a series channel; a null here fails on the first getter
        // call below.
        channel = ChannelManager.getSeriesChannel();

        setText(R.id.movie_name_is, channel.channelName());
        setText(R.id.rating, channel.getRatingImdb());
        setText(R.id.age, "PG - " + channel.getAge());
        setText(R.id.mpaa, channel.getRatingMpaa());
        setText(R.id.genre, channel.channelCategory());
        setText(R.id.year, channel.getYear());
        setText(R.id.length, channel.getTime());
        setText(R.id.director, channel.getDirector());
        setText(R.id.actors, channel.getActors());
        setText(R.id.description, channel.channelDescription());
        // Picasso loads the image off the main thread; any exception while setting up the load is
        // caught, so a bad logo URL leaves only the poster empty.
        try {
            Picasso.with(this).load(channel.logoUrl()).placeholder(R.drawable.placefinal)
                    .into((ImageView) findViewById(R.id.poster));
        } catch (Exception e) {
            e.printStackTrace();
        }

        episodes.addAll(channel.getSeries());
        GridView grid = findViewById(R.id.episodes_gridview);
        grid.setAdapter(new DramaEpisodesAdapter(this, episodes));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The episode is stored on the channel before the task starts, because
                // doInBackground reads it from there.
                channel.setSelectedSerie(episodes.get(position));
                new LinkTask().execute();
            }
        });
        grid.requestFocus();
    }

    /**
     * Gets the selected episode's link, shaking hands again (and logging in when the slot has
     * credentials) when no token is held or the portal answers 403.
     */
    class LinkTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // A channel on the custom protocol sends its own stream URL as cmd; any other channel
            // sends a path built from its channel number, such as "/media/7.mpg" for number 7.
            String cmd = channel.useCustomProtocol() ? channel.streamUrl() : "/media/" + channel.channelNumber() + ".mpg";
            // There are at most two link requests. For example, if a held token has expired, the
            // first request gets 403; the second pass makes a new handshake, gets profile status
            // 0, and returns the new link.
            for (int attempt = 0; attempt < 2; attempt++) {
                // The first pass reuses the held token unless there is none; the second pass
                // always starts a new session.
                if (attempt > 0 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int rc = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, TvSeriesDetailActivity.this);
                    // A login is tried only when the profile asks for one (status 2) and the
                    // active slot has credentials; after a successful login the profile is read
                    // again to get its new status.
                    if (rc == 2 && StalkerThread.getActiveServer().isCredetialUsed()
                            && StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                            StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                        rc = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, TvSeriesDetailActivity.this);
                    // Any status other than 0, including status 2 when no login was possible,
                    // gives up; StalkerProtocol.getLastError still holds the reason for
                    // onPostExecute.
                    if (rc != 0)
                        return null;
                }
                String url = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), cmd, channel.getSelectedSerie(), "");
                // Only 403 counts as a rejected token worth a second try; a success or any other
                // error is passed to onPostExecute as it is.
                if (StalkerProtocol.getLastError() != 403)
                    return url;
            }
            // Reached only after two 403 answers in a row.
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            // An error recorded by the last portal call, or a null or empty link, shows the dialog
            // instead of starting playback.
            if (StalkerProtocol.getLastError() != 0 || url == null || url.isEmpty()) {
                AlertDialog dialog = new AlertDialog.Builder(TvSeriesDetailActivity.this).create();
                dialog.setTitle("Error");
                dialog.setMessage("Cannot Play at this time. please try later.");
                // A null listener means the OK button only dismisses the dialog.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
                dialog.show();
                return;
            }
            Intent intent = new Intent(TvSeriesDetailActivity.this, PlayerActivity.class);
            // PlayerActivity plays the "url" extra and shows the "name" extra as its title.
            intent.putExtra("url", url);
            intent.putExtra("description", channel.getActors());
            intent.putExtra("logo", channel.logoUrl());
            intent.putExtra("name", channel.channelName());
            startActivity(intent);
        }
    }
}
