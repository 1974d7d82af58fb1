/*
 * Lists the events the user marked as interested, read from Firebase Realtime Database. initView
 * picks the live or test "interested" node from the "mode" preference, binds the views and
 * attaches an adapter built on listInterestedEventModels. onStart subscribes through getMyEvents
 * when connected and otherwise shows the no-internet panel. onStop removes the listener, so
 * updates arrive only between start and stop. On each data change the shared list is rebuilt, and
 * either the event card or the empty panel is shown.
 */
package com.lanrara.dac.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanrara.dac.R;
import com.lanrara.dac.adptor.InterestedEventAdptor;
import com.lanrara.dac.model.InterestedEventModel;
import com.lanrara.dac.utils.ConnectivityReceiver;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

public class InterestedEventFragment extends Fragment {

    private static final String TAG = "MayEvent";
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    private RecyclerView recyclerViewEvent;
    private LinearLayout linearLayoutNoEvent, llNoInternet;
    private InterestedEventAdptor interestedEventAdptor;
    /**
     * The adapter is built on this list; the listener refills it and then calls
     * notifyDataSetChanged so the RecyclerView redraws.
     */
    private ArrayList<InterestedEventModel> listInterestedEventModels = new ArrayList<>();
    private View view;
    private ProgressBar progressBar;
    private CardView cardInterestEvent;
    /**
     * Kept so that onStop can remove the same listener that getMyEvents registered.
     */
    private ValueEventListener interestedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_events_interested, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connectivity is checked on every start; when offline, only the no-internet panel is
        // visible and nothing is subscribed.
        if (ConnectivityReceiver.isConnected()) {
            getMyEvents();
        } else {
            llNoInternet.setVisibility(View.VISIBLE);
            linearLayoutNoEvent.setVisibility(View.GONE);
            cardInterestEvent.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        database = FirebaseDatabase.getInstance();
        // Same rule as elsewhere: "mode" must be set, "live" selects live/interested, and anything
        // else selects test/interested.
        if (Prefs.getString("mode", null).equals("live")) {
            databaseReference = database.getReference("live").child("interested");
        } else {
            databaseReference = database.getReference("test").child("interested");
        }
        llNoInternet = view.findViewById(R.id.llInternetConnection);
        linearLayoutNoEvent = view.findViewById(R.id.llNoEvent);
        cardInterestEvent = view.findViewById(R.id.cardInterestEvent);
        recyclerViewEvent = view.findViewById(R.id.rcInterestedEvents);
        progressBar = view.findViewById(R.id.progInterestList);
        interestedEventAdptor = new InterestedEventAdptor(listInterestedEventModels, getActivity());
        // The layout manager is given the application context, and the adapter is given the
        // activity.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewEvent.setLayoutManager(mLayoutManager);
        recyclerViewEvent.setItemAnimator(new DefaultItemAnimator());
        recyclerViewEvent.setAdapter(interestedEventAdptor);
    }

    /**
     * Listens on interested/<user_id> under the chosen mode, for example live/interested/u42. The
     * listener fires once with the current data and again after every change, until onStop
     * removes it.
     */
    private void getMyEvents() {

        // The spinner stays visible until the first onDataChange hides it.
        progressBar.setVisibility(View.VISIBLE);

        listInterestedEventModels.clear();
        databaseReference.child(Prefs.getString("user_id", null)).getKey();
        // addValueEventListener returns the listener it was given; storing it in the field lets
        // onStop remove it.
        interestedListener = databaseReference.child(Prefs.getString("user_id", null)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.e(TAG, "onDataChange: My Event Data");
                progressBar.setVisibility(View.INVISIBLE);
                // Each snapshot holds the full list, so start over instead of appending
                listInterestedEventModels.clear();
                InterestedEventModel interestedEventModel = null;
                // A null value means there is no node for this user, so the empty panel replaces
                // the card.
                if (dataSnapshot.getValue() != null) {
                    // Each child is deserialised into an InterestedEventModel; with 3 children the
                    // adapter is notified 3 times and the visibility is set 3 times, ending with
                    // the card shown.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        interestedEventModel = postSnapshot.getValue(InterestedEventModel.class);
                        listInterestedEventModels.add(interestedEventModel);
                        interestedEventAdptor.notifyDataSetChanged();
                        linearLayoutNoEvent.setVisibility(View.GONE);
                        cardInterestEvent.setVisibility(View.VISIBLE);
                    }
                } else {
                    linearLayoutNoEvent.setVisibility(View.VISIBLE);
                    cardInterestEvent.setVisibility(View.GONE);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logs the error; the list and the spinner keep their current state.
                Log.e(TAG, "onCancelled: Error" + databaseError.toString());
            }
        });


    }

    @Override
    public void onStop() {
        super.onStop();
        // The field is null until some start has subscribed, for example when every start so far
        // was offline.
        if (interestedListener != null) {
            // The path is rebuilt from user_id, so user_id must not change between onStart and
            // onStop for the removal to reach the registered listener.
            databaseReference.child(Prefs.getString("user_id", null)).removeEventListener(interestedListener);
        }
    }
}
