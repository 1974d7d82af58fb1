/* Stand-in for Google Places' PlacePhotoMetadataResponse (see Places). */
package com.google.android.gms.location.places;

public class PlacePhotoMetadataResponse {

    private final PlacePhotoMetadataBuffer buffer;

    PlacePhotoMetadataResponse(PlacePhotoMetadataBuffer buffer) {
        this.buffer = buffer;
    }

    public PlacePhotoMetadataBuffer getPhotoMetadata() {
        return buffer;
    }
}
