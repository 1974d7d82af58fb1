/*
 * Shows a list of events the user is interested in, taken from an in-memory list. Each row has a
 * type icon, the host's photo and name, the date and time, the place and the title. Tapping a card
 * opens InterestedEventActivity with that event attached to the intent. The constructor also reads
 * the device position once through GPSTracker and stores it in lat and lng.
 */
package com.lanrara.dac.adptor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrara.dac.R;
import com.lanrara.dac.activity.InterestedEventActivity;
import com.lanrara.dac.model.InterestedEventModel;
import com.lanrara.dac.service.GPSTracker;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class InterestedEventAdptor extends RecyclerView.Adapter<InterestedEventAdptor.ViewHolder>{

    /**
     * The field refers to the caller's list. Changes the caller makes to that list show up on the
     * next bind or count.
     */
    private ArrayList<InterestedEventModel> interestedEventModelList;
    private Context context;
    private GPSTracker gps;
    private double lat;
    private double lng;

    public InterestedEventAdptor(ArrayList<InterestedEventModel> listEventModel, Context context) {
        interestedEventModelList=listEventModel;
        this.context=context;
        // The location is read once, at construction. When canGetLocation() is false, lat and lng
        // stay at their default 0.0.
        getLocation();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.interested_event_list, viewGroup,false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // position is the bind-time index, and the click listener below also uses it. A later
        // insert above this row without a rebind makes it refer to another event.
        viewHolder.setData(interestedEventModelList.get(position));

        // The listener is replaced on every bind, so a recycled card never keeps a previous
        // event's listener.
        viewHolder.cardViewInterestEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,InterestedEventActivity.class);
                // The receiving activity must read the key "interest_data".
                intent.putExtra("interest_data", interestedEventModelList.get(position));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
                // Together with MULTIPLE_TASK, each tap may start the activity in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return interestedEventModelList.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder{

        public InterestedEventModel interestedEventModel;
        public ImageView ivInterestEventCretorPhoto,ivInterestEventType;
        public TextView txtInterestEventDistance,txtInterestEventOwnerName,txtInterestEventName,txtInterestEventPlace,txtInterestEventDate,txtInterestEventTime;
        public CardView cardViewInterestEvent;

        public ViewHolder(View itemview){
            super(itemview);
            ivInterestEventType=(ImageView)itemview.findViewById(R.id.ivInterestEventType);
            ivInterestEventCretorPhoto=(ImageView)itemview.findViewById(R.id.ivInterestEventHostPic);
            txtInterestEventOwnerName=(TextView)itemview.findViewById(R.id.tvInterestEventHostName);
            txtInterestEventName=(TextView)itemview.findViewById(R.id.tvInterestEventTitle);
            txtInterestEventPlace=(TextView)itemview.findViewById(R.id.tvInterestEventPlace);
            // The view with id tvInterestEventTime is kept as the date field. setData writes both
            // the date and the time into it.
            txtInterestEventDate=(TextView)itemview.findViewById(R.id.tvInterestEventTime);
            cardViewInterestEvent=(CardView)itemview.findViewById(R.id.cardInterestedEventList);


        }

        public void setData(InterestedEventModel interestedEventModel){
            this.interestedEventModel=interestedEventModel;

            // getEvent_type must be non-null. The string "null" means no type and clears the icon.
            if(!interestedEventModel.getEvent_type().equals("null")){
                // Matching is case-sensitive. Coffee, Food and Drink each get their own icon, and
                // any other non-"null" type gets the mood icon.
                if(interestedEventModel.getEvent_type().equals("Coffee")){
                    ivInterestEventType.setImageResource(R.drawable.ic_local_cafe);
                }else if(interestedEventModel.getEvent_type().equals("Food")){
                    ivInterestEventType.setImageResource(R.drawable.ic_local_dining);
                }else if(interestedEventModel.getEvent_type().equals("Drink")){
                    ivInterestEventType.setImageResource(R.drawable.ic_local_bar);
                }else {
                    ivInterestEventType.setImageResource(R.drawable.ic_mood);
                }
            }else {
                ivInterestEventType.setImageDrawable(null);
            }

            // String.valueOf lets a null host photo URL fall through to the default icon, the same
            // as the literal "null".
            if(!String.valueOf(interestedEventModel.getEvent_host_pic()).equals("null")){
                // Disk caching is off and the memory cache is skipped, so Glide fetches the host
                // photo again on every bind and shows the placeholder until it arrives.
                Glide.with(context)
                        .load(interestedEventModel.getEvent_host_pic())
                        .centerCrop()
                        .bitmapTransform(new CropCircleTransformation(context))
                        .diskCacheStrategy(DiskCacheStrategy.NONE )
                        .placeholder(R.drawable.ic_person_red)
                        .skipMemoryCache(true)
                        .into(ivInterestEventCretorPhoto);
            }else {
                ivInterestEventCretorPhoto.setImageResource(R.drawable.ic_person_red);
            }
            txtInterestEventOwnerName.setText(interestedEventModel.getEvent_host_name());
            // For example, date "12/05" and time "7 PM" show as "12/05 7 PM". A null part is
            // printed as the text "null".
            txtInterestEventDate.setText(interestedEventModel.getEvent_date()+" "+interestedEventModel.getEvent_time());
            // The place name and its address are joined with a comma. For example, "Cafe" and
            // "Main St" give "Cafe, Main St".
            txtInterestEventPlace.setText(interestedEventModel.getEvent_place()+", "+interestedEventModel.getEvent_place_add());
            txtInterestEventName.setText(interestedEventModel.getEvent_title());

        }

    }


    /**
     * A new GPSTracker is created with the adapter's context. Coordinates are copied only when it
     * reports that a location is available.
     */
    private void getLocation() {

        gps = new GPSTracker(context);

        // check if GPS enabled
        if(gps.canGetLocation()){

            lat = gps.getLatitude();
            lng = gps.getLongitude();

        }
    }

}
