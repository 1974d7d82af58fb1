/*
 * Shows nearby events from other users as markers on a map around the device's last known
 * location. onCreateView reads a GPS fix into lat and lng and requests the map. onActivityCreated
 * picks the live or test database tree and builds the GeoFire index. Once location permission is
 * held, onMapReady centers the camera, starts a ripple animation and launches the 10 km geo query.
 * Each entering key owned by another user is read once from the events node, and each open event
 * gets its own marker. The ripple is stopped in onStop and onDestroy and restarted in onResume,
 * and onDestroyView detaches the query.
 */
package com.lanrara.dac.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.lanrara.dac.R;
import com.lanrara.dac.location.MapRipple;
import com.lanrara.dac.model.NearByEventModel;
import com.lanrara.dac.service.GPSTracker;
import com.lanrara.dac.utils.MainApplication;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;

public class MapDiscoverFragment extends Fragment implements OnMapReadyCallback{

    private static final String TAG = "EventsMap";
    private GoogleMap mMap;
    private View view;
    /**
     * The query center: first the GPS fix from getLocation, then replaced in onMapReady by the
     * application's last location when one exists. Both are 0.0 until either source sets them.
     */
    private double lat,lng;

    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    private DatabaseReference dbGeoFire;

    private GPSTracker gps;
    private LatLng thisLocation;

    /**
     * Root view of the child map fragment; initMap looks it up, and onMapReady searches it by
     * numeric ids.
     */
    View mapView=null;

    /**
     * Null until onMapReady finds a last location; every lifecycle method checks it for null
     * before touching it.
     */
    private MapRipple mapRipple=null;
    private ArrayList<NearByEventModel> nearByEventModelList=new ArrayList<>();

    /**
     * Kept for onDestroyView; it stays null when onMapReady returned early or found no last
     * location.
     */
    private GeoQuery geoQuery;
    private GeoFire geoFire;

    public MapDiscoverFragment () { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map_discover,container,false);
        // Runs before initMap, so a location found now is the application's last location when
        // onMapReady runs.
        getLocation();
        initMap(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects a stored "mode" preference; "live" picks the live tree and any other value the
        // test tree.
        database = FirebaseDatabase.getInstance();
        if (Prefs.getString("mode",null).equals("live")){
            databaseReference = database.getReference("live").child("events");
            dbGeoFire = database.getReference("live").child("geofire");
        }else {
            databaseReference = database.getReference("test").child("events");
            dbGeoFire = database.getReference("test").child("geofire");
        }

        // startGeoQuery dereferences this index, so it must exist before the query starts.
        geoFire = new GeoFire(dbGeoFire);
    }

    private void initMap(View view){
        // The map is found among this fragment's child fragments by the map id; getMapAsync later
        // hands the map to onMapReady.
        SupportMapFragment supportMapFragment=(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapView =view.findViewById(R.id.map);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabled(false); //to stop scrolling
        mMap.getUiSettings().setZoomGesturesEnabled(true);//to allow zoom using finger gesture

        // The method returns here only when neither fine nor coarse permission is granted. The map
        // then gets no location layer, no ripple, no camera move and no query.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission granted
            return;
        }
        mMap.setMyLocationEnabled(true);







        //refer to the parent of it-Google(mms) View
        if (mapView!=null && mapView.findViewById(Integer.parseInt("1"))!=null){

            //get view of my location
            View locationButton= ((View)mapView.findViewById(Integer.parseInt("1")).getParent()).
                    findViewById(Integer.parseInt("2"));

            //get layout params of the button
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)locationButton.getLayoutParams();

            //position on the right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START,0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

            //top margin 850, right margin 50
            layoutParams.setMargins(0,850,50,0);

        }

