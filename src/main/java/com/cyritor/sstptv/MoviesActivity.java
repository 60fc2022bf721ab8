/*
 * Chooses which fragment shows the selected VOD channel: an empty series list means a single
 * movie, and anything else means a drama with episodes. The static fields carry the last tapped
 * episode between screens.
 */
package com.cyritor.sstptv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the movie that ChannelManager.getVodChannel() holds: MovieDramaDetailFragment when it has
 * episodes, else MoviesSingleFragment.
 */
public class MoviesActivity extends FragmentActivity {
    /**
     * The 1-based number of the episode last tapped, and whether one was.
     */
    public static String childEpisodeNum;
    public static boolean ifChildEpisode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        // After a recreation the fragment manager restores the existing fragment, so adding
        // another one would stack two in the container.
        if (savedInstanceState == null) {
            Fragment fragment = ChannelManager.getVodChannel().getSeries().isEmpty()
                    ? new MoviesSingleFragment() : new MovieDramaDetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.movies_fragment_container, fragment).commit();
        }
    }
}
