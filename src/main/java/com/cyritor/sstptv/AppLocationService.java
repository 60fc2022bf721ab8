/*
 * Wraps the system LocationManager to give a last known location from the best enabled provider,
 * and uses Geocoder to turn coordinates into a one-line address. getLocation also registers this
 * object for periodic updates, but the listener callbacks are empty, so callers only get new
 * values by calling getLocation again. The LocationManager comes from the Context passed to the
 * constructor, and onBind returns null, so the class does not support binding.
 */
package com.cyritor.sstptv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AppLocationService extends Service implements LocationListener {

    /**
     * Minimum distance between updates, in metres.
     */
    private static final long MIN_DISTANCE_FOR_UPDATE = 10;
    /**
     * 1000 × 60 × 2 = 120000 ms, which is two minutes between updates.
     */
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;
    Location location;
    protected LocationManager locationManager;
    /**
     * Name of the provider chosen by the most recent getLocation call.
     */
    private String provider;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Asks Geocoder for at most one result and returns that result's first address line. No
     * result, or an IOException, gives an empty string.
     */
    public String pointToLocation(double lat, double lng, Context mContext) {

        Geocoder geocoder;
        String address = "";

        geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);

            } else {
                address = "";
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    public Location getLocation() {
        Criteria criteria = new Criteria();
        // Empty Criteria with enabledOnly = true: any enabled provider may be chosen; with none
        // enabled there is no location.
        provider = locationManager.getBestProvider(criteria, true);
        if (provider == null)
            return null;
        // Read before the enabled check, and thrown away if the provider turns out to be disabled.
        Location location = locationManager.getLastKnownLocation(provider);
        boolean isProviderEnabled = locationManager.isProviderEnabled(provider);

        if (isProviderEnabled) {
            // Registers this object with the two thresholds above, then reads the cached last
            // known fix again, which can still be null.
            locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE,
                    MIN_DISTANCE_FOR_UPDATE, this);
            if (locationManager != null)
                location = locationManager.getLastKnownLocation(provider);
            return location;
        }
        return null;
    }

}
