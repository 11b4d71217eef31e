/*
 * Binds a buyer's placed orders into list rows and lets the buyer cancel, inspect or rate each
 * one. onBindViewHolder fills a row from items and wires three clicks. The cancel button opens a
 * confirmation dialog that calls cancelOrder. The row opens an OrderItems screen, and the rating
 * overlay opens a RatingFragment; both go through the PlacedOrder → MyOrder → Profile →
 * ProfileBase fragment chain. After the server accepts a cancel, cancelOrder calls getFcmTokens
 * once per order item. Each Firestore lookup stores the user's tokens, picture and name in fields,
 * then calls notification, which sends one push per token and saves one chat message record.
 */
package com.android.wave_market.adapters.profileadapters;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.fragments.notificationfragments.message_in_fcm_services.MySingleton;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.order.MyOrder;
import com.android.wave_market.fragments.profilefragments.order.OrderItems;
import com.android.wave_market.fragments.profilefragments.order.PlacedOrder;
import com.android.wave_market.fragments.ratingfragment.RatingFragment;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.android.wave_market.models.responsedata.profiledata.oderdta.OrderitemsData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue"})
public class PlacedOrderAdapter extends RecyclerView.Adapter<PlacedOrderAdapter.ViewHolder> {
    // The hosting fragment supplies the Context and the Glide lifecycle, and its parent chain is
    // used for navigation.
    private PlacedOrder context;
    private ArrayList<PlacedOrderData> items;
    // Scratch list reused by notification to build the chat id; it is cleared on each call.
    private ArrayList<String> ids;
    // These three fields are set in a getFcmTokens callback and read by the notification call made
    // right after in that same callback, so each call sees the tokens, picture and name of the
    // user it just looked up.
    private ArrayList<Token> fcmtokesAuthor;
    private ApiInterface api;
    private String recieverPic, receiverName;

