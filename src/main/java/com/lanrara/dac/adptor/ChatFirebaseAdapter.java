/*
 * Binds the chat messages stored under a Firebase DatabaseReference to list rows, keeping the list
 * in step with the database through FirebaseRecyclerAdapter. Every row uses left_message_layout.
 * For each message, populateViewHolder passes the sender's photo, the message text with its
 * direct-mention prefix, the timestamp and the sender name to the holder's setters. Tapping a row
 * sends the view, its current position and the message's user model to the
 * ClickListenerChatFirebase supplied at construction.
 */
package com.lanrara.dac.adptor;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.lanrara.dac.R;
import com.lanrara.dac.model.ChatModel;
import com.lanrara.dac.utils.CircleTransform;
import com.lanrara.dac.utils.ClickListenerChatFirebase;
import com.google.firebase.database.DatabaseReference;

public class ChatFirebaseAdapter extends FirebaseRecyclerAdapter<ChatModel, ChatFirebaseAdapter.MyChatViewHolder> {

    private static final int RIGHT_MSG = 0;

    private static final int LEFT_MSG = 1;
    private static final int RIGHT_MSG_IMG = 2;
    private static final int LEFT_MSG_IMG = 3;
    private String nameUser;
    private String userId;
    private ClickListenerChatFirebase mClickListenerChatFirebase;

    public ChatFirebaseAdapter(DatabaseReference ref, String userId, ClickListenerChatFirebase mClickListenerChatFirebase) {
        // The superclass receives the model class, the row layout, the holder class and the ref,
        // and it reads ChatModel items from that ref.
        super(ChatModel.class, R.layout.left_message_layout, MyChatViewHolder.class, ref);

        this.userId = userId;
        this.mClickListenerChatFirebase = mClickListenerChatFirebase;
    }

    @Override
    public MyChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. viewType is ignored
        // here because getItemViewType returns LEFT_MSG for every row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_message_layout,
                parent, false);
        return new MyChatViewHolder(view);
    }

    @Override
    protected void populateViewHolder(MyChatViewHolder holder, ChatModel model,
                                      int position) {

			// getUserModel() must be non-null for every message, because its photo and name are
			// read without a check.
			holder.setIvUser(model.getUserModel().getPhoto());
			holder.setTxtMessage(model.getMessage(),model.getDirectUserMsg(),model.getUserModel().getName());
			holder.setTvTimestamp(model.getTimeStamp());
			holder.setTvChatUserName(model.getUserModel().getName());

    }

    /**
     * Parses the string as epoch milliseconds and formats it relative to the current time. For
     * example, a value 300000 ms before now gives "5 minutes ago". A null or non-numeric string
     * makes Long.parseLong throw NumberFormatException.
     */
    private CharSequence converteTimestamp(String mileSegundos) {
        return DateUtils.getRelativeTimeSpanString(
                Long.parseLong(mileSegundos),
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so all rows share one layout and one holder kind.
        return LEFT_MSG;
    }

    /**
     * The holder is an inner class so that it can call the adapter's getItem and converteTimestamp
     * and reach the click listener.
     */
    public class MyChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvChatUserName, tvTimestamp, txtMessage;
        ImageView ivUser,ivChatPhoto;

        public MyChatViewHolder(View itemView) {
            super(itemView);
            // Each lookup returns null if the layout lacks that id, and each setter below returns
            // early when its view is null.
            tvChatUserName = (TextView) itemView.findViewById(R.id.txtChatUserName);
            tvTimestamp = (TextView) itemView.findViewById(R.id.txtChatTime);
            txtMessage = (TextView) itemView.findViewById(R.id.txtChatMessage);
            ivChatPhoto = (ImageView) itemView.findViewById(R.id.ivChatUserPhoto);

            // The whole row is clickable, not just the photo or the text.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the row's position at click time, which can differ from its bind-time position
            // after items above it change. A row being removed has no position and is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ChatModel item = getItem(position);
            mClickListenerChatFirebase.clickChatUser(view, position, item.getUserModel());
        }

        public void setTxtMessage(String message,String DirectUserMsg, String userName) {
            if (txtMessage == null) {
                return;
            }
			// String.valueOf turns a null DirectUserMsg into "null". A missing mention and the
			// literal string "null" both show the message unchanged.
			if(String.valueOf(DirectUserMsg).equals("null")) {
				txtMessage.setText(message);
			}
			else{
				// Builds "@" + the sender's first name token + a space. For example, the name "Ann
				// Lee" gives "@Ann ". This is compared with the stored mention.
				String[] useNameSplit=userName.split("\\s+");
				String ChatDirectUserMessage="@"+useNameSplit[0]+" ";
				// Splitting on whitespace makes token 0 the first word. For "@Ann hello", the
				// substring starts at index 4 and gives " hello" with its leading space. If the
				// message starts with whitespace, token 0 is empty and nothing is cut.
				String[] DirectMessageSubstring=message.split("\\s+");
				if(DirectUserMsg.equals(ChatDirectUserMessage))
					txtMessage.setText(message.substring(DirectMessageSubstring[0].length()));

				else{

					// When the mention names someone other than the sender, it is shown in red
					// before the rest of the message, which is in a dark colour. Html.fromHtml
					// turns this markup into styled text.
					String chat = "<font color=#ef5350>" + DirectUserMsg + "</font>" + "<font color=#383e51>"+ message.substring(DirectMessageSubstring[0].length()) +"</font>";
					txtMessage.setText(Html.fromHtml(chat));
					}
			}
        }

        public void setIvUser(String urlPhotoUser) {
            if (ivChatPhoto == null) {
                return;
            }
            // urlPhotoUser must be non-null. The literal "null" shows the default person icon. Any
            // other value is loaded by Glide, centre-cropped and made round, with that icon shown
            // while loading.
            if(urlPhotoUser.equals("null"))
                ivChatPhoto.setImageResource(R.drawable.ic_person_red);
            else
                Glide.with(ivChatPhoto.getContext()).load(urlPhotoUser)
                        .centerCrop()
                        .placeholder(R.drawable.ic_person_red)
                        .transform(new CircleTransform(ivChatPhoto.getContext()))
                        .into(ivChatPhoto);
        }

        public void setTvTimestamp(String timestamp) {
            if (tvTimestamp == null) {
                return;
            }
            // The timestamp must be a numeric millisecond string, because converteTimestamp parses
            // it.
            tvTimestamp.setText(converteTimestamp(timestamp));
        }

        public void setTvChatUserName(String nameUser) {
            if (tvChatUserName == null) {
                return;
            }
            tvChatUserName.setText(nameUser);
        }

    }
}
