/*
 * Starts the app from the package's launcher intent, as the launcher would, and checks what its
 * first screen shows. Startup loads all ten server slots, and tapping the TV series tile starts
 * TvSeriesActivity. TestSupport.reset() clears static state first, and the screen text is printed
 * for reading in the test output.
 */
package com.cyritor.sstptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Launched as Android launches it, from the package's launcher intent; prints its screen.
     */
    @Test
    public void startLoadsTheSlotsAndOpensTheScreens() throws Exception {
        TestSupport.reset();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyritor.sstptv");
        assertNotNull(launch);
        // The activity class is taken from the launch intent, not named, so the test follows
        // whatever the manifest declares as the launcher.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        String screen = TestSupport.screen(home.getWindow().getDecorView());
        System.out.println("HomeActivity shows:\n" + screen);
        // TestSupport.screen gives the visible texts one per line.
        assertEquals("Apps\nSystem and User Apps\nTV Series\n", screen);
        assertEquals(10, Server.servers.size());

        home.findViewById(R.id.home_tv_series).performClick();
        assertEquals(TvSeriesActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
