package com.lanrara.dac.utils;

import android.app.Application;
import android.content.ContextWrapper;
import android.location.Location;

import com.lanrara.dac.model.PostEventModel;
import com.lanrara.dac.model.User;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Holds what the screens share: the User being signed up, the event being posted and the last
 * device location that GPSTracker found.
 */
public class MainApplication extends Application {

    private static MainApplication mInstance;
    private User user;
    private PostEventModel postEventModel;
    private Location mLastLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // Every screen reads "mode" to pick its Firebase root, "live" or "test".
        Prefs.putString("mode", "live");
    }

    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    // Not getUser(): ContextWrapper, which Application extends, has a getUser() for the UserHandle.
    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PostEventModel getPostEventModel() {
        return postEventModel;
    }

    public void setPostEventModel(PostEventModel postEventModel) {
        this.postEventModel = postEventModel;
    }

    public Location getmLastLocation() {
        return mLastLocation;
    }

    public void setmLastLocation(Location mLastLocation) {
        this.mLastLocation = mLastLocation;
    }
}
