/*
 * Loads the current user's mDescription into an editable field and writes the edited text back to
 * Firebase, then returns to UpdateProfileActivity. initView picks the "live" or "test" user node
 * from the "mode" preference and shows a loading dialog. The background task starts a single read
 * whose listener fills the field. pd is shared: the loading dialog is closed by setData or
 * onPostExecute, and the update click replaces it with an "Updating..." dialog.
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

public class EditAboutMeFragment extends Fragment {
    private EditText edtAboutMe;
    private Button btnUpdateAboutMe;
    private ImageButton imgBtnBack;

    private String strError;
    private User user;

    private ProgressDialog pd;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;

    public EditAboutMeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_about_me, container, false);

        initView(view);

        new GetEditAboutMeData().execute();

        registerEvent();

        return view;
    }
    private void initView(View view) {
        database = FirebaseDatabase.getInstance();
        // Only the exact value "live" selects the live node; any other value uses "test".
        if (Prefs.getString("mode", null).equals("live")) {
            databaseReference = database.getReference("live").child("user");
        } else {
            databaseReference = database.getReference("test").child("user");
        }


        edtAboutMe = (EditText)view.findViewById(R.id.edtAboutMe);
        btnUpdateAboutMe = (Button)view.findViewById(R.id.btnUpdateAboutMe);
        imgBtnBack = (ImageButton)view.findViewById(R.id.imgBtnBack);

        // Shown before the read starts; both setData and onPostExecute dismiss it.
        pd = ProgressDialog.show(getActivity(), "", "Loading...");
    }

    private void registerEvent() {
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        btnUpdateAboutMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pd = ProgressDialog.show(getActivity(), "", "Updating...");

                update();
            }
        });
    }

    /**
     * Writes the new text to user/<userId>/mDescription, then reopens the profile screen.
     */
    private void update() {
        databaseReference.child(Prefs.getString("user_id", null)).child("mDescription").setValue(edtAboutMe.getText().toString());
        // setValue completes in the background, so the dialog is dismissed without waiting for the
        // write to finish.
        pd.dismiss();

        // With CLEAR_TOP, an UpdateProfileActivity already in the task is brought forward and the
        // activities above it are removed.
        getActivity().startActivity(new Intent(getActivity(), UpdateProfileActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
    }


    private void getProfile(){
        // Read once, so no later change to the record overwrites the text field.
        databaseReference.child(Prefs.getString("user_id", null)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(User.class);

                // setData dismisses the dialog even when the record is missing, and in that case
                // the field keeps its current text.
                setData(user);

                if (user != null) {
                    Log.e("Data", "User name: " + user.getmName() + ", email " + user.getmEmail());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                strError = databaseError.getMessage();
                // A failed read shows the database error message on the text field.
                edtAboutMe.setError(strError);
            }
        });
    }

    private void setData(User user) {
        pd.dismiss();
        if (user != null) {
            if (String.valueOf(user.getmDescription()) != "null") {
                edtAboutMe.setText(user.getmDescription());
            }
        }
    }

    /**
     * doInBackground only registers the read, so onPostExecute can dismiss the dialog before
     * setData runs.
     */
    class GetEditAboutMeData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            getProfile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
        }
    }
}
