/*
 * All the work happens in the constructor: if either location permission is granted, it asks the
 * GPS provider and then the network provider for a last known fix, stopping at the first one it
 * gets. Callers then read canGetLocation and the coordinates, which stay 0.0 when no fix is found.
 * showSettingsAlert offers to open the location settings. No location updates are requested, so a
 * tracker's values never change after it is built.
 */
package com.lanrara.dac.service;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.lanrara.dac.utils.MainApplication;

/**
 * Reads the device's last known location from the network or GPS provider when it is made. The
 * location found is also kept as MainApplication's last location.
 */
public class GPSTracker {

    private final Context mContext;
    /**
     * Set when any provider is enabled, even one with no stored fix, so true can come with 0.0
     * coordinates.
     */
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        // Returning when neither permission is granted leaves canGetLocation false, before
        // getLastKnownLocation is reached, which needs the permission.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // GPS is asked first; the network provider is tried only if GPS is off or has no stored
        // fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Only a found fix is passed to MainApplication; a miss leaves its earlier
                    // value in place.
                    MainApplication.getInstance().setmLastLocation(location);
                    return;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the person to turn location on, and opens the location settings if they agree.
     */
    public void showSettingsAlert() {
        // AlertDialog needs an activity context, so the tracker must be built with one for this
        // dialog to show.
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
