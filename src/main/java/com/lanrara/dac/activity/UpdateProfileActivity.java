/*
 * Finds five text views, wires three buttons, then starts listening on the signed-in person's
 * record and fills the views each time it arrives or changes. Prefs supplies both the user id and
 * the database root: the mode key chooses live or test. The two edit buttons place a fragment in
 * the updateProfileFragment container with a back-stack entry, and the feedback button shows a
 * dialog fragment.
 */
package com.lanrara.dac.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanrara.dac.R;
import com.lanrara.dac.fragment.EditAboutMeFragment;
import com.lanrara.dac.fragment.FeedbackDialogFragment;
import com.lanrara.dac.fragment.UpdateProfileFragment;
import com.lanrara.dac.model.User;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Shows the signed-in person's profile from user/<user_id>, with ways to edit it, to edit About
 * me and to send feedback.
 */
public class UpdateProfileActivity extends AppCompatActivity {

    private TextView txtName, txtEmail, txtMobile, txtAge, txtAboutMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        txtName = (TextView) findViewById(R.id.tvProfileName);
        txtEmail = (TextView) findViewById(R.id.tvProfileEmail);
        txtMobile = (TextView) findViewById(R.id.tvProfileMobile);
        txtAge = (TextView) findViewById(R.id.tvProfileAge);
        txtAboutMe = (TextView) findViewById(R.id.tvProfileAboutMe);
        // Buttons are wired before getProfile, which only starts an asynchronous read, so they
        // work before any data arrives.
        registerEvent();
        getProfile();
    }

    private void registerEvent() {
        findViewById(R.id.btnEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new UpdateProfileFragment());
            }
        });
        findViewById(R.id.btnEditAboutMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EditAboutMeFragment());
            }
        });
        findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FeedbackDialogFragment().show(getSupportFragmentManager(), "feedback");
            }
        });
    }

    /**
     * The editing screens cover the profile, and their back buttons pop back to it.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.updateProfileFragment, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void getProfile() {
        // Any mode text other than live selects the test root.
        String root = Prefs.getString("mode", null).equals("live") ? "live" : "test";
        FirebaseDatabase.getInstance().getReference(root).child("user").child(Prefs.getString("user_id", null))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        // A missing record gives null, and the views then keep what the layout
                        // set.
                        if (user != null) {
                            txtName.setText(user.getmName());
                            txtEmail.setText(user.getmEmail());
                            txtMobile.setText(user.getmMobile());
                            // mUserAge is a String, so setText shows it as text and does not treat
                            // it as a resource id.
                            txtAge.setText(user.getmUserAge());
                            txtAboutMe.setText(user.getmDescription());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A denied or failed read is only logged; the views keep whatever they
                        // already showed.
                        Log.e("Profile", databaseError.getMessage());
                    }
                });
    }
}
