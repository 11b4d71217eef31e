/*
 * Binds a list of chat groups into swipeable rows that show the other participant's picture and
 * name, the last message time, an unread badge and a one-line summary. For each row,
 * onBindViewHolder compares the adapter's userid with the ids in the group's user1 and user2 maps
 * to find which side is the other participant, then builds the summary from the group's message
 * map. That summary is an order notice, a follow notice, the message text or a photo label, in
 * that order of precedence. The list passed in is held by reference, so removing a row also
 * shrinks the caller's list. Tapping a row opens ChatActivity. The delete layout removes the row
 * locally and deletes the matching document from the Firestore "Chat" collection.
 */
package com.android.wave_market.adapters.notificationadapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.models.responsedata.dashboarddata.message.ChatGroupModel;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each row is one ChatGroupModel in chatIds, and getItemCount follows the list size, so the list
 * must only change through this adapter or be followed by a notify call.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * The hosting fragment is used for the Glide request lifecycle, for inflating through its
     * activity, for resources and for starting ChatActivity. Its context is cast to MainActivity,
     * so the fragment must live in that activity.
     */
    private Fragment context;
    /**
     * The same list object the caller passed, not a copy; the delete click removes from it
     * directly.
     */
    private ArrayList<ChatGroupModel> chatIds;
    /**
     * userid picks which side of each chat is the current user. authorId and autherPic are written
     * on every row tap and then read into the chat intent, so they hold the last tapped row's
     * values; autherName is never written here.
     */
    private String userid, authorId,autherName,autherPic;

    /**
     * userid is trimmed and compared in every bind and tap, so it must not be null or those calls
     * throw.
     */
    public NotificationAdapter( Fragment context,ArrayList<ChatGroupModel> chatIds,String userid) {
        this.context = context;
        this.chatIds = chatIds;
        this.userid = userid;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still using the parent's layout params.
        View view = LayoutInflater.from(context.getActivity()).inflate(R.layout.notificationadapter, parent, false);
        return new NotificationAdapter.ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The badge shows only when CommonUtils.readCountChats exists, has an entry for this chat
        // id, and that entry is the Boolean true. The value is cast to Boolean, so the map must
        // hold Boolean values for these keys.
        if (CommonUtils.readCountChats != null && CommonUtils.readCountChats.containsKey(chatIds.get(position).getChatId()) && (Boolean) CommonUtils.readCountChats.get(chatIds.get(position).getChatId())) {
            holder.aivNotiBadge.setVisibility(View.VISIBLE);
        } else {
            holder.aivNotiBadge.setVisibility(View.GONE);
        }

        // The raw maps come straight from the model. Their keys are the Constants names, and their
        // values are read with toString or casts.
        HashMap message = chatIds.get(position).getMessage();
        HashMap user1 = chatIds.get(position).getUser1();
        HashMap user2 = chatIds.get(position).getUser2();

        // Recycled rows keep the last chat's time, text and camera icon, so they start blank.
        holder.atvTime.setText("");
        holder.atvMessage.setText("");
        holder.aivMessage.setVisibility(View.GONE);

        // Only one of the two branches runs: the first when user1 is the current user, the second
        // when user2 is. Each branch then shows the other user's details.
        if (user1 != null && user2 != null) {
            // Ids are compared as trimmed strings ignoring case, so an id stored as a number still
            // matches its text form.
            if (user1.get(Constants.userMAps_id) != null && String.valueOf(user1.get(Constants.userMAps_id)).trim().equalsIgnoreCase(userid.trim())) {

                // An absent or blank picture value loads the bundled placeholder drawable instead,
                // so the circle image never keeps a recycled row's photo in this branch.
                if (user2.get(Constants.userMAps_profilePic) != null && !TextUtils.isEmpty(user2.get(Constants.userMAps_profilePic).toString().trim())) {
                    Glide.with(context).load(user2.get(Constants.userMAps_profilePic)).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(holder.civUserImage);
                } else {
                    Glide.with(context).load(R.drawable.top_dummyimg).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(holder.civUserImage);
                }

                // A name that is only whitespace counts as empty and shows "N/A". The order
                // sentences below read this label back, so they say "N/A" too.
                if (user2.get(Constants.userMAps_name) != null && !(user2.get(Constants.userMAps_name).toString().trim().length() == 0)) {
                    holder.atvUserName.setText(user2.get(Constants.userMAps_name).toString());
                } else {
                    holder.atvUserName.setText("N/A");
                }
                // With no message, or no order value, the time and message text stay blank.
                if (message != null) {
                    if (message.get(Constants.messagemap_order) != null) {
                        // The order value is parsed from its string form, so it must be a whole
                        // number; a value like "12.5" would throw NumberFormatException here.
                        // CommonUtils.getTime turns it into the shown time text.
                        long times = Long.parseLong(message.get(Constants.messagemap_order).toString());
                        String lastupdatedTime = CommonUtils.getTime(times);
                        holder.atvTime.setText(lastupdatedTime);

                        // The order and follow maps are only checked when both keys are present.
                        // If either is missing, the else branch below shows plain text or a photo
                        // instead. Both values are cast to HashMap.
                        if (message.get(Constants.messagemap_itemSelling) != null && message.get(Constants.messagemap_followNotification) != null) {
                            HashMap itemSellingMap = (HashMap) message.get(Constants.messagemap_itemSelling);
                            HashMap followMap = (HashMap) message.get(Constants.messagemap_followNotification);
                            // Order notices win over follow notices. A non-empty item-selling map
                            // means the follow map is never read for the summary.
                            if (itemSellingMap.size() > 0) {
                                if (itemSellingMap.get(Constants.itemsellingMap_authorId) != null) {
                                    // The author is compared with the logged-in user's id from
                                    // MainActivity's presenter, not with userid. When someone else
                                    // authored the event, the sentence is phrased as "You ...";
                                    // otherwise the other user is the subject. For example, author
                                    // "A", current user "B", type CONFIRMNOTIFICATION, item name
                                    // "Lamp" and other user "Sam" give: You confirmed Sam's order
                                    // for items "Lamp".
                                    if (!itemSellingMap.get(Constants.itemsellingMap_authorId).toString().trim().equalsIgnoreCase(((MainActivity) context.getContext()).mainPresenter.getuserData().getId().trim())) {
                                        // The type is matched trimmed and ignoring case. An
                                        // unknown type, or a missing item name, leaves atvMessage
                                        // blank.
                                        if (itemSellingMap.get(Constants.itemsellingMap_notificationType) != null && itemSellingMap.get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CANCELNOTIFICATION)) {
                                            if (itemSellingMap.get(Constants.itemsellingMap_itemName) != null) {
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
                                        // The current user authored the event, so the other
                                        // participant's name leads the sentence. For example, type
                                        // CANCELNOTIFICATION with item "Lamp" and name "Sam"
                                        // gives: Sam rejected your order for items "Lamp".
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
                                // The camera icon stays hidden for order notices even when no
                                // sentence was set.
                                holder.aivMessage.setVisibility(View.GONE);
                            } else if (followMap.size() > 0) {
                                if (followMap.get(Constants.followNotificationMAp_following) != null) {
                                    if (followMap.get(Constants.followNotificationMAp_following).toString().trim().equalsIgnoreCase(((MainActivity) context.getContext()).mainPresenter.getuserData().getId().trim())) {
                                        holder.atvMessage.setText(holder.atvUserName.getText() + " started following you");
                                    } else {
                                        holder.atvMessage.setText("You started following " + holder.atvUserName.getText());
                                    }
                                }
                                holder.aivMessage.setVisibility(View.GONE);
                            }
                            // Text and photo summaries apply only when both notice maps are empty,
                            // so a notice sentence set above is never overwritten. Text is checked
                            // before the file URL, so a message with both shows its text. Both
                            // values are cast to CharSequence.
                            if (message.get(Constants.messagemap_text) != null && !TextUtils.isEmpty(((CharSequence) message.get(Constants.messagemap_text))) && (itemSellingMap.isEmpty() && followMap.isEmpty())) {
                                holder.atvMessage.setText((CharSequence) message.get(Constants.messagemap_text));
                                holder.aivMessage.setVisibility(View.GONE);
                            } else if (message.get(Constants.messagemap_fileURL) != null && !TextUtils.isEmpty(((CharSequence) message.get(Constants.messagemap_fileURL))) && (itemSellingMap.isEmpty() && followMap.isEmpty())) {
                                // A message with only a file URL is labelled "photo" and gets the
                                // camera icon; the null theme loads the drawable without theming.
                                holder.atvMessage.setText("photo");
                                holder.aivMessage.setVisibility(View.VISIBLE);
                                holder.aivMessage.setImageDrawable(context.getResources().getDrawable(R.mipmap.camera, null));
                            }
                        } else {
                            // Either notice key is missing here, so only the text or the file URL
                            // decides the summary. If neither is present, the message line stays
                            // blank.
                            if (message.get(Constants.messagemap_text) != null && !TextUtils.isEmpty(((CharSequence) message.get(Constants.messagemap_text)))) {
                                holder.atvMessage.setText((CharSequence) message.get(Constants.messagemap_text));
                                holder.aivMessage.setVisibility(View.GONE);
                            } else if (message.get(Constants.messagemap_fileURL) != null && !TextUtils.isEmpty(((CharSequence) message.get(Constants.messagemap_fileURL)))) {
                                holder.atvMessage.setText("photo");
                                holder.aivMessage.setVisibility(View.VISIBLE);
                                holder.aivMessage.setImageDrawable(context.getResources().getDrawable(R.mipmap.camera, null));
                            }
                        }
                    }
                }
            } else if (user2.get(Constants.userMAps_id) != null && String.valueOf(user2.get(Constants.userMAps_id)).trim().equalsIgnoreCase(userid.trim())) {

                if (user1.get(Constants.userMAps_profilePic) != null && !TextUtils.isEmpty(user1.get(Constants.userMAps_profilePic).toString().trim())) {
                    Glide.with(context).load(user1.get(Constants.userMAps_profilePic)).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(holder.civUserImage);
                } else {
                    Glide.with(context).load(R.drawable.top_dummyimg).apply(new RequestOptions().placeholder(R.drawable.top_dummyimg)).into(holder.civUserImage);
                }
                if (user1.get(Constants.userMAps_name) != null && !(user1.get(Constants.userMAps_name).toString().trim().length() == 0)) {
                    holder.atvUserName.setText(user1.get(Constants.userMAps_name).toString());
                } else {
                    holder.atvUserName.setText("N/A");
                }
                if (message != null) {

                    if (message.get(Constants.messagemap_order) != null) {
                        // The same parsing rule applies here: a non-numeric order value throws
                        // NumberFormatException.
                        long times = Long.parseLong(message.get(Constants.messagemap_order).toString());
                        String lastupdatedTime = CommonUtils.getTime(times);
                        holder.atvTime.setText(lastupdatedTime);

                        if (message.get(Constants.messagemap_itemSelling) != null && message.get(Constants.messagemap_followNotification) != null) {
                            HashMap itemSellingMap = (HashMap) message.get(Constants.messagemap_itemSelling);
                            HashMap followMap = (HashMap) message.get(Constants.messagemap_followNotification);
                            if (itemSellingMap.size() > 0) {
                                if (itemSellingMap.get(Constants.itemsellingMap_authorId) != null) {
                                    // As above, the author is checked against the presenter's user
                                    // id. A mismatch gives the "You ..." phrasing.
                                    if (!itemSellingMap.get(Constants.itemsellingMap_authorId).toString().trim().equalsIgnoreCase(((MainActivity) context.getContext()).mainPresenter.getuserData().getId().trim())) {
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
                                        // The current user authored this event, so the other
                                        // user's name starts the sentence.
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
                                holder.aivMessage.setVisibility(View.GONE);
                            } else if (followMap.size() > 0) {
                                // This mirrors the first branch: the follow notice reads from
                                // whose side the following id points.
                                if (followMap.get(Constants.followNotificationMAp_following) != null) {
                                    if (followMap.get(Constants.followNotificationMAp_following).toString().trim().equalsIgnoreCase(((MainActivity) context.getContext()).mainPresenter.getuserData().getId().trim())) {
                                        holder.atvMessage.setText(holder.atvUserName.getText() + " started following you");
                                    } else {
                                        holder.atvMessage.setText("You started following " + holder.atvUserName.getText());
                                    }
                                }
                                holder.aivMessage.setVisibility(View.GONE);
                            }
                            // Text or photo only shows when there is no order or follow notice.
                            // Text takes priority over the file URL.
                            if (message.get(Constants.messagemap_text) != null && !TextUtils.isEmpty(((CharSequence) message.get(Constants.messagemap_text))) && (itemSellingMap.isEmpty() && followMap.isEmpty())) {
                                holder.atvMessage.setText((CharSequence) message.get(Constants.messagemap_text));
                                holder.aivMessage.setVisibility(View.GONE);
                            } else if (message.get(Constants.messagemap_fileURL) != null && !TextUtils.isEmpty(((CharSequence) message.get(Constants.messagemap_fileURL))) && (itemSellingMap.isEmpty() && followMap.isEmpty())) {
                                holder.atvMessage.setText("photo");
                                holder.aivMessage.setVisibility(View.VISIBLE);
                                holder.aivMessage.setImageDrawable(context.getResources().getDrawable(R.mipmap.camera, null));
                            }
                        } else {
                            // Without both notice keys, the message falls back to plain text, then
                            // to the photo label.
                            if (message.get(Constants.messagemap_text) != null && !TextUtils.isEmpty(((CharSequence) message.get(Constants.messagemap_text)))) {
                                holder.atvMessage.setText((CharSequence) message.get(Constants.messagemap_text));
                                holder.aivMessage.setVisibility(View.GONE);
                            } else if (message.get(Constants.messagemap_fileURL) != null && !TextUtils.isEmpty(((CharSequence) message.get(Constants.messagemap_fileURL)))) {
                                holder.atvMessage.setText("photo");
                                holder.aivMessage.setVisibility(View.VISIBLE);
                                holder.aivMessage.setImageDrawable(context.getResources().getDrawable(R.mipmap.camera, null));
                            }
                        }
                    }
                }
            }
        }


        // A new listener is set on every bind, replacing the one from this holder's last bind, so
        // clicks always act on the current row.
        holder.delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The live adapter position is read at click time because earlier deletions shift
                // rows. NO_POSITION means the row is being removed or is not yet laid out, so the
                // click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                // The swipe is closed with animation before the list changes, so the recycled
                // holder does not stay open.
                holder.swipelayout.close(true);
                // The chat id is read before the removal below. After remove, the same index
                // points at the next chat.
                removedatafromfirebase(chatIds.get(adapterPosition).getChatId(), adapterPosition);
                // The row is removed locally at once, without waiting for the Firestore result. A
                // failed delete is only logged, and the row stays gone until the list is rebuilt.
                chatIds.remove(adapterPosition);
                // The whole list is rebound, which also refreshes every holder's captured
                // position.
                notifyDataSetChanged();
            }
        });
        holder.frontlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                // Taps are ignored while the row has no valid adapter position.
                if (adapterPosition == RecyclerView.NO_POSITION) return;

                // The user maps are read through the position captured when the row was bound,
                // while the chat id below uses adapterPosition.
                HashMap<String, Object> user1 = chatIds.get(position).getUser1();
                HashMap<String, Object> user2 = chatIds.get(position).getUser2();

                // The other participant's id and picture are copied into the shared fields.
                // String.valueOf turns a missing value into the text "null" rather than a null
                // reference.
                if (user1 != null && user2 != null) {
                    if (user1.get(Constants.userMAps_id) != null && String.valueOf(user1.get(Constants.userMAps_id)).trim().equalsIgnoreCase(userid.trim())) {
                        authorId = String.valueOf(user2.get(Constants.userMAps_id));
                        autherPic = String.valueOf(user2.get(Constants.userMAps_profilePic));
                    } else if (user2.get(Constants.userMAps_id) != null && String.valueOf(user2.get(Constants.userMAps_id)).trim().equalsIgnoreCase(userid.trim())) {
                        authorId = String.valueOf(user1.get(Constants.userMAps_id));
                        autherPic = String.valueOf(user1.get(Constants.userMAps_profilePic));
                    }
                }
                Intent chat = new Intent(context.getContext(), ChatActivity.class);
                chat.putExtra("chatId", chatIds.get(adapterPosition).getChatId());
                // sentBy is added only when authorId is non-null. authorId is a field, so once any
                // tap has set it, it stays non-null.
                if (authorId != null) {
                    chat.putExtra("sentBy", authorId);
                }
                // These fixed extras tell ChatActivity that this opening comes from the chat list
                // and not from a notification. "type" is always 1 here.
                chat.putExtra("notificationData", false);
                chat.putExtra("type", 1);
                chat.putExtra("fromChatGroup", true);
                chat.putExtra("authorPic", autherPic);
                // The activity is started through the fragment, which passes the intent to its
                // host activity.
                context.startActivity(chat);
            }
        });
        // Drag is locked on every bind, so users cannot open the swipe layout by dragging; closing
        // it still works, as the delete click does.
        holder.swipelayout.setLockDrag(true);
    }

    /**
     * Deletes the Chat document whose id is chatId. The call returns at once and the result
     * arrives later on the listeners. The adapterPosition parameter is not read. Deleting a
     * document id that does not exist still reports success in Firestore.
     */
    private void removedatafromfirebase(String chatId, int adapterPosition) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Chat").document(chatId)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Success only logs. The local list was already changed by the caller.
                        Log.d("notifi deleted", "DocumentSnapshot successfully deleted!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failure is logged with the exception, and nothing in the adapter or the
                        // list is rolled back.
                        Log.w("notifi deleted", "Error deleting document", e);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // This follows the shared list directly, so removals in the delete click change the count
        // at once.
        return chatIds.size();
    }


    /**
     * Looks up every row view once when the holder is created, so binding can reuse them. The ids
     * must exist in R.layout.notificationadapter or the fields stay null and binding throws.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SwipeRevealLayout swipelayout;
        private FrameLayout frontlayout, delete_layout;
        private CircleImageView civUserImage;
        private AppCompatTextView atvUserName;
        private AppCompatTextView atvMessage;
        private AppCompatImageView aivMessage, aivNotiBadge;
        private AppCompatTextView atvTime, atvItemname;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The swipe layout wraps the front row content and the delete layout behind it. Both
            // click targets are its children.
            swipelayout = view.findViewById(R.id.swipe_layout);
            frontlayout = view.findViewById(R.id.front_layout);
            delete_layout = view.findViewById(R.id.delete_layout);
            civUserImage = view.findViewById(R.id.civUserImage);
            atvUserName = view.findViewById(R.id.atvUserName);
            atvMessage = view.findViewById(R.id.atvMessage);
            aivMessage = view.findViewById(R.id.aivMessage);
            atvTime = view.findViewById(R.id.atvTime);
            atvItemname = view.findViewById(R.id.atvItemname);
            aivNotiBadge = view.findViewById(R.id.aivNotiBadge);
        }
    }
}
