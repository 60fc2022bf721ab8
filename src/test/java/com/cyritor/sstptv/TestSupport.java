package com.cyritor.sstptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritor.sstptv.Config.Constants;
import com.cyritor.sstptv.Database.ServerDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.StandIn;

/**
 * Resets the app's static state between tests, starts the stand-in and waits for results.
 */
public class TestSupport {

    static void reset() throws Exception {
        Field instance = ServerDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Server.clear();
        StalkerThread.setAuth(null);
        StalkerProtocol.lastError = 0;
        StalkerProtocol.parentPassword = "";
        Constants.stalkerProtocolStatus = 0;
        ChannelManager.clearAll();
        ChannelManager.seriesList.clear();
        ChannelManager.seriesCategories.clear();
    }

    static StandIn startStandIn(int port) throws Exception {
        return StandIn.start(port, new File(System.getProperty("stubs.dir", "stubs")));
    }

    /**
     * Makes slot 1 the active server: the portal at port with the account mac, and loads the
     * slots as HomeActivity's start does.
     */
    static void useSlot(int port, String mac, String user, String pass) {
        ServerDatabase db = ServerDatabase.createInstance(RuntimeEnvironment.getApplication());
        db.updateServer(1, "http://localhost:" + port + "/", "Stand-in", mac, user, pass, user.isEmpty() ? 0 : 1, 1);
        db.getServers();
    }

    /**
     * The texts that a view and its children show, one a line.
     */
    static String screen(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(screen(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    static String latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? screen(dialog.getWindow().getDecorView()) : "";
    }

    /**
     * Runs the main looper until done answers true, as background work posts back to it.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
