/*
 * Robolectric tests for the three app screens: the launcher grid, the system apps list, and the
 * user apps store with its download and install flow. setUp registers three launcher apps, and the
 * helpers read and tap grid tiles by their label. The store test serves the app list and APK from
 * a local HTTP server reached through Constants.appListUrl, then checks the started intents,
 * toasts, dialogs, permission requests and the saved file.
 */
package com.cyritor.sstptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyritor.sstptv.Config.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        install("com.example.player", "Media Player");
        install("com.android.settings", "Settings");
        install("com.example.news", "News");
        // This app's own package also gets an icon, so the screens can load a drawable when they
        // read it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.cyritor.sstptv", new ColorDrawable());
    }

    /**
     * Each package gets a Main activity with a MAIN/LAUNCHER filter, so a launcher query returns
     * it, and the label is set as nonLocalizedLabel, so loading the label gives the given text.
     */
    static void install(String pkg, String label) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        packages.getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        packages.setApplicationIcon(pkg, new ColorDrawable());
    }

    /**
     * Builds every tile through the adapter and reads its app_name text, which gives the labels in
     * grid order; every tile layout must contain R.id.app_name.
     */
    static List<String> tiles(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_name)).getText().toString());
        return labels;
    }

    /**
     * The label must be present, because indexOf returns -1 for a missing one and getView(-1) then
     * fails; the position also serves as the item id.
     */
    static int tap(GridView grid, String label) {
        int position = tiles(grid).indexOf(label);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return position;
    }

    @Test
    public void launcherGridShowsEveryLauncherAppAndStartsTheTappedOne() {
        AppInstallListNewActivity activity = Robolectric.buildActivity(AppInstallListNewActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.apps_grid_id);
        List<String> labels = tiles(grid);
        // containsAll is used because the grid may also list other launcher apps present in the
        // environment.
        assertTrue(labels.containsAll(Arrays.asList("Media Player", "Settings", "News")));
        List<Integer> backgrounds = Arrays.asList(R.drawable.gradient_kodi, R.drawable.gradient_hulu, R.drawable.gradient_chrome,
                R.drawable.gradient_youtube, R.drawable.gradient_skype, R.drawable.gradient_fileexplorer);
        View tile = grid.getAdapter().getView(0, null, grid);
        // Only the first tile's background is checked, against the six gradient drawables the
        // adapter may choose from.
        assertTrue(backgrounds.contains(shadowOf(tile.getBackground()).getCreatedFromResId()));

        tap(grid, "News");
        // getNextStartedActivity removes the intent as it returns it, so later checks see only
        // newer starts.
        assertEquals("com.example.news", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    GridView openAppList(AppListActivity activity) throws Exception {
        TestSupport.waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.apps_fragment_container)
                .getView().findViewById(R.id.apps_grid_id);
    }

    @Test
    public void systemAppsLeaveOutExcludedOnesAndUserAppsTileNeedsTheNetwork() throws Exception {
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        GridView grid = openAppList(activity);
        List<String> labels = tiles(grid);
        // The list must begin with the User Apps tile and leave out Settings, while other launcher
        // apps stay.
        assertEquals("User Apps", labels.get(0));
        assertTrue(labels.containsAll(Arrays.asList("Media Player", "News")));
        assertTrue(!labels.contains("Settings"));
        assertEquals("SYSTEM APPS", ((TextView) activity.findViewById(R.id.myapps1)).getText().toString());

        tap(grid, "Media Player");
        assertEquals("com.example.player", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping User Apps only shows the toast and does not open the
        // store.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(grid, "User Apps");
        assertEquals("Please make sure that your device is connected with internet. Then try again. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userAppsStoreLaunchesInstalledAppsAndDownloadsTheOthers() throws Exception {
        StandIn standIn = TestSupport.startStandIn(0);
        // Points the store at the local server, so the list it fetches is the one this test
        // serves.
        Constants.appListUrl = "http://localhost:" + standIn.port() + "/apps/list";
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        tap(openAppList(activity), "User Apps");
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.apps_fragment_container)
                instanceof DownloadAppListFragment);
        DownloadAppListFragment store = (DownloadAppListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.apps_fragment_container);
        TestSupport.waitFor(() -> store.gridView != null);
        // The served list gives exactly these two tiles in this order, so later taps can find File
        // Manager at position 0 of appData.
        assertEquals(Arrays.asList("File Manager", "Media Player"), tiles(store.gridView));
        assertEquals("USER APPS", ((TextView) activity.findViewById(R.id.myapps1)).getText().toString());

        tap(store.gridView, "Media Player");
        // An app that is already installed is launched instead of downloaded.
        assertEquals("com.example.player", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // without the storage permission it asks for it
        tap(store.gridView, "File Manager");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(store.gridView, "File Manager");
        // With the permission granted, a progress dialog is shown while the APK downloads.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // the APK stays in the app's own storage, and the installer may read it through the provider
        File apk = new File(activity.getFilesDir(), "download/app.apk");
        assertEquals(FileProvider.getUriForFile(activity, "com.cyritor.sstptv.fileprovider", apk), installer.getData());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved APK must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubs.dir", "stubs"), "apps/File_Manager.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        // leaving the store before its list arrives
        ActivityController<AppListActivity> left = Robolectric.buildActivity(AppListActivity.class).setup();
        GridView leftGrid = openAppList(left.get());
        // This latch blocks AsyncTask's serial executor, so the store's list task, queued behind
        // it, cannot run until the activity is destroyed.
        CountDownLatch gone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gone.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        tap(leftGrid, "User Apps");
        TestSupport.waitFor(() -> left.get().getSupportFragmentManager().findFragmentById(R.id.apps_fragment_container)
                instanceof DownloadAppListFragment);
        // The activity is destroyed while the list task is still waiting in the queue.
        left.pause().stop().destroy();
        gone.countDown();
        CountDownLatch listDone = new CountDownLatch(1);
        // A task queued after the list task signals only once the list task has finished in the
        // background.
        AsyncTask.SERIAL_EXECUTOR.execute(listDone::countDown);
        listDone.await();
        // Running the main looper delivers the list task's result to the destroyed activity; the
        // test expects this to complete without throwing.
        shadowOf(Looper.getMainLooper()).idle();

        // a download with no length, then one with no server
        HttpServer noLength = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noLength.createContext("/", ex -> {
            // A length of 0 makes the server send a chunked body with no Content-Length, which the
            // download must reject.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("apk".getBytes());
            ex.close();
        });
        noLength.start();
        ((AppListItem) store.appData.get(0)).setAppUrl("http://localhost:" + noLength.getAddress().getPort() + "/app.apk");
        // Clearing the toasts lets waitFor react only to the toast from this tap.
        ShadowToast.reset();
        tap(store.gridView, "File Manager");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry, Application cannot be downloaded at the moment !!!", ShadowToast.getTextOfLatestToast());
        noLength.stop(0);
        // With the server stopped, the next download's connection fails, which must give the same
        // toast.
        standIn.stop();
        ShadowToast.reset();
        ((AppListItem) store.appData.get(0)).setAppUrl("http://localhost:" + standIn.port() + "/apps/File_Manager.apk");
        tap(store.gridView, "File Manager");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry, Application cannot be downloaded at the moment !!!", ShadowToast.getTextOfLatestToast());
    }
}
