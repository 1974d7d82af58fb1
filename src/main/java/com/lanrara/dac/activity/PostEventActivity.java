/*
 * Hosts event posting: when created, it puts a SetEventDetailsFragment into the postEventActivity
 * container, tagged "event_details", and the fragment carries the rest of the flow.
 */
package com.lanrara.dac.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanrara.dac.R;
import com.lanrara.dac.fragment.SetEventDetailsFragment;

public class PostEventActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_event);
        setInitialFragment();
    }

    private void setInitialFragment() {
        SetEventDetailsFragment eventDetailsFragment = new SetEventDetailsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.postEventActivity,
                eventDetailsFragment,"event_details").commit();
    }
}
