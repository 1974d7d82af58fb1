/*
 * Stand-in for Google Places (it runs inside the Play Services app, which is not here). The
 * photos of a place are the ones the host registered with GeoDataClient.
 */
package com.google.android.gms.location.places;

import android.app.Activity;

public class Places {

    public static GeoDataClient getGeoDataClient(Activity activity, Object options) {
        return new GeoDataClient();
    }
}
