/*
 * Shows one event the user is interested in, with its details, a map pin and a comment thread.
 * onCreate binds the views and picks the live or test Firebase subtree from the "mode" preference.
 * It then reads the serialized event from the intent, fills the screen and loads the signed-in
 * user's record once. When that record arrives, verifyFirebase builds the sender model and
 * messageFirebase attaches a chat adapter on comments/<userId>_<eventId>. Sending waits for that
 * record and writes each comment both to that thread and under the event host's join_event entry,
 * and tapping a chat user puts a mention in front of the next message.
 */
package com.lanrara.dac.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrara.dac.R;
import com.lanrara.dac.adptor.ChatFirebaseAdapter;
import com.lanrara.dac.model.ChatModel;
import com.lanrara.dac.model.InterestedEventModel;
import com.lanrara.dac.model.MessageModel;
import com.lanrara.dac.model.User;
import com.lanrara.dac.model.UserModel;
import com.lanrara.dac.utils.ClickListenerChatFirebase;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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

import java.util.Calendar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class InterestedEventActivity extends AppCompatActivity implements OnMapReadyCallback, ClickListenerChatFirebase {
    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Filled from the intent in getExtras and read again later by onMapReady and by every send,
     * for the coordinates and the host's user id.
     */
    private InterestedEventModel interestedEventModel;
    private ImageView ivInterestDetailsEventHostPic;
    private ImageView ivBackButton;
    private ImageView ivInterestDetailsEventType;
    private ImageView ivInterestedEventPlacePic;
    private ImageView ivSendMessage;

    private TextView txtInterestDetailsDate;
    private TextView txtInterestDetailsEventDec;
    private TextView txtInterestDetailsEventName;
    private TextView txtInterestDetailsEventPlaceAdd;
    private TextView txtInterestDetailsEventPlaceName;
    private TextView txtInterestDetailsTime;
    private TextView txtInterestDetailHostName;

    private RecyclerView rcChatView;
    private EditText edtTextMessage;

    private LinearLayoutManager mLinearLayoutManager;
    private FirebaseDatabase database;
    private DatabaseReference dbRefernce;

    private DatabaseReference commentsReference;
    private DatabaseReference joinEventReference;


    private String senderId;
    private User user;
    /**
     * Holds the event id, not a person's id; it forms the second half of the chat key and the
     * child under join_event.
     */
    private String reciverId;
    /**
     * Chat key senderId + "_" + eventId, e.g. "u1_e9"; the adapter reads from it and every send
     * pushes to it.
     */
    private String strRef1;
    private String strRef2;


    /**
     * Stays null until the user record loads, which is why sendMessageFirebase checks it.
     */
    private UserModel userModel;

    private MessageModel messageModel;

    //for user mention check boolean
    private boolean check = false;
    private String directMsg;
    private UserModel userModelOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interested_event);

        // The views must be bound before getExtras, because setData writes into them, and
        // initFirebase must run before getCurrentUserDetails uses dbRefernce.
        initVars();
        initFirebase();
        getExtras();
        registerEvent();
        // onCreate already runs on the UI thread, so runOnUiThread executes this at once rather
        // than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentUserDetails();
            }
        });

    }



    private void initMap() {

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapIEDEventOnMap);
        // The map arrives asynchronously in onMapReady, which reads interestedEventModel;
        // getExtras assigns it before calling setData, so it is set by then.
        mapFragment.getMapAsync(this);

    }

    private void initFirebase() {
        database = FirebaseDatabase.getInstance();

        // Any mode other than "live" selects the "test" subtree for all three references.
        if (Prefs.getString("mode", null).equals("live")) {
            dbRefernce = database.getReference("live").child("user");
            commentsReference = FirebaseDatabase.getInstance().getReference("live").child("comments");
            joinEventReference = FirebaseDatabase.getInstance().getReference("live").child("join_event");
        } else {
            dbRefernce = database.getReference("test").child("user");
            commentsReference = FirebaseDatabase.getInstance().getReference("test").child("comments");
            joinEventReference = FirebaseDatabase.getInstance().getReference("test").child("join_event");
        }
    }

    private void registerEvent() {

        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the field userModel, which is still null before the user record arrives,
                // so early taps send nothing.
                sendMessageFirebase(edtTextMessage.getText().toString(), userModel);
            }
        });


    }

    private void initVars() {

        txtInterestDetailsDate = (TextView) findViewById(R.id.tvIEDDate);
        txtInterestDetailsEventDec = (TextView) findViewById(R.id.tvIEDEventDesc);
        txtInterestDetailsEventName = (TextView) findViewById(R.id.tvIEDEventTitle);
        txtInterestDetailsEventPlaceAdd = (TextView) findViewById(R.id.tvIEDEventPlaceAdd);
        txtInterestDetailsEventPlaceName = (TextView) findViewById(R.id.tvIEDEventPlaceName);
        txtInterestDetailsDate = (TextView) findViewById(R.id.tvIEDDate);
        txtInterestDetailsTime = (TextView) findViewById(R.id.tvIEDTime);
        txtInterestDetailHostName = (TextView) findViewById(R.id.tvIEDHostName);
        rcChatView = (RecyclerView) findViewById(R.id.rcIEDMessageList);
        edtTextMessage = (EditText) findViewById(R.id.edtIEDTextMessage);
        ivSendMessage = (ImageView) findViewById(R.id.btnIEDSendMessage);
        ivInterestedEventPlacePic = (ImageView) findViewById(R.id.ivIEDPlacePic);
        ivBackButton = (ImageButton) findViewById(R.id.imgBtnBack);
        ivInterestDetailsEventHostPic = (ImageView) findViewById(R.id.ivIEDHostPic);
        ivInterestDetailsEventType = (ImageView) findViewById(R.id.imgIEDEventType);

        //this codition is used to add elements at first or refresh every time
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end shows position 0 at the bottom, next to the input
        // box.
        mLinearLayoutManager.setReverseLayout(true);
        mLinearLayoutManager.setStackFromEnd(true);
    }

    private void getExtras() {

        interestedEventModel = (InterestedEventModel) getIntent().getSerializableExtra("interest_data");

        // The event id becomes the receiver id, so each user gets one comment thread per event.
        reciverId = interestedEventModel.getEvent_id();
        setData(interestedEventModel);

    }

    private void setData(InterestedEventModel model) {

        initMap();
        txtInterestDetailHostName.setText(model.getEvent_host_name());
        txtInterestDetailsTime.setText(model.getEvent_time());
        txtInterestDetailsDate.setText(model.getEvent_date());
        txtInterestDetailsEventPlaceName.setText(model.getEvent_place());
        txtInterestDetailsEventPlaceAdd.setText(model.getEvent_place_add());
        txtInterestDetailsEventName.setText(model.getEvent_title());
        txtInterestDetailsEventDec.setText(model.getEvent_description());
        // An event type of the literal "null" leaves the icon from the layout unchanged, and any
        // unlisted type gets the mood icon.
        if (!model.getEvent_type().equals("null")) {
            if (model.getEvent_type().equals("Coffee")) {
                ivInterestDetailsEventType.setImageResource(R.drawable.ic_local_cafe);
            } else if (model.getEvent_type().equals("Food")) {
                ivInterestDetailsEventType.setImageResource(R.drawable.ic_local_dining);
            } else if (model.getEvent_type().equals("Drink")) {
                ivInterestDetailsEventType.setImageResource(R.drawable.ic_local_bar);
            } else {
                ivInterestDetailsEventType.setImageResource(R.drawable.ic_mood);
            }
        }
        // String.valueOf turns a real null into "null" too, so a missing or "null" URL both fall
        // back to the placeholder.
        if (!String.valueOf(model.getEvent_host_pic()).equals("null")) {
            // Caching is turned off both on disk and in memory, so the picture is fetched again on
            // each load.
            Glide.with(this).load(model.getEvent_host_pic())
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(this))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_person_red)
                    .skipMemoryCache(true)
                    .into(ivInterestDetailsEventHostPic);
        } else {
            ivInterestDetailsEventHostPic.setImageResource(R.drawable.ic_person_red);
        }

        if (!String.valueOf(model.getEvent_photo_url()).equals("null")) {
            Glide.with(this).load(model.getEvent_photo_url())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.shop_bg1)
                    .skipMemoryCache(true)
                    .into(ivInterestedEventPlacePic);
        } else {
            ivInterestedEventPlacePic.setImageResource(R.drawable.shop_bg1);
        }
    }

    private void verifyFirebase(User user) {
        // The sender model is built only from the database record, so the id, name and photo sent
        // with each comment come from there.
        userModel = new UserModel(user.getmUserId(), user.getmName(), user.getmPicUrl());
        senderId = user.getmUserId();
        messageFirebase();

    }

    private void messageFirebase() {
        strRef1 = senderId + "_" + reciverId;
        strRef2 = reciverId + "_" + senderId;

        // The adapter listens on the sender's own thread, comments/<sender>_<event>, and gets the
        // user id and this activity as its click listener.
        final ChatFirebaseAdapter firebaseAdapter = new ChatFirebaseAdapter(commentsReference.child(strRef1), userModel.getUserId(), this);
        firebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = firebaseAdapter.getItemCount();
                int lastVisiblePosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Auto-scrolls only when nothing is fully visible yet, or when the insert is at
                // the end and the user was viewing the item just before it. Example: 10 items with
                // one inserted at 9 and last fully visible at 8 scrolls to 9; if the user had
                // scrolled to item 3, it stays put.
                if (lastVisiblePosition == RecyclerView.NO_POSITION || (positionStart >= (friendlyMessageCount - 1) && lastVisiblePosition == (positionStart - 1))) {
                    rcChatView.scrollToPosition(positionStart);
                }
            }
        });
        // The layout manager is attached here rather than in initVars, so the list has no layout
        // until the user record loads.
        rcChatView.setLayoutManager(mLinearLayoutManager);
        rcChatView.setAdapter(firebaseAdapter);

    }

    public void getCurrentUserDetails() {
        // Read once, so verifyFirebase builds and attaches one adapter and no listener outlives
        // the screen.
        dbRefernce.child(Prefs.getString("user_id", null)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(User.class);
                verifyFirebase(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is shown as an error on the input box, and no adapter is ever
                // attached.
                edtTextMessage.setError(databaseError.getMessage());
            }
        });

    }
    private void sendMessageFirebase(String message, UserModel userModel) {
        // Nothing is sent before the user record has loaded, since strRef1 and userModel come
        // from it.
        if (userModel != null && !edtTextMessage.getText().toString().isEmpty()) {
            if (check && message.startsWith(directMsg)) {
                // The mention flag applies to one send only, and only while the text still starts
                // with the mention. It is cleared on every send so the next plain message is
                // stored with "null" as its direct-message field.
                check = false;
                // strip the leading "@name" mention from the message text
                String[] words=message.split("\\s+");

                // For "@Ann hello" the first word is "@Ann", so the stored text is " hello" with
                // its leading space. The timestamp is the current time in milliseconds as a
                // string.
                ChatModel model = new ChatModel(userModel, message.substring(words[0].length()), Calendar.getInstance().getTime().getTime() + "", reciverId, directMsg);
                commentsReference.child(strRef1).push().setValue(model);
                // The same comment is copied under join_event/<host user id>/<event id>/comments,
                // so the event host also holds it.
                joinEventReference.child(interestedEventModel.getEvent_user_id()).child(reciverId).child("comments").push().setValue(model);
                // Clearing the box makes the next send fail the empty-text check until something
                // new is typed.
                edtTextMessage.setText(null);
            } else {
                check = false;
                // Plain messages store the literal string "null" as their direct-message field.
                ChatModel model = new ChatModel(userModel, message, Calendar.getInstance().getTime().getTime() + "", reciverId, "null");
                commentsReference.child(strRef1).push().setValue(model);
                joinEventReference.child(interestedEventModel.getEvent_user_id()).child(reciverId).child("comments").push().setValue(model);
                edtTextMessage.setText(null);
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng eventPosition = new LatLng(interestedEventModel.getEvent_latitude(), interestedEventModel.getEvent_longitude());
        googleMap.addMarker(new MarkerOptions().position(eventPosition)
                .title(interestedEventModel.getEvent_place()));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(eventPosition));
        // Zooms to level 14 over 400 ms after jumping to the pin, with no completion callback.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 400, null);
    }

    @Override
    public void clickChatUser(View view, int position, UserModel userModelOne) {
        this.userModelOne = userModelOne;
        check = true;
        // Only the first word of the name is used, plus a trailing space, so the prefix test in
        // sendMessageFirebase matches once the user types after it.
        directMsg = "@" + userModelOne.getName().split("\\s+")[0] + " ";
        edtTextMessage.setText(directMsg);
        // Puts the cursor after the mention so typing continues from there.
        edtTextMessage.setSelection(directMsg.length());
    }
}
