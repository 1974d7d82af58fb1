/*
 * Shows one event, passed in the launching intent as a serializable "data" extra, pins it on a map
 * and runs a chat thread stored under that event's comments node. onCreate fixes the order:
 * Firebase references first, chosen by the "mode" preference, then views, then the extra, which is
 * written into those views, then the map and click handlers. The current user's record is then
 * read, and when it arrives the chat adapter is attached. A live listener keeps the list of joined
 * user ids that public messages are copied to, and clickChatUser sets the check, directMsg and
 * userModelOne state that turns the next send into a direct message.
 */
package com.lanrara.dac.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrara.dac.R;
import com.lanrara.dac.adptor.MyChatFirebaseAdptor;
import com.lanrara.dac.model.ChatModel;
import com.lanrara.dac.model.MessageModel;
import com.lanrara.dac.model.PostEventModel;
import com.lanrara.dac.model.User;
import com.lanrara.dac.model.UserModel;
import com.lanrara.dac.utils.ClickListenerChatFirebase;
import com.lanrara.dac.utils.MessageEvent;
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

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class MyEventDetailsActivity extends AppCompatActivity implements OnMapReadyCallback, ClickListenerChatFirebase {
    private PostEventModel postEventModel;
    private ImageButton imgBtnBack;
    private TextView txtMyEventDetailsTitles;
    private TextView txtMyEventDetailsPlace;
    private TextView txtMyEventDetailsDec;
    private TextView txtMyEventDetailPlaceAdd;
    private TextView txtMyEventDate;
    private TextView txtMyEventTime;
    private ImageView ivMyEventType;
    private ImageView ivMyEventPlacePhoto;
    private Button btnCloseEvent;
    private UserModel userModel;
    private User user;
    private EditText edtTextMessage;
    private ImageView ivSendMessage;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    private DatabaseReference dbRefernce;
    private DatabaseReference dbChatUsers;
    private RecyclerView rcChatView;
    private LinearLayoutManager mLinearLayoutManager;
    private MessageModel messageModel;
    /**
     * joinEventReference holds the shared thread at join_event/<owner id>/<event id>/comments;
     * commentsReference holds the per-user copies, keyed "<user id>_<event id>".
     */
    private DatabaseReference joinEventReference, commentsReference;
    private DatabaseReference eventsReference;
    private String senderId;
    private String reciverId;
    /**
     * strRef2 is overwritten on every copy with the "<user id>_<event id>" key of the node being
     * written.
     */
    private String strRef2, strRef1;
    private String directMsg;
    private UserModel userModelOne;
    /**
     * Set to true only by clickChatUser and reset to false by every non-blank send, so it covers
     * at most one message.
     */
    private boolean check = false;
    /**
     * Rebuilt from the event's joined-user keys by getAllChatUser and read by sendMessageFirebase.
     */
    private ArrayList<String> listAllChatUsers = new ArrayList<>();
    private ValueEventListener chatUsersListener;

    static {
        // Static, so it takes effect before any instance inflates its layout and lets AppCompat
        // load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_event_details);
        // The references must exist before getAllChatUser and the close button use them, and
        // initVar must run before getExtras because setData writes into the views it finds.
        initFirebase();
        initVar();
        getExtras();
        initMap();
        registerEvent();
        // Called on the main thread, so runOnUiThread runs the action at once; the database read
        // it starts completes later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentUserDetails();
            }
        });
        // Needs postEventModel from getExtras for its path; onDestroy removes the listener it
        // stores.
        getAllChatUser();
    }


    //Current User Details
    public void getCurrentUserDetails() {
        // Relies on "user_id" having been stored at sign-in. Read once, so one chat adapter is
        // attached and no listener outlives the screen.
        dbRefernce.child(Prefs.getString("user_id", null)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is mapped onto User; verifyFirebase turns it into the UserModel
                // that enables sending.
                user = dataSnapshot.getValue(User.class);
                verifyFirebase(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is shown on the message field, and userModel stays unset, so
                // sendMessageFirebase sends nothing.
                edtTextMessage.setError(databaseError.getMessage());
            }
        });
    }

    private void verifyFirebase(User user) {
        // Only id, name and picture URL are kept; this non-null userModel is the gate that
        // sendMessageFirebase checks.
        userModel = new UserModel(user.getmUserId(), user.getmName(), user.getmPicUrl());
        messageFirebase();
    }

    private void messageFirebase() {
        // New child entries
        DatabaseReference databaseReference =
                joinEventReference.child(postEventModel.getEvent_user_id()).child(postEventModel.getEvent_id()).child("comments");
        // This activity is passed as the ClickListenerChatFirebase, which is how clickChatUser is
        // reached from the list.
        final MyChatFirebaseAdptor firebaseAdapter = new MyChatFirebaseAdptor(databaseReference, userModel.getUserId(), this);
        firebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = firebaseAdapter.getItemCount();
                int lastVisiblePosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Scrolls when nothing is fully visible yet, or when the insert lands at the end
                // while the item just before it was fully visible. Example: 9 items on screen
                // (last visible 8), one arrives at positionStart 9, count 10: 9 >= 9 and 8 == 8,
                // so it scrolls to 9; had the user scrolled back to 5, the view would stay put.
                if (lastVisiblePosition == RecyclerView.NO_POSITION || (positionStart >= (friendlyMessageCount - 1) && lastVisiblePosition == (positionStart - 1))) {
                    rcChatView.scrollToPosition(positionStart);
                }
            }
        });
        // Uses the reversed, stack-from-end manager set up in initVar.
        rcChatView.setLayoutManager(mLinearLayoutManager);
        rcChatView.setAdapter(firebaseAdapter);
    }

    private void getAllChatUser() {
        // Child keys under .../user are taken as user ids. sendMessageFirebase copies public
        // messages to each of them. The listener is removed in onDestroy.
        chatUsersListener = dbChatUsers.child(postEventModel.getEvent_user_id()).child(postEventModel.getEvent_id()).child("user").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot holds the full user list, so rebuild it on every change
                listAllChatUsers.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Each child key is a user id; the child values are not read.
                    String key = data.getKey();
                    listAllChatUsers.add(key);
                    Log.e("All Chat User List", " : " + String.valueOf(listAllChatUsers));
                }
            }

            // On error the list keeps its previous contents.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // Send message to firebase chat list
    private void sendMessageFirebase(String message, UserModel userModel) {
        // Blank input, or a send before the user record has loaded, sends nothing and leaves the
        // field and the check flag as they are.
        if (userModel != null && !edtTextMessage.getText().toString().isEmpty()) {
            // check is set only by clickChatUser, so this branch handles a message aimed at one
            // user while it still starts with the "@Name " tag. The flag is reset on every send
            // so the next one is public again.
            if (check && message.startsWith(directMsg)) {
                check = false;
                // words[0] is the "@FirstName" tag; cutting its length keeps the rest with its
                // leading space, e.g. "@Ann see you" gives " see you".
                String[] words = message.split("\\s+");
                // The ChatModel gets the sender, the stripped text, the current time in
                // milliseconds as a string, the chosen user's id and the tag.
                ChatModel chatModel = new ChatModel(userModel, message.substring(words[0].length()), Calendar.getInstance().getTime().getTime() + "", userModelOne.getUserId(), directMsg);
                // A direct message goes to the shared thread and to the chosen user's copy only,
                // not to the other joined users.
                joinEventReference.child(postEventModel.getEvent_user_id()).child(postEventModel.getEvent_id()).child("comments").push().setValue(chatModel);
                strRef2 = userModelOne.getUserId() + "_" + postEventModel.getEvent_id();
                commentsReference.child(strRef2).push().setValue(chatModel);
            } else {
                check = false;
                // A public message passes reciverId and the literal string "null" in the two
                // direct-message slots.
                ChatModel chatModel = new ChatModel(userModel, message, Calendar.getInstance().getTime().getTime() + "", reciverId, "null");
                joinEventReference.child(postEventModel.getEvent_user_id()).child(postEventModel.getEvent_id()).child("comments").push().setValue(chatModel);
                // One push per joined user: with users u1 and u2 in event e7, copies go to
                // comments/u1_e7 and comments/u2_e7; with an empty list only the shared thread is
                // written.
                for (int i = 0; i < listAllChatUsers.size(); i++) {
                    strRef2 = listAllChatUsers.get(i) + "_" + postEventModel.getEvent_id();
                    commentsReference.child(strRef2).push().setValue(chatModel);
                }
            }
            // Cleared only after a send; the writes before it are not awaited.
            edtTextMessage.setText(null);
        }
    }

    private void registerEvent() {
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageFirebase(edtTextMessage.getText().toString(), userModel);
            }
        });
        btnCloseEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the event closed both at events/<owner>/<event id> and in event_history
                // under the key "event_" + event id; neither write is awaited before the screen
                // closes.
                eventsReference.child(postEventModel.getEvent_user_id()).child(postEventModel.getEvent_id()).child("event_status").setValue("closed");
                databaseReference.child(postEventModel.getEvent_user_id()).child("event_" + postEventModel.getEvent_id()).child("event_status").setValue("closed");
                // Subscribers to MessageEvent receive "UpdateEventList" so they can refresh their
                // event lists.
                EventBus.getDefault().post(new MessageEvent("UpdateEventList"));
                finish();
            }
        });
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, by which time getExtras has already set postEventModel.
        mapFragment.getMapAsync(this);
    }

    private void getExtras() {
        // The launching intent must carry a PostEventModel under "data"; every later step reads
        // it.
        postEventModel = (PostEventModel) getIntent().getSerializableExtra("data");
        senderId = postEventModel.getEvent_id();
        setData(postEventModel);
    }

    private void setData(PostEventModel postEventModel) {
        txtMyEventDetailsTitles.setText(postEventModel.getEvent_title());
        txtMyEventDetailsDec.setText(postEventModel.getEvent_description());
        txtMyEventDetailsPlace.setText(postEventModel.getEvent_place());
        txtMyEventDetailPlaceAdd.setText(postEventModel.getEvent_place_add());
        txtMyEventTime.setText(postEventModel.getEvent_time());
        txtMyEventDate.setText(postEventModel.getEvent_date());
        // The string "null" means no type and leaves the layout's image; "Coffee", "Food" and
        // "Drink" get their own icons, and any other type gets the mood icon.
        if (!postEventModel.getEvent_type().equals("null")) {
            if (postEventModel.getEvent_type().equals("Coffee")) {
                ivMyEventType.setImageResource(R.drawable.ic_local_cafe);
            } else if (postEventModel.getEvent_type().equals("Food")) {
                ivMyEventType.setImageResource(R.drawable.ic_local_dining);
            } else if (postEventModel.getEvent_type().equals("Drink")) {
                ivMyEventType.setImageResource(R.drawable.ic_local_bar);
            } else {
                ivMyEventType.setImageResource(R.drawable.ic_mood);
            }
        }
        //Set event photos
        if (!String.valueOf(postEventModel.getEvent_photo_url()).equals("null")) {
            Glide.with(this).load(postEventModel.getEvent_photo_url()).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.shop_bg1).skipMemoryCache(true).into(ivMyEventPlacePhoto);
        } else {
            ivMyEventPlacePhoto.setImageResource(R.drawable.shop_bg1);
        }
    }

    private void initFirebase() {
        database = FirebaseDatabase.getInstance();
        // Any stored mode other than "live" selects the "test" tree.
        if (Prefs.getString("mode", null).equals("live")) {
            databaseReference = database.getReference("live").child("event_history");
            dbRefernce = database.getReference("live").child("user");
            commentsReference = FirebaseDatabase.getInstance().getReference("live").child("comments");
            joinEventReference = FirebaseDatabase.getInstance().getReference("live").child("join_event");
            // dbChatUsers points to the same node as joinEventReference; one serves the user list,
            // the other the comments.
            dbChatUsers = database.getReference("live").child("join_event");
            eventsReference = database.getReference("live").child("events");
        } else {
            databaseReference = database.getReference("test").child("event_history");
            dbRefernce = database.getReference("test").child("user");
            commentsReference = FirebaseDatabase.getInstance().getReference("test").child("comments");
            joinEventReference = FirebaseDatabase.getInstance().getReference("test").child("join_event");
            dbChatUsers = database.getReference("test").child("join_event");
            eventsReference = database.getReference("test").child("events");
        }
    }

    private void initVar() {
        rcChatView = (RecyclerView) findViewById(R.id.rcMyEventMsgList);
        edtTextMessage = (EditText) findViewById(R.id.edtMyEventMessage);
        ivSendMessage = (ImageView) findViewById(R.id.btnMyEventSendMsg);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // A reversed vertical layout draws adapter position 0 at the bottom.
        mLinearLayoutManager.setReverseLayout(true);
        mLinearLayoutManager.setStackFromEnd(true);

        txtMyEventDetailsTitles = (TextView) findViewById(R.id.tvMyEventDetailsTitle);
        txtMyEventDetailsDec = (TextView) findViewById(R.id.tvMyEventDetailsDesc);
        txtMyEventDetailsPlace = (TextView) findViewById(R.id.tvMyEventDetailsPlaceTitle);
        txtMyEventDetailPlaceAdd = (TextView) findViewById(R.id.tvMyEventDetailsPlaceAdd);
        txtMyEventDate = (TextView) findViewById(R.id.tvMyEventDetailsDate);
        txtMyEventTime = (TextView) findViewById(R.id.tvMyEventDetailsTime);
        ivMyEventType = (ImageView) findViewById(R.id.ivMyEventDetailsType);
        ivMyEventPlacePhoto = (ImageView) findViewById(R.id.ivEventProfileImg);
        imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        btnCloseEvent = (Button) findViewById(R.id.btnMyEventClose);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed at the same path it was added on in getAllChatUser.
        dbChatUsers.child(postEventModel.getEvent_user_id()).child(postEventModel.getEvent_id()).child("user").removeEventListener(chatUsersListener);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position = new LatLng(postEventModel.getEvent_latitude(), postEventModel.getEvent_longitude());
        googleMap.addMarker(new MarkerOptions().position(position)
                .title(postEventModel.getEvent_place()));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
        // The camera jumps to the marker, then animates to zoom 14 over 400 ms.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 400, null);
    }


    @Override
    public void clickChatUser(View view, int position, UserModel userModel) {
        // Remembered as the recipient of the next send.
        userModelOne = userModel;
        check = true;
        // Only the first word of the name is used: "Ann Lee" gives "@Ann ", and the cursor is put
        // after it so typing continues past the tag.
        String[] words = userModel.getName().split("\\s+");
        directMsg = "@" + words[0] + " ";
        edtTextMessage.setText(directMsg);
        edtTextMessage.setSelection(directMsg.length());
    }
}
