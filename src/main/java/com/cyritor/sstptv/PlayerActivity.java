/*
 * Plays the stream named by the "url" extra in a VideoView, full screen and with the screen kept
 * on, and shows the "name" extra as its title.
 */
package com.cyritor.sstptv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the "url" extra full screen, with the "name" extra above it.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KEEP_SCREEN_ON stops the display from sleeping during playback, even though there is no
        // user input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        ((TextView) findViewById(R.id.player_name)).setText(getIntent().getStringExtra("name"));
        VideoView video = findViewById(R.id.player_video);
        // The "url" extra must be present, because Uri.parse does not accept null.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        video.start();
    }
}
