/*
 * Lists launcher apps as a grid inside the host's apps_fragment_container, with a fixed set of
 * packages filtered out and a "User Apps" tile at position 0. onCreateView sets the host's title,
 * loads allApps and then binds the inner adapter, which reads the same list, so loadApps has to
 * finish before the adapter is created. Tapping position 0 either shows a connectivity warning or
 * swaps in DownloadAppListFragment on the back stack. Tapping any other position launches that
 * package.
 */
package com.cyritor.sstptv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class AppListFragment extends Fragment{

    private static final String TAG = "AppListFragment";
    AppsAdapter appsAdapter;
    GridView gridView;
    /**
     * Filled by loadApps with the placeholder inserted at index 0, so real app entries start at
     * index 1.
     */
    private List<ResolveInfo> allApps;

    /**
     * Assigned in onCreateView once the layout has been inflated; until then the local variable of
     * the same name shadows it.
     */
    View rootView;



    private void loadApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // getActivity() is used here, so this only works while the fragment is attached, as it is
        // during onCreateView.
        allApps = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
        // Each call drops at most one matching entry; a package that is not present is skipped
        // without error.
        removeApp("android.rk.RockVideoPlayer");
        removeApp("com.android.Camera");
        removeApp("com.android.settings");
        removeApp("com.rockchip.mediacenter");
        removeApp("com.selfip.updater");
        removeApp("com.selfip.setter");
        removeApp("com.selfip.poweroff");

        removeApp("com.google.android.gms");
        removeApp("com.google.android.youtube");
        removeApp("com.android.vending");

        // Placeholder entry at the top that stands for the user apps tile
        ResolveInfo info=new ResolveInfo();
        info.activityInfo=new ActivityInfo();
        info.activityInfo.packageName="userappsare";
        // Inserting at index 0 shifts every queried app down one place, which is why onItemClick
        // treats position 0 separately.
        allApps.add(0,info);
    }

    /**
     * Removes only the first match, ignoring case, so a package with several launcher activities
     * keeps the rest.
     */
    private void removeApp(String packageName) {
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).activityInfo.packageName.equalsIgnoreCase(packageName)) {
                allApps.remove(i);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.system_apps_grid, container,false);
        try {
        // The title view belongs to the activity's layout, not the fragment's, so it is found
        // through getActivity. A missing view or font is printed, and the list still loads.
        TextView titleView = getActivity().findViewById(R.id.myapps1);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "santor.otf");
            titleView.setTypeface(font);
            titleView.setText("SYSTEM APPS");
        }
        catch (Exception e){e.printStackTrace();}

        this.rootView = rootView;
        loadApps();
        gridView = rootView.findViewById(R.id.apps_grid_id);
        // The adapter uses the inflated view's context for inflating tiles and for package-manager
        // lookups.
        appsAdapter = new AppsAdapter(rootView.getContext());
        gridView.setAdapter(appsAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder tile. It shows a toast when NetworkUtil reports
                // "none"; otherwise it opens DownloadAppListFragment in the host's container.
                if (position==0){
                    if (NetworkUtil.getConnectivityStatusString(view.getContext()).equals("none")) {
                     Toast.makeText(view.getContext(), "Please make sure that your device is connected with internet. Then try again. ", Toast.LENGTH_LONG).show();
                     }
                    else getFragmentManager().beginTransaction().replace(R.id.apps_fragment_container, new DownloadAppListFragment()).addToBackStack(null).commit();
                }
                else {
                    // Positions other than 0 map directly to allApps indexes, including the
                    // one-place shift from the placeholder.
                    ResolveInfo info = allApps.get(position);
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
                    startActivityForResult(intent, 9800);
                }

            }
        });
        // Gives the grid focus so that directional key navigation starts inside it.
        gridView.requestFocus();

        return rootView;
    }

    public class AppsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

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

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.apps_grid_item, null);
            }
            try {
                ImageView imageView = convertView.findViewById(R.id.app_logo);
                TextView textView = convertView.findViewById(R.id.app_name);
                // The placeholder is recognised by the package name "userappsare". It has no
                // applicationInfo, so the normal icon and label lookups cannot be used for it.
                if (allApps.get(position).activityInfo.packageName.equals("userappsare")){
                    Log.d(TAG, "getView: "+position);
                    imageView.setImageResource(R.drawable.user_apps);
                    textView.setText("User Apps");
                }
                else{
                // For real entries, the icon comes from the package name and the label from
                // applicationInfo; both are set again on every call because tiles are recycled.
                imageView.setImageDrawable(context.getPackageManager().getApplicationIcon(allApps.get(position).activityInfo.packageName));
                imageView.setContentDescription(allApps.get(position).activityInfo.packageName);
                textView.setText(context.getPackageManager().getApplicationLabel(allApps.get(position).activityInfo.applicationInfo));
            }}
            catch (Exception e) {e.printStackTrace();}
            return convertView;
        }
    }
}
