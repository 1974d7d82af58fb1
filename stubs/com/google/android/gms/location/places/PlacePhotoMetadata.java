/* Stand-in for Google Places' PlacePhotoMetadata (see Places). */
package com.google.android.gms.location.places;

import android.graphics.Bitmap;

import com.google.android.gms.common.data.Freezable;

public class PlacePhotoMetadata implements Freezable<PlacePhotoMetadata> {

    final Bitmap bitmap;

    PlacePhotoMetadata(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public PlacePhotoMetadata freeze() {
        // Gives back itself here, not a frozen copy.
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
