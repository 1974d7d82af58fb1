/*
 * Third step of the event post: takes a title and a description, then opens the Play services
 * place picker and adds the chosen place to the shared PostEventModel. Next writes the two text
 * fields into the model held by MainApplication and starts the picker. The result comes back
 * through onActivityResult, which stores the place name, address, phone and coordinates, then
 * opens ConformEventFragment with the place id as an argument. getPhotoMetadata and getPhoto form
 * a two-stage asynchronous chain through geoDataClient: the first lists a place's photo metadata,
 * and the second fetches the image for one entry.
 */
package com.lanrara.dac.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrara.dac.R;
import com.lanrara.dac.model.PostEventModel;
import com.lanrara.dac.utils.MainApplication;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlacePhotoMetadata;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResponse;
import com.google.android.gms.location.places.PlacePhotoResponse;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class SetEventTitlesFragment extends Fragment {

    /**
     * Passed with the picker intent and matched in onActivityResult; results carrying any other
     * request code are ignored.
     */
    private static final int REQUEST_PLACE_PICKER = 1;
    private static final int PLACE_PICKER_REQ_CODE = 2;
    private Button btnNextTitles;
    private EditText edtEventTitles, edtEventDescription;
    private Activity activity;
    private ImageView ivBackBtton;

    public static final String TAG = "PlacePhotosActivity";

    private GeoDataClient geoDataClient;
    /**
     * Filled by getPhotoMetadata; currentPhotoIndex is reset to 0 each time that request
     * completes.
     */
    private List<PlacePhotoMetadata> photosDataList;
    private int currentPhotoIndex = 0;

    /**
     * Set in nextEvent, and again in onActivityResult, since the fragment may have been made anew
     * (the device rotated) while the picker was open.
     */
    private MainApplication mainApplication;
    private PostEventModel postEventModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_event_titles, container, false);
        initView(view);
        // Must follow initView, since the listeners go on views that initView looks up.
        registerEvent();
        return view;
    }

    private void initView(View view) {
        btnNextTitles = (Button) view.findViewById(R.id.btnEventTitlesNext);
        ivBackBtton = (ImageView) view.findViewById(R.id.imgBtnBack);


        edtEventDescription = (EditText) view.findViewById(R.id.edtEventDescription);
        edtEventTitles = (EditText) view.findViewById(R.id.edtEventTitles);
    }

    private void registerEvent() {
        btnNextTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextEvent();
            }
        });

        ivBackBtton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to SetEventTimeFragment, which added this step to the back stack.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void nextEvent() {
        mainApplication = MainApplication.getInstance();
        postEventModel = mainApplication.getPostEventModel();

        // The text is not checked, so empty fields are stored as empty strings.
        postEventModel.setEvent_title(edtEventTitles.getText().toString());
        postEventModel.setEvent_description(edtEventDescription.getText().toString());
        // The model is saved before the picker opens, so the title and description stay stored
        // even if the user cancels the picker.
        mainApplication.setPostEventModel(postEventModel);

        placePicker();
    }

    private void placePicker() {

        try {
            // Starting the picker returns at once; the chosen place arrives later in
            // onActivityResult.
            startActivityForResult(new PlacePicker.IntentBuilder().build(getActivity()), REQUEST_PLACE_PICKER);
        } catch (GooglePlayServicesRepairableException e) {
            // A repairable failure shows the Play services error dialog for its status code. In
            // both catch branches the user stays on this screen.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), getActivity(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            Toast.makeText(getActivity(),
                    "Google Play Services is not available.",
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker or any other request code changes nothing here, and the title and
        // description already saved remain in the model.
        if (requestCode == REQUEST_PLACE_PICKER
                && resultCode == Activity.RESULT_OK) {

            // The user has selected a place. Extract the name and address.
            final Place place = PlacePicker.getPlace(getActivity(), data);
            mainApplication = MainApplication.getInstance();
            postEventModel = mainApplication.getPostEventModel();

            postEventModel.setEvent_place(place.getName().toString());
            // The address and phone number are joined with ", ", so an address A and a phone P
            // give "A, P".
            postEventModel.setEvent_place_add(place.getAddress() + ", " + place.getPhoneNumber());
            postEventModel.setEvent_latitude(place.getLatLng().latitude);
            postEventModel.setEvent_longitude(place.getLatLng().longitude);
            mainApplication.setPostEventModel(postEventModel);

            Bundle bundle = new Bundle();
            // Passed as a fragment argument, so ConformEventFragment reads it through
            // getArguments.
            bundle.putString("place_id", place.getId());

            //Launch fragment for conform event
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            ConformEventFragment conformEventFragment = new ConformEventFragment();
            conformEventFragment.setArguments(bundle);
            // Added to the back stack, so going back from the confirmation screen shows this step
            // again.
            fragmentTransaction.replace(R.id.postEventActivity, conformEventFragment, "event_conform")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack("event_conform")
                    .commit();
        }
    }


    private void getPhotoMetadata(String place_id) {

        Task<PlacePhotoMetadataResponse> photoMetadataResponse = geoDataClient.getPlacePhotos(place_id);
        photoMetadataResponse.addOnCompleteListener(new OnCompleteListener<PlacePhotoMetadataResponse>() {
            @Override
            public void onComplete(@NonNull Task<PlacePhotoMetadataResponse> task) {

                // Resets the index and list on each completion, so results from an earlier request
                // do not mix with these.
                currentPhotoIndex = 0;
                photosDataList = new ArrayList<PlacePhotoMetadata>();
                PlacePhotoMetadataResponse photos = task.getResult();
                PlacePhotoMetadataBuffer photoMetadataBuffer = photos.getPhotoMetadata();

                Log.d(TAG, "number of photos " + photoMetadataBuffer.getCount());

                for (PlacePhotoMetadata placePhotoMetadata : photoMetadataBuffer) {

                    // freeze copies the entry so it stays usable after the buffer is released
                    // below.
                    photosDataList.add(placePhotoMetadata.freeze());
                }

                // Must come after the copy loop, since entries read from a released buffer are no
                // longer valid.
                photoMetadataBuffer.release();
                // Starts the second stage by requesting the image for the entry at index 0.
                getPhoto(photosDataList.get(currentPhotoIndex));
            }
        });
    }


    private void getPhoto(PlacePhotoMetadata placePhotoMetadata) {

        // The request runs asynchronously, and its response is handled in the listener below.
        Task<PlacePhotoResponse> photoResponse = geoDataClient.getPhoto(placePhotoMetadata);
        photoResponse.addOnCompleteListener(new OnCompleteListener<PlacePhotoResponse>() {
            @Override
            public void onComplete(@NonNull Task<PlacePhotoResponse> task) {

                PlacePhotoResponse photo = task.getResult();
                Log.e(TAG, "photo " + photo.toString());

                photo.getBitmap();

            }
        });
    }
}
