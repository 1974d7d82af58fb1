/*
 * Lists the signed-in user's open events from their event_history node, and opens
 * PostEventActivity from the add button. onCreateView builds the adapter and the progress dialog.
 * When online, it wires the add button and calls getMyEvents, which attaches a persistent listener
 * that rebuilds the list on each change. The fragment is registered with EventBus from onCreate to
 * onDestroy, and an "UpdateEventList" message reloads the list through getMyEvents. The listener
 * handle is kept in a field so that a reload or onDestroyView can detach it.
 */
package com.lanrara.dac.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrara.dac.R;
import com.lanrara.dac.activity.PostEventActivity;
import com.lanrara.dac.adptor.MyEventAdptor;
import com.lanrara.dac.model.PostEventModel;
import com.lanrara.dac.utils.ConnectivityReceiver;
import com.lanrara.dac.utils.MessageEvent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyEventsFragment extends Fragment {
    private ImageView ivAddEvent;
    private RecyclerView recyclerViewEvent;
    /**
     * Loading dialog that touches outside it do not dismiss; it is shown at each getMyEvents call
     * and dismissed by either listener callback.
     */
    private ProgressDialog progress;
    private LinearLayout llNoInternet;
    private LinearLayout linearLayoutNoEvent;
    private static final String TAG = "MayEvent";
    private MyEventAdptor myEventAdptor;

    private FirebaseDatabase database;
    private DatabaseReference databaseReference;
    /**
     * Handle of the current value listener, needed to remove it; null until the first getMyEvents
     * call.
     */
    private ValueEventListener myEventsListener;

    /**
     * Passed to the adapter in initView and rebuilt from scratch on each data change.
     */
    private List<PostEventModel> listPostEventModels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_event,container,false);

        initView(view);

        // When offline, the add button is not wired and no listener is attached; only the
        // no-internet panel shows.
        if (ConnectivityReceiver.isConnected()) {
            registerView();
            // This already runs on the UI thread, so getMyEvents runs at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMyEvents();
                }
            });

        }else {
            llNoInternet.setVisibility(View.VISIBLE);
            recyclerViewEvent.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's life.
        EventBus.getDefault().register(this);
    }

    private void initView(View view){

        database = FirebaseDatabase.getInstance();
        // Expects a stored "mode" preference; "live" selects the live event_history node and any
        // other value the test one.
        if (Prefs.getString("mode",null).equals("live")){
            databaseReference = database.getReference("live").child("event_history");
        }else {
            databaseReference = database.getReference("test").child("event_history");
        }

        ivAddEvent = view.findViewById(R.id.ivAddEvent);
        recyclerViewEvent = view.findViewById(R.id.rcMyEvents);
        llNoInternet = view.findViewById(R.id.llInternetConnection);
        linearLayoutNoEvent = view.findViewById(R.id.llNoEvent);

        myEventAdptor = new MyEventAdptor(listPostEventModels,getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewEvent.setLayoutManager(layoutManager);
        recyclerViewEvent.setItemAnimator(new DefaultItemAnimator());
        recyclerViewEvent.setAdapter(myEventAdptor);

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading...");
        progress.setCanceledOnTouchOutside(false);

    }

    private void registerView(){
        ivAddEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts PostEventActivity with no extras.
                startActivity(new Intent(getActivity(), PostEventActivity.class));
            }
        });
    }

    private void getMyEvents(){
        // The list is emptied and the dialog shown before the listener's first callback arrives.
        listPostEventModels.clear();
        progress.show();
        // Persistent listener: it fires now and again on every change under this user's node. The
        // one added by an earlier call is removed first, and the last one in onDestroyView.
        if (myEventsListener != null) {
            // Removal uses the same child path, so the stored "user_id" must not have changed
            // since the listener was added.
            databaseReference.child(Prefs.getString("user_id",null)).removeEventListener(myEventsListener);
        }
        myEventsListener = databaseReference.child(Prefs.getString("user_id",null)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e(TAG, "onDataChange: My Event Data" );
                // Each callback carries the whole node, so the list is rebuilt from scratch rather
                // than merged.
                listPostEventModels.clear();
                for (DataSnapshot postData : dataSnapshot.getChildren()){
                    if (postData != null){
                        PostEventModel eventInfo = postData.getValue(PostEventModel.class);
                        if (eventInfo != null ){
                            // String.valueOf turns a null status into "null", so events without a
                            // status stay listed; only "closed" ones are dropped.
                            if (!String.valueOf(eventInfo.getEvent_status()).equals("closed")){
                                listPostEventModels.add(eventInfo);
                                myEventAdptor.notifyDataSetChanged();
                            }
                        }
                    }
                }

                progress.dismiss();

                // An empty list shows the no-event panel, and events arriving later show the list
                // again.
                if (listPostEventModels.isEmpty()){
                    linearLayoutNoEvent.setVisibility(View.VISIBLE);
                    recyclerViewEvent.setVisibility(View.GONE);
                } else {
                    linearLayoutNoEvent.setVisibility(View.GONE);
                    recyclerViewEvent.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancel, the dialog closes and the list and panels keep their last state.
                Log.e(TAG, "onCancelled: Error"+databaseError.toString() );
                progress.dismiss();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent){
        // Only the "UpdateEventList" name triggers a reload, and other messages are ignored. The
        // subscriber runs on the main thread, so the Runnable below runs at once.
        if (messageEvent.getMessageName().equals("UpdateEventList")){
            listPostEventModels.clear();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listPostEventModels.clear();
                    // Shows the list area before the reload; the listener's first callback
                    // switches back to the empty panel if nothing open is found.
                    linearLayoutNoEvent.setVisibility(View.GONE);
                    recyclerViewEvent.setVisibility(View.VISIBLE);
                    getMyEvents();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myEventsListener != null) {
            // Detaches the listener at the same user path, so data changes stop reaching views
            // that no longer exist.
            databaseReference.child(Prefs.getString("user_id",null)).removeEventListener(myEventsListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
