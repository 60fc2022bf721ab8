/*
 * Hosts AppListFragment inside the apps_grid layout and re-hides the system bars whenever they
 * appear or a launched app returns.
 */
package com.cyritor.sstptv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

 /**
  * Shows the apps_grid layout with AppListFragment in its container and keeps the system bars
  * hidden.
  */
 public class AppListActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores the request code and result, so every return calls HomeActivity.hideActionBar.
        HomeActivity.hideActionBar(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_grid);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing fragment, so adding it again would place a second copy in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.apps_fragment_container, new AppListFragment()).commit();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Either bar becoming visible triggers a re-hide two seconds later; unlike
                        // AppInstallListNewActivity, there is no tablet check here.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideActionBar(AppListActivity.this);
                                }
                            }, 2000L);

                        }
                    }
                });


    }


}
