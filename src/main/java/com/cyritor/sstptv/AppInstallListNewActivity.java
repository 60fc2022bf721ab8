/*
 * Shows the launcher apps reported by the package manager as a grid of tiles, each with a random
 * gradient, the app icon and its label, and opens the app that is tapped. onCreate builds the
 * whole screen: it loads a background image into the top layout and sets fullscreen flags
 * according to the isTablet resource. It then queries the package manager into allApps and binds
 * AppsAdapter to the grid. The inner adapter reads allApps directly, so the list must be loaded
 * before the adapter is set, and each grid position equals a list index. On tablet-sized devices
 * HomeActivity.hideActionBar is called again when a launched app returns and two seconds after the
 * system bars reappear.
 */
package com.cyritor.sstptv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.Random;

public class AppInstallListNewActivity extends Activity {

    private static final String TAG = "AppInstallListNewActivi";
    AppsAdapter appsAdapter;
    GridView gridView;
    /**
     * Filled by loadApps. Its order is the grid order, and the adapter and the click listener both
     * index into this same list.
     */
    private List<ResolveInfo> allApps;
    /**
     * Read from the isTablet boolean resource in onCreate; while it is false, hideActionBar does
     * nothing.
     */
    boolean tabletSize;
    /**
     * Tile backgrounds are picked at random in getView.
     */
    private int[] backgroundArray = new int[]{
            R.drawable.gradient_kodi,
            R.drawable.gradient_hulu,
            R.drawable.gradient_chrome,
            R.drawable.gradient_youtube,
            R.drawable.gradient_skype,
            R.drawable.gradient_fileexplorer

    };
    /**
     * Root layout that gets either the Glide image or the fallback colour as its background.
     */
    RelativeLayout mainBack;
    /**
     * Acts only on tablet-sized devices, so on other devices the system UI stays as onCreate left
     * it.
     */
    private void hideActionBar() {
        if (tabletSize) HomeActivity.hideActionBar(this);

    }


    /**
     * Matching ACTION_MAIN with CATEGORY_LAUNCHER returns the entries an app launcher would show.
     * The call replaces allApps entirely rather than merging into it.
     */
    private void loadApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        allApps = getPackageManager().queryIntentActivities(mainIntent, 0);
    }

    /**
     * Removes only the first entry whose package name matches, ignoring case, so an app with
     * several launcher activities keeps the others.
     */
    private void removeApp(String packageName) {
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).activityInfo.packageName.equalsIgnoreCase(packageName)) {
                allApps.remove(i);
                break;
            }
        }
    }


    /**
     * Runs for any request code and result, so returning from any app started from the grid
     * re-hides the bars on tablets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            hideActionBar();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_grid);
        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // The image loads asynchronously. The flat colour shows while it loads and stays if
            // the load fails; once the drawable is ready it replaces the colour.
            Glide.with(AppInstallListNewActivity.this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                // Empty, so whatever drawable was set on mainBack stays there after the request is
                // cleared.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(AppInstallListNewActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(AppInstallListNewActivity.this, R.color.colorSettingBackground));
                }
            });
        } catch (Exception e) {
            // Falls back to the same flat colour used while loading if starting the request
            // throws.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // Must be read before any hideActionBar call, since that method checks this flag.
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        // Both branches go fullscreen. Tablets also hide the action bar and call hideActionBar,
        // while other devices keep the screen on instead.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        TextView titleView = findViewById(R.id.myapps1);
        Typeface font = Typeface.createFromAsset(getAssets(), "santor.otf");
        titleView.setTypeface(font);
        // Must run before the adapter is created, because getCount reads allApps.
        loadApps();

        gridView = findViewById(R.id.apps_grid_id);
        appsAdapter = new AppsAdapter(getBaseContext());
        gridView.setAdapter(appsAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used as a list index, which holds because the adapter
                // serves allApps in order.
                ResolveInfo info = allApps.get(position);
                // Launches the package's default launch activity, which need not be the exact
                // activity listed in info.
                Intent intent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
                startActivityForResult(intent, 9800);

            }
        });

        // When either the navigation bar or the status bar flag is cleared, a hideActionBar call
        // is scheduled two seconds later; on non-tablets that call does nothing.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                            // Creates a new Handler on the UI thread for each change, so several
                            // quick changes queue several delayed calls.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideActionBar();
                                }
                            }, 2000L);

                        }
                    }
                });


    }

    /**
     * Serves allApps as grid tiles. Count and items come straight from the outer list, and each id
     * is simply the position.
     */
    public class AppsAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public AppsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return allApps.size();
        }

        @Override
        public Object getItem(int position) {
            return allApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Views are recycled, so everything below is set again on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.apps_grid_item, null);
            }
            // A lookup failure, such as a package removed since loadApps, is printed, and the tile
            // is returned showing whatever it held before.
            try {
                Random rand = new Random();
                // One of the six gradients. A new one is drawn each time
                // a tile is rebound, so colours change while scrolling.
                int n = rand.nextInt(backgroundArray.length);
                Log.d(TAG, "getView: " + n);
                convertView.setBackgroundResource(backgroundArray[n]);
                ImageView imageView = convertView.findViewById(R.id.app_logo);
                // The icon is looked up by package name, while the label comes from the activity's
                // applicationInfo.
                imageView.setImageDrawable(context.getPackageManager().getApplicationIcon(allApps.get(position).activityInfo.packageName));
                imageView.setContentDescription(allApps.get(position).activityInfo.packageName);
                TextView textView = convertView.findViewById(R.id.app_name);
                textView.setText(context.getPackageManager().getApplicationLabel(allApps.get(position).activityInfo.applicationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }
}
