/*
 * The home screen fills the static Server registry from the server database and wires three
 * buttons, each of which opens a screen that needs no earlier choice. hideActionBar is a static
 * helper that any activity can call for full-screen display.
 */
package com.cyritor.sstptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyritor.sstptv.Database.ServerDatabase;

/**
 * The app's start: loads the server slots into the Server registry and opens the screens that
 * need no prior choice.
 */
public class HomeActivity extends Activity {

    /**
     * Hides the navigation and status bars; a swipe shows them only for a while.
     */
    public static void hideActionBar(Activity activity) {
        // IMMERSIVE_STICKY brings the bars back only briefly after a swipe, so the flags do not
        // need to be set again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Every button opens its screen the same way, with a plain Intent that carries no extras.
     */
    private void openOnClick(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The returned list is not used; the call runs for its side effect of loading the
        // registry, which must happen before any button opens a screen that reads it.
        ServerDatabase.createInstance(this).getServers();

        openOnClick(R.id.home_apps, AppInstallListNewActivity.class);
        openOnClick(R.id.home_app_list, AppListActivity.class);
        openOnClick(R.id.home_tv_series, TvSeriesActivity.class);
    }
}
