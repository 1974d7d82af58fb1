/*
 * Shows the photos of a set of chat users, one image per row, loaded with Glide. Each image is
 * centre-cropped and given rounded corners. The list is read straight from the ArrayList given to
 * the constructor. The constructor also gets the activity's support FragmentManager when a context
 * is given.
 */
package com.lanrara.dac.adptor;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.lanrara.dac.R;
import com.lanrara.dac.model.MyChatUsers;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyEventChatUsersAdptor extends RecyclerView.Adapter<MyEventChatUsersAdptor.MyChatUsersHolder> {
	Context con;
	private FragmentManager fragmentManager;
	private int pos;
	FragmentTransaction ft;
	ArrayList<MyChatUsers> myChatUsers;


	public MyEventChatUsersAdptor(Context con, ArrayList<MyChatUsers> myChatUsers)           // constructor
	{
		this.con = con;
		// When con is non-null it must be an AppCompatActivity, or the cast throws
		// ClassCastException.
		if (con != null)
			fragmentManager = ((AppCompatActivity)con).getSupportFragmentManager();
		this.myChatUsers=myChatUsers;

	}

	@Override
	public MyChatUsersHolder onCreateViewHolder(ViewGroup parent, int viewType)    // inflate a chat users row
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mychat_users_row, parent, false);
		return new MyChatUsersHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyChatUsersHolder holder, final int position) //  load the chat user image
	{

		// getPhoto() must give a non-empty URL, because GlideUrl rejects a null or empty string.
		// An empty LazyHeaders set adds no request headers.
		GlideUrl glideUrl= new GlideUrl(myChatUsers.get(position).getPhoto(), new LazyHeaders.Builder()
				.build());
		// DiskCacheStrategy.ALL caches both the downloaded image and the transformed result.
		// CenterCrop runs first, then the corners are rounded with radius 20 and margin 5.
		Glide.with(con).load(glideUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.chetan)
				.bitmapTransform(new CenterCrop(con),new RoundedCornersTransformation(con, 20, 5))
				.into(holder.imgMyChatUsers);

		// The listener does nothing, but setting it makes the image clickable, so the image takes
		// taps away from the row.
		holder.imgMyChatUsers.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});

	}


	@Override
	public int getItemCount() {
		return myChatUsers.size();
	}

	public class MyChatUsersHolder extends RecyclerView.ViewHolder{
		private final ImageView imgMyChatUsers;


		public MyChatUsersHolder(View itemView) {
			super(itemView);
			// The row layout must contain imgMyChatUsers, because onBindViewHolder uses this view
			// without a null check.
			imgMyChatUsers = (ImageView) itemView.findViewById(R.id.imgMyChatUsers);
		}
	}
}
