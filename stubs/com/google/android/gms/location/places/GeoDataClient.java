/* Stand-in for Google Places' GeoDataClient (see Places): it gives the photos the host registered. */
package com.google.android.gms.location.places;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoDataClient {

    private static final Map<String, List<PlacePhotoMetadata>> photos = new HashMap<>();

    GeoDataClient() {
    }

    /** Host side: the photos Places holds for a place. */
    public static synchronized void registerPhotos(String placeId, Bitmap... bitmaps) {
        List<PlacePhotoMetadata> list = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            list.add(new PlacePhotoMetadata(bitmap));
        }
        photos.put(placeId, list);
    }

    public Task<PlacePhotoMetadataResponse> getPlacePhotos(String placeId) {
        List<PlacePhotoMetadata> list;
        synchronized (GeoDataClient.class) {
            list = photos.containsKey(placeId) ? photos.get(placeId) : new ArrayList<PlacePhotoMetadata>();
        }
        // Returns an already completed task built from the registered photos, while the real
        // client asks the Places service over the network.
        return Tasks.forResult(new PlacePhotoMetadataResponse(new PlacePhotoMetadataBuffer(list)));
    }

    public Task<PlacePhotoResponse> getPhoto(PlacePhotoMetadata photoMetadata) {
        return Tasks.forResult(new PlacePhotoResponse(photoMetadata.bitmap));
    }
}
