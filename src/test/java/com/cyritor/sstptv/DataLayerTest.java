/*
 * Checks the data layer against a Robolectric application: server slots and the session they
 * select, the category and server databases, the ChannelManager filters, and JSON parsing for
 * live, VOD, series, EPG and catch-up models, plus the date, network and location helpers.
 * ChannelManager, Server.servers, StalkerThread and the model lookups are reached through static
 * calls, so every test starts from TestSupport.reset() in setUp. Some tests also pick a server
 * slot with TestSupport.useSlot before parsing, because channel URLs are built from the active
 * host and port. Most JSON is written with single quotes and converted by json().
 */
package com.cyritor.sstptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.cyritor.sstptv.Config.Constants;
import com.cyritor.sstptv.Database.CatDatabase;
import com.cyritor.sstptv.Database.ServerDatabase;
import com.cyritor.sstptv.Database.ServersDb;
import com.cyritor.sstptv.Models.CatchUpCategory;
import com.cyritor.sstptv.Models.CatchUpChannel;
import com.cyritor.sstptv.Models.Category;
import com.cyritor.sstptv.Models.Channel;
import com.cyritor.sstptv.Models.ChannelEPG;
import com.cyritor.sstptv.Models.DayOfWeek;
import com.cyritor.sstptv.Models.SeriesCateogory;
import com.cyritor.sstptv.Models.SeriesChannel;
import com.cyritor.sstptv.Models.VodCategory;
import com.cyritor.sstptv.Models.VodChannel;
import com.cyritor.sstptv.Utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Robolectric's application for the current test, replaced in setUp before every test.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is fetched, so no test sees slots, categories or channels
        // left over from an earlier test.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Turns single quotes into double quotes so JSON can be written inline without escapes;
     * because every quote is converted, a value can't contain an apostrophe.
     */
    static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    @Test
    public void serverSlotsComeBackWithTheirFlagsAndMakeTheSession() {
        // A new database comes back with ten slots, and an unused slot has an empty server string;
        // no server is active until a slot is written.
        ServerDatabase db = ServerDatabase.createInstance(app);
        Vector<Server> slots = db.getServers();
        assertEquals(10, slots.size());
        assertEquals("", slots.get(9).server);
        assertNull(StalkerThread.getActiveServer());

        // Slot numbers are 1-based: slot 3 is read back at index 2. The slot written with both
        // trailing flags set to 1 becomes the active server.
        db.updateServer(3, "https://localhost:8443/c/", "Home", "00:1A:79:00:00:09", "me", "pw", 1, 1);
        db.updateServer(4, "http://localhost/", "Other", "00:1A:79:00:00:08", "me", "", 1, 0);
        slots = db.getServers();
        Server third = slots.get(2);
        assertEquals("Home", third.servername);
        assertEquals("me", third.getUsername());
        assertTrue(third.isCredetialUsed());
        // a user without a password gives no credentials
        assertNull(slots.get(3).getUsername());
        assertFalse(slots.get(3).isCredetialUsed());
        // Reading the slots also fills the static Server.servers list, which holds the same ten
        // entries.
        assertEquals(10, Server.servers.size());
        assertSame(third, StalkerThread.getActiveServer());
        assertEquals("00:1A:79:00:00:09", StalkerThread.getMac());
        assertEquals("https://localhost:8443/c/", StalkerThread.getHost());
        // The scheme comes from the active host's URL, so an https host gives "https".
        assertEquals("https", StalkerProtocol.getPortalScheme());
    }

    @Test
    public void serversDbKeepsANameWithAQuote() {
        // The apostrophe checks that a name reaches the table and comes back unchanged. Names come
        // back in the order they were added.
        ServersDb db = new ServersDb(app);
        db.addServer("Bob's portal");
        db.addServer("Second");
        assertEquals(Arrays.asList("Bob's portal", "Second"), db.allServers());
        assertTrue(new File(app.getFilesDir(), Constants.databaseFile).exists());
    }

    @Test
    public void channelManagerLeavesOutHiddenCategoriesAndCensoredSeries() throws Exception {
        // This call is made first so that categories.db and its three tables exist; openDatabase
        // with only OPEN_READWRITE fails on a missing file.
        new CatDatabase(app).getCategoryData("cattable");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "categories.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Each row hides one upper-cased title in one list: NEWS for live, HORROR for VOD and
        // CRIME for series.
        for (String[] row : new String[][]{{"cattable", "NEWS"}, {"movietable", "HORROR"}, {"seriestable", "CRIME"}})
            db.execSQL("INSERT INTO " + row[0] + " (title) VALUES (?)", new Object[]{row[1]});
        db.close();

        Vector<Category> cats = new Vector<>();
        Vector<VodCategory> vodCats = new Vector<>();
        Vector<SeriesCateogory> seriesCats = new Vector<>();
        for (String title : new String[]{"All", "News", "Sports", "Horror", "Crime"}) {
            // Each id is the title's length followed by the title, so "Sports" gets id "6Sports",
            // which the series and movie JSON below use as their category_id.
            String cat = "{'id':'" + title.length() + title + "','title':'" + title + "','censored':0}";
            cats.add(Category.fromJSON(json(cat)));
            vodCats.add(VodCategory.fromJSON(json(cat)));
            seriesCats.add(SeriesCateogory.fromJSON(json(cat)));
        }
        ChannelManager.updateCategories(cats, app);
        ChannelManager.updateVodCategories(vodCats, app);
        ChannelManager.updateSeriesCategories(seriesCats, app);
        // Titles are upper-cased and hidden ones are dropped. The live list also gains FAVORITE
        // after ALL, so the five inputs still give five entries.
        assertEquals("[ALL, FAVORITE, SPORTS, HORROR, CRIME]", ChannelManager.getCategoriesString().toString());
        assertEquals("[ALL, NEWS, SPORTS, CRIME]", ChannelManager.getVodCategoriesString().toString());
        assertEquals("[ALL, NEWS, SPORTS, HORROR]", ChannelManager.getSeriesCategoriesString().toString());
        // The lookup returns the parsed Category object itself, not a copy.
        assertSame(cats.get(2), ChannelManager.getNamedCategory("SPORTS"));

        String series = "{'id':'%s','cmd':'auto /media/%s.mpg','category_id':'6Sports','name':'%s','description':'',"
                + "'screenshot_uri':'','censored':'%s','protocol':''}";
        ChannelManager.updateSeriesList(new Vector<>(Arrays.asList(
                SeriesChannel.fromJSON(json(String.format(series, 1, 1, "Open", "0")), "localhost"),
                SeriesChannel.fromJSON(json(String.format(series, 2, 2, "Adult", "1")), "localhost"))));
        // Only the series with censored "0" is kept; the one marked "1" is left out of the list.
        assertEquals(1, ChannelManager.getSeriesList().size());
        assertEquals("Open", ChannelManager.getSeriesList().get(0).channelName());

        ChannelManager.addCatchUpCategory("Sports");
        ChannelManager.addCatchUpCategory("Sports");
        ChannelManager.addCatchUpCategory(null);
        // "All" is already there, and a repeated or null name adds nothing, so three calls add
        // only Sports.
        assertEquals("[All, Sports]", ChannelManager.getCatchUpCategoriesString().toString());

        ChannelManager.setCategory("SPORTS");
        ChannelManager.updateMovieList(new Vector<>(Arrays.asList(VodChannel.fromJSON(json(String.format(series, 3, 3, "Film", "0")),
                "localhost"))));
        assertEquals(1, ChannelManager.getMovieList().size());
        // clearAll empties every list and sets the current category back to "All".
        ChannelManager.clearAll();
        assertTrue(ChannelManager.getCategories().isEmpty());
        assertTrue(ChannelManager.getMovieList().isEmpty());
        assertTrue(ChannelManager.getVodCategories().isEmpty());
        assertEquals("All", ChannelManager.category);
    }

    @Test
    public void liveChannelsParseIdsLinksCensoringAndLogos() throws Exception {
        // Channel URLs use the active slot's port, which gives the ":8080" in the logo URLs below.
        TestSupport.useSlot(8080, "00:1A:79:00:00:01", "", "");
        Category.clear();
        Category.fromJSON(json("{'id':'5','title':'For Adults','censored':1}"));
        Category sports = Category.fromJSON(json("{'id':'6','title':'Sports','censored':0}"));
        // A category without a censored flag yields null instead of an object.
        assertNull(Category.fromJSON(json("{'id':'7','title':'No flag'}")));
        // Lookup is by the upper-cased title.
        assertSame(sports, Category.lookupCategory("SPORTS"));

        // The %s slots fill, in order: id, cmd, genre, name, tmp-link flag, censored, extra
        // fields, logo and number.
        String live = "{'id':%s,'cmd':'%s','tv_genre_id':'%s','name':'%s','use_http_tmp_link':'%s','censored':'%s',%s"
                + "'logo':'%s','number':'%s','archive':'1','tv_archive_duration':'48','cmds':[{'id':77}],'cur_playing':'No channel info'}";
        Channel first = Channel.fromJSON(json(String.format(live, "'10'", "ffrt http://localhost/ch1", "6", "One", "1", "0", "",
                "one.png", "1")), "localhost", ":8080", "SPORTS");
        assertEquals(10, first.channelId());
        assertTrue(first.useTmpLink());
        assertFalse(first.isCensored());
        assertEquals("http://localhost:8080/misc/logos/120/one.png", first.logoUrl());
        assertEquals("http://localhost:8080/misc/logos/240/one.png", first.posterUrl());
        // The link id comes from the first entry of cmds, here 77. A cur_playing of "No channel
        // info" reads back as an empty string.
        assertEquals(77, first.getChannelLinkId());
        assertEquals(48, first.getArchiveDuration());
        assertEquals("", first.getCurPlaying());
        // The channel joins the Sports category because it was parsed with "SPORTS" as its
        // category; the second one, parsed under "ALL", does not.
        assertTrue(sports.getChannels().contains(first));

        // a missing id follows the previous one; localhost streams need a temporary link; lock censors
        Channel second = Channel.fromJSON(json(String.format(live, "'null'", "ffrt http://localhost:88/ch2", "6", "Two", "0", "0",
                "'lock':'1',", "http://localhost/two.png", "2")), "localhost", ":8080", "ALL");
        // The id "null" can't be parsed, so the id is one past the previous channel: 10 + 1 = 11.
        assertEquals(11, second.channelId());
        assertTrue(second.useTmpLink());
        assertTrue(second.isCensored());
        // A logo that is already a full URL is used unchanged.
        assertEquals("http://localhost/two.png", second.posterUrl());
        assertFalse(sports.getChannels().contains(second));
        Channel adult = Channel.fromJSON(json(String.format(live, "'12'", "ffrt rtp://x", "5", "Three", "0", "0", "", "", "3")),
                "localhost", ":8080", "ALL");
        // The channel is censored through its genre 5, whose category was created with censored 1,
        // even though its own flag is "0". An empty logo gives an empty URL.
        assertTrue(adult.isCensored());
        assertEquals("", adult.logoUrl());
        assertSame(adult, Channel.lookupChannelByNumber("3"));
    }

    @Test
    public void epgProgramsPagesAndListings() throws Exception {
        String program = "{'name':'News','descr':'d','id':'%s','ch_id':'1','time':'t','time_to':'t','duration':'60',"
                + "'real_id':'r','category':'c','start_timestamp':'1','stop_timestamp':'2','t_time':'t','t_time_to':'t'%s}";
        // The third entry lacks most fields and is dropped, so only two programs remain.
        ChannelEPG epg = ChannelEPG.fromJSON(json("{'js':[" + String.format(program, "42", ",'mark_archive':1") + ","
                + String.format(program, "43", ",'cmd':'auto /media/x.mpg'") + ",{'name':'broken'}]}"));
        assertEquals(2, epg.getPrograms().size());
        // A program with mark_archive and no cmd gets "auto /media/" + its id + ".mpg"; a program
        // that has a cmd keeps it.
        assertEquals("auto /media/42.mpg", epg.getPrograms().get(0).cmd);
        assertEquals("auto /media/x.mpg", epg.getPrograms().get(1).cmd);

        ChannelEPG page = ChannelEPG.fromPagedJSON(json("{'js':{'cur_page':2,'selected_item':3,'total_items':25,'max_page_items':10,"
                + "'data':[" + String.format(program, "44", "") + "]}}"));
        // Paged JSON reads its fields from js: cur_page becomes epgPageInc and total_items becomes
        // totalItems. The programs come from js.data.
        assertEquals(2, page.epgPageInc);
        assertEquals(25, page.totalItems);
        assertEquals(1, page.getPrograms().size());

        ChannelEpgListings.epgListingDates.clear();
        // The listing dates are formatted with month names, so the default locale is fixed to US
        // for a stable string.
        Locale.setDefault(Locale.US);
        // Listing titles are Base64-encoded UTF-8. The accented letter checks that decoding keeps
        // non-ASCII text.
        String title = Base64.encodeToString("Évening News".getBytes("UTF-8"), Base64.DEFAULT).trim();
        String listing = "{'title':'" + title + "','has_archive':'%s','start':'%s 20:00:00','end':'%s 21:00:00'}";
        ChannelEpgListings first = ChannelEpgListings.fromJSON(json(String.format(listing, "1", "2026-12-14", "2026-12-14")));
        ChannelEpgListings.fromJSON(json(String.format(listing, "1", "2026-12-14", "2026-12-14")));
        ChannelEpgListings.fromJSON(json(String.format(listing, "0", "2026-12-10", "2026-12-10")));
        assertEquals("Évening News", first.getTitle());
        assertEquals("2026-12-14 20:00:00", first.getStartTime());
        // The date list keeps only listings with has_archive "1", and only once per day. So two
        // identical archived listings add a single date, and the one with "0" adds none.
        assertEquals("[14 Dec 2026]", ChannelEpgListings.epgListingDates.toString());
    }

    @Test
    public void vodAndSeriesChannelsSkipRepeatsAndBuildUrls() throws Exception {
        TestSupport.useSlot(8080, "00:1A:79:00:00:01", "", "");
        VodChannel.clear();
        SeriesChannel.clear();
        VodCategory drama = VodCategory.fromJSON(json("{'id':'7','title':'Drama','censored':0}"));
        SeriesCateogory shows = SeriesCateogory.fromJSON(json("{'id':'8','title':'Shows'}"));
        // The protocol has spaces around it and the series array is out of order. These test that
        // the protocol is trimmed and that the series come back reversed.
        String item = "{'id':'%s','cmd':'%s','category_id':'%s','name':'%s','description':'','screenshot_uri':'%s',"
                + "'censored':'0','protocol':' custom ','series':['1','2']}";
        VodChannel movie = VodChannel.fromJSON(json(String.format(item, 1, "ffmpeg http://localhost/a b", 7, "Sea", "/s/1.jpg")),
                "localhost:8080");
        // streamUrl drops the first word of cmd and keeps the rest, space included.
        assertEquals("http://localhost/a b", movie.streamUrl());
        assertEquals("http://localhost:8080/s/1.jpg", movie.logoUrl());
        assertEquals("DRAMA", movie.channelCategory());
        assertTrue(drama.getVodChannels().contains(movie));
        assertTrue(movie.useCustomProtocol());
        assertEquals(Arrays.asList("2", "1"), movie.getSeries());
        // A second movie with an existing name yields null. Passing true as the extra argument
        // parses it anyway, and a name lookup then finds the newer object.
        assertNull(VodChannel.fromJSON(json(String.format(item, 2, "x", 7, "Sea", "http://localhost/2.jpg")), "localhost"));
        VodChannel again = VodChannel.fromJSON(json(String.format(item, 2, "x", 7, "Sea", "http://localhost/2.jpg")), "localhost", true);
        assertEquals("http://localhost/2.jpg", again.logoUrl());
        assertSame(again, VodChannel.lookupChannel("Sea"));

        SeriesChannel serie = SeriesChannel.fromJSON(json(String.format(item, 3, "auto /media/3.mpg", 8, "Show", "/3.jpg")), "localhost");
        // A series category is created even without a censored flag, unlike Category, and its id 8
        // resolves to the upper-cased "SHOWS".
        assertEquals("SHOWS", serie.channelCategory());
        assertSame(serie, SeriesChannel.lookupChannelByNumber("3"));
        assertNull(SeriesChannel.fromJSON(json(String.format(item, 4, "x", 8, "Show", "")), "localhost"));
        SeriesChannel found = SeriesChannel.fromJSON(json(String.format(item, 4, "x", 8, "Show", "")), "localhost", true);
        assertEquals("4", found.getSeries_id());
        assertNull(found.getCat());
        // Only the first "Show" is in the category; the one parsed with true is not added to it.
        assertEquals(1, shows.getVodChannels().size());
        assertSame(serie, SeriesChannel.lookupChannel("Show"));
    }

    @Test
    public void catchUpAndDaysStopAtTheFirstMissingKey() throws Exception {
        // Parsing stops at the first missing key, so category_id is read and catName stays null.
        CatchUpCategory cat = CatchUpCategory.fromJSON(json("{'category_id':'4'}"));
        assertEquals("4", cat.getId());
        assertNull(cat.getCatName());
        CatchUpChannel channel = CatchUpChannel.fromJSON(json("{'name':'One','stream_id':9,'stream_icon':'i',"
                + "'category_name':'News','tv_archive_duration':'3'}"));
        assertEquals(9, channel.getStreamId());
        assertEquals("3", channel.getArchiveDuration());
        // stream_id "x" is not a number, so parsing stops there: the id is 0 and the icon after it
        // stays null even though it is present.
        CatchUpChannel partial = CatchUpChannel.fromJSON(json("{'name':'Two','stream_id':'x','stream_icon':'i'}"));
        assertEquals(0, partial.getStreamId());
        assertNull(partial.getStreamIcon());
        DayOfWeek day = DayOfWeek.fromJSON(json("{'f_human':'Mon','f_mysql':'2026-12-14','today':1}"));
        assertEquals(1, day.getToday());
        assertNull(DayOfWeek.fromJSON(json("{'f_human':'Mon'}")).getF_mysql());
    }

    @Test
    public void utilsDatesAndNetworkStatus() {
        Utils utils = new Utils();
        // A year-month-day timestamp becomes day/month/year without leading zeros, and text that
        // doesn't parse is returned unchanged.
        assertEquals("5/3/2025", utils.getPublishDate("2025-03-05 21:00:00"));
        assertEquals("soon", utils.getPublishDate("soon"));
        assertEquals(0, utils.getDaysBetweenDates("5/3/2025", "5/3/2025"));
        // The arguments use that same day/month/year form: the first of one month to the first of
        // the next, over a 31-day month, gives 31.
        assertEquals(31, utils.getDaysBetweenDates("1/3/2025", "1/4/2025"));
        // A later first date, or text that isn't a date, gives -1.
        assertEquals(-1, utils.getDaysBetweenDates("2/1/2025", "1/1/2025"));
        assertEquals(-1, utils.getDaysBetweenDates("month", "1/1/2025"));

        // Robolectric's default active network is a mobile one. With no active network the status
        // becomes "none".
        assertEquals("mobile", NetworkUtil.getConnectivityStatusString(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("none", NetworkUtil.getConnectivityStatusString(app));
    }

    /**
     * The device's geocoder, answering with the addresses a test gives it.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by every instance of the shadow. It starts empty, so the geocoder finds nothing
         * until a test puts addresses in it.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationComesFromAnEnabledProviderAndNamesItsAddress() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        // The provider must be enabled and hold a simulated fix before the service is built, since
        // getLocation returns that fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
        AppLocationService service = new AppLocationService(app);
        Location found = service.getLocation();
        assertEquals(52.52, found.getLatitude(), 0.0001);

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Unter den Linden 1");
        address.setAddressLine(1, "Berlin");
        // With no addresses the result is an empty string. With addresses it is the first address
        // line, not the second.
        assertEquals("", service.pointToLocation(52.52, 13.40, app));
        DeviceGeocoder.addresses = Arrays.asList(address);
        assertEquals("Unter den Linden 1", service.pointToLocation(52.52, 13.40, app));
    }
}
