/*
 * Reads the device location if it is available and stores a new app-wide User holding only those
 * coordinates, then hands sign-in to a LinkedInFirebaseFragment. getLocation must run first so lat
 * and lng are filled; when no location can be read, both stay 0.0.
 */
package com.lanrara.dac.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrara.dac.R;
import com.lanrara.dac.fragment.LinkedInFirebaseFragment;
import com.lanrara.dac.model.User;
import com.lanrara.dac.service.GPSTracker;
import com.lanrara.dac.utils.MainApplication;

public class SignInLinkedInWebActivity extends AppCompatActivity {
    private GPSTracker gps;
    private double lat;
    private double lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_linked_in_web);
        getLocation();
        setInitialFragment();
    }


    private void setInitialFragment() {
        User user = new User();
        MainApplication mInstance = MainApplication.getInstance();
        user.setmLatitude(lat);
        user.setmLongitude(lng);
        mInstance.setUser(user);
        LinkedInFirebaseFragment signInLinkedInFragment = new LinkedInFirebaseFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.signInLinkedInFragment, signInLinkedInFragment, "linkedin_firebase").commit();
    }

    private void getLocation() {
        gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            lat = gps.getLatitude();
            lng = gps.getLongitude();
        }
    }
}
