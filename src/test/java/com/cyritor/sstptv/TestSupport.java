package com.cyritor.sstptv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyritor.sstptv.Config.Constants;
import com.cyritor.sstptv.Database.ServerDatabase;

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

    static StandIn startStandIn() throws Exception {
        return StandIn.start(0, new File(System.getProperty("stubs.dir", "stubs")));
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
