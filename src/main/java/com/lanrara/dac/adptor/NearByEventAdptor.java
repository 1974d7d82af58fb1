/*
 * Binds a shared list of nearby events to card rows. onCreateViewHolder inflates
 * near_by_event_list, ViewHolder caches the four text views and the card, and onBindViewHolder
 * fills them and sets a click handler. getItemCount and the click handler both read the list as it
 * is at that moment, so changes by its owner show once it notifies the adapter.
 */
package com.lanrara.dac.adptor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrara.dac.R;
import com.lanrara.dac.activity.CheckEventActivity;
import com.lanrara.dac.model.NearByEventModel;

import java.util.ArrayList;

/**
 * Lists other people's events nearby. Tapping a card opens CheckEventActivity with the event id
 * and its host's user id.
 */
public class NearByEventAdptor extends RecyclerView.Adapter<NearByEventAdptor.ViewHolder> {

    private ArrayList<NearByEventModel> nearByEventModelList;
    /**
     * Used to start CheckEventActivity from a row click, so it must be a context that can start
     * activities.
     */
    private Context context;

    /**
     * The list is kept by reference, so the owner fills it and calls notifyDataSetChanged.
     */
    public NearByEventAdptor(ArrayList<NearByEventModel> nearByEventModelList, Context context) {
        this.nearByEventModelList = nearByEventModelList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent here.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.near_by_event_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.setData(nearByEventModelList.get(position));
        // A new listener is set on every bind, replacing the one left from the row's previous item
        // when views are recycled.
        viewHolder.cardNearByEventList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CheckEventActivity.class);
                // The item is read from the list when the click happens, using the position
                // captured at bind time.
                intent.putExtra("event_id", nearByEventModelList.get(position).getEvent_id());
                intent.putExtra("user_id", nearByEventModelList.get(position).getEvent_user_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nearByEventModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtNearByEventTitle, txtNearByEventPlace, txtNearByEventTime, txtNearByEventHostName;
        public CardView cardNearByEventList;

        public ViewHolder(View itemView) {
            super(itemView);
            txtNearByEventTitle = (TextView) itemView.findViewById(R.id.tvNearByEventTitle);
            txtNearByEventPlace = (TextView) itemView.findViewById(R.id.tvNearByEventPlace);
            txtNearByEventTime = (TextView) itemView.findViewById(R.id.tvNearByEventTime);
            txtNearByEventHostName = (TextView) itemView.findViewById(R.id.tvNearByEventHostName);
            cardNearByEventList = (CardView) itemView.findViewById(R.id.cardNearByEventList);
        }

        public void setData(NearByEventModel nearByEventModel) {
            txtNearByEventTitle.setText(nearByEventModel.getEvent_title());
            txtNearByEventPlace.setText(nearByEventModel.getEvent_place());
            // Date and time are joined with one space, so a date D and a time T show as "D T".
            txtNearByEventTime.setText(nearByEventModel.getEvent_date() + " " + nearByEventModel.getEvent_time());
            txtNearByEventHostName.setText(nearByEventModel.getEvent_host_name());
        }
    }
}
