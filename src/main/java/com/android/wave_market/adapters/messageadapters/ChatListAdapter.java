/*
 * Binds each chat-group record to one row of a message list: an unread badge, the other
 * participant's picture and name, a time, and a one-line preview; tapping the row opens
 * ChatActivity for that chat. onCreateViewHolder inflates the row and ViewHolder caches its views.
 * onBindViewHolder reads the record's two user maps and its message map, picks the participant who
 * is not the signed-in user by comparing ids, and builds the preview from the order, selling,
 * follow, text or file data. Binding reads shared state from CommonUtils.readCountChats and from
 * the hosting MainActivity's presenter, so the fragment must be attached to a MainActivity while
 * rows bind.
 */
package com.android.wave_market.adapters.messageadapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.MessageChatRoom;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.dashboarddata.message.ChatGroupModel;
import com.android.wave_market.models.responsedata.profiledata.ProfileResponce;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    /**
     * Hosting fragment: its context inflates rows, Glide.with on it ties image loads to the
     * fragment's lifecycle, and its startActivity opens the chat screen.
     */
    private MessageChatRoom messageChatRoom;
    /**
     * Held by reference, not copied, so later changes the caller makes to this list show through
     * getItemCount and through clicks once the adapter is notified.
     */
    private ArrayList<ChatGroupModel> chatGroup;
    private ProfileResponce profileResponce;
    /**
     * Signed-in user's id, used on each bind to decide which user map is the other participant; it
     * is compared trimmed and ignoring case, and it must be non-null because trim is called on it.
     */
    private String userid;
    private ArrayList<Items> items;
    /**
     * The other participant's id and picture for the row being bound, shared by all binds; they
     * are reassigned only when both user maps exist, so otherwise they keep the values from the
     * previous bind.
     */
    private String authorId;
    private String authorPic;

    /**
     * Stores the arguments as given; nothing is validated here, so a null list or user id surfaces
     * later in getItemCount or onBindViewHolder.
     */
    public ChatListAdapter(MessageChatRoom messageChatRooms, ArrayList<ChatGroupModel> chatGroupModel, String user_object_id, ArrayList<Items> itemsArrayList) {
        messageChatRoom = messageChatRooms;
        chatGroup = chatGroupModel;
        userid = user_object_id;
        items = itemsArrayList;
    }

    @Override
    public ChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params from the row XML apply.
        View view = LayoutInflater.from(messageChatRoom.getContext()).inflate(R.layout.chatlistadapter, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Fills a row in a fixed order: badge, then picture and name, then time and preview, then the
     * click listener. The preview strings read the name back from atvUserName, so the name has to
     * be set before them. Holders are reused, and any branch that sets nothing leaves that view as
     * the previous row left it.
     */
    @Override
    public void onBindViewHolder(ChatListAdapter.ViewHolder holder, int i) {


        // The badge shows only when the static map exists, holds this chat id, and maps it to
        // true; every other case hides it, which also clears a badge left on a recycled holder.
        // Example: with {"c1": true}, chat c1 shows the badge, while {"c1": false} or a chat id
        // absent from the map hides it.
        if (CommonUtils.readCountChats != null) {
            if (CommonUtils.readCountChats.containsKey(chatGroup.get(i).getChatId())) {
                if ((Boolean) CommonUtils.readCountChats.get(chatGroup.get(i).getChatId())) {
                    holder.aivNotiBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.aivNotiBadge.setVisibility(View.GONE);
                }
            } else {
                holder.aivNotiBadge.setVisibility(View.GONE);
            }
        } else {
            holder.aivNotiBadge.setVisibility(View.GONE);
        }

        // user1 and user2 are raw maps keyed by the Constants.userMAps_* names; the row shows
        // whichever of the two is not the signed-in user.
        HashMap personWhoSendMessage = chatGroup.get(i).getUser1();
        HashMap personWhoReceivedMessage = chatGroup.get(i).getUser2();
        HashMap messageData = chatGroup.get(i).getMessage();

        // If either user map is null, only the badge and the click listener are set for this row;
        // picture, name, time and text stay as the recycled holder had them.
        if (personWhoSendMessage != null && personWhoReceivedMessage != null) {

            // Example: userid " u7 " and a user1 id of "U7" match after trimming and case folding,
            // so user2 is the other party. A missing or different user1 id sends control to the
            // else branch, where user1 is the other party.
            if (personWhoSendMessage.get(Constants.userMAps_id) != null && String.valueOf(personWhoSendMessage.get(Constants.userMAps_id)).trim().equalsIgnoreCase(userid.trim())) {

                // String.valueOf turns a missing value into the text "null", and that text is what
                // the click listener then passes on.
                authorId = String.valueOf(personWhoReceivedMessage.get(Constants.userMAps_id));
                authorPic = String.valueOf(personWhoReceivedMessage.get(Constants.userMAps_profilePic));

                // Loads the picture only when the value is non-null and not blank after trimming.
                // Otherwise it loads the placeholder drawable itself, so a recycled image view
                // does not keep the previous row's picture.
                if (personWhoReceivedMessage.get(Constants.userMAps_profilePic) != null && !TextUtils.isEmpty(personWhoReceivedMessage.get(Constants.userMAps_profilePic).toString().trim())) {
                    Glide.with(messageChatRoom).load(personWhoReceivedMessage.get(Constants.userMAps_profilePic)).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(holder.civUserImage);
                } else {
                    Glide.with(messageChatRoom).load(R.drawable.top_dummyimg).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(holder.civUserImage);
                }

                // Missing or blank names show "N/A"; the preview texts below embed whatever this
                // sets.
                if (personWhoReceivedMessage.get(Constants.userMAps_name) != null && personWhoReceivedMessage.get(Constants.userMAps_name).toString().trim().length() != 0) {
                    holder.atvUserName.setText(personWhoReceivedMessage.get(Constants.userMAps_name).toString());
                } else {
                    holder.atvUserName.setText("N/A");
                }

                // The time and preview need both the message map and its order value. The order is
                // parsed as a long and handed to CommonUtils.getTime, so a non-numeric value
                // throws NumberFormatException.
                if (messageData != null && messageData.get(Constants.messagemap_order) != null) {
                    holder.atvTime.setText(CommonUtils.getTime(Long.parseLong(messageData.get(Constants.messagemap_order).toString())));

                    // Selling and follow previews are considered only when both keys are present;
                    // if either key is absent, the else-if chain below falls back to text, then to
                    // the file URL.
                    if (messageData.get(Constants.messagemap_itemSelling) != null && messageData.get(Constants.messagemap_followNotification) != null) {

                        // The casts assume the stored values are HashMaps; any other map type
                        // throws ClassCastException here.
                        HashMap itemSellingMap = (HashMap) messageData.get(Constants.messagemap_itemSelling);
                        HashMap followMap = (HashMap) messageData.get(Constants.messagemap_followNotification);

                        // A non-empty selling map takes precedence over the follow map. Its author
                        // id is compared with the id from the MainActivity presenter, not with the
                        // userid field.
                        if (!itemSellingMap.isEmpty()) {
                            if (itemSellingMap.get(Constants.itemsellingMap_authorId) != null) {
                                // When the selling author is not the signed-in user, the text is
                                // worded from the signed-in user's side, and the notification type
                                // picks the verb: cancel gives rejected, buyer cancel gives
                                // canceled, confirm gives confirmed, purchased gives placed order.
                                // Example: a confirm type with name Ann and item Lamp yields You
                                // confirmed Ann's order for item"Lamp".
                                if (!itemSellingMap.get(Constants.itemsellingMap_authorId).toString().trim().equalsIgnoreCase(((MainActivity) messageChatRoom.getContext()).mainPresenter.getuserData().getId().trim())) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CANCELNOTIFICATION)) {
                                        if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                            holder.atvMessage.setText("You rejected " + holder.atvUserName.getText() + "'s order for item" + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                        }
                                    } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)) {
                                        if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                            holder.atvMessage.setText("You canceled " + holder.atvUserName.getText() + "'s order for item" + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                        }
                                    } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) {
                                        if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                            holder.atvMessage.setText("You confirmed " + holder.atvUserName.getText() + "'s order for item" + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                        }
                                    } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
                                        if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                            holder.atvMessage.setText("You placed order for " + holder.atvUserName.getText() + "'s item " + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                        }
                                    }

                                } else {

                                    // When the signed-in user is the selling author, the same four
                                    // types are worded from the other participant's side, for
                                    // example Ann rejected your order for item"Lamp". A missing
                                    // item name or an unmatched type leaves the message text
                                    // unchanged.
                                    if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CANCELNOTIFICATION)) {
                                        if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                            holder.atvMessage.setText(holder.atvUserName.getText() + " rejected your order for item" + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                        }
                                    } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)) {
                                        if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                            holder.atvMessage.setText(holder.atvUserName.getText() + " canceled his order for item" + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                        }
                                    } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) {
                                        if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                            holder.atvMessage.setText(holder.atvUserName.getText() + " confirmed your order for item" + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                        }
                                    } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
                                        if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                            holder.atvMessage.setText(holder.atvUserName.getText() + " placed order for your item " + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                        }
                                    }
                                }
                            }

                            // The attachment icon is hidden for any non-empty selling map,
                            // including cases where no text was set above.
                            holder.aivMessage.setVisibility(View.GONE);

                        } else if (!followMap.isEmpty()) {

                            // If the followed id equals the signed-in user's id, the other
                            // participant followed them; any other id means the signed-in user
                            // followed the other participant. A missing id sets no text.
                            if (followMap.get(Constants.followNotificationMAp_following) != null) {
                                if (followMap.get(Constants.followNotificationMAp_following).toString().trim().equalsIgnoreCase(((MainActivity) messageChatRoom.getContext()).mainPresenter.getuserData().getId().trim())) {
                                    holder.atvMessage.setText(holder.atvUserName.getText() + " started following you");
                                } else {
                                    holder.atvMessage.setText("You started following " + holder.atvUserName.getText());
                                }
                            }

                            holder.aivMessage.setVisibility(View.GONE);
                        }

                        // Text and photo previews apply only when both notification maps are
                        // empty. Text is checked first, so a message with both text and a file
                        // shows the text. The CharSequence casts assume these values are strings.
                        if (messageData.get(Constants.messagemap_text) != null && !TextUtils.isEmpty((CharSequence) messageData.get(Constants.messagemap_text)) && itemSellingMap.isEmpty() && followMap.isEmpty()) {
                            holder.atvMessage.setText((CharSequence) messageData.get(Constants.messagemap_text));
                            holder.aivMessage.setVisibility(View.GONE);
                        } else if (messageData.get(Constants.messagemap_fileURL) != null && !TextUtils.isEmpty((CharSequence) messageData.get(Constants.messagemap_fileURL)) && itemSellingMap.isEmpty() && followMap.isEmpty()) {
                            // File messages show the word photo with a camera icon; the icon is
                            // made visible here because the other branches hide it.
                            holder.atvMessage.setText("photo");
                            holder.aivMessage.setVisibility(View.VISIBLE);
                            holder.aivMessage.setImageDrawable(messageChatRoom.getResources().getDrawable(R.mipmap.camera, null));
                        }

                    } else if (messageData.get(Constants.messagemap_text) != null && !TextUtils.isEmpty((CharSequence) messageData.get(Constants.messagemap_text))) {
                        // Reached when the selling key or the follow key is missing: text wins
                        // over the file URL, and if neither is set the preview is left unchanged.
                        holder.atvMessage.setText((CharSequence) messageData.get(Constants.messagemap_text));
                        holder.aivMessage.setVisibility(View.GONE);
                    } else if (messageData.get(Constants.messagemap_fileURL) != null && !TextUtils.isEmpty((CharSequence) messageData.get(Constants.messagemap_fileURL))) {
                        holder.atvMessage.setText("photo");
                        holder.aivMessage.setVisibility(View.VISIBLE);
                        holder.aivMessage.setImageDrawable(messageChatRoom.getResources().getDrawable(R.mipmap.camera, null));
                    }
                }
            } else {

                // Here user1 is the other party. Only the picture and the name are set in this
                // branch; the time and preview come from the block after it.
                authorId = String.valueOf(personWhoSendMessage.get(Constants.userMAps_id));
                authorPic = String.valueOf(personWhoSendMessage.get(Constants.userMAps_profilePic));

                if (personWhoSendMessage.get(Constants.userMAps_profilePic) != null && !TextUtils.isEmpty(personWhoSendMessage.get(Constants.userMAps_profilePic).toString().trim())) {
                    Glide.with(messageChatRoom).load(personWhoSendMessage.get(Constants.userMAps_profilePic)).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(holder.civUserImage);
                } else {
                    Glide.with(messageChatRoom).load(R.drawable.top_dummyimg).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(holder.civUserImage);
                }

                if (personWhoSendMessage.get(Constants.userMAps_name) != null && personWhoSendMessage.get(Constants.userMAps_name).toString().trim().length() != 0) {
                    holder.atvUserName.setText(personWhoSendMessage.get(Constants.userMAps_name).toString());
                } else {
                    holder.atvUserName.setText("N/A");
                }
            }

            // This block runs after either branch. For rows where user1 is the signed-in user the
            // preview is built a second time, and wherever both passes set a text, this pass's
            // text is the one shown. Its reject and confirm wording reads "order for items " with
            // a space before the quoted name.
            if (messageData != null && messageData.get(Constants.messagemap_order) != null) {
                holder.atvTime.setText(CommonUtils.getTime(Long.parseLong(messageData.get(Constants.messagemap_order).toString())));

                if (messageData.get(Constants.messagemap_itemSelling) != null && messageData.get(Constants.messagemap_followNotification) != null) {

                    HashMap itemSellingMap = (HashMap) messageData.get(Constants.messagemap_itemSelling);
                    HashMap followMap = (HashMap) messageData.get(Constants.messagemap_followNotification);

                    // Same precedence as the first pass: a non-empty selling map wins, with the
                    // author compared to the presenter's user id.
                    if (!itemSellingMap.isEmpty()) {
                        if (itemSellingMap.get(Constants.itemsellingMap_authorId) != null) {
                            if (!itemSellingMap.get(Constants.itemsellingMap_authorId).toString().trim().equalsIgnoreCase(((MainActivity) messageChatRoom.getContext()).mainPresenter.getuserData().getId().trim())) {
                                if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CANCELNOTIFICATION)) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                        // Example: a cancel type with name Ann and item Lamp
                                        // yields You rejected Ann's order for items "Lamp".
                                        holder.atvMessage.setText("You rejected " + holder.atvUserName.getText() + "'s order for items " + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                    }
                                } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                        holder.atvMessage.setText("You canceled " + holder.atvUserName.getText() + "'s order for item" + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                    }
                                } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                        holder.atvMessage.setText("You confirmed " + holder.atvUserName.getText() + "'s order for items " + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                    }
                                } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                        holder.atvMessage.setText("You placed order for " + holder.atvUserName.getText() + "'s item " + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                    }
                                }

                            } else {

                                // The signed-in user is the author, so the text is worded from the
                                // other participant's side, for example Ann confirmed your order
                                // for items "Lamp".
                                if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CANCELNOTIFICATION)) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                        holder.atvMessage.setText(holder.atvUserName.getText() + " rejected your order for items " + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                    }
                                } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                        holder.atvMessage.setText(holder.atvUserName.getText() + " canceled his order for item" + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                    }
                                } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                        holder.atvMessage.setText(holder.atvUserName.getText() + " confirmed your order for items " + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                    }
                                } else if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
                                    if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
                                        holder.atvMessage.setText(holder.atvUserName.getText() + " placed order for your item " + "\"" + itemSellingMap.get(Constants.itemsellingMap_itemName).toString() + "\"");
                                    }
                                }
                            }
                        }

                        // Hides the attachment icon for every non-empty selling map, whether or
                        // not a text was set.
                        holder.aivMessage.setVisibility(View.GONE);

                    } else if (!followMap.isEmpty()) {

                        // Same follow rule as the first pass: the followed id matching the
                        // signed-in user means the other participant is the follower.
                        if (followMap.get(Constants.followNotificationMAp_following) != null) {
                            if (followMap.get(Constants.followNotificationMAp_following).toString().trim().equalsIgnoreCase(((MainActivity) messageChatRoom.getContext()).mainPresenter.getuserData().getId().trim())) {
                                holder.atvMessage.setText(holder.atvUserName.getText() + " started following you");
                            } else {
                                holder.atvMessage.setText("You started following " + holder.atvUserName.getText());
                            }
                        }

                        holder.aivMessage.setVisibility(View.GONE);
                    }

                    // Text and photo are used only when both notification maps are empty; text is
                    // checked before the file URL.
                    if (messageData.get(Constants.messagemap_text) != null && !TextUtils.isEmpty((CharSequence) messageData.get(Constants.messagemap_text)) && itemSellingMap.isEmpty() && followMap.isEmpty()) {
                        holder.atvMessage.setText((CharSequence) messageData.get(Constants.messagemap_text));
                        holder.aivMessage.setVisibility(View.GONE);
                    } else if (messageData.get(Constants.messagemap_fileURL) != null && !TextUtils.isEmpty((CharSequence) messageData.get(Constants.messagemap_fileURL)) && itemSellingMap.isEmpty() && followMap.isEmpty()) {
                        holder.atvMessage.setText("photo");
                        holder.aivMessage.setVisibility(View.VISIBLE);
                        holder.aivMessage.setImageDrawable(messageChatRoom.getResources().getDrawable(R.mipmap.camera, null));
                    }

                } else if (messageData.get(Constants.messagemap_text) != null && !TextUtils.isEmpty((CharSequence) messageData.get(Constants.messagemap_text))) {
                    // Fallback when the selling or follow key is missing: text first, then the
                    // file URL; the preview keeps its old text if neither is set.
                    holder.atvMessage.setText((CharSequence) messageData.get(Constants.messagemap_text));
                    holder.aivMessage.setVisibility(View.GONE);
                } else if (messageData.get(Constants.messagemap_fileURL) != null && !TextUtils.isEmpty((CharSequence) messageData.get(Constants.messagemap_fileURL))) {
                    holder.atvMessage.setText("photo");
                    holder.aivMessage.setVisibility(View.VISIBLE);
                    holder.aivMessage.setImageDrawable(messageChatRoom.getResources().getDrawable(R.mipmap.camera, null));
                }
            }

        }

        // Keep this row's chat partner for the click, the fields are overwritten by later binds
        final String rowAuthorId = authorId;
        final String rowAuthorPic = authorPic;
        // A new listener is set on every bind, replacing the one the recycled holder had for its
        // previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(messageChatRoom.getContext(), ChatActivity.class);
                // The position is read at tap time, so the chat id follows the list's current
                // contents rather than the index at bind time. The partner id and picture come
                // from the copies taken before the listener was made.
                intent.putExtra("chatId", chatGroup.get(holder.getAdapterPosition()).getChatId());
                intent.putExtra("sentBy", rowAuthorId);
                intent.putExtra("authorPic", rowAuthorPic);
                // The values notificationData false, type 1 and fromChatGroup true are the same
                // for every row in this list.
                intent.putExtra("notificationData", false);
                intent.putExtra("type", 1);
                intent.putExtra("fromChatGroup", true);
                // The fragment's startActivity is used, so the launch goes through the fragment's
                // host.
                messageChatRoom.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the chat group list only; the items list passed to the
        // constructor does not affect it.
        return chatGroup.size();
    }

    /**
     * Looks up each view once when the holder is created, so binds do not repeat findViewById.
     * Every id must exist in the chatlistadapter layout; otherwise the field is null and any bind
     * that touches it throws.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView civUserImage;
        private AppCompatImageView aivMessage, aivNotiBadge;
        private AppCompatTextView atvUserName,
                atvTime, atvMessage, atvItemname;

        ViewHolder(View itemView) {
            super(itemView);
            civUserImage = itemView.findViewById(R.id.civUserImage);
            aivMessage = itemView.findViewById(R.id.aivMessage);
            atvUserName = itemView.findViewById(R.id.atvUserName);
            atvTime = itemView.findViewById(R.id.atvTime);
            atvMessage = itemView.findViewById(R.id.atvMessage);
            atvItemname = itemView.findViewById(R.id.atvItemname);
            aivNotiBadge = itemView.findViewById(R.id.aivNotiBadge);
        }
    }
}
