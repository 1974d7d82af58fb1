/*
 * Chooses the database and storage roots from the mode pref, lets the person pick an image with a
 * content picker and previews it with Glide. Continue reads the User built up in MainApplication
 * during sign-up. With an image, it uploads the stream to profile_pics/<user id> and saves once
 * the upload succeeds; without one, it saves at once. Saving writes the record, marks the person
 * as signed in in Prefs and restarts the app at MainActivity.
 */
package com.lanrara.dac.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lanrara.dac.R;
import com.lanrara.dac.activity.MainActivity;
import com.lanrara.dac.model.User;
import com.lanrara.dac.utils.MainApplication;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.FileNotFoundException;

/**
 * Last sign-up step. The person may choose a picture from the device; it is uploaded, and the
 * whole User from MainApplication is saved under user/<uid> before MainActivity opens.
 */
public class AddYourProfilePicFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private ImageView ivProfilePic;
    /**
     * Null until a picture is chosen; proceed skips the upload while it is null.
     */
    private Uri imageUri;
    private DatabaseReference databaseReference;
    private StorageReference storageReference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_your_profile_pic, container, false);
        // Both roots follow the same mode, so a test-mode user's picture and record both stay
        // under test.
        if (Prefs.getString("mode", null).equals("live")) {
            databaseReference = FirebaseDatabase.getInstance().getReference("live").child("user");
            storageReference = FirebaseStorage.getInstance().getReference("live");
        } else {
            databaseReference = FirebaseDatabase.getInstance().getReference("test").child("user");
            storageReference = FirebaseStorage.getInstance().getReference("test");
        }
        ivProfilePic = (ImageView) view.findViewById(R.id.ivProfilePic);
        ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST);
            }
        });
        ((Button) view.findViewById(R.id.btnProfilePicContinue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });
        ((ImageButton) view.findViewById(R.id.imgBtnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this step off the back stack, returning to the sign-up step shown before
                // it.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or an empty reply keeps any earlier choice and its preview.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            imageUri = data.getData();
            // centerCrop fills the image view and cuts away the parts of the picture that do not
            // fit its shape.
            Glide.with(this).load(imageUri).centerCrop().into(ivProfilePic);
        }
    }

    /**
     * Without a picture the User is saved with the text "null" as its picture URL.
     */
    private void proceed() {
        // The User filled in by the earlier steps; its id names both the storage file and the
        // database key.
        final User user = MainApplication.getInstance().getUser_2();
        if (imageUri == null) {
            user.setmPicUrl("null");
            saveUser(user);
            return;
        }
        try {
            // There is one file per user id, so a later upload for the same id replaces the
            // earlier picture.
            storageReference.child("profile_pics/" + user.getmUserId())
                    .putStream(getActivity().getContentResolver().openInputStream(imageUri))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The download URL, not the storage path, is saved, so the record
                            // holds an address an image loader can fetch.
                            user.setmPicUrl(taskSnapshot.getDownloadUrl().toString());
                            saveUser(user);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // When the upload fails nothing is saved and the screen stays open, so
                            // Continue can be pressed again.
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (FileNotFoundException e) {
            // openInputStream throws this when the chosen content cannot be opened, and the User
            // is then not saved.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void saveUser(User user) {
        // setValue replaces the whole record at this key with the User's fields.
        databaseReference.child(user.getmUserId()).setValue(user);
        // MainActivity checks for log_status 1 to show the tabs instead of sending the person to
        // sign-up.
        Prefs.putInt("log_status", 1);
        Prefs.putString("user_id", user.getmUserId());
        // A new task, so that back does not return into the sign-up steps.
        startActivity(new Intent(getActivity(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Ends the activity that holds this fragment as well.
        getActivity().finish();
    }
}
