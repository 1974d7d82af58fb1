/*
 * Shows a confirmation screen for the event held in MainApplication's shared PostEventModel, and
 * on submit writes that event to Firebase. onCreateView first chooses the Firebase nodes from the
 * "mode" preference and binds the views. It then starts a Places photo lookup for the place id
 * passed in the arguments, starts a read of the current user's record, fills the text fields from
 * the model and wires the buttons. The photo lookup fills photosDataList, the user read fills
 * user, and the storage upload sets strDownloadUrl; postEvent reads all three when it builds the
 * record. Submitting uploads the shown picture only if the place had photos, then postEvent saves
 * the event under "events" and "event_history", registers its location with GeoFire, broadcasts
 * "UpdateEventList" and finishes the activity.
 */
package com.lanrara.dac.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.lanrara.dac.R;
import com.lanrara.dac.model.PostEventModel;
import com.lanrara.dac.model.User;
import com.lanrara.dac.utils.MainApplication;
import com.lanrara.dac.utils.MessageEvent;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlacePhotoMetadata;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResponse;
import com.google.android.gms.location.places.PlacePhotoResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConformEventFragment extends Fragment {
    /**
     * Captured in initView; Glide loads into it and postEvent finishes it, and it stays null if
     * the fragment was not attached when the view was built.
     */
    private Activity activity;
    private TextView tvConTitles, tvConBill, tvConDate, tvConTime, tvConDesc, tvConPlace, tvConPlaceAdd;
    private ImageView ivConEventType, ivConHangout, ivButtonBack, ivConPlacePic;
    private Button btnSubmit;
    private String placeId;
    private GeoDataClient geoDataClient;
    /**
     * Reset to 0 on every metadata result, so only the first photo of a place is ever loaded.
     */
    private int currentPhotoIndex = 0;
    /**
     * Holds frozen photo metadata and stays empty until the metadata request succeeds with photos;
     * the submit button reads its size to decide whether to upload.
     */
    private List<PlacePhotoMetadata> photosDataList = new ArrayList<>();

    private FirebaseDatabase database;
    /**
     * All four point under the same "live" or "test" root; ref is the "geofire" node that geoFire
     * writes to.
     */
    private DatabaseReference databaseReference, historyReference, mDataReference, ref;
    private StorageReference storageReference;
    private GeoFire geoFire;
    private ProgressDialog pd;
    private String strError;
    private User user;

    /**
     * Null until an upload succeeds; postEvent stores String.valueOf of it, which is the text
     * "null" when nothing was uploaded.
     */
    private String strDownloadUrl = null;

    public ConformEventFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conform_event, container, false);

        // Must run first, because postEvent, getUser and geoFire all use the references it sets.
        initFirebase();

        initView(view);

        getData();

        // Called on the UI thread, so runOnUiThread runs the action at once; initView has already
        // set geoDataClient, and getData has already set placeId.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPhotoMetadata(placeId);
            }
        });

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts the user read; the user field is filled later by its listener, not when
                // this call returns.
                new GetUserData().execute();
            }
        });

        // Reads the model that earlier screens filled; event_type and event_hangout must be
        // non-null, or the equals calls inside setData throw.
        setData();

        registerEvent();

        return view;
    }

    /**
     * Without arguments placeId stays null and is passed as is to the photo lookup.
     */
    private void getData(){
        if(getArguments() != null){
            placeId = getArguments().getString("place_id");
        }
    }

    /**
     * Asks Places for the place's photo list; on success the first photo is fetched, and on
     * failure or an empty list the placeholder drawable is shown.
     */
    private void getPhotoMetadata(String placeId) {

        geoDataClient.getPlacePhotos(placeId).addOnCompleteListener
                (new OnCompleteListener<PlacePhotoMetadataResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<PlacePhotoMetadataResponse> task) {

                        currentPhotoIndex = 0;
                        photosDataList = new ArrayList<>();
                        // A failed request, such as a network error, is taken as a place with no
                        // photos.
                        if (!task.isSuccessful()) {
                            ivConPlacePic.setImageResource(R.drawable.shop_bg1);
                            return;
                        }
                        PlacePhotoMetadataResponse photos = task.getResult();
                        PlacePhotoMetadataBuffer photoMetaDataBuffer = photos.getPhotoMetadata();
                        for (PlacePhotoMetadata photoMetadata : photoMetaDataBuffer) {
                            // freeze copies each entry out of the buffer, so the list stays usable
                            // after the buffer is released below.
                            photosDataList.add(photoMetadata.freeze());
                        }

                        // Released only after every entry has been frozen into photosDataList.
                        photoMetaDataBuffer.release();

                        if (photosDataList.size() != 0) {
                            getPhoto(photosDataList.get(currentPhotoIndex));
                        } else {
                            ivConPlacePic.setImageResource(R.drawable.shop_bg1);
                        }
                    }
                });
    }

    /**
     * Fetches the bitmap for one photo, turns it into PNG bytes and hands them to Glide, which
     * shows the placeholder if decoding fails.
     */
    private void getPhoto(PlacePhotoMetadata placePhotoMetadata) {
        // Get a full-size bitmap for the photo.
        Task<PlacePhotoResponse> photoResponse = geoDataClient.getPhoto(placePhotoMetadata);
        photoResponse.addOnCompleteListener(new OnCompleteListener<PlacePhotoResponse>() {
            @Override
            public void onComplete(@NonNull Task<PlacePhotoResponse> task) {
                // A failed photo request shows the placeholder, as a photo that fails to load.
                if (!task.isSuccessful()) {
                    ivConPlacePic.setImageResource(R.drawable.shop_bg1);
                    return;
                }
                PlacePhotoResponse photo = task.getResult();
                Bitmap bitmap = photo.getBitmap();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                final byte[] bytes = byteArrayOutputStream.toByteArray();

                Glide.with(activity)
                        .load(bytes)
                        .asBitmap()
                        .error(R.drawable.shop_bg1)
                        .into(ivConPlacePic);
            }
        });
    }

    private void initFirebase() {
        database = FirebaseDatabase.getInstance();
        // Only the exact value "live" picks the live nodes; any other value falls through to the
        // "test" nodes.
        if (Prefs.getString("mode", null).equals("live")) {
            storageReference = FirebaseStorage.getInstance().getReference("live");
            databaseReference = database.getReference("live").child("events");
            historyReference = database.getReference("live").child("event_history");
            mDataReference = database.getReference("live").child("user");
            ref = database.getReference("live").child("geofire");
        } else {
            storageReference = FirebaseStorage.getInstance().getReference("test");
            databaseReference = database.getReference("test").child("events");
            historyReference = database.getReference("test").child("event_history");
            mDataReference = database.getReference("test").child("user");
            ref = database.getReference("test").child("geofire");
        }

        // Locations are keyed by event id, as set in postEvent.
        geoFire = new GeoFire(ref);
    }

    private void initView(View view) {
        activity = getActivity();
        tvConTitles = (TextView)view.findViewById(R.id.tvConTitle);
        tvConDesc = (TextView)view.findViewById(R.id.tvConDesc);
        tvConPlace = (TextView)view.findViewById(R.id.tvConPlaceName);
        tvConPlaceAdd = (TextView)view.findViewById(R.id.tvConPlaceAddress);
        tvConDate = (TextView)view.findViewById(R.id.tvConEventDate);
        tvConTime = (TextView)view.findViewById(R.id.tvConEventTime);
        tvConBill = (TextView)view.findViewById(R.id.tvConBill);
        ivConEventType = (ImageView)view.findViewById(R.id.ivConEventType);
        ivConHangout = (ImageView)view.findViewById(R.id.ivConHangOutWith);
        ivButtonBack = (ImageView)view.findViewById(R.id.imgBtnBack);
        ivConPlacePic = (ImageView)view.findViewById(R.id.ivConEventPlaceImg);
        btnSubmit = (Button)view.findViewById(R.id.btnSubmitEvent);

        // The places client is created only while the fragment is attached to an activity.
        if (activity != null) {
            geoDataClient = Places.getGeoDataClient(activity, null);
        }
    }

    /**
     * Copies the shared model into the views and picks icons by string match.
     */
    private void setData() {
        PostEventModel postEventModel =  MainApplication.getInstance().getPostEventModel();

        tvConBill.setText("Who pay the bills : "+postEventModel.getEvent_bill());
        tvConTitles.setText(postEventModel.getEvent_title());
        tvConDate.setText(postEventModel.getEvent_date());
        tvConTime.setText(postEventModel.getEvent_time());
        tvConDesc.setText(postEventModel.getEvent_description());
        tvConPlace.setText(postEventModel.getEvent_place());
        tvConPlaceAdd.setText(postEventModel.getEvent_place_add());

        // For example, "Coffee" shows the cafe icon, while any other type, such as "Sports", shows
        // the mood icon.
        if (postEventModel.getEvent_type().equals("Coffee")) {
            ivConEventType.setImageResource(R.drawable.ic_local_cafe);
        } else if (postEventModel.getEvent_type().equals("Food")) {
            ivConEventType.setImageResource(R.drawable.ic_local_dining);
        } else if (postEventModel.getEvent_type().equals("Drink")) {
            ivConEventType.setImageResource(R.drawable.ic_local_bar);
        } else {
            ivConEventType.setImageResource(R.drawable.ic_mood);
        }

        // Only "Male" and "Female" get their own icon; every other value shows the group icon.
        if (postEventModel.getEvent_hangout().equals("Male")) {
            ivConHangout.setImageResource(R.drawable.ic_male);
        } else if (postEventModel.getEvent_hangout().equals("Female")) {
            ivConHangout.setImageResource(R.drawable.ic_female);
        } else {
            ivConHangout.setImageResource(R.drawable.ic_group);
        }
    }

    private void registerEvent() {
        ivButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous fragment in the back stack without saving anything.
                getFragmentManager().popBackStack();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads the picture only when the place had photos; otherwise the event is
                // posted with no photo URL. photosDataList stays empty until the metadata request
                // completes.
                if(photosDataList.size()!=0){
                    uploadFile();
                }else{
                    postEvent();
                }
            }
        });
    }

    /**
     * Uploads whatever the place image view currently shows, so the placeholder is sent if the
     * photo has not loaded yet. Both the failure path and the success path end in postEvent.
     */
    private void uploadFile() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Uploading");
        progressDialog.show();

        // The current time in milliseconds names the file under "uploads/".
        StorageReference ref = storageReference.child("uploads/" + System.currentTimeMillis());
        // The drawing cache turns the image view's current contents into a bitmap that can be
        // compressed.
        ivConPlacePic.setDrawingCacheEnabled(true);
        ivConPlacePic.buildDrawingCache();
        Bitmap bitmap = ivConPlacePic.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        ref.putBytes(data)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        // A failed upload still posts the event, which then carries no photo URL.
                        postEvent();
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // For example, 50,000 of 200,000 bytes gives 25.0, which is shown as
                        // "Uploaded 25%...".
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Uploaded " + (int) progress + "%...");
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progressDialog.dismiss();

                        // Stored before postEvent runs, because postEvent copies it into the
                        // model.
                        strDownloadUrl = taskSnapshot.getDownloadUrl().toString();
                        postEvent();

                    }
                });
    }
    /**
     * Fills the remaining model fields and writes the event to both nodes and to GeoFire, then
     * closes the screen.
     */
    private void postEvent() {
        PostEventModel postEventModel =  MainApplication.getInstance().getPostEventModel();
        // If the user read has not finished, the host name, picture, status and photo URL are left
        // as the model already had them.
        if(user != null) {
            postEventModel.setEvent_host_name(user.getmName());
            if(String.valueOf(user.getmPicUrl()) != "null"){
                postEventModel.setEvent_host_pic(user.getmPicUrl());
            }
            postEventModel.setEvent_status("open");
            postEventModel.setEvent_photo_url(String.valueOf(strDownloadUrl));
        }
        postEventModel.setEvent_intrested("No");
        // The id joins the user id and the current time in milliseconds, for example "abc_123456".
        postEventModel.setEvent_id(Prefs.getString("user_id", null) + "_" + Calendar.getInstance().getTime().getTime());
        // The event is saved at events/<userId>/<eventId>, and a copy is saved in event_history
        // under the key "event_" plus the id.
        databaseReference.child(Prefs.getString("user_id", null)).child(postEventModel.getEvent_id()).setValue(postEventModel);
        historyReference.child(Prefs.getString("user_id", null)).child("event_" + postEventModel.getEvent_id()).setValue(postEventModel);

        geoFire.setLocation(postEventModel.getEvent_id(), new GeoLocation(postEventModel.getEvent_latitude(), postEventModel.getEvent_longitude()));
        // Subscribers that listen for this message refresh their event lists.
        EventBus.getDefault().post(new MessageEvent("UpdateEventList"));
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Reads the current user's record once into user and closes the loading dialog.
     */
    private void getUser() {
        // Read once, so no listener outlives the screen.
        mDataReference.child(Prefs.getString("user_id", null)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Stops if the fragment has been detached by the time the data arrives.
                if (getActivity() == null) {
                    return;
                }
                pd.dismiss();
                user = dataSnapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                strError = databaseError.getMessage();
                pd.dismiss();
            }
        });
    }

    /**
     * Shows a loading dialog around the start of the user read.
     */
    class GetUserData extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the dialog is created there.
            pd = ProgressDialog.show(getActivity(), "", "Loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // getUser only registers the listener and returns, so this finishes before the data
            // arrives.
            getUser();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the dialog as soon as the read has been started; the listener later calls
            // dismiss again.
            pd.dismiss();
        }
    }

}
