/*
 * Lists nearby events from other users, found by a GeoFire query around the device's GPS position.
 * When the view is built, initView picks the live or test database tree from the stored "mode"
 * preference, creates the GeoFire index over that tree's geofire node and attaches the adapter to
 * the shared event list. If the device is online, getMyLocation must run before startGeoQuery,
 * because the query takes its center from the gps field. Each key that enters the 10 km radius and
 * belongs to another user makes getEventsList fetch that event once and append it to the list.
 * onDestroyView detaches the query's listeners.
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

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.lanrara.dac.R;
import com.lanrara.dac.adptor.NearByEventAdptor;
import com.lanrara.dac.model.NearByEventModel;
import com.lanrara.dac.service.GPSTracker;
import com.lanrara.dac.utils.ConnectivityReceiver;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListDiscoverFragment extends Fragment {

    private static final String TAG = "Events";
    private RecyclerView recyclerViewEvents;
    private ProgressBar progressBar;
    private LinearLayout llNoInternet;
    private CardView cardDiscoverListEvent;

    private FirebaseDatabase database;
    /**
     * Points at the chosen tree's events node, where each record sits under its owner's user id
     * and then under its full geo key.
     */
    private DatabaseReference databaseReference;
    private DatabaseReference dbRefUser;
    private DatabaseReference dbGeoFire;

    /**
     * Kept so onDestroyView can detach the listeners; it stays null until startGeoQuery runs,
     * which happens only when the device is online.
     */
    private GeoQuery geoQuery;
    private GeoFire geoFire;

    /**
     * Set by getMyLocation and read by startGeoQuery for the query center.
     */
    private GPSTracker gps;

    private LinearLayout linearLayoutNoEvent;
    private NearByEventAdptor nearByEventAdptor;
    /**
     * Passed to the adapter in initView; startGeoQuery clears it and getEventsList appends to it,
     * each append followed by notifyDataSetChanged.
     */
    private ArrayList<NearByEventModel> nearByEventModelList = new ArrayList<>();

    public ListDiscoverFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_discover,container,false);
        initView(view);

        // When offline, no location or query is started, and only the no-internet panel shows.
        if (ConnectivityReceiver.isConnected()) {
            getMyLocation();
            // This already runs on the UI thread, so runOnUiThread runs startGeoQuery at once,
            // after gps has been set.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startGeoQuery();
                }
            });

        }else {
            llNoInternet.setVisibility(View.VISIBLE);
            cardDiscoverListEvent.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Stores a new GPSTracker in gps before returning it. When canGetLocation is false, it still
     * returns the tracker after the settings alert, so startGeoQuery centers the query on whatever
     * coordinates that tracker reports.
     */
    private GPSTracker getMyLocation(){

        gps=new GPSTracker(getActivity());

        if(gps.canGetLocation()){
            return gps;
        }else{
            // For Alert
            gps.showSettingsAlert();
            return gps;
        }
    }

    private void initView(View view){
        database = FirebaseDatabase.getInstance();
        // Expects a stored "mode" preference; "live" selects the live tree and any other value the
        // test tree, for events, users and the GeoFire index alike.
        if (Prefs.getString("mode",null).equals("live")){
            databaseReference = database.getReference("live").child("events");
            dbRefUser = database.getReference("live").child("user");
            dbGeoFire = database.getReference("live").child("geofire");
        }else {
            databaseReference = database.getReference("test").child("events");
            dbRefUser = database.getReference("test").child("user");
            dbGeoFire = database.getReference("test").child("geofire");
        }

        // The index lives under the chosen tree's geofire node, so live and test locations are
        // kept apart.
        geoFire = new GeoFire(dbGeoFire);

        recyclerViewEvents = view.findViewById(R.id.rcEventList);
        progressBar = view.findViewById(R.id.progDiscoverEventList);
        llNoInternet = view.findViewById(R.id.llInternetConnection);
        linearLayoutNoEvent = view.findViewById(R.id.llNoEvent);
        cardDiscoverListEvent = view.findViewById(R.id.cardListDiscoverEvent);

        nearByEventAdptor = new NearByEventAdptor(nearByEventModelList,getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewEvents.setLayoutManager(layoutManager);
        recyclerViewEvents.setItemAnimator(new DefaultItemAnimator());
        recyclerViewEvents.setAdapter(nearByEventAdptor);
    }

    private void startGeoQuery(){
        // Starts in the empty state: the no-event panel shows and the card stays hidden until
        // getEventsList finds a record.
        linearLayoutNoEvent.setVisibility(View.VISIBLE);
        cardDiscoverListEvent.setVisibility(View.GONE);
        // Clearing first keeps events from an earlier query out of the new results.
        nearByEventModelList.clear();
        // GeoFire radii are in kilometers, so the query covers 10 km around the tracker's current
        // latitude and longitude.
        geoQuery = geoFire.queryAtLocation(new GeoLocation(gps.getLatitude(), gps.getLongitude()), 10);
        // The bar stays hidden while the query itself runs; getEventsList shows it only during
        // each event read.
        progressBar.setVisibility(View.INVISIBLE);

        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // keys are "<userId>_<eventId>"
                String geoKey[] = key.split("_");
                // For the key "u1_e9", the user key is "u1", and getEventsList then reads
                // events/u1/u1_e9 using the full key.
                String userKey = geoKey[0];

                // Expects a stored "user_id". Keys owned by the signed-in user are skipped, and
                // only the progress bar is hidden.
                if (!Prefs.getString("user_id",null).equals(userKey)){
                    getEventsList(key,userKey);
                }else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                // Writes the reported new position back to the index under the same key.
                geoFire.setLocation(key, new GeoLocation(location.latitude, location.longitude), new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {

                    }
                });
            }

            @Override
            public void onGeoQueryReady() {

            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                // Errors are only logged; the list keeps whatever events it already holds.
                Log.e("Geo Query Error",error.getMessage()+"");
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }


    private void getEventsList(String geoKey, String userid){
        // Each event read shows the bar, and both callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        // This is a single read, so later changes to this event do not update the list.
        databaseReference.child(userid).child(geoKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.INVISIBLE);
                // A present record switches from the empty panel to the list card before its
                // status is checked.
                if (dataSnapshot.getValue() != null){
                    linearLayoutNoEvent.setVisibility(View.GONE);
                    cardDiscoverListEvent.setVisibility(View.VISIBLE);
                        NearByEventModel onlineEvents = dataSnapshot.getValue(NearByEventModel.class);
                        Log.e(TAG, "onDataChange: List of MyEvent" +nearByEventModelList.toString());
                        if (onlineEvents != null ){
                            // String.valueOf turns a null status into "null", so an event without
                            // a status counts as open and is listed.
                            if (!String.valueOf(onlineEvents.getEvent_status()).equals("closed")){
                                getEventByDate(onlineEvents.getEvent_date());
                                // Entries are appended in the order the reads finish, not by
                                // distance. Nothing here removes repeats, so a key that enters
                                // again adds a second entry.
                                nearByEventModelList.add(onlineEvents);
                                nearByEventAdptor.notifyDataSetChanged();
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                }else if (nearByEventModelList.isEmpty()) {
                    // A missing event shows the no-event panel only while no other event is listed.
                    linearLayoutNoEvent.setVisibility(View.VISIBLE);
                    cardDiscoverListEvent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only hides the bar; the panels keep their current state.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The geo query ends with the view; onCreateView starts a new one for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // geoQuery is still null when the view was built offline.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
    }

    private void getEventByDate(String date){
        try {
            Date eventDate = new SimpleDateFormat("dd-MM-yyyy").parse(date);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date currentDate = new Date();
            if (eventDate.compareTo(currentDate)<=0){
                System.out.println("earlier");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
