/*
 * Builds the one-line text of a notification row from a message's item-selling map or, when that
 * map is null or empty, from its follow-notification map. For item selling, the map's author id is
 * compared with the signed-in user's id from ChatActivity's dataManager. That choice decides
 * whether the sentence uses "You" with the receiver's name or the sender's name with "your", and
 * the map's notification type then picks one of four verbs. For follows, the following id decides
 * between "started following you" and "You started following".
 */
package com.android.wave_market.adapters.chat_activity_adapters;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.adapters.homeadapters.BaseViewHolder;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.utils.Constants;

public class ChatNotification extends BaseViewHolder {
    private AppCompatTextView atvNotification;

    /**
     * Cast to ChatActivity during binding to reach dataManager, so the holder must be built with
     * that activity.
     */
    private Context context;

    public ChatNotification(View view, Context context) {
        super(view);
        this.context = context;
        atvNotification = view.findViewById(R.id.atvNotification);
    }

    @Override
    public void onBindView(MessageModel message_model) {
        // Item-selling data wins when both maps are present; the follow branch is checked only
        // when this map is null or empty.
        if (message_model.getItemSelling() != null && !message_model.getItemSelling().isEmpty()) {
//            this represents item selling notification

            if (message_model.getItemSelling().get(Constants.itemsellingMap_authorId) != null) {

                // Ids are compared as strings after trimming, ignoring case. When the author
                // differs from the signed-in user, the sentences below use "You" plus
                // getRecieverName; when they match, the else branch uses getSenderName and "your".
                // With no author id, no text is set at all.
                if (!message_model.getItemSelling().get(Constants.itemsellingMap_authorId).toString().trim().equalsIgnoreCase(((ChatActivity) context).dataManager.getuserdata().getId().trim())) {

                    // The type is matched, trimmed and case-insensitive, against four Constants
                    // values: CANCELNOTIFICATION reads as rejected, BUYERCANCELNOTIFICATION as
                    // canceled, CONFIRMNOTIFICATION as confirmed and PURCHASEDNOTIFICATION as
                    // placed order. A type that matches none of them, or a missing item name, sets
                    // no text.
                    if (message_model.getItemSelling().get(Constants.itemsellingMap_notificationType) != null && message_model.getItemSelling().get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CANCELNOTIFICATION)) {

                        // The item name is wrapped in double quotes; a receiver R and an item Lamp
                        // give: You rejected R's order for items "Lamp".
                        if (message_model.getItemSelling().get(Constants.itemsellingMap_itemName) != null)
                            atvNotification.setText("You rejected " + message_model.getRecieverName() + "'s order for items " + "\"" + message_model.getItemSelling().get(Constants.itemsellingMap_itemName).toString() + "\"");
                    } else if (message_model.getItemSelling().get(Constants.itemsellingMap_notificationType) != null && message_model.getItemSelling().get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)) {
                        if (message_model.getItemSelling().get(Constants.itemsellingMap_itemName) != null)
                            atvNotification.setText("You canceled " + message_model.getRecieverName() + "'s order for item" + "\"" + message_model.getItemSelling().get(Constants.itemsellingMap_itemName).toString() + "\"");
                    } else if (message_model.getItemSelling().get(Constants.itemsellingMap_notificationType) != null && message_model.getItemSelling().get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) {
                        if (message_model.getItemSelling().get(Constants.itemsellingMap_itemName) != null)
                            atvNotification.setText("You confirmed " + message_model.getRecieverName() + "'s order for items " + "\"" + message_model.getItemSelling().get(Constants.itemsellingMap_itemName).toString() + "\"");
                    } else if (message_model.getItemSelling().get(Constants.itemsellingMap_notificationType) != null && message_model.getItemSelling().get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
                        if (message_model.getItemSelling().get(Constants.itemsellingMap_itemName) != null)
                            atvNotification.setText("You placed order for " + message_model.getRecieverName() + "'s item " + "\"" + message_model.getItemSelling().get(Constants.itemsellingMap_itemName).toString() + "\"");
                    }

                } else {
                    // Uses the same four types as above, worded from the other side with the
                    // sender's name; a sender S, an item Lamp and CONFIRMNOTIFICATION give: S
                    // confirmed your order for items "Lamp".
                    if (message_model.getItemSelling().get(Constants.itemsellingMap_notificationType) != null && message_model.getItemSelling().get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CANCELNOTIFICATION)) {

                        if (message_model.getItemSelling().get(Constants.itemsellingMap_itemName) != null)
                            atvNotification.setText(message_model.getSenderName() + " rejected your order for items " + "\"" + message_model.getItemSelling().get(Constants.itemsellingMap_itemName).toString() + "\"");
                    } else if (message_model.getItemSelling().get(Constants.itemsellingMap_notificationType) != null && message_model.getItemSelling().get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)) {
                        if (message_model.getItemSelling().get(Constants.itemsellingMap_itemName) != null)
                            atvNotification.setText(message_model.getSenderName() + " canceled his order for item" + "\"" + message_model.getItemSelling().get(Constants.itemsellingMap_itemName).toString() + "\"");
                    } else if (message_model.getItemSelling().get(Constants.itemsellingMap_notificationType) != null && message_model.getItemSelling().get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) {
                        if (message_model.getItemSelling().get(Constants.itemsellingMap_itemName) != null)
                            atvNotification.setText(message_model.getSenderName() + " confirmed your order for items " + "\"" + message_model.getItemSelling().get(Constants.itemsellingMap_itemName).toString() + "\"");
                    } else if (message_model.getItemSelling().get(Constants.itemsellingMap_notificationType) != null && message_model.getItemSelling().get(Constants.itemsellingMap_notificationType).toString().trim().equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
                        if (message_model.getItemSelling().get(Constants.itemsellingMap_itemName) != null)
                            atvNotification.setText(message_model.getSenderName() + " placed order for your item " + "\"" + message_model.getItemSelling().get(Constants.itemsellingMap_itemName).toString() + "\"");
                    }

                }
            }


        } else if (message_model.getFollowNotification() != null && !message_model.getFollowNotification().isEmpty()) {
//           it represents follow notification
            if (message_model.getFollowNotification().get(Constants.followNotificationMAp_following) != null) {
                // When the following value equals the signed-in user's id (trimmed, ignoring
                // case), the row reads as the sender following the user; otherwise it reads as the
                // user following the receiver. With no following value, no text is set.
                if (message_model.getFollowNotification().get(Constants.followNotificationMAp_following).toString().trim().equalsIgnoreCase(((ChatActivity) context).dataManager.getuserdata().getId().trim())) {
                    atvNotification.setText(message_model.getSenderName() + " started following you");

                } else {
                    atvNotification.setText("You started following " + message_model.getRecieverName());
                }

            }


        }
    }
}