        // The ripple, the camera and the geo query all use the application's last location, also
        // when GPSTracker has no fix now.
        Location location = MainApplication.getInstance().getmLastLocation();
        thisLocation= new LatLng(lat,lng);
        // With no last location, the camera is not moved and no query runs, so no markers appear.
        if (location != null){
            lat = location.getLatitude();
            lng = location.getLongitude();
            // The ripple is drawn at the last location with three ripples and the settings below.
            // onStop, onResume and onDestroy manage its animation from then on.
            mapRipple = new MapRipple(mMap, new LatLng(location.getLatitude(),location.getLongitude()), getActivity());
            mapRipple.withNumberOfRipples(3);
            mapRipple.withFillColor(getResources().getColor(R.color.colorPrimary));
            mapRipple.withStrokeColor(Color.WHITE);
            mapRipple.withStrokewidth(10);
            mapRipple.withDistance(500);
            mapRipple.withRippleDuration(12000);
            mapRipple.withTransparency(0.8f);
            mapRipple.startRippleMapAnimation();

            mapRipple.withLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            // The camera jumps to the location first, then animates to zoom level 12 over 400 ms.
            CameraUpdate updatePosition = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            mMap.moveCamera(updatePosition);
            CameraUpdate updateZoom= CameraUpdateFactory.zoomTo(12.0f);
            mMap.animateCamera(updateZoom,400,null);

            // This already runs on the main thread, so the query starts at once with the lat and
            // lng just set from the last location.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startGeoQuery();
                }
            });
        }
    }

    /**
     * The geo query ends with the view; onMapReady starts a new one for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // geoQuery stays null if onMapReady never reached startGeoQuery.
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMap is null if onMapReady never ran; clear removes every marker and shape added to the
        // map.
        if (mMap!=null){
            mMap.clear();
        }
        // The ripple is stopped only if it was created and is still running; onStop does the same
        // each time the fragment stops.
        if (mapRipple!=null && mapRipple.isAnimationRunning()) {
            mapRipple.stopRippleMapAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapRipple!=null && mapRipple.isAnimationRunning()) {
            mapRipple.stopRippleMapAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts an animation stopped in onStop; before onMapReady creates the ripple, this does
        // nothing.
        if (mapRipple!=null && !mapRipple.isAnimationRunning()) {
            mapRipple.startRippleMapAnimation();
        }
    }

    /**
     * Fills lat and lng from a fresh GPSTracker only when it can get a location. Otherwise they
     * keep their previous values, which are 0.0 on the fragment's first view.
     */
    private void getLocation(){
        gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()){
            lat=gps.getLatitude();
            lng = gps.getLongitude();
        }
    }

    private void getEventsMapMarkers(String geoKey, String userKey){
        nearByEventModelList.clear();
        // A single read of events/<userKey>/<geoKey>; for the key "u1_e9" that path is
        // events/u1/u1_e9.
        databaseReference.child(userKey).child(geoKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing record deserializes to null and adds no marker.
                NearByEventModel onlineEvents = dataSnapshot.getValue(NearByEventModel.class);
                if (onlineEvents != null ){
                    // String.valueOf makes a null status "null", so an event without a status
                    // counts as open and gets a marker.
                    if (!String.valueOf(onlineEvents.getEvent_status()).equals("closed")){
                        Log.e(TAG, "onDataChange: List of MyEvent" +nearByEventModelList.toString());
                        showBlastsMarkers(onlineEvents);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    private void showBlastsMarkers(final NearByEventModel nearByEventModel) {
        // The marker sits at the event's own stored coordinates, not at the GeoFire location that
        // matched the query.
        final LatLng eventPosition = new LatLng(nearByEventModel.getEvent_latitude(),nearByEventModel.getEvent_longitude());
        Log.e("blasts", nearByEventModel.getEvent_latitude()+","+nearByEventModel.getEvent_longitude());

        // Marker work is posted to the UI thread. The icon drawable must be a BitmapDrawable for
        // the cast below to succeed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable =getResources().getDrawable(R.drawable.ic_event_marker);
                Bitmap bitmap=((BitmapDrawable)drawable).getBitmap();
                // Each marker icon is scaled to 80 by 80 pixels without filtering.
                bitmap=Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                // The event id goes into the snippet, and zIndex 4 draws these markers above
                // markers with a lower z-index. The map shows one info window at a time, so each
                // new marker's window replaces the previous one.
                Marker marker = mMap.addMarker(new MarkerOptions().position(eventPosition).zIndex(4).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).snippet(String.valueOf(nearByEventModel.getEvent_id())));
                marker.showInfoWindow();
            }
        });
    }



    private void startGeoQuery(){

        // Centered on lat and lng as onMapReady left them, with a 10 km radius.
        geoQuery = geoFire.queryAtLocation(new GeoLocation(lat, lng), 10);
        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // keys are "<userId>_<eventId>"
                String keyData[] = key.split("_");
                // For the key "u1_e9", the owner is "u1". Keys owned by the stored "user_id" are
                // skipped, so the user's own events get no marker.
                String userKey = keyData[0];
                if (!Prefs.getString("user_id",null).equals(userKey)){
                    getEventsMapMarkers(key,userKey);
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
                // Errors are only logged; markers already placed stay on the map.
                Log.e("Geo Query Error",error.getMessage()+"");
            }
        });
    }

}
