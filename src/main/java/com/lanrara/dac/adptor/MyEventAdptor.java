/*
 * Lists the user's own posted events from an in-memory list of PostEventModel. Each row shows an
 * icon for the event type, the title and the place address. Tapping a card starts
 * MyEventDetailsActivity with the whole model attached under the key "data".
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

import com.lanrara.dac.R;
import com.lanrara.dac.activity.MyEventDetailsActivity;
import com.lanrara.dac.model.PostEventModel;

import java.util.List;

public class MyEventAdptor extends RecyclerView.Adapter<MyEventAdptor.ViewHolder> {

    private List<PostEventModel> mMyEventList;
    private Context context;

    public MyEventAdptor(List<PostEventModel> list, Context context) {
        // The adapter keeps the caller's list rather than a copy, so the caller must notify the
        // adapter after changing it.
        mMyEventList = list;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.my_event_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.setData(mMyEventList.get(position));
        // A new listener is set on each bind. It captures the bind-time position, which a later
        // change to the list without a rebind can make stale.
        viewHolder.cardMyEventDetailsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,MyEventDetailsActivity.class);
                // The detail activity must read the key "data".
                intent.putExtra("data", mMyEventList.get(position));
                // No FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an Activity.
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mMyEventList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public PostEventModel postEventModel;
        public ImageView ivMyEventPhoto;
        public TextView txtEventAddress,txtEventName;
        public CardView cardMyEventDetailsList;

        public ViewHolder(View itemView) {
            super(itemView);
            ivMyEventPhoto=(ImageView)itemView.findViewById(R.id.ivMyEventPhoto);
            txtEventAddress=(TextView)itemView.findViewById(R.id.tvMyEventAddress);
            txtEventName=(TextView)itemView.findViewById(R.id.tvMyEventTitle);
            cardMyEventDetailsList=(CardView)itemView.findViewById(R.id.cardMyEventDetailsList);
        }

        public void setData(PostEventModel postEventModel) {
            this.postEventModel = postEventModel;

            // getEvent_type must be non-null. The string "null" clears the icon.
            // Matching is case-sensitive: Coffee, Food and Drink get their own icons, and other
            // types get the mood icon.
            if(!postEventModel.getEvent_type().equals("null")){
                if(postEventModel.getEvent_type().equals("Coffee")){
                    ivMyEventPhoto.setImageResource(R.drawable.ic_local_cafe);
                }else if(postEventModel.getEvent_type().equals("Food")){
                    ivMyEventPhoto.setImageResource(R.drawable.ic_local_dining);
                }else if(postEventModel.getEvent_type().equals("Drink")){
                    ivMyEventPhoto.setImageResource(R.drawable.ic_local_bar);
                }else {
                    ivMyEventPhoto.setImageResource(R.drawable.ic_mood);
                }
            }else {
                ivMyEventPhoto.setImageDrawable(null);
            }
            txtEventName.setText(postEventModel.getEvent_title());
            // Only the place address is shown, not the place name.
            txtEventAddress.setText(postEventModel.getEvent_place_add());

        }
    }
}