    // Stores the caller's list reference; binding and getItemCount read it directly, so the owner
    // must notify the adapter after changing it.
    public PlacedOrderAdapter(PlacedOrder context, ArrayList<PlacedOrderData> items) {
        this.context = context;
        this.items = items;
        ids = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View mView = LayoutInflater.from(context.getContext()).inflate(R.layout.placed_order_item, viewGroup, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.atvOrderNumber.setText("Order Id : #" + items.get(position).getOrder_id());
        // A null or empty price shows "$0". Otherwise the string is parsed and printed with two
        // decimals, e.g. "12.5" becomes "$12.50".
        if (items.get(position).getPrice() != null && !TextUtils.isEmpty(items.get(position).getPrice())) {
            Float price = Float.valueOf(items.get(position).getPrice());
            holder.atvItemPrice.setText("$" + String.format("%.02f", price));
        } else
            holder.atvItemPrice.setText("$0");

        // placed_at is in seconds; multiplying by 1000L converts it to milliseconds in long
        // arithmetic before formatting.
        holder.atvPlacedAt.setText(CommonUtils.getTime(items.get(position).getPlaced_at() * 1000L));
        // A status of "Cod", in any case, shows "Cash". Any other status is prefixed, e.g. "paid"
        // becomes "PRE paid".
        if (items.get(position).getPayment_status().equalsIgnoreCase("Cod"))
            holder.atvPaid.setText("Cash");
        else
            holder.atvPaid.setText("PRE " + items.get(position).getPayment_status());
        // The placeholder image shows while the order image loads.
        Glide.with(context).load(items.get(position).getImage()).
                apply(new RequestOptions().placeholder(R.mipmap.dummyimg1)).into(holder.aivItemImage);

        // Every branch sets the status label, cancel button, rating bar and overlay, because a
        // recycled holder keeps the visibility left by a previous order. Only completed orders
        // show the rating bar and overlay. Only orders in none of the three listed states show the
        // cancel button.
        if (items.get(position).getOrder_status().equalsIgnoreCase(Constants.CANCELORDER)) {
            holder.atvStatusLbl.setVisibility(View.VISIBLE);
            holder.atvStatusLbl.setText("Cancelled by you");
            holder.atvCancel.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.ratingBarOverlay.setVisibility(View.GONE);
        } else if (items.get(position).getOrder_status().equalsIgnoreCase(Constants.CANCELBYSELLERORDER)) {
            holder.atvStatusLbl.setVisibility(View.VISIBLE);
            holder.atvStatusLbl.setText("Cancelled by seller");
            holder.atvCancel.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.ratingBarOverlay.setVisibility(View.GONE);
        } else if (items.get(position).getOrder_status().equalsIgnoreCase(Constants.COMPLETEDORDER)) {
            holder.atvStatusLbl.setVisibility(View.VISIBLE);
            holder.atvStatusLbl.setText("Completed");
            holder.atvCancel.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBarOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.atvStatusLbl.setVisibility(View.GONE);
            holder.atvCancel.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.ratingBarOverlay.setVisibility(View.GONE);
        }
        // A non-empty rating other than "0" counts as already rated. It is displayed, and the
        // overlay is disabled so it cannot open the rating screen again. Otherwise the bar shows 0
        // and the overlay stays clickable.
        if (items.get(position).getOrder_rating() != null && !TextUtils.isEmpty(items.get(position).getOrder_rating()) && !items.get(position).getOrder_rating().equalsIgnoreCase("0")) {
            holder.ratingBar.setRating(Float.parseFloat(items.get(position).getOrder_rating()));
            holder.ratingBarOverlay.setEnabled(false);
        } else {
            holder.ratingBar.setRating(0);
            holder.ratingBarOverlay.setEnabled(true);
        }
        // The order id comes from the holder's position at click time, while the order item list
        // comes from the position captured when the row was bound.
        holder.atvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showconfirmationDialog(context.getContext(), "Are you sure you want to cancel this order?", items.get(holder.getAdapterPosition()).getOrder_id(), holder, items.get(position).getOrderitemsData());
            }
        });
        try {
            // Joins item names as "A, B, ". Deleting the character at length-2 removes the last
            // comma, leaving "A, B ". With no items the index is negative, so the exception is
            // caught and the recycled view keeps its previous text.
            StringBuilder sb = new StringBuilder();
            for (OrderitemsData data : items.get(position).getOrderitemsData()) {
                sb.append(data.getOrder_item_name()).append(", ");
            }
            sb.deleteCharAt((sb.length()) - 2);
            holder.atvitems.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the order's item list. Nothing happens unless the fragment chain matches, and the
        // Profile's parent is cast to ProfileBase without a check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                OrderItems orderItems = new OrderItems();
                bundle.putString("orderId", items.get(holder.getAdapterPosition()).getOrder_id());
                orderItems.setArguments(bundle);
                if (context.getParentFragment() instanceof MyOrder) {
                    MyOrder myOrder = (MyOrder) context.getParentFragment();
                    if (myOrder.getParentFragment() instanceof Profile) {
                        Profile profile = (Profile) myOrder.getParentFragment();
                        ((ProfileBase) profile.getParentFragment()).replaceFragment(orderItems, R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_out_right, R.anim.slide_in_left);
                    }

                }
            }
        });
        // Only reachable while the overlay is visible and enabled, i.e. for completed, unrated
        // orders. It passes the order id, the order user id and fromSellerTobuyer set to false.
        holder.ratingBarOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context.getParentFragment() instanceof MyOrder) {
                    MyOrder myOrder = (MyOrder) context.getParentFragment();
                    if (myOrder.getParentFragment() instanceof Profile) {
                        Profile profile = (Profile) myOrder.getParentFragment();
                        RatingFragment ratingFragment = new RatingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", items.get(holder.getAdapterPosition()).getOrder_id());
                        bundle.putString("order_user_id", items.get(holder.getAdapterPosition()).getOrder_user_id());
                        bundle.putBoolean("fromSellerTobuyer", false);
                        ratingFragment.setArguments(bundle);
                        ((ProfileBase) profile.getParentFragment()).replaceFragment(ratingFragment, R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_out_right, R.anim.slide_in_left);
                    }

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on every call.
        return items.size();
    }

    // Looks up each row's views once, at inflation, so binding does not repeat findViewById.
    class ViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView aivItemImage;
        AppCompatTextView atvOrderNumber;
        AppCompatTextView atvPlacedAt;
        AppCompatTextView atvItemPrice;
        AppCompatTextView atvCancel;
        AppCompatTextView atvPaid;
        AppCompatTextView atvStatusLbl;
        AppCompatTextView atvitems;
        private RatingBar ratingBar;
        private View ratingBarOverlay;

        ViewHolder(View view) {
            super(view);
            aivItemImage = view.findViewById(R.id.aivItemImage);
            atvOrderNumber = view.findViewById(R.id.atvOrderNumber);
            atvPlacedAt = view.findViewById(R.id.atvPlacedAt);
            atvItemPrice = view.findViewById(R.id.atvItemPrice);
            atvCancel = view.findViewById(R.id.atvCancel);
            atvPaid = view.findViewById(R.id.atvPaid);
            atvStatusLbl = view.findViewById(R.id.atvStatusLbl);
            atvitems = view.findViewById(R.id.atvitems);
            ratingBar = view.findViewById(R.id.ratingBar);
            ratingBarOverlay = view.findViewById(R.id.ratingBarOverlay);
        }
    }

    // Sends the status change using the session token from the MainActivity presenter; the hosting
    // fragment must be attached to a MainActivity or the cast fails.
    private void cancelOrder(String order_id, ViewHolder holder, ArrayList<OrderitemsData> orderitemsData) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("order_id", order_id)
                .add("status", Constants.CANCELORDER)
                .build();
        // A new API proxy is created on each cancel and kept in the field.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.updateOrderStatus(((MainActivity) context.getContext()).mainPresenter.token(),
                commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                // Success depends on the status code string in the body, not only on the HTTP
                // result. Only the holder's views change here; the entry in items keeps its old
                // status, so a later rebind shows what items holds.
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    holder.atvCancel.setVisibility(View.GONE);
                    holder.atvStatusLbl.setVisibility(View.VISIBLE);
                    holder.atvStatusLbl.setText("Cancelled by you");
                    Log.d(" COmmonResponse message", response.getMessage());
                    // Makes one lookup and one notification per order item, each addressed to the
                    // user id on that item; two items with the same user id produce two
                    // notifications.
                    if (orderitemsData != null)
                        for (int i = 0; i < orderitemsData.size(); i++) {
                            getFcmTokens(Integer.parseInt(orderitemsData.get(i).getOrder_item_user_id()), Long.valueOf(orderitemsData.get(i).getOrder_id()), orderitemsData.get(i).getOrder_item_name(), orderitemsData);
                        }
                } else {
                    Log.d("error in COmmonResponse", response.getMessage());
                }
            }

            @Override
            public void onError(ApiError e) {
                Log.d("error ", e.getMessage());

            }

            @Override
            public void onFailure(Throwable e) {
                // parseThrowableMessage yields a string resource id, which is resolved here for
                // the log.
                Log.d("error in throwable", context.getString(((MainActivity) context.getContext()).parseThrowableMessage(e)));

            }
        });

    }

    private void getFcmTokens(int authorId, long item_id, String name, ArrayList<OrderitemsData> orderitemsData) {
        // Converts the int to double and back to an int string, so 15 becomes "15"; this is the
        // document id looked up in Users.
        String AUTHORID = String.valueOf((int) Double.valueOf(authorId).doubleValue());
        FirebaseFirestore.getInstance().collection("Users").document(AUTHORID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // A missing document maps to null, and then nothing is sent.
                FcmToken fcmToken = documentSnapshot.toObject(FcmToken.class);
                if (fcmToken != null) {
                    fcmtokesAuthor = fcmToken.getFcmTokens();
                    recieverPic = fcmToken.getProfileUrl();
                    receiverName = fcmToken.getUserName();
                    // The text combines the current user's first and last name with the item name.
                    String message = ((MainActivity) context.getContext()).mainPresenter.getuserData().getFirstName() + " " + ((MainActivity) context.getContext()).mainPresenter.getuserData().getLastName() + "  has cancelled your order  " + name;
                    notification(message, item_id, orderitemsData, AUTHORID, name);
                }
            }
        });
    }

    public void notification(String message, long Order_id, ArrayList<OrderitemsData> orderitemsData, String receiverId, String name) {
        // Clearing ids leaves exactly two entries: the receiver and the current user.
        ids.clear();
        ids.add(String.valueOf((int) Double.valueOf(receiverId).doubleValue()));
        ids.add(String.valueOf(((MainActivity) context.getContext()).mainPresenter.getuserData().getId()));
        // Chat id is built from both user ids in ascending order
        Collections.sort(ids, new Comparator<String>() {
            public int compare(String o1, String o2) {
                // Compares numerically, so "7" sorts before "42" and the chat id becomes "7_42_1",
                // where a string sort would give "42_7_1". The comparator never returns 0.
                return (Long.parseLong(o1) < Long.parseLong(o2)) ? -1 : 1;
            }
        });
        System.out.println(ids);
        // Because of the sort, the same two users get the same chat id whichever of them sends.
        String ChatId = ids.get(0) + '_' + ids.get(1) + "_1";
        // Sends one push request per stored token, so a user with several tokens gets several
        // pushes. With no tokens the loop is skipped, but the message record below is still saved.
        if (fcmtokesAuthor != null && fcmtokesAuthor.size() > 0)
            for (int i = 0; i < fcmtokesAuthor.size(); i++) {
                // data holds the sender id, order id, chat id, notification type and text.
                final JSONObject data = new JSONObject();
                try {
                    data.put("sentBy", ((MainActivity) context.getContext()).mainPresenter.getuserData().getId());
                    data.put("order_id", Order_id);
                    data.put("chatId", ChatId);
                    data.put("typeNotification", Constants.BUYERCANCELNOTIFICATION);
                    data.put("message", message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject objectNotification = new JSONObject();
                try {
                    objectNotification.put("title", String.valueOf(context.getResources().getString(R.string.app_name)));
                    objectNotification.put("body", message);
                    objectNotification.put("icon", context.getResources().getDrawable(R.mipmap.ic_launcher, null));
                    objectNotification.put("priority", "normal");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                final JSONObject bodyObj = new JSONObject();
                final JSONObject actionObj = new JSONObject();

                try {
                    actionObj.put("click_action", MainActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Each request is addressed to a single token.
                    bodyObj.put("to", fcmtokesAuthor.get(i).getFcmToken());
                    bodyObj.put("use to", "/topics/all");
                    bodyObj.put("data", data);
                    bodyObj.put("notification", objectNotification);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posts the body to Constants.PUSH_URL; a successful response is only logged.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.PUSH_URL, bodyObj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("onResponse", "" + response.toString());
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", ((MvpApp) context.getContext().getApplicationContext()).getDataManager().getToken());
                        params.put("Content-Type", "application/json");
                        return params;
                    }
                };
                // Volley runs the request on its shared queue, so the loop does not wait for
                // replies.
                MySingleton.getInstance(context.getContext()).addToRequestQueue(jsonObjectRequest);
            }
        // Builds the message record with the current user as sender and the looked-up receiver
        // picture and name. order is in milliseconds, while created and updated times are in
        // seconds.
        MessageModel messageModel = new MessageModel();
        messageModel.setSenderPicUrl(((MainActivity) context.getContext()).mainPresenter.getuserData().getImage());
        messageModel.setOrder((System.currentTimeMillis()));
        messageModel.setSenderId(((MainActivity) context.getContext()).mainPresenter.getuserData().getId());
        messageModel.setSenderName(((MainActivity) context.getContext()).mainPresenter.getuserData().getFirstName() + " " + ((MainActivity) context.getContext()).mainPresenter.getuserData().getLastName());
        messageModel.setCreatedAt(System.currentTimeMillis() / 1000);
        messageModel.setUpdatedAt(System.currentTimeMillis() / 1000);
        messageModel.setText(message);
        messageModel.setLayoutType(1);
        messageModel.setRecieverPicUrl(recieverPic);
        messageModel.setRecieverName(receiverName);
        messageModel.setRecieverId(receiverId);
        messageModel.setItemId(String.valueOf(Order_id));
        // The itemSelling map records the notification type, receiver, sender and item name.
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.itemsellingMap_notificationType, Constants.BUYERCANCELNOTIFICATION);
        map.put(Constants.itemsellingMap_authorId, receiverId);
        map.put(Constants.itemsellingMap_senderId, ((MainActivity) context.getContext()).mainPresenter.getuserData().getId());
        map.put(Constants.itemsellingMap_itemName, name);
        messageModel.setItemSelling(map);
        // Saved once per notification call, after all pushes are queued.
        CommonUtils.saveNotificationdatatofirebase(messageModel, receiverId, String.valueOf(((MainActivity) context.getContext()).mainPresenter.getuserData().getId()), Constants.BUYERCANCELNOTIFICATION, context.getContext(), orderitemsData);

    }

    private void showconfirmationDialog(Context context, String textMessage, String orderId, ViewHolder holder, ArrayList<OrderitemsData> orderitemsData) {
        // Not cancelable, so only the yes or no button closes it.
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.logoutdialoglayout);
        AppCompatTextView atvYes = dialog.findViewById(R.id.abtYes);
        AppCompatTextView atvMessage = dialog.findViewById(R.id.atvTextMessage);
        atvMessage.setText(textMessage);
        atvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes starts the cancel request and closes the dialog at once; the result arrives
                // later through cancelOrder's callbacks.
                cancelOrder(orderId, holder, orderitemsData);
                dialog.dismiss();
            }
        });
        AppCompatTextView atvNo = dialog.findViewById(R.id.abtNo);
        atvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
