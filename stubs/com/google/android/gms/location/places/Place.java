/* Stand-in for Google Places' Place (see ui.PlacePicker): the place a person picked. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A class built from given values here, while in Play Services Place is an interface.
 */
public class Place {

    private final String id;
    private final String name;
    private final String address;
    private final String phoneNumber;
    private final LatLng latLng;

    public Place(String id, String name, String address, String phoneNumber, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
