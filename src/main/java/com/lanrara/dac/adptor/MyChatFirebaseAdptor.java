/*
 * Binds Firebase chat messages under a DatabaseReference to rows inflated from
 * left_message_layout, and every row has view type 0. populateViewHolder sends the sender photo,
 * message, mention, timestamp and name to the holder's setters. A row click passes the view, its
 * current position and the message's user model to the supplied listener. Mentions are shown in
 * colour before the full message text, and the sender photo is loaded at a fixed 40x40 size.
 */
package com.lanrara.dac.adptor;

import android.support.v7.widget.CardView;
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

public class MyChatFirebaseAdptor extends FirebaseRecyclerAdapter<ChatModel, MyChatFirebaseAdptor.MyChatViewHolder> {
    private String userId;
    private ClickListenerChatFirebase mClickListenerChatFirebase;
    private boolean check=false;

    public MyChatFirebaseAdptor(DatabaseReference ref, String userId, ClickListenerChatFirebase mClickListenerChatFirebase) {
        // FirebaseRecyclerAdapter listens to ref and keeps its ChatModel items in step with the
        // data stored there.
        super(ChatModel.class, R.layout.left_message_layout, MyChatViewHolder.class, ref);

        this.userId = userId;
        this.mClickListenerChatFirebase = mClickListenerChatFirebase;
    }

    @Override
    public MyChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds it itself.
        // viewType can be ignored because every row has type 0.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_message_layout,
                parent, false);
        return new MyChatViewHolder(view);
    }

    @Override
    protected void populateViewHolder(MyChatViewHolder holder, ChatModel model,
                                      int position) {

        // getUserModel() must be non-null, because the photo and name are read from it without a
        // check.
        holder.setIvUser(model.getUserModel().getPhoto());
            holder.setTxtMessage(model.getMessage(), model.getDirectUserMsg(), model.getUserModel().getName());

        holder.setTvTimestamp(model.getTimeStamp());
        holder.setTvChatUserName(model.getUserModel().getName());

    }


    /**
     * The string is read as epoch milliseconds and shown relative to now at second resolution. For
     * example, 60000 ms before now gives "1 minute ago". Non-numeric input throws
     * NumberFormatException.
     */
    private CharSequence converteTimestamp(String mileSegundos) {
        return DateUtils.getRelativeTimeSpanString(
                Long.parseLong(mileSegundos),
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share type 0, matching the single layout that onCreateViewHolder inflates.
        return 0;
    }

    public class MyChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvChatUserName, tvTimestamp, txtMessage;
        ImageView ivChatPhoto;
        CardView cardViewChat;

        public MyChatViewHolder(View itemView) {
            super(itemView);
            tvChatUserName = (TextView) itemView.findViewById(R.id.txtChatUserName);
            tvTimestamp = (TextView) itemView.findViewById(R.id.txtChatTime);
            txtMessage = (TextView) itemView.findViewById(R.id.txtChatMessage);
            ivChatPhoto = (ImageView) itemView.findViewById(R.id.ivChatUserPhoto);
            // The card is looked up here, and the setters below work only on the text and image
            // views.
            cardViewChat = (CardView) itemView.findViewById(R.id.cardChatItem);

            itemView.setOnClickListener(this);
            }

        @Override
        public void onClick(View view) {
            // Position at click time, which may differ from the bind-time position. A row being
            // removed has no position and is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ChatModel item = getItem(position);
            mClickListenerChatFirebase.clickChatUser(view, position, item.getUserModel());
        }

        public void setTxtMessage(String message, String DirectUserMsg, String userName) {
            if (txtMessage == null) {
                return;
            }
            // A null mention becomes "null" through String.valueOf, so a missing mention and the
            // literal "null" both show the plain message.
            if (String.valueOf(DirectUserMsg).equals("null")) {
                txtMessage.setText(message);
            } else {
                // The sender's first name token becomes "@Name ". For example, "Bo Kim" gives "@Bo
                // ". When it equals the mention, the message is shown as stored with nothing
                // removed.
                String[] useNameSplit = userName.split("\\s+");
                String ChatDirectUserMessage = "@" + useNameSplit[0] + " ";
                if (DirectUserMsg.equals(ChatDirectUserMessage))
                    txtMessage.setText(message);

                else {

                    // When the mention is someone else's, the mention is shown in red ahead of the
                    // whole message in a dark colour, and Html.fromHtml styles it.
                    String chat = "<font color=#ef5350>" + DirectUserMsg + "</font>" + "<font color=#383e51>" + message + "</font>";
                    txtMessage.setText(Html.fromHtml(chat));
                }
            }
        }


        public void setIvUser(String urlPhotoUser) {
            if (ivChatPhoto == null) {
                return;
            }
            // urlPhotoUser must be non-null. The literal "null" shows the default person icon.
            if (urlPhotoUser.equals("null"))
                ivChatPhoto.setImageResource(R.drawable.ic_person_red);
            else
                Glide.with(ivChatPhoto.getContext()).load(urlPhotoUser)
                        .centerCrop()
                        .placeholder(R.drawable.ic_person_red)
                        .transform(new CircleTransform(ivChatPhoto.getContext()))
                        .override(40, 40)
                        .into(ivChatPhoto);
        }

        public void setTvTimestamp(String timestamp) {
            if (tvTimestamp == null) {
                return;
            }
            // timestamp must parse as a long, because converteTimestamp calls Long.parseLong.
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
