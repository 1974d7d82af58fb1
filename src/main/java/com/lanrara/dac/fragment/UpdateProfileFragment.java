/*
 * Loads the current user's profile from Firebase Realtime Database into an edit form and writes
 * back only the fields that were filled in. initView stores the user-node reference, under the
 * "live" or "test" root chosen by the "mode" preference, and both getProifle and update use it, so
 * initView must run first. GetEditProfileData starts a one-time read, and setData puts its result
 * into the fields. The Update button sends a partial update keyed by the "user_id" preference,
 * then relaunches UpdateProfileActivity and finishes the current activity.
 */
package com.lanrara.dac.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanrara.dac.R;
import com.lanrara.dac.activity.UpdateProfileActivity;
import com.lanrara.dac.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.HashMap;
import java.util.Map;

public class UpdateProfileFragment extends Fragment{

    final String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Last profile read by getProifle; it is null when the user's node holds no data.
     */
    private User user;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    /**
     * Shared progress dialog: shown in initView for the load, replaced by a new dialog when Update
     * is clicked, and dismissed by setData, onPostExecute or update.
     */
    private ProgressDialog pd;
    private ImageButton imgBtnBack;
    private Button btnUpdate;
    /**
     * Holds the message of the most recent failed read.
     */
    private String strError;
    private EditText edtName, edtAge, edtMobile, edtEmail;

    public UpdateProfileFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_profile, container, false);
        // initView must come before the task starts because it sets databaseReference and pd,
        // which the load reads.
        initView(view);
        new GetEditProfileData().execute();
        registerEvent();
        return view;
    }

    private void initView(View view) {
        database = FirebaseDatabase.getInstance();
        // Only the exact value "live" selects the live tree; any other value, such as "test",
        // gives test/user.
        if(Prefs.getString("mode", null).equals("live")) {
            databaseReference = database.getReference("live").child("user");
        }else{
            databaseReference = database.getReference("test").child("user");
        }

        edtName = (EditText) view.findViewById(R.id.edtName);
        edtAge = (EditText) view.findViewById(R.id.editAge);
        edtEmail = (EditText) view.findViewById(R.id.edtEmailId);
        edtMobile = (EditText) view.findViewById(R.id.edtMobileNumber);

        pd = ProgressDialog.show(getActivity(), "", "Loading...");
        btnUpdate = (Button) view.findViewById(R.id.btnEditUpdateInfo);
        imgBtnBack = (ImageButton) view.findViewById(R.id.imgBtnBack);
    }

    private void registerEvent() {
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment's back-stack entry and leaves the activity running.
                getFragmentManager().popBackStack();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd = ProgressDialog.show(getActivity(), "", "Updating...");
                update();
            }
        });

    }

    /**
     * doInBackground only registers the listener, and that call returns without waiting for data.
     * The profile arrives later through onDataChange, and setData also dismisses pd at that point.
     */
    class GetEditProfileData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getProifle();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
        }

    }

    /**
     * Only non-empty fields go into the map, and updateChildren changes only the listed children,
     * so a blank field keeps its stored value. For example, a name of "Ann" with the other three
     * fields blank gives {mName=Ann}, and email, mobile and age stay as they were.
     */
    private void update(){
        Map<String, Object> updates = new HashMap();

        if(!edtName.getText().toString().equals("")){
            updates.put("mName", edtName.getText().toString());
        }
        if(!edtEmail.getText().toString().equals("")){
            updates.put("mEmail", edtEmail.getText().toString());
        }
        if(!edtMobile.getText().toString().equals("")){
            updates.put("mMobile", edtMobile.getText().toString());
        }
        if(!edtAge.getText().toString().equals("")){
            updates.put("mUserAge", edtAge.getText().toString());
        }

        // The write is issued without waiting for its result; the dialog is dismissed and the
        // screen restarted straight after.
        databaseReference.child(Prefs.getString("user_id", null)).updateChildren(updates);
        pd.dismiss();
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing UpdateProfileActivity in
        // the task; the current activity is then finished.
        getActivity().startActivity(new Intent(getActivity(), UpdateProfileActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }

    private void getProifle() {
        // Read once, so no later change to this user's node refills the fields.
        databaseReference.child(Prefs.getString("user_id", null)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the snapshot onto User and returns null when the node does not
                // exist.
                user = dataSnapshot.getValue(User.class);
                setData(user);
                if (user != null) {
                    Log.e("Data", "User name: " + user.getmName() + ", email " + user.getmEmail());
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The message is shown on the first field.
                strError = databaseError.getMessage();
                edtName.setError(strError);
            }
        });
    }

    /**
     * Dismisses the dialog before checking user, so the dialog closes even when no profile exists;
     * with a null user the fields are left unchanged.
     */
    private void setData(User user){
        pd.dismiss();
        if (user != null) {

            String name = String.valueOf(user.getmName());
            if(name != "null") {
               edtName.setText(user.getmName());
            }

            String email = String.valueOf(user.getmEmail());
            if(email != "null") {
                edtEmail.setText(user.getmEmail());
            }

            String Mobile = String.valueOf(user.getmMobile());
            if(Mobile != "null") {
                edtMobile.setText(user.getmMobile());
            }

            String Age = String.valueOf(user.getmUserAge());
            if(Age != "null") {
                edtAge.setText(user.getmUserAge());
            }
        }
    }
}
