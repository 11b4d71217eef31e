/*
 * Shows the orders a seller has received in a RecyclerView and lets the seller complete or reject
 * the ones still pending. onBindViewHolder picks which controls to show from each order's status.
 * The confirm and reject buttons open showconfirmationDialog, whose Yes button calls
 * updateOrderStatus. On a 200 reply, that method notifies the buyer through getFcmTokens, which
 * then calls notification. It also asks Profile to reload the list. getFcmTokens stores the
 * receiver's push tokens, name and picture in adapter fields, and notification reads them back, so
 * notification must run after that lookup succeeds. Completing an order also offers to open the
 * rating screen.
 */
package com.android.wave_market.adapters.profileadapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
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
import com.android.wave_market.fragments.profilefragments.order.ReceivedOrder;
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

/**
 * The ReceivedOrder fragment held in context serves two roles: it supplies the Android Context for
 * inflating views and dialogs, and it is the starting point for walking up the fragment chain
 * (MyOrder, then Profile, then ProfileBase) to swap in other screens.
 */
public class ReceivedAdapter extends RecyclerView.Adapter<ReceivedAdapter.ViewHolder> {
    private int[] drawable;
    /**
     * Typed as the fragment rather than Context, so calls that need a Context go through
     * getContext(), which assumes the fragment is attached. Its host Activity is cast to
     * MainActivity to reach mainPresenter.
     */
    private ReceivedOrder context;
    /**
     * Stored as the caller's list, not a copy, so rows reflect whatever that list holds when the
     * RecyclerView rebinds.
     */
    private ArrayList<PlacedOrderData> placedOrderData;
    /**
     * Reassigned from RestClient on every updateOrderStatus call rather than built once.
     */
    private ApiInterface api;
    /**
     * Scratch list reused by notification to build a chat id. It is cleared at the start of each
     * call.
     */
    private ArrayList<String> ids;
    /**
     * Push tokens of the order's buyer, filled by getFcmTokens just before it calls notification.
     * Each token gets its own push request.
     */
    private ArrayList<Token> fcmtokesAuthor;

    /**
     * Receiver name and picture from the same Firestore document. notification copies them into
     * the saved MessageModel.
     */
    private String receiverName;
    private String recieverPic;

