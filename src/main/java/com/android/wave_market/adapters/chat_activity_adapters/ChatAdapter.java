/*
 * Feeds a RecyclerView of chat messages and picks one of three row layouts for each MessageModel:
 * the current user's own messages, messages from others, and notifications. getItemViewType
 * compares each message's layout type and sender id with the user id given at construction.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder hands the
 * message to that holder's onBindView. The adapter keeps the list it was given rather than a copy.
 */
package com.android.wave_market.adapters.chat_activity_adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.adapters.homeadapters.BaseViewHolder;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ArrayList<MessageModel> chatObjects;
    /**
     * Passed to every holder; ChatNotification and ChatResponseVH cast it to ChatActivity, so it
     * must be one.
     */
    private Context context;
    private String userid;


    public ChatAdapter(ArrayList<MessageModel> chatObjects,
                       Context context,
                       String userid) {
        this.chatObjects = chatObjects;
        this.context = context;
        this.userid = userid;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Codes come from getItemViewType: 1 is the user's own message, 2 is someone else's, and 3
        // is a notification; any other code falls back to the other-user layout.
        switch (viewType) {
            case 1:

                rootView = inflater.inflate(R.layout.chat_input_layout, parent, false);
                return new ChatInputVH(rootView, context);
            case 2:

                rootView = inflater.inflate(R.layout.chat_response_layout, parent, false);
                return new ChatResponseVH(rootView, context);
            case 3:

                rootView = inflater.inflate(R.layout.chat_notification_layout, parent, false);
                return new ChatNotification(rootView, context);

            default:

                rootView = inflater.inflate(R.layout.chat_response_layout, parent, false);
                return new ChatResponseVH(rootView, context);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBindView(chatObjects.get(position));
    }

    @Override
    public int getItemViewType(int position) {

        // A normal message (layout type 0) with no sender id is drawn as someone else's. userid
        // must parse as a number: it is read as a double and cut to an int, so "17.0" becomes "17"
        // and matches a sender id of "17", which gives 1. Layout type 1 gives 3 whatever the
        // sender, and any other layout type gives 2.
        if (TextUtils.isEmpty(chatObjects.get(position).getSenderId()) && chatObjects.get(position).getLayoutType() == 0) {
//            return 2 if sender id is not valid but it is normal message
            return 2;
        } else if (chatObjects.get(position).getLayoutType() == 0 && chatObjects.get(position).getSenderId().equalsIgnoreCase((int) Double.parseDouble(userid) + "")) {
//           return 1 if sender id is valid and ts normal message .

            return 1;

        } else if (chatObjects.get(position).getLayoutType() == 1) {
//           return 3 if it is notification

            return 3;

        } else {
// return normal other receiver chat layout

            return 2;
        }


    }

    @Override
    public int getItemCount() {
        return chatObjects.size();
    }

}
