package com.cyritor.sstptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cyritor.sstptv.Database.CatDatabase;
import com.cyritor.sstptv.Models.SeriesChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TvSeriesActivityTest {
    static final String READY = "00:1A:79:00:00:01";
    StandIn standIn;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        standIn = TestSupport.startStandIn(0);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    TvSeriesActivity open() throws Exception {
        final TvSeriesActivity activity = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.downloads.isEmpty() && !activity.gettingMovieList);
        return activity;
    }

    static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof SeriesChannel ? ((SeriesChannel) item).channelName() : String.valueOf(item));
        }
        return names;
    }

    void restartStandIn() throws Exception {
        int port = standIn.port();
        standIn.stop();
        standIn = TestSupport.startStandIn(port);
    }

    @Test
    public void firstLoadFillsCategoriesWithoutHiddenOnesAndShowsFirstPage() throws Exception {
        new CatDatabase(RuntimeEnvironment.getApplication()).getCategoryData("seriestable");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "categories.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO seriestable (title) VALUES (?)", new Object[]{"CRIME"});
        db.close();
        TestSupport.useSlot(standIn.port(), READY, "", "");
        TvSeriesActivity activity = open();

        assertEquals("[ALL, DRAMA, COMEDY]", names(activity.catsList.getAdapter()).toString());
        // the first page less the censored series, in the order the portal sorts them
        assertEquals(13, ChannelManager.getSeriesList().size());
        assertEquals(18, activity.chanList.getAdapter().getCount());
        String cell = TestSupport.screen(activity.chanList.getAdapter().getView(0, null, activity.chanList));
        assertEquals("Harbour Lights\nNovember 2025\n", cell);
        assertFalse(ChannelManager.getSeriesList().contains(SeriesChannel.lookupChannel("Late Late Kitchen")));

        // scrolling past the first page loads the next one
        activity.chanList.getAdapter().getView(14, null, activity.chanList);
        TestSupport.waitFor(() -> ChannelManager.getSeriesList().size() == 17);
        assertEquals("Stone Bridge", ChannelManager.getSeriesList().get(16).channelName());
    }

    @Test
    public void categoryTapAndSearchShowTheirSeries() throws Exception {
        TestSupport.useSlot(standIn.port(), READY, "", "");
        final TvSeriesActivity activity = open();

        activity.catsList.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> activity.downloads.isEmpty() && !activity.gettingMovieList);
        assertEquals("DRAMA", activity.adapter.getCategory().getTitle());
        assertEquals(10, activity.adapter.getCount());
        for (SeriesChannel channel : activity.adapter.getCategory().getVodChannels())
            assertEquals("DRAMA", channel.channelCategory());

        // the search runs in the category shown
        activity.searchET.setText("long winter");
        activity.searchButton.performClick();
        TestSupport.waitFor(() -> activity.downloads.isEmpty() && !activity.gettingMovieList);
        assertTrue(activity.adapter.getCategory().isSearch());
        assertEquals("[The Long Winter]", names(activity.chanList.getAdapter()).toString());

        activity.searchET.setText("");
        activity.searchButton.performClick();
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesOpensDetailAndEpisodePlaysItsLinkAfterAStandInRestart() throws Exception {
        TestSupport.useSlot(standIn.port(), READY, "", "");
        TvSeriesActivity activity = open();
        activity.chanList.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvSeriesDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        final TvSeriesDetailActivity detail = Robolectric.buildActivity(TvSeriesDetailActivity.class, detailIntent).setup().get();
        assertTrue(TestSupport.screen(detail.getWindow().getDecorView()).startsWith("Harbour Lights\n7.9\nPG - \n"));
        GridView episodes = detail.findViewById(R.id.episodes_gridview);
        assertEquals(8, episodes.getAdapter().getCount());

        restartStandIn();
        episodes.performItemClick(null, 2, 2);
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://localhost:" + standIn.port() + "/stream/media/series_101.mpg?series=6", player.getStringExtra("url"));
        assertEquals("Harbour Lights", player.getStringExtra("name"));

        standIn.stop();
        episodes.performItemClick(null, 3, 3);
        TestSupport.waitFor(() -> TestSupport.latestDialog().contains("Cannot Play at this time. please try later."));
        assertNull(shadowOf(detail).getNextStartedActivity());
        standIn = TestSupport.startStandIn(0);
    }

    @Test
    public void staleTokenShakesHandsAgainForTheLoad() throws Exception {
        TestSupport.useSlot(standIn.port(), READY, "", "");
        StalkerThread.setAuth(StalkerProtocol.getBearer(READY, StalkerThread.getHost()));
        restartStandIn();
        TvSeriesActivity activity = open();
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals(4, activity.catsList.getAdapter().getCount());
    }

    @Test
    public void loginWithTheSlotsCredentials() throws Exception {
        TestSupport.useSlot(standIn.port(), "00:1A:79:00:00:02", "viewer", "secret");
        assertEquals(4, open().catsList.getAdapter().getCount());
        assertEquals("1234", StalkerProtocol.getParentPassword());
    }

    @Test
    public void wrongCredentialsFailWithTheErrorDialog() throws Exception {
        TestSupport.useSlot(standIn.port(), "00:1A:79:00:00:02", "viewer", "wrong");
        open();
        assertEquals(StalkerProtocol.ERROR_LOGIN_REFUSED, StalkerProtocol.getLastError());
        assertTrue(TestSupport.latestDialog().startsWith("Error\n"));
    }

    @Test
    public void expiredAccountShowsAccountExpiredAndDismissClosesTheScreen() throws Exception {
        TestSupport.useSlot(standIn.port(), "00:1A:79:00:00:03", "", "");
        TvSeriesActivity activity = open();
        assertTrue(TestSupport.latestDialog().startsWith("Account Expired\n"));
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.waitFor(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedFirstLoadShowsTheErrorDialogAndFreesTheQueue() throws Exception {
        int port = standIn.port();
        standIn.stop();
        TestSupport.useSlot(port, READY, "", "");
        TvSeriesActivity activity = open();
        assertTrue(TestSupport.latestDialog().startsWith("Error\nPlease make sure"));
        assertTrue(activity.downloads.isEmpty());
        // with no series shown there is nothing to search in
        activity.searchET.setText("long winter");
        activity.searchButton.performClick();
        assertTrue(activity.downloads.isEmpty());
        standIn = TestSupport.startStandIn(0);
    }
}
