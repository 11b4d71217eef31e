/*
 * Shows one RecyclerView row per NotificationUser inside the MessageAndNotifications fragment.
 * onCreateViewHolder inflates the chat list row layout and ViewHolder looks up its views once.
 * onBindViewHolder fills the name, avatar, time and message, using fallback values for missing
 * data. Tapping a row builds a Notifications fragment for that sender and hands it to the parent
 * MsgAndNotificationBase to swap in.
 */
package com.android.wave_market.adapters.notificationadapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.fragments.notificationfragments.MessageAndNotifications;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.notificationfragments.Notifications;
import com.android.wave_market.models.responsedata.notificationtabdata.NotificationUser;
import com.android.wave_market.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotificationUserAdapter extends RecyclerView.Adapter<NotificationUserAdapter.ViewHolder> {
    /**
     * Stored as passed in; getItemCount reads its size, so it must not be null.
     */
    private ArrayList<NotificationUser> notificationsUsers;
    /**
     * Owning fragment, used for the inflater's activity, as the Glide lifecycle scope, and to
     * reach the parent fragment for navigation.
     */
    private MessageAndNotifications context;

    public NotificationUserAdapter(MessageAndNotifications context, ArrayList<NotificationUser> notificationsUsers) {
        this.context = context;
        this.notificationsUsers = notificationsUsers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context.getActivity()).inflate(R.layout.chatlistadapter, parent, false);
       return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null or empty sender name shows "N/A". Rows are recycled, so every branch sets the
        // text to avoid leaving a previous row's value.
        if (notificationsUsers.get(holder.getAdapterPosition()).getSenderName() != null&&!TextUtils.isEmpty(notificationsUsers.get(holder.getAdapterPosition()).getSenderName())) {
            holder.atvUserName.setText(notificationsUsers.get(holder.getAdapterPosition()).getSenderName());
        } else {
            holder.atvUserName.setText("N/A");
        }

        // With no image URL, the placeholder drawable itself is loaded, so a recycled row shows
        // the default avatar instead of the last sender's picture.
        if (notificationsUsers.get(position).getSenderImage() != null&&!TextUtils.isEmpty(notificationsUsers.get(holder.getAdapterPosition()).getSenderImage())) {
            Glide.with(context)
                    .load(notificationsUsers.get(holder.getAdapterPosition()).getSenderImage())
                    .apply(new RequestOptions().placeholder(R.drawable.top_dummyimg))
                    .into(holder.civUserImage);
        } else {
            Glide.with(context)
                    .load(R.drawable.top_dummyimg)
                    .apply(new RequestOptions().placeholder(R.drawable.top_dummyimg))
                    .into(holder.civUserImage);
        }

        // The timestamp is a boxed number, so it is null-checked before its long value goes to
        // CommonUtils.getTime. A missing time clears the field.
        if (notificationsUsers.get(holder.getAdapterPosition()).getCreatedAt()!=null){
            holder.atvTime.setText(CommonUtils.getTime(notificationsUsers.get(holder.getAdapterPosition()).getCreatedAt().longValue()));
        } else {
            holder.atvTime.setText("");
        }
        if (notificationsUsers.get(holder.getAdapterPosition()).getNotificationMsg()!=null&&!TextUtils.isEmpty(notificationsUsers.get(holder.getAdapterPosition()).getNotificationMsg())){
            holder.atvMessage.setText(notificationsUsers.get(holder.getAdapterPosition()).getNotificationMsg());
        } else {
            holder.atvMessage.setText("");
        }
        // A new listener is set on every bind, replacing the one left by the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time because the
                // item may have moved since then. NO_POSITION means the row is being removed, so
                // the click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                Bundle bundle=new Bundle();
                Notifications notifications=new Notifications();
                // The Notifications fragment reads its arguments by these keys: userId, position,
                // userName and userImage.
                bundle.putString("userId",notificationsUsers.get(adapterPosition).getSenderID());
                bundle.putInt("position",adapterPosition);
                bundle.putString("userName",notificationsUsers.get(adapterPosition).getSenderName());
                bundle.putString("userImage",notificationsUsers.get(adapterPosition).getSenderImage());
                notifications.setArguments(bundle);
                // Requires the owning fragment to be nested in a MsgAndNotificationBase; any other
                // parent fails the cast, and a missing parent fails the call that follows.
                MsgAndNotificationBase base = (MsgAndNotificationBase) context.getParentFragment();
                base.replaceFragment(notifications,  R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationsUsers.size();
    }

    /**
     * Caches the row's views so binding does not repeat findViewById for every item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView civUserImage;
        private AppCompatTextView atvUserName,atvTime,atvMessage;
        private AppCompatImageView aivMessage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            civUserImage = itemView.findViewById(R.id.civUserImage);
            aivMessage = itemView.findViewById(R.id.aivMessage);
            atvUserName = itemView.findViewById(R.id.atvUserName);
            atvTime = itemView.findViewById(R.id.atvTime);
            atvMessage = itemView.findViewById(R.id.atvMessage);

        }
    }
}
