/*
 * Shows one event read from the Realtime Database, marks it on a map, and lets the signed-in user
 * register interest and then chat about it. Every database path sits under a "live" or "test"
 * root, chosen by the mode preference. onCreate fixes the order of setup: references, intent
 * extras, views and click listeners must all exist before checkInterested and getEventDetails
 * start their reads. checkInterested picks either the interest button or the chat panel. Either
 * that check or the button leads to getCurrentUserDetails, which builds userModel and only then
 * attaches the chat adapter. The persistent event listener fills nearByEventModel, which the
 * button, the send path and onMapReady all read.
 */
package com.lanrara.dac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrara.dac.R;
import com.lanrara.dac.adptor.ChatFirebaseAdapter;
import com.lanrara.dac.model.ChatModel;
import com.lanrara.dac.model.NearByEventModel;
import com.lanrara.dac.model.User;
import com.lanrara.dac.model.UserModel;
import com.lanrara.dac.utils.ClickListenerChatFirebase;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CheckEventActivity extends AppCompatActivity implements OnMapReadyCallback, ClickListenerChatFirebase {

    /**
     * Set once in getExtras and not changed afterwards; onDestroy relies on mEventId to reach the
     * node whose listener it removes.
     */
    private String mEventId, mUserId;
    private FirebaseDatabase database;
    private DatabaseReference ref, databaseReference, interestedReference, dbRefernce, commentsReference, joinEventReference;
    private User user;
    private UserModel userModel, userModelOne;
    private TextView txtCheckEventDec, txtCheckEventName, txtCheckEventHost, txtCheckEventPlaceName,
    txtCheckEventPlaceAdd, txtCheckTime, txtCheckDate;
    private Button btnCheckIntrested;
    private NearByEventModel nearByEventModel;
    private ImageView ivEventHostPic, ivEventType, ivBackButton, ivCheckEventPlacePhoto, ivSendMessage;
    private RecyclerView rcChatView;
    private LinearLayout linearLayoutChat;
    private LinearLayoutManager mLinearLayoutManager;
    private EditText edtTextMessage;
    private ArrayList<NearByEventModel> nearByEventList = null;
    private int position;
    private boolean check = false, isCheck = false;
    private String strRef1, strRef2, senderId, directMsg;
    private MapView mapView;
    private GoogleMap gmap;
    private RelativeLayout rlBackground;
    private ProgressBar progressBar;
    /**
     * Starts as the intent's event id and is overwritten with the loaded event's own id on each
     * event change, so the thread key and the join_event path both use an event id.
     */
    private String reciverId;
    /**
     * Kept so onDestroy can detach the persistent listener from the same node it was added to.
     */
    private ValueEventListener eventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_event);

        // initialization
        initFirebase();
        // extras
        getExtras();
        // views
        initView();
        // event
        registerEvent();

        // runOnUiThread called from the main thread runs the Runnable at once, so checkInterested
        // starts before getEventDetails.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check user intrested for single event
                checkInterested();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // get all event details
                getEventDetails();
            }
        });
    }

    // check event attened or not
    private void checkInterested() {
        // check event
        interestedReference.addListenerForSingleValueEvent(new ValueEventListener() {
            // Reads the whole interested tree once and then looks for interested/<current
            // user>/interest_<event id>. If that child exists the chat panel is shown; if not, the
            // button is shown. The user_id preference must already be set.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // already intrested
                if(dataSnapshot.child(Prefs.getString("user_id", null)).child("interest_" + mEventId).exists()){
                    // interest view
                    btnCheckIntrested.setVisibility(View.GONE);
                    linearLayoutChat.setVisibility(View.VISIBLE);
                    // Database callbacks arrive on the main thread, so this Runnable runs at once
                    // and the user read starts right away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // get current details to verify
                            getCurrentUserDetails();
                        }
                    });

                    // not intrested
                }else {
                    // intrested view
                    btnCheckIntrested.setVisibility(View.VISIBLE);
                    linearLayoutChat.setVisibility(View.GONE);
                }
            }

            // A cancelled read leaves both the button and the chat panel at their layout-default
            // visibility.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads this user's node once, so one chat adapter is attached and no listener outlives the
     * screen.
     */
    public void getCurrentUserDetails(){

        // Reads user/<current user id> once. The User it yields feeds verifyFirebase, so the chat
        // adapter is built only after this read succeeds.
        dbRefernce.child(Prefs.getString("user_id", null)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // get user data
                user = dataSnapshot.getValue(User.class);
                verifyFirebase(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the error is shown on the message box and no chat adapter is
                // attached.
                edtTextMessage.setError(databaseError.getMessage());
            }
        });
    }

    // verify firebase for chat
    private void verifyFirebase(User user){

        // get sender details
        userModel = new UserModel(user.getmUserId(), user.getmName(), user.getmPicUrl());
        // userModel must be set before messageFirebase runs, because its user id is handed to the
        // adapter.
        messageFirebase();
    }

    // message firebase
    private void messageFirebase(){

        // The thread key is "<current user id>_<reciverId>", so user u1 and event e9 give "u1_e9":
        // one thread per user per event.
        strRef1 = Prefs.getString("user_id", null) + "_" + reciverId;
        strRef2 = reciverId + "_" + Prefs.getString("user_id", null);

        // The adapter is bound to comments/<thread key> and receives the current user's id, plus
        // this activity as its ClickListenerChatFirebase.
        final ChatFirebaseAdapter firebaseAdapter = new ChatFirebaseAdapter(commentsReference.child(strRef1),
                userModel.getUserId(), this);

        firebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {

                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = firebaseAdapter.getItemCount();
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == RecyclerView.NO_POSITION || (positionStart >= (friendlyMessageCount - 1)
                        && lastVisiblePosition == (positionStart - 1))) {
                    // Example: five messages are shown and position 4 is the last completely
                    // visible one. A new message arrives at 5, making the count 6; since 5 >= 5
                    // and 4 == 5 - 1, the list scrolls to 5. If position 2 had been the last
                    // visible, the list would stay put. NO_POSITION means nothing is laid out yet,
                    // so the list always scrolls.
                    rcChatView.scrollToPosition(positionStart);
                }
            }
        });
        // Attached only once userModel exists, so the chat list stays empty until this user's
        // profile has loaded.
        rcChatView.setLayoutManager(mLinearLayoutManager);
        rcChatView.setAdapter(firebaseAdapter);
    }

    // register view event
    private void registerEvent() {

        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Precondition: nearByEventModel must already have been loaded by getEventDetails, because
        // every write below takes the owner id and the event id from it.
        btnCheckIntrested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chat view
                linearLayoutChat.setVisibility(View.VISIBLE);
                // Three writes follow. event_intrested becomes "Yes" on events/<owner>/<event>.
                // The whole event model is copied to interested/<user>/interest_<event>, which is
                // the child checkInterested looks for on the next visit.
                // join_event/<owner>/<event>/user/<user> is set to true. The chat is then attached
                // through getCurrentUserDetails.
                btnCheckIntrested.setVisibility(View.GONE);
                // set user intrested
                nearByEventModel.setEvent_intrested("Yes");
                // update intrested
                databaseReference.child(nearByEventModel.getEvent_user_id()).child(nearByEventModel.getEvent_id())
                        .child("event_intrested").setValue("Yes");
                // add intrested for single user
                interestedReference.child(Prefs.getString("user_id", null))
                        .child("interest_" + nearByEventModel.getEvent_id()).setValue(nearByEventModel);
                // join user list

                joinEventReference.child(nearByEventModel.getEvent_user_id()).child(nearByEventModel.getEvent_id()).child("user")
                        .child(Prefs.getString("user_id", null)).setValue(true);

                // get current user details
                getCurrentUserDetails();

            }
        });

        // send message to firebase
        ivSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send message to firebase
                sendMessageFirebase(edtTextMessage.getText().toString(), userModel);
            }
        });
    }

    /**
     * Empty input, or a send before this user's details have loaded, sends nothing. Each message
     * is written twice: to the thread under comments and to join_event/<host>/<receiver>/comments.
     * The timestamp is epoch milliseconds stored as a string.
     */
    private void sendMessageFirebase(String message, UserModel model){

        // A non-null model also means messageFirebase has already run, since userModel is assigned
        // just before it is called; strRef1 is therefore set here.
        if(model != null && !edtTextMessage.getText().toString().isEmpty()) {
            // Set by clickChatUser and cleared on the next send, so only that message is treated
            // as a direct reply, and only while it still starts with the "@Name " tag.
            if (check == true && message.startsWith(directMsg)) {
                check = false;
                // Example: with directMsg "@Sam " and the text "@Sam see you there", parts[0] is
                // "@Sam". The stored text is " see you there", leading space included, and
                // directMsg is stored as the reply tag.
                String[] parts = message.split("\\s+");
                ChatModel chatModel = new ChatModel(model, message.substring(parts[0].length()), "" + Calendar.getInstance().getTime().getTime(), reciverId, directMsg);

                // Both writes use push(), so the two copies of the message get separate generated
                // keys.
                commentsReference.child(strRef1).push().setValue(chatModel);

                joinEventReference.child(nearByEventModel.getEvent_user_id()).child(reciverId).child("comments").push().setValue(chatModel);

                edtTextMessage.setText(null);

            }else{
                // check is cleared here too when the user has edited away the "@Name " prefix, so
                // the message goes out as an ordinary one.
                check = false;

                // An ordinary message stores the text unchanged and uses the literal string "null"
                // as its reply tag.
                ChatModel chatModel = new ChatModel(model, message, "" + Calendar.getInstance().getTime().getTime(), reciverId, "null");

                commentsReference.child(strRef1).push().setValue(chatModel);

                joinEventReference.child(nearByEventModel.getEvent_user_id()).child(reciverId).child("comments").push().setValue(chatModel);
                edtTextMessage.setText(null);
            }
        }
    }

    // initialize views
    private void initView() {

        rlBackground = (RelativeLayout) findViewById(R.id.rlProgressBar);
        // ui related components
        progressBar = (ProgressBar) findViewById(R.id.progDiscoverEventDetails);
        txtCheckEventDec = (TextView) findViewById(R.id.tvEventProfileDesc);
        txtCheckEventName = (TextView) findViewById(R.id.tvEventProfileTitle);
        txtCheckEventPlaceAdd = (TextView) findViewById(R.id.tvEventProfilePlaceAdd);
        txtCheckEventPlaceName = (TextView) findViewById(R.id.tvEventProfilePlaceName);
        txtCheckDate = (TextView) findViewById(R.id.tvEventProfileDate);
        txtCheckTime = (TextView) findViewById(R.id.tvEventProfileTime);
        txtCheckEventHost = (TextView) findViewById(R.id.tvEventProfileOwnerName);
        edtTextMessage  = (EditText) findViewById(R.id.editTextMessage);
        ivSendMessage = (ImageView) findViewById(R.id.buttonMessage);
        ivCheckEventPlacePhoto = (ImageView) findViewById(R.id.ivCheckEventProfileImg);
        rcChatView = (RecyclerView) findViewById(R.id.rcChatList);
        ivEventHostPic = (ImageView) findViewById(R.id.imgEventProfileOwnerPic);
        ivEventType = (ImageView) findViewById(R.id.imgEventProfileType);
        ivBackButton = (ImageView) findViewById(R.id.imgBtnBack);
        linearLayoutChat = (LinearLayout) findViewById(R.id.llEventChatLay);
        btnCheckIntrested = (Button) findViewById(R.id.btnEventProfileIntrested);

        // Created once here and later attached by messageFirebase. Reverse layout puts position 0
        // at the bottom, and the scroll observer reads the last completely visible position from
        // this manager.
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setReverseLayout(true);
        mLinearLayoutManager.setStackFromEnd(true);
    }

    /**
     * Expects the mode preference to be set. "live" selects the live tree, any other value selects
     * the test tree, and every reference below shares that root.
     */
    private void initFirebase() {

        // initial firebase
        database = FirebaseDatabase.getInstance();

        // database reference
        if(Prefs.getString("mode", null).equals("live")) {
            databaseReference = database.getReference("live").child("events");
            interestedReference = database.getReference("live").child("interested");
            joinEventReference = database.getReference("live").child("join_event");
            dbRefernce = database.getReference("live").child("user");
            commentsReference = FirebaseDatabase.getInstance().getReference("live").child("comments");
            joinEventReference = FirebaseDatabase.getInstance().getReference("live").child("join_event");
        }else{
            databaseReference = database.getReference("test").child("events");
            interestedReference = database.getReference("test").child("interested");
            joinEventReference = database.getReference("test").child("join_event");
            dbRefernce = database.getReference("test").child("user");
            commentsReference = FirebaseDatabase.getInstance().getReference("test").child("comments");
            joinEventReference = FirebaseDatabase.getInstance().getReference("test").child("join_event");
        }
    }

    private void getExtras() {

        Intent intent = getIntent();

        // getEventDetails uses both extras directly as path keys.
        mEventId = intent.getStringExtra("event_id");
        mUserId = intent.getStringExtra("user_id");
        // The chat is keyed by the event, so it does not wait for the event details to load.
        reciverId = mEventId;
    }

    private void initMap(){

        // Finds the map fragment in the layout; getMapAsync delivers the map to onMapReady on this
        // activity. setData calls initMap on each event change, so each change marks the map
        // again.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(CheckEventActivity.this);
    }

    private void getEventDetails(){
        progressBar.setVisibility(View.VISIBLE);
        // Path is events/<event owner id>/<event id>, from the intent extras. The listener is
        // persistent, so each change to the event runs setData again, until onDestroy removes it.
        ref = databaseReference.child(mUserId);
        eventListener = ref.child(mEventId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // nearByEventModel is replaced on every change. A missing node yields a null
                // model, and the screen keeps the data it already shows.
                if(dataSnapshot != null) {

                    nearByEventModel = dataSnapshot.getValue(NearByEventModel.class);
                    if(nearByEventModel != null) {

                        // Realigns the receiver with the stored event id. A chat adapter that is
                        // already built keeps the thread key it was given.
                        reciverId = nearByEventModel.getEvent_id();
                        setData(nearByEventModel);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setData(NearByEventModel eventModel) {
        // The first successful load hides the progress bar and the layout that covers the screen.
        progressBar.setVisibility(View.INVISIBLE);
        rlBackground.setVisibility(View.GONE);
        initMap();
        txtCheckEventHost.setText(eventModel.getEvent_host_name());
        txtCheckEventPlaceName.setText(eventModel.getEvent_place());
        txtCheckEventPlaceAdd.setText(eventModel.getEvent_place_add());
        txtCheckEventName.setText(eventModel.getEvent_title());
        txtCheckEventDec.setText(eventModel.getEvent_description());
        txtCheckTime.setText(eventModel.getEvent_time());
        txtCheckDate.setText(eventModel.getEvent_date());

        // Compares against the string "null", so the type itself must be non-null. "Coffee",
        // "Food" and "Drink" get their own icons and any other value gets the mood icon; "null"
        // leaves the layout's icon unchanged.
        if (!eventModel.getEvent_type().equals("null")) {
            if (eventModel.getEvent_type().equals("Coffee"))
                ivEventType.setImageResource(R.drawable.ic_local_cafe);
            else if (eventModel.getEvent_type().equals("Food"))
                ivEventType.setImageResource(R.drawable.ic_local_dining);
            else if (eventModel.getEvent_type().equals("Drink"))
                ivEventType.setImageResource(R.drawable.ic_local_bar);
            else
                ivEventType.setImageResource(R.drawable.ic_mood);
        }

        // String.valueOf turns a null URL into "null", so both a missing value and the stored text
        // "null" show the placeholder. The load bypasses Glide's disk and memory caches and crops
        // the picture to a circle.
        if(!String.valueOf(eventModel.getEvent_host_pic()).equals("null"))
            Glide.with(this).load(
                    eventModel.getEvent_host_pic())
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(this))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_person_red)
                    .skipMemoryCache(true)
                    .into(ivEventHostPic);
        else
            ivEventHostPic.setImageResource(R.drawable.ic_person_red);

        // place photo
        if (!String.valueOf(eventModel.getEvent_photo_url()).equals("null"))
            Glide.with(this).load(eventModel.getEvent_photo_url())
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.shop_bg1).skipMemoryCache(true)
                    .into(ivCheckEventPlacePhoto);
        else
            ivCheckEventPlacePhoto.setImageResource(R.drawable.shop_bg1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ref was set by getEventDetails during onCreate. Removing the listener stops further
        // setData calls on a finished screen.
        ref.child(mEventId).removeEventListener(eventListener);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // when the map is ready mark the event place, replacing the marker of an earlier change
        googleMap.clear();
        // Reads nearByEventModel, which the event listener assigned before setData called initMap.
        LatLng eventPosition = new LatLng(nearByEventModel.getEvent_latitude(),
                nearByEventModel.getEvent_longitude());
        googleMap.addMarker(new MarkerOptions().position(eventPosition).title(nearByEventModel.getEvent_place()));
        // To adjust zoom and center of the map
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(eventPosition));
        // Recentres instantly, then animates to zoom level 14 over 400 ms.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 400, null);
    }


    @Override
    public void clickChatUser(View view, int chatPosition, UserModel userModel) {

        userModelOne = userModel;
        check = true;
        // Uses the first whitespace-separated word of the clicked user's name, so "Sam Lee" gives
        // "@Sam ". The message box is prefilled with it and the cursor is placed after it. check
        // marks the next send as a possible direct reply.
        directMsg = "@" + userModel.getName().split("\\s+")[0] + " ";
        edtTextMessage.setText(directMsg);
        edtTextMessage.setSelection(directMsg.length());
    }
}
