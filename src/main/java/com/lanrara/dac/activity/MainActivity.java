package com.lanrara.dac.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.lanrara.dac.R;
import com.lanrara.dac.adptor.DiscoverScreenAdptor;
import com.lanrara.dac.fragment.DiscoverEventFragment;
import com.lanrara.dac.fragment.InterestedEventFragment;
import com.lanrara.dac.fragment.MyEventsFragment;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Launcher. A person who has not signed in is sent to SignUpActivity; otherwise it shows the
 * Discover, My events and Interested sections as tabs.
 */
public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sign-in and sign-up store log_status 1 together with user_id.
        if (Prefs.getInt("log_status", 0) != 1) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpagerMain);
        DiscoverScreenAdptor mainScreenAdptor = new DiscoverScreenAdptor(getSupportFragmentManager());
        mainScreenAdptor.addFrag(new DiscoverEventFragment(), "Discover");
        mainScreenAdptor.addFrag(new MyEventsFragment(), "My events");
        mainScreenAdptor.addFrag(new InterestedEventFragment(), "Interested");
        viewPager.setAdapter(mainScreenAdptor);
        ((TabLayout) findViewById(R.id.tabsMain)).setupWithViewPager(viewPager);

        // The Discover screens and GPSTracker read the location only once it is allowed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }
}