    /**
     * No network or Firestore work starts here; the adapter only holds references until a row is
     * bound or a button is tapped.
     */
    public ReceivedAdapter(ReceivedOrder context, ArrayList<PlacedOrderData> placedOrderData) {
        this.context = context;
        this.placedOrderData = placedOrderData;
        this.ids = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // gives the row correct layout params.
        View view = LayoutInflater.from(context.getContext())
                .inflate(R.layout.recived_order_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The status strings are compared with equalsIgnoreCase against constants. Each branch
        // sets every one of the five controls, because rows are recycled and a view left out would
        // keep the state of the previous order. Only pending orders get the confirm and reject
        // buttons, and only completed ones show the rating bar.
        if (placedOrderData.get(position).getOrder_status().equalsIgnoreCase(Constants.CANCELORDER)) {
            holder.atvStatusLbl.setVisibility(View.VISIBLE);
            holder.atvStatusLbl.setText("Cancelled by buyer");
            holder.atvRejectItem.setVisibility(View.GONE);
            holder.atvConfirm.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.ratingBarOverlay.setVisibility(View.GONE);

        } else if (placedOrderData.get(position).getOrder_status().equalsIgnoreCase(Constants.CANCELBYSELLERORDER)) {
            holder.atvStatusLbl.setVisibility(View.VISIBLE);
            holder.atvStatusLbl.setText("Cancelled by you");
            holder.atvConfirm.setVisibility(View.GONE);
            holder.atvRejectItem.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.ratingBarOverlay.setVisibility(View.GONE);
        } else if (placedOrderData.get(position).getOrder_status().equalsIgnoreCase(Constants.COMPLETEDORDER)) {
            holder.atvStatusLbl.setVisibility(View.VISIBLE);
            holder.atvStatusLbl.setText("Completed");
            holder.atvConfirm.setVisibility(View.GONE);
            holder.atvRejectItem.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBarOverlay.setVisibility(View.VISIBLE);
        } else {
            // Any status other than the three checked above counts as pending, so the seller can
            // still act on it.
            holder.atvStatusLbl.setVisibility(View.GONE);
            holder.atvConfirm.setVisibility(View.VISIBLE);
            holder.atvRejectItem.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.ratingBarOverlay.setVisibility(View.GONE);
        }
        // Glide is tied to the fragment, so loads stop with its lifecycle. The placeholder shows
        // while loading or when the URL is missing.
        Glide.with(context)
                .load(placedOrderData.get(position).getImage())
                .apply(new RequestOptions().placeholder(R.mipmap.dummyimg1))
                .into(holder.aivItemImage);
        holder.atvOrderNumber.setText("Order Id : #" + placedOrderData.get(position).getOrder_id());

        // set price
        if (placedOrderData.get(position).getPrice() != null && !TextUtils.isEmpty(placedOrderData.get(position).getPrice())) {
            // The price arrives as a string and is parsed as a Float, then shown with two
            // decimals. For example, "12.5" is displayed as "$12.50". A non-numeric string would
            // throw NumberFormatException here.
            Float price = Float.valueOf(placedOrderData.get(position).getPrice());
            holder.atvItemPrice.setText("$" + String.format("%.02f", price));
        } else {
            // A null or empty price falls back to the literal "$0" rather than "$0.00".
            holder.atvItemPrice.setText("$0");
        }
        //set placed by
        if (placedOrderData.get(position).getOrder_placed_by() != null && !TextUtils.isEmpty(placedOrderData.get(position).getOrder_placed_by())) {
            holder.atvPlacedBy.setText(placedOrderData.get(position).getOrder_placed_by());
        } else {
            holder.atvPlacedBy.setText("N/A");
        }

        //set date placed
        holder.atvPlacedAt.setText(CommonUtils.getTime(placedOrderData.get(position).getPlaced_at() * 1000L));

        // "Cod" in any case is shown as "Cash". Any other payment status is shown after a "PRE "
        // prefix, so a status "X" becomes "PRE X".
        if (placedOrderData.get(position).getPayment_status().equalsIgnoreCase("Cod")) {
            holder.atvPaid.setText("Cash");
        } else {
            holder.atvPaid.setText("PRE " + placedOrderData.get(position).getPayment_status());
        }
        // The listener is created on every bind and looks up the order through
        // holder.getAdapterPosition() at click time, not through the bound position. This way it
        // acts on the row's current index if items moved since binding. The false flag selects the
        // completion path in updateOrderStatus.
        holder.atvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showconfirmationDialog(context.getContext(), "Are you sure you want to complete this order?"
                        , placedOrderData.get(holder.getAdapterPosition()).getOrder_id(), holder
                        , Constants.COMPLETEDORDER, false, placedOrderData.get(holder.getAdapterPosition()).getOrderitemsData());
            }
        });
        // Passing true makes updateOrderStatus treat the call as a rejection. It sends
        // CANCELNOTIFICATION and skips the rating prompt.
        holder.atvRejectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showconfirmationDialog(context.getContext(), "Are you sure you want to reject this order?",
                        placedOrderData.get(holder.getAdapterPosition()).getOrder_id(), holder,
                        Constants.CANCELBYSELLERORDER, true, placedOrderData.get(holder.getAdapterPosition()).getOrderitemsData());
            }
        });

        // Builds a comma-separated list of item names. An empty or null item list makes the code
        // below throw, and the catch only prints the stack trace, so atvitems is not updated for
        // that row.
        try {
            StringBuilder sb = new StringBuilder();
            for (OrderitemsData data : placedOrderData.get(position).getOrderitemsData()) {
                sb.append(data.getOrder_item_name()).append(", ");
            }
            // Removes the last comma but keeps the trailing space. Items "Shoe" and "Hat" give
            // "Shoe, Hat, ", and removing the character at length minus 2 yields "Shoe, Hat ".
            sb.deleteCharAt(sb.length() - 2);
            holder.atvitems.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A rating counts as given only if it is non-null, non-empty and not the string "0". Such
        // a rating is parsed as a double and shown, and the overlay is disabled so the order
        // cannot be rated again.
        if (placedOrderData.get(position).getOrder_rating() != null &&
                !TextUtils.isEmpty(placedOrderData.get(position).getOrder_rating())
                && !placedOrderData.get(position).getOrder_rating().equalsIgnoreCase("0")) {
            double rating = Double.valueOf(placedOrderData.get(position).getOrder_rating());
            holder.ratingBar.setRating((float) rating);
            // A disabled View does not perform clicks, so the listener set below does nothing for
            // orders that already have a rating.
            holder.ratingBarOverlay.setEnabled(false);
        } else {
            holder.ratingBar.setRating(0);
            holder.ratingBarOverlay.setEnabled(true);
        }
        // The overlay sits over the rating bar and opens RatingFragment in place of the bar taking
        // input itself. It is visible only for completed orders, as set in the status branches
        // above.
        holder.ratingBarOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingFragment ratingDialog;
                // Opens the rating screen only when the fragment chain is ReceivedOrder inside
                // MyOrder inside Profile. Profile's parent is then cast to ProfileBase, which
                // performs the fragment replace with slide animations.
                if (context.getParentFragment() instanceof MyOrder) {
                    MyOrder myOrderFragemnt = (MyOrder) context.getParentFragment();
                    if (myOrderFragemnt.getParentFragment() instanceof Profile) {
                        Profile profileFragment = (Profile) myOrderFragemnt.getParentFragment();
                        ratingDialog = new RatingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", placedOrderData.get(holder.getAdapterPosition()).getOrder_id());
                        bundle.putString("order_user_id", placedOrderData.get(holder.getAdapterPosition()).getOrder_user_id());
                        // fromSellerTobuyer tells RatingFragment that the seller is rating the
                        // buyer. The same bundle keys are used in showRatingDialog.
                        bundle.putBoolean("fromSellerTobuyer", true);
                        ratingDialog.setArguments(bundle);
                        ((ProfileBase) profileFragment.getParentFragment()).replaceFragment(ratingDialog, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }

            }
        });

        // Tapping anywhere else on the row opens OrderItems for this order id, through the same
        // parent chain as the rating overlay.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                OrderItems orderItems = new OrderItems();
                bundle.putString("orderId", placedOrderData.get(holder.getAdapterPosition()).getOrder_id());
                orderItems.setArguments(bundle);
                if (context.getParentFragment() instanceof MyOrder) {
                    MyOrder myOrderFragemnt = (MyOrder) context.getParentFragment();
                    if (myOrderFragemnt.getParentFragment() instanceof Profile) {
                        Profile profileFragment = (Profile) myOrderFragemnt.getParentFragment();
                        // Unlike the rating overlay, this path checks that Profile's parent is a
                        // ProfileBase before casting. If the chain does not match, the tap does
                        // nothing.
                        if (profileFragment.getParentFragment() instanceof ProfileBase) {
                            ((ProfileBase) profileFragment.getParentFragment()).replaceFragment(orderItems, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list directly. The caller must notify the adapter after
        // changing the list.
        return placedOrderData.size();
    }

    /**
     * Inner, non-static class, so each holder keeps a reference to the adapter. Views are looked
     * up once here and reused on every rebind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView aivItemImage;
        AppCompatTextView atvOrderNumber, atvItemPrice, atvConfirm, atvRejectItem,
                atvPlacedAt, atvPaid, atvPlacedBy, atvStatusLbl, atvitems;
        private RatingBar ratingBar;
        /**
         * A plain View drawn over ratingBar to catch taps. Its enabled flag, set in
         * onBindViewHolder, decides whether a tap can open the rating screen.
         */
        private View ratingBarOverlay;


        ViewHolder(View itemView) {
            super(itemView);
            aivItemImage = itemView.findViewById(R.id.aivItemImage);
            atvOrderNumber = itemView.findViewById(R.id.atvOrderNumber);
            atvPlacedAt = itemView.findViewById(R.id.atvPlacedAt);
            atvItemPrice = itemView.findViewById(R.id.atvItemPrice);
            atvConfirm = itemView.findViewById(R.id.atvConfirm);
            atvRejectItem = itemView.findViewById(R.id.atvRejectItem);
            atvPaid = itemView.findViewById(R.id.atvPaid);
            atvStatusLbl = itemView.findViewById(R.id.atvStatusLbl);
            atvitems = itemView.findViewById(R.id.atvitems);
            atvPlacedBy = itemView.findViewById(R.id.atvPlacedBy);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            ratingBarOverlay = itemView.findViewById(R.id.ratingBarOverlay);

        }
    }

    /**
     * Sends the new status for one order to the API, then updates the row on a 200 reply. status
     * is Constants.COMPLETEDORDER or CANCELBYSELLERORDER. isFrom is true for a rejection, and
     * orderitemsData supplies the buyer id, order id and item names used in the notification.
     */
    private void updateOrderStatus(String order_id, ViewHolder viewHolder, String status, boolean isFrom,
                                   ArrayList<OrderitemsData> orderitemsData) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("order_id", order_id)
                .add("status", status)
                .build();
        // Read before the request is queued, while the holder still points at this order. The name
        // is only used later in the rating prompt text.
        String orderPlacedBy = placedOrderData.get(viewHolder.getAdapterPosition()).getOrder_placed_by();
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        // The auth token comes from MainActivity's presenter. ResponseResolver sorts the result
        // into onSuccess, onError or onFailure.
        api.updateOrderStatus(((MainActivity) context.getContext()).mainPresenter.token(), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The status code is compared as a string. Any other value is treated as a
                // failure, and the server's message is shown in showDialog.
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    // Hides both action buttons at once, so the seller cannot submit a second
                    // status change while the list reloads.
                    viewHolder.atvConfirm.setVisibility(View.GONE);
                    viewHolder.atvRejectItem.setVisibility(View.GONE);
                    viewHolder.atvStatusLbl.setVisibility(View.VISIBLE);
                    String orderId = "";
                    int userId = -1;
                    String orderTitle = "";
                    // Both branches build the same item title. If there are several items, userId
                    // and orderId come from the last one, and Integer.parseInt throws if the user
                    // id is not numeric.
                    if (isFrom) {
                        if (orderitemsData != null) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < orderitemsData.size(); i++) {
                                sb.append(orderitemsData.get(i).getOrder_item_name()).append(", ");
                                userId = Integer.parseInt(orderitemsData.get(i).getOrder_user_id());
                                orderId = orderitemsData.get(i).getOrder_id();

                            }
                            // Same comma trim as in onBindViewHolder. "Shoe, Hat, " becomes "Shoe,
                            // Hat ", which then goes into both the push text and the saved
                            // notification.
                            sb.deleteCharAt(sb.length() - 2);
                            orderTitle = sb.toString();
                            // Builds text from the seller's first and last name plus the title,
                            // then starts the Firestore token lookup. The actual push happens
                            // later, in that lookup's callback.
                            getFcmTokens(userId, ((MainActivity) context.getContext()).mainPresenter.getuserData().getFirstName() + " " +
                                    ((MainActivity) context.getContext()).mainPresenter.getuserData().getLastName() + "  has rejected your order  " + orderTitle,
                                    Constants.CANCELNOTIFICATION, String.valueOf(orderTitle), orderId);
                        }

                        viewHolder.atvStatusLbl.setText(context.getString(R.string.rejected));
                    } else {
                        if (orderitemsData != null) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < orderitemsData.size(); i++) {
                                sb.append(orderitemsData.get(i).getOrder_item_name()).append(", ");
                                userId = Integer.parseInt(orderitemsData.get(i).getOrder_user_id());
                                orderId = orderitemsData.get(i).getOrder_id();
                                orderitemsData.get(i).getUser_fullName();
                            }
                            sb.deleteCharAt(sb.length() - 2);
                            orderTitle = sb.toString();
                            getFcmTokens(userId, ((MainActivity) context.getContext()).mainPresenter.getuserData().getFirstName() + " " +
                                            ((MainActivity) context.getContext()).mainPresenter.getuserData().getLastName() + "  has completed your order  "
                                            + orderTitle,
                                    Constants.CONFIRMNOTIFICATION, String.valueOf(orderTitle), orderId);
                            // Offered only after completion and only when item data exists. It
                            // passes the buyer id taken from the last item.
                            showRatingDialog("Would you like to rate " + orderPlacedBy + " now?",
                                    orderId, String.valueOf(userId));
                        }
                        // The label text comes from string resources here, while onBindViewHolder
                        // uses hard-coded text. After the reload below, the row shows the
                        // bind-time text again.
                        viewHolder.atvStatusLbl.setText(context.getString(R.string.completed));
                    }
                    Log.d(" COmmonResponse message", commonResponse.getMessage());


                    // The grandparent of ReceivedOrder is expected to be Profile. Its
                    // getReceivedDataOrderData reloads the received orders so the list shows the
                    // new status.
                    if (context.getParentFragment() != null) {
                        Fragment fragment = context.getParentFragment().getParentFragment();
                        if (fragment instanceof Profile) {
                            ((Profile) fragment).getReceivedDataOrderData();
                        }
                    }
                } else {
                    // An API reply other than 200 leaves the buttons visible, so the seller can
                    // try again.
                    Log.d("error in COmmonResponse", commonResponse.getMessage());
                    showDialog(context.getContext(), commonResponse.getMessage());
                }
            }

            @Override
            public void onError(ApiError apiError) {
                Log.d("error ", apiError.getMessage());
                // API errors are shown to the user in a dialog, while transport failures in
                // onFailure below are only logged.
                showDialog(context.getContext(), apiError.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable) {
                // parseThrowableMessage returns a string resource id, which is resolved to text
                // only for the log.
                Log.d("error in throwable", context.getString(((MainActivity) context.getContext()).parseThrowableMessage(throwable)));
            }
        });
    }

    // send notification
    private void getFcmTokens(int userId, String text,
                              String notificationType, String orderTitle, String orderId) {
        // Turns the int into its decimal string through a double, so 42 becomes "42". That string
        // is the document key in the Firestore "Users" collection.
        String id = String.valueOf(Double.valueOf(userId).intValue());
        FirebaseFirestore
                .getInstance()
                .collection("Users")
                .document(id)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // If the document is missing, toObject returns null and nothing happens:
                        // no push is sent and no notification is saved. Failures of the get have
                        // no listener, so they are also silent.
                        FcmToken fcmToken = documentSnapshot.toObject(FcmToken.class);
                        if (fcmToken != null) {
                            // These fields must be set before notification runs, since it reads
                            // them instead of taking them as parameters.
                            fcmtokesAuthor = fcmToken.getFcmTokens();
                            receiverName = fcmToken.getUserName();
                            recieverPic = fcmToken.getProfileUrl();
                            notification(text, notificationType, userId, orderTitle, orderId);
                        }
                    }
                });

    }

    // send notification
    public void notification(String message, String notificationType, int userId, String orderTitle, String orderId) {
        // Puts the buyer id and the current user's id in the list, then sorts them numerically so
        // both sides of a conversation get the same chat id, whichever one sends.
        ids.clear();
        ids.add(String.valueOf(Double.valueOf(userId).intValue()));
        ids.add(String.valueOf(((MainActivity) context.getContext()).mainPresenter.getuserData().getId()));
        // Compares as longs, not strings, so "7" sorts before "42". The comparator never returns
        // 0, but with two ids this still gives a fixed order.
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (Long.parseLong(o1) >= Long.parseLong(o2)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        System.out.println(ids);
        // With buyer 42 and seller 7 the sorted list is ["7","42"], so chatId is "7_42_1". It goes
        // into the push data payload.
        String chatId = ids.get(0) + "_" + ids.get(1) + "_1";
        // Sends one push per stored token. With no tokens the loop is skipped, but the Firebase
        // record below is still saved.
        if (fcmtokesAuthor != null && fcmtokesAuthor.size() > 0) {
            for (int i = 0; i < fcmtokesAuthor.size(); i++) {

                // The data payload carries the sender id, order id, chat id, notification type and
                // text, so the app receiving it can tell what the message is about.
                JSONObject dataObject = new JSONObject();
                try {
                    dataObject.put("sentBy", ((MainActivity) context.getContext()).mainPresenter.getuserData().getId());
                    dataObject.put("order_id", orderId);
                    dataObject.put("chatId", chatId);
                    dataObject.put("typeNotification", notificationType);
                    dataObject.put("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // make object for notification
                JSONObject notificationObject = new JSONObject();

                try {
                    // The visible part of the push: app name as title, the message as body, and
                    // normal priority.
                    notificationObject.put("title", String.valueOf(context.getResources().getString(R.string.app_name)));
                    notificationObject.put("body", message);
                    notificationObject.put("icon", context.getResources().getDrawable(R.mipmap.ic_launcher, null));
                    notificationObject.put("priority", "normal");
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

                JSONObject mainObj = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    data.put("click_action", MainActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Each request targets one device token, taken from fcmtokesAuthor at the loop
                    // index.
                    mainObj.put("to", fcmtokesAuthor.get(i).getFcmToken());
                    mainObj.put("use to", "/topics/all");
                    mainObj.put("data", dataObject);
                    mainObj.put("notification", notificationObject);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                // Posts the payload to Constants.PUSH_URL with Volley. Success is only logged, and
                // errors are ignored, so a failed push does not stop the other tokens or the saved
                // record.
                JsonObjectRequest json = new JsonObjectRequest(Constants.PUSH_URL, mainObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("onResponse", "" + response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Adds the app's stored auth token under the "token" header and marks the
                        // body as JSON. Volley calls this when the request is sent.
                        Map<String, String> header = new HashMap<>();
                        header.put("token", ((MvpApp) context.getContext().getApplicationContext()).getDataManager().getToken());
                        header.put("Content-Type", "application/json");
                        return header;
                    }
                };
                // MySingleton's shared queue runs the requests in the background. This loop only
                // enqueues them.
                MySingleton.getInstance(context.getContext()).addToRequestQueue(json);
            }
        }
        // save the notification to firebase
        MessageModel message1 = new MessageModel();
        // Created and updated times are Unix seconds, while setOrder below uses milliseconds. Both
        // come from separate currentTimeMillis calls.
        message1.setCreatedAt(System.currentTimeMillis() / 1000);
        message1.setUpdatedAt(System.currentTimeMillis() / 1000);
        message1.setLayoutType(1); // set message types
        message1.setSenderPicUrl(((MainActivity) context.getContext()).mainPresenter.getuserData().getImage());
        message1.setOrder(System.currentTimeMillis());
        message1.setSenderId(((MainActivity) context.getContext()).mainPresenter.getuserData().getId());
        message1.setSenderName(((MainActivity) context.getContext()).mainPresenter.getuserData().getFirstName() + " " + ((MainActivity) context.getContext()).mainPresenter.getuserData().getLastName());
        message1.setText(message);

        //set receiver name and image
        message1.setRecieverName(receiverName);
        // Receiver name and picture come from the fields set by getFcmTokens, and the receiver id
        // comes from the userId parameter.
        message1.setRecieverPicUrl(recieverPic);
        message1.setRecieverId(String.valueOf(userId));
        message1.setItemId("");
        // The itemSelling map records the notification type, buyer id, seller id and item title
        // under keys defined in Constants.
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.itemsellingMap_notificationType, notificationType);
        map.put(Constants.itemsellingMap_authorId, String.valueOf(userId));
        map.put(Constants.itemsellingMap_senderId, ((MainActivity) context.getContext()).mainPresenter.getuserData().getId());
        map.put(Constants.itemsellingMap_itemName, orderTitle);
        message1.setItemSelling(map);
        // Saves the record for the buyer, with the seller as sender, through CommonUtils. The last
        // argument is passed as null.
        CommonUtils.saveNotificationdatatofirebase(message1, String.valueOf(userId),
                String.valueOf(((MainActivity) context.getContext()).mainPresenter.getuserData().getId()), notificationType, context.getContext(), null);

    }


    /**
     * The context parameter here is a plain Context and shadows the fragment field, while
     * updateOrderStatus still uses the field. The dialog cannot be dismissed by back or outside
     * taps, so the user must pick Yes or No.
     */
    private void showconfirmationDialog(Context context, String message, String order_id,
                                        ViewHolder holder, String status, boolean isfrom,
                                        ArrayList<OrderitemsData> orderList) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // Makes the window transparent so the rounded shape in logoutdialoglayout shows
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.logoutdialoglayout);
        AppCompatTextView atvNo, atvYes;
        atvYes = dialog.findViewById(R.id.abtYes);
        atvNo = dialog.findViewById(R.id.abtNo);
        AppCompatTextView atvTextMessage = dialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(message);
        atvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status request is queued before the dialog closes. Its result arrives later
                // through the callbacks in updateOrderStatus.
                updateOrderStatus(order_id, holder, status, isfrom, orderList);
                dialog.dismiss();
            }
        });
        atvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a message with a single OK button that closes it. Like the confirmation dialog, it
     * cannot be cancelled by back or outside taps.
     */
    private void showDialog(Context context, String messge) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.simpledialoglayout);
        AppCompatTextView atvOk;
        atvOk = dialog.findViewById(R.id.abtOk);
        AppCompatTextView atvTextMessage = dialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(messge);
        atvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the confirmation layout as a Yes/No prompt. orderitem_id and userId go into the
     * RatingFragment bundle under the same keys as the rating overlay in onBindViewHolder.
     */
    public void showRatingDialog(String msg, String orderitem_id, String userId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context.getContext());
        View customLayout = context.getLayoutInflater().inflate(R.layout.logoutdialoglayout, null);
        builder.setView(customLayout);
        AlertDialog dailog = builder.create();
        if (dailog.getWindow() != null) {
            dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Shown before the lookups below because an AlertDialog sets up its content view when
        // shown. Calling findViewById before that would return null.
        dailog.show();
        dailog.setCancelable(false);

        AppCompatTextView abTextView = dailog.findViewById(R.id.atvTextMessage);
        abTextView.setText(msg);
        AppCompatTextView abyes = dailog.findViewById(R.id.abtYes);
        abyes.setText("Yes");

        AppCompatTextView abno = dailog.findViewById(R.id.abtNo);
        abno.setText("No");

        // Builds the rating screen and opens it through ProfileBase when the fragment chain
        // matches. The prompt closes either way.
        abyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RatingFragment ratingDialog = new RatingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderitem_id);
                bundle.putString("order_user_id", userId);
                bundle.putBoolean("fromSellerTobuyer", true);
                ratingDialog.setArguments(bundle);
                if (context.getParentFragment() instanceof MyOrder) {
                    MyOrder myOrderFragemnt = (MyOrder) context.getParentFragment();
                    if (myOrderFragemnt.getParentFragment() instanceof Profile) {
                        Profile profileFragment = (Profile) myOrderFragemnt.getParentFragment();
                        if (profileFragment.getParentFragment() instanceof ProfileBase) {
                            ((ProfileBase) profileFragment.getParentFragment()).replaceFragment(ratingDialog, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    }
                }
                dailog.dismiss();
            }
        });

        // Declining just closes the prompt. The order stays completed and can still be rated later
        // from the overlay on its row.
        abno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dailog.dismiss();
            }
        });
    }


}
