/* Stand-in for Google Places' PlacePhotoResponse (see Places). */
package com.google.android.gms.location.places;

import android.graphics.Bitmap;

public class PlacePhotoResponse {

    private final Bitmap bitmap;

    PlacePhotoResponse(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
