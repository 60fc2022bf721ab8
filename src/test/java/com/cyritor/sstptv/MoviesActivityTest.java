/*
 * Drives MoviesActivity and PlayerActivity against the StandIn server that TestSupport starts,
 * through the portal "localhost:" + port. setUp selects a slot on that port and registers the
 * Drama category, so open() can build a VodChannel, put it in ChannelManager and launch the
 * activity. MovieScreen wraps the activity controller; it reads the screen text, clicks views, and
 * reports the URL handed to PlayerActivity, or null when a dialog appears instead. The tests cover
 * plain and custom-protocol playback, the parent-password check, episode selection, and links that
 * arrive after the screen is gone.
 */
package com.cyritor.sstptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyritor.sstptv.Models.VodCategory;
import com.cyritor.sstptv.Models.VodChannel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MoviesActivityTest {
    StandIn standIn;
    String portal;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        VodChannel.clear();
        // Port 0 lets StandIn take any free port. port() reports the one it took, so the portal
        // string and the slot use the same port.
        standIn = TestSupport.startStandIn(0);
        portal = "localhost:" + standIn.port();
        TestSupport.useSlot(standIn.port(), "00:1A:79:00:00:01", "", "");
        // Id 7 matches the category_id given to every movie in open(), so the movie resolves to
        // DRAMA.
        VodCategory.fromJSON(new JSONObject("{\"id\":\"7\",\"title\":\"Drama\",\"censored\":0}"));
    }

    @After
    public void tearDown() {
        // Some tests stop this server and start a new one, so this always stops the current one.
        standIn.stop();
    }

    /**
     * A movie as the portal's vod get_ordered_list gives it.
     */
    MovieScreen open(String cmd, String protocol, String censored, String series) throws Exception {
        // The series argument is spliced in as raw JSON: "[]" gives a single movie, and a list of
        // numbers gives a drama with episodes.
        ChannelManager.setVodChannel(VodChannel.fromJSON(new JSONObject("{\"id\":\"501\",\"name\":\"The Quiet Sea\","
                + "\"cmd\":\"" + cmd + "\",\"protocol\":\"" + protocol + "\",\"censored\":\"" + censored + "\","
                + "\"category_id\":\"7\",\"description\":\"A keeper and the sea.\",\"screenshot_uri\":\"/screenshots/501.jpg\","
                + "\"director\":\"Nora Lind\",\"actors\":\"Ana Ruiz, Tom Berg\",\"age\":\"13\",\"year\":\"2024\","
                + "\"time\":\"110\",\"rating_imdb\":\"7.4\",\"rating_mpaa\":\"PG-13\",\"series\":" + series + "}"), portal));
        ActivityController<MoviesActivity> controller = Robolectric.buildActivity(MoviesActivity.class).setup();
        TestSupport.waitFor(() -> true);
        return new MovieScreen(controller);
    }

    /**
     * The opened screen and what it started.
     */
    static class MovieScreen {
        /**
         * Stays the same when the activity is recreated; only activity is replaced.
         */
        final ActivityController<MoviesActivity> controller;
        MoviesActivity activity;

        MovieScreen(ActivityController<MoviesActivity> controller) {
            this.controller = controller;
            this.activity = controller.get();
        }

        Fragment fragment() {
            return activity.getSupportFragmentManager().findFragmentById(R.id.movies_fragment_container);
        }

        /**
         * Restores the screen as Android does after it stopped the app, which loses the channel
         * that ChannelManager held.
         */
        void restoreWithoutChannel() {
            ChannelManager.setVodChannel(null);
            // recreate() makes a new activity instance, so the field is updated for the later
            // screen and click calls.
            activity = controller.recreate().get();
        }

        String screen() {
            return TestSupport.screen(activity.getWindow().getDecorView());
        }

        void click(int id) {
            activity.findViewById(id).performClick();
        }

        String playedUrl() throws Exception {
            // Waits until either a started activity or a dialog appears. In the dialog case
            // nothing is started and null is returned.
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                    || !TestSupport.latestDialog().isEmpty());
            Intent player = shadowOf(activity).getNextStartedActivity();
            if (player == null)
                return null;
            assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
            return player.getStringExtra("url");
        }
    }

    /**
     * Depth-first search for the first EditText in the view tree; returns null if there is none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Types the pin into the latest dialog's first EditText and presses the given button, positive
     * or negative.
     */
    static void answerPin(String pin, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(pin);
        dialog.getButton(button).performClick();
    }

    @Test
    public void singleMovieShowsItsDetailsAndPlaysAnHttpStream() throws Exception {
        MovieScreen movie = open("ffmpeg http://" + portal + "/movies/501.mp4", "", "0", "[]");
        // Screen lines come in layout order: title, IMDb rating, age line, MPAA rating, category,
        // year, duration, director, actors, description.
        assertTrue(movie.screen().startsWith("The Quiet Sea\n7.4\nPG - 13\nPG-13\nDRAMA\n2024\n110\nNora Lind\n"
                + "Ana Ruiz, Tom Berg\nA keeper and the sea.\n"));
        assertNotNull(((ImageView) movie.activity.findViewById(R.id.poster)).getDrawable());

        movie.click(R.id.play_movie_button);
        assertEquals("http://" + portal + "/movies/501.mp4", movie.playedUrl());
        // Without a channel the restored screen shows empty lines, and the finish button still
        // closes it.
        movie.restoreWithoutChannel();
        assertTrue(movie.screen().startsWith("\n\n"));
        movie.click(R.id.finish_movie_button);
        assertTrue(movie.activity.isFinishing());
    }

    @Test
    public void customProtocolMovieGetsItsLinkFromThePortal() throws Exception {
        MovieScreen movie = open("auto /media/file_501.mpg", "custom", "0", "[]");
        movie.click(R.id.play_movie_button);
        assertEquals("http://" + portal + "/stream/media/file_501.mpg", movie.playedUrl());

        // the user leaves while the next link is asked for: its answer is dropped
        MoviesSingleFragment fragment = (MoviesSingleFragment) movie.fragment();
        // Once the activity is destroyed, a tune that finishes late must start nothing, so the
        // runnable is run by hand after destroy.
        movie.controller.pause().stop().destroy();
        fragment.new AsyncTuneRunnable(movie.activity, "", ChannelManager.getVodChannel()).run();
        assertNull(shadowOf(movie.activity).getNextStartedActivity());
    }

    @Test
    public void censoredMoviePlaysOnlyWithTheParentPassword() throws Exception {
        // Gets a bearer and loads the profile before the screen opens, since the pin check below
        // needs them. In this test "0000" is the accepted pin.
        StalkerThread.setAuth(StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost()));
        StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), null);
        MovieScreen movie = open("ffmpeg http://" + portal + "/movies/501.mp4", "", "1", "[]");

        movie.click(R.id.play_movie_button);
        // A wrong pin, or the right pin with the negative button, plays nothing; only "0000" with
        // the positive button plays.
        answerPin("9999", DialogInterface.BUTTON_POSITIVE);
        movie.click(R.id.play_movie_button);
        answerPin("0000", DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(movie.activity).getNextStartedActivity());

        movie.click(R.id.play_movie_button);
        answerPin("0000", DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://" + portal + "/movies/501.mp4", movie.playedUrl());
    }

    @Test
    public void dramaEpisodeTapSelectsItAndPlaysItsLink() throws Exception {
        MovieScreen drama = open("auto /media/file_501.mpg", "custom", "0", "[\"1\",\"2\",\"3\"]");
        GridView episodes = drama.activity.findViewById(R.id.episodes_gridview);
        assertEquals(3, episodes.getAdapter().getCount());
        assertTrue(drama.screen().startsWith("The Quiet Sea\n7.4\nPG - 13\n"));

        // The first grid position plays series 3, because the series list is reversed. It also
        // sets the selected serie and the child-episode fields.
        episodes.performItemClick(null, 0, 0);
        assertEquals("http://" + portal + "/stream/media/file_501.mpg?series=3", drama.playedUrl());
        assertEquals("3", ChannelManager.getVodChannel().getSelectedSerie());
        assertEquals("1", MoviesActivity.childEpisodeNum);
        assertTrue(MoviesActivity.ifChildEpisode);

        // With the server stopped the link request fails, so a dialog appears and nothing is
        // played. A new server is started so tearDown has one to stop.
        standIn.stop();
        episodes.performItemClick(null, 1, 1);
        assertNull(drama.playedUrl());
        assertTrue(TestSupport.latestDialog().contains("Cannot Play at this time. please try later."));
        standIn = TestSupport.startStandIn(0);

        // restored without its channel the screen stays empty, and a link that the screen it
        // left still asked for is dropped
        VodChannel channel = ChannelManager.getVodChannel();
        MovieDramaDetailFragment left = (MovieDramaDetailFragment) drama.fragment();
        MoviesActivity leftActivity = drama.activity;
        drama.restoreWithoutChannel();
        assertTrue(drama.screen().startsWith("\n\n"));
        // A link still asked for by the left screen's fragment, finishing after recreation, is
        // dropped, and the left activity starts nothing.
        left.new AsyncTuneRunnable(leftActivity, "", channel).run();
        assertNull(shadowOf(leftActivity).getNextStartedActivity());
    }

    @Test
    public void playerPlaysTheUrlItWasGiven() {
        // PlayerActivity reads the "url" and "name" extras: it plays the URL in its VideoView and
        // shows the name.
        Intent intent = new Intent().putExtra("url", "http://" + portal + "/stream/media/file_501.mpg").putExtra("name", "The Quiet Sea");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.player_video);
        assertEquals("http://" + portal + "/stream/media/file_501.mpg", shadowOf(video).getVideoURIString());
        assertEquals("The Quiet Sea", ((TextView) player.findViewById(R.id.player_name)).getText().toString());
        assertTrue(video.isPlaying());
    }
}
