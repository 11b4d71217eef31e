/*
 * Checkout screen that turns the cart into an order and lets the user pick one of three payment
 * radio buttons. Card choices hand off to a PaymentMethod fragment, while cash on delivery posts
 * the order straight to the API. After a successful order, each placed order triggers a Firestore
 * lookup of the seller's user document, then a push message per device token and a saved
 * notification record; the screen then swaps to Confirmed and the cart is cleared. Every screen
 * change goes through whichever of four container fragments is the parent. onAttach must store the
 * activity context before onCreate, which casts it to MainActivity to read the cart.
 */
package com.android.wave_market.fragments.homefragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.notificationfragments.message_in_fcm_services.MySingleton;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.android.wave_market.models.responsedata.payment.OrderedData;
import com.android.wave_market.models.responsedata.payment.PlaceOrder;
import com.android.wave_market.models.responsedata.payment.PlacedItem;
import com.android.wave_market.models.responsedata.profiledata.oderdta.OrderitemsData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderList;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOut extends Fragment {
    /**
     * Loading overlay made visible when the order request starts and hidden again in the response
     * callbacks.
     */
    private ConstraintLayout ccProgressBar;
    private View vBottomLine;
    private Context context;
    private AppCompatTextView tvPageName;
    private AppCompatImageView ivBackBt;
    private AppCompatImageView ivCart, ivNotifyNum;
    private AppCompatButton abtProceed;
    private RadioButton rbCreditcard, rbDebitCard, rbCOD;
    private String paymentMode = "";
    /**
     * Stays null when the fragment has no arguments; it is forwarded unchanged to PaymentMethod.
     */
    private String totalAmount;
    private ApiInterface api;
    /**
     * Filled once in onCreate, one entry per cart row, then serialized into placeOrder.
     */
    ArrayList<PlacedItem> placedItems = new ArrayList<>();
    ArrayList<OrderedData> orderedData = new ArrayList<>();
    /**
     * Written by the Firestore callback in getFcmTokens and read right after by notification, so
     * it holds the most recently fetched seller's tokens, name and picture.
     */
    private ArrayList<Token> fcmtokesAuthor;
    ArrayList<PlacedOrderData> placedOrderData = new ArrayList<>();
    /**
     * Carries the items JSON built in onCreate; the cash path sets payment mode 0 on it before
     * sending.
     */
    PlaceOrder placeOrder = new PlaceOrder();
    private String recieverPic, receiverName;
    /**
     * Reused buffer for the two user ids that form a chat id; notification clears it on every
     * call.
     */
    private ArrayList<String> ids;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ids = new ArrayList<>();


        // Without arguments totalAmount keeps its null default.
        if (getArguments() != null) {
            totalAmount = getArguments().getString("totalAmount");
        }

        // Each cart row becomes one PlacedItem with item id, price, pickup availability and count
        // as quantity. If the cart data is null, no JSON string is set on placeOrder.
        if (((MainActivity) context).mainPresenter.myCartData() != null) {
            for (int i = 0; i < ((MainActivity) context).mainPresenter.myCartData().size(); i++) {
                PlacedItem placedItem = new PlacedItem();
                placedItem.setId(((MainActivity) context).mainPresenter.myCartData().get(i).getItems().getItem_id());
                placedItem.setPrice(((MainActivity) context).mainPresenter.myCartData().get(i).getItems().getPrice());
                placedItem.setPickup(((MainActivity) context).mainPresenter.myCartData().get(i).getAvailability());
                placedItem.setQuantity(((MainActivity) context).mainPresenter.myCartData().get(i).getCount());
                placedItems.add(placedItem);
            }
            // Gson writes the list as a JSON array string, so an empty cart gives "[]"; it is sent
            // as a string field, not a nested object.
            String json = new Gson().toJson(placedItems);
            placeOrder.setJsonString(json);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.checkout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        tvPageName = view.findViewById(R.id.pagename);
        tvPageName.setText(getResources().getString(R.string.check_out));
        vBottomLine = view.findViewById(R.id.vBottomLine);
        // The toolbar's end icon is hidden on this screen, and its start icon is reused as a back
        // button further down.
        ivCart = view.findViewById(R.id.bar_end_icon);
        ivCart.setVisibility(View.GONE);
        vBottomLine.setVisibility(View.VISIBLE);
        ivBackBt = view.findViewById(R.id.menu_icon);
        rbCreditcard = view.findViewById(R.id.rbCerditCard);
        rbDebitCard = view.findViewById(R.id.rbDebitCard);
        rbCOD = view.findViewById(R.id.rbCOD);


        // Each of the three listeners unchecks the other two and checks its own button, so a tap
        // leaves exactly one payment choice selected.
        rbCreditcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbDebitCard.setChecked(false);
                rbCOD.setChecked(false);
                rbCreditcard.setChecked(true);
            }
        });

        rbDebitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbCreditcard.setChecked(false);
                rbCOD.setChecked(false);
                rbDebitCard.setChecked(true);
            }
        });

        rbCOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbDebitCard.setChecked(false);
                rbCreditcard.setChecked(false);
                rbCOD.setChecked(true);
            }
        });

        // A tap hands off to the activity's back handling; any exception is only printed.
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) context).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        abtProceed = view.findViewById(R.id.abtProceed);
        abtProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, then the choices in order: credit sends "1",
                // debit sends "2", cash sets mode 0 and places the order here. With nothing
                // checked, the tap does nothing.
                if (!CommonUtils.isInternetConnected(context)) {
                    showDialog(getContext(), getResources().getString(R.string.no_internet_connection));
                } else if (rbCreditcard.isChecked()) {
                    gotoPaymentPage("1");
                } else if (rbDebitCard.isChecked()) {
                    gotoPaymentPage("2");
                } else if (rbCOD.isChecked()) {
                    placeOrder.setPaymentMode(0);
                    placeOderApi(placeOrder);
                }
            }
        });
    }


    /**
     * Passes the payment identifier and total to PaymentMethod and sets this fragment as its
     * target so it can call back. The parent container performs the swap; if the parent is none of
     * the four known types, nothing happens.
     */
    public void gotoPaymentPage(String checkIdentifier) {
        Bundle bundle = new Bundle();
        PaymentMethod paymentMethod = new PaymentMethod();
        bundle.putString("paymentMode", checkIdentifier);
        bundle.putString("totalAmount", totalAmount);
        paymentMethod.setArguments(bundle);
        paymentMethod.setTargetFragment(this, 0);
        if (getParentFragment() instanceof SearchBase) {
            ((SearchBase) getParentFragment()).replaceFragment(paymentMethod, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
        } else if (getParentFragment() instanceof HomeBase) {
            ((HomeBase) getParentFragment()).replaceFragment(paymentMethod, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
        } else if (getParentFragment() instanceof ProfileBase) {
            ((ProfileBase) getParentFragment()).replaceFragment(paymentMethod, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
        } else if (getParentFragment() instanceof MsgAndNotificationBase) {
            ((MsgAndNotificationBase) getParentFragment()).replaceFragment(paymentMethod, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Every MainActivity cast in this class relies on this stored context.
        this.context = context;
    }


    /*for place order */
    public void placeOderApi(PlaceOrder placeOrder) {
        ccProgressBar.setVisibility(View.VISIBLE);
        // A new Retrofit service is created on every order attempt.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        // A null identifier becomes an empty string, so the map below gets a string value rather
        // than null.
        if (placeOrder.getPaymentIdentifier() == null) {
            placeOrder.setPaymentIdentifier("");
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("paymentIdentifier", placeOrder.getPaymentIdentifier());
        map.put("items", placeOrder.getJsonString());
        map.put("paymentMode", placeOrder.getPaymentMode());
        // Cash orders send the literal "Cash" as transaction id, other modes send the payment
        // identifier. Example: the cash path gives paymentMode 0, paymentIdentifier "" and
        // transaction_Id "Cash".
        map.put("transaction_Id", placeOrder.getPaymentMode() == 0 ? "Cash" : placeOrder.getPaymentIdentifier());


        // The user's auth token from the data manager goes with the map; ResponseResolver routes
        // the reply to onSuccess, onError or onFailure.
        api.placeOrder(((MainActivity) context).mainPresenter.getDataManager().getToken(), map).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(@NonNull CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                // The status code is compared as the string "200"; any other code shows the
                // server's message only while the fragment is still attached.
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    PlacedOrderList placedOrderList = response.toResponseModel(PlacedOrderList.class);
                    placedOrderData = placedOrderList.getPlacedOrderData();

                    // Navigation and notifications run only if the order list exists and the
                    // fragment is still attached. Each placed order's user id is treated as the
                    // seller to notify.
                    if (placedOrderData != null && getActivity() != null && isAdded()) {
                        for (int i = 0; i < placedOrderData.size(); i++) {
                            getFcmTokens(placedOrderData.get(i).getOrder_user_id(), placedOrderData.get(i).getOrder_id(), placedOrderData.get(i).getItems_name(), placedOrderData.get(i).getOrderitemsData());
                        }

                        // Confirmed receives the whole placed-order list under "orderDetails",
                        // with publishItem false.
                        Bundle bundle = new Bundle();
                        Confirmed confirmed = new Confirmed();
                        bundle.putSerializable("orderDetails", placedOrderData);
                        bundle.putBoolean("publishItem",false);
                        confirmed.setArguments(bundle);
                        if (getParentFragment() instanceof SearchBase) {
                            ((SearchBase) getParentFragment()).replaceFragment(confirmed, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (getParentFragment() instanceof HomeBase) {
                            ((HomeBase) getParentFragment()).replaceFragment(confirmed, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (getParentFragment() instanceof ProfileBase) {
                            ((ProfileBase) getParentFragment()).replaceFragment(confirmed, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                            ((MsgAndNotificationBase) getParentFragment()).replaceFragment(confirmed, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    }
                    //when order placed successfully empty the cart list and cart data table
                    ((MainActivity) context).mainPresenter.getDataManager().clearCart();
                    ((MainActivity) context).myCartDataList.clear();

                } else if (isAdded()) {
                    showDialog(getContext(), response.getMessage());
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // When detached, the callback returns before touching views, so no dialog is shown
                // on a dead fragment.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(getContext(), apiError.getMessage());
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                // parseThrowableMessage yields a string resource id, which getString resolves to
                // text.
                showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(t)));
            }
        });
    }


    /**
     * Dialog with no title and no back-key dismissal; only its OK button closes it. The
     * transparent window lets the custom layout's own background show.
     */
    public void showDialog(Context context, String errorMessage) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.simpledialoglayout);
        final AppCompatTextView atvMessage = dialog.findViewById(R.id.atvTextMessage);
        final AppCompatTextView abtOk = dialog.findViewById(R.id.abtOk);
        atvMessage.setText(errorMessage);
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void getFcmTokens(String receiver_id, String order_id, String name, ArrayList<OrderitemsData> orderitemsData) {
        // The id is parsed as a double and truncated to int, so "12.0" becomes document id "12"; a
        // non-numeric id throws NumberFormatException.
        int idSender = (int) (double) Double.valueOf(receiver_id);
        String id = String.valueOf(idSender);
        // Only success is handled; a failed read is ignored. A missing document makes toObject
        // return null, so no notification is sent for that order.
        FirebaseFirestore.getInstance().collection("Users").document(id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                FcmToken fcmToken = documentSnapshot.toObject(FcmToken.class);
                if (fcmToken != null) {
                    fcmtokesAuthor = fcmToken.getFcmTokens();
                    receiverName = fcmToken.getUserName();
                    recieverPic = fcmToken.getProfileUrl();
                    // The message text is the buyer's first and last name, a fixed phrase, then
                    // the item name.
                    notification(((MainActivity) context).mainPresenter.getuserData().getFirstName() + " " + ((MainActivity) context).mainPresenter.getuserData().getLastName() + "  has placed order for your items  " + name, order_id, name, receiver_id, orderitemsData);
                }
            }
        });
    }

    public void notification(String message, String orderID, String itemName, String authorId, ArrayList<OrderitemsData> orderitemsData) {

        // The chat id is built from both user ids sorted numerically, so the same pair gives the
        // same id whoever is sender. Example: author "42.0" and current user 7 give ["42","7"],
        // sorted to ["7","42"], then "7_42_1".
        ids.clear();
        ids.add(String.valueOf((int) (double) Double.valueOf(authorId)));
        ids.add(String.valueOf(((MainActivity) context).mainPresenter.getuserData().getId()));
        // Comparing parsed longs keeps numeric order; plain string order would put "42" before
        // "7".
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Long.parseLong(o1) >= Long.parseLong(o2) ? 1 : -1;

            }
        });

        System.out.println(ids);
        String id = ids.get(0) + "_" + ids.get(1) + "_1";

        // One push request per device token of the seller; with no tokens the loop is skipped but
        // the Firestore record below is still saved.
        if (fcmtokesAuthor != null && fcmtokesAuthor.size() > 0) {
            for (int i = 0; i < fcmtokesAuthor.size(); i++) {
                // The data payload lets the receiving app open the chat and order: chat id, sender
                // id, order id, notification type and message.
                JSONObject data = new JSONObject();
                try {
                    data.put("chatId", id);
                    data.put("sentBy", ((MainActivity) context).mainPresenter.getuserData().getId());
                    data.put("order_id", orderID);
                    data.put("typeNotification", Constants.PURCHASEDNOTIFICATION);
                    data.put("message", message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject notification = new JSONObject();
                try {
                    notification.put("title", String.valueOf(context.getResources().getString(R.string.app_name)));
                    notification.put("body", message);
                    notification.put("icon", getResources().getDrawable(R.mipmap.ic_launcher, null));
                    notification.put("priority", "normal");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject fcm = new JSONObject();
                JSONObject click_action = new JSONObject();
                try {
                    click_action.put("click_action", MainActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // "to" addresses a single device token from the seller's list.
                    fcm.put("to", fcmtokesAuthor.get(i).getFcmToken());
                    fcm.put("use to", "/topics/all");
                    fcm.put("data", data);
                    fcm.put("notification", notification);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each request is a POST to the push endpoint with JSON headers, including the
                // user's auth token under "token".
                String url = Constants.PUSH_URL;


                // Responses are only logged and errors are ignored, so a failed push does not
                // affect the order or the saved record.
                JsonObjectRequest jor = new JsonObjectRequest(url, fcm, new Response.Listener<JSONObject>() {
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
                        Map<String, String> params = new HashMap<>();
                        params.put("token", ((MainActivity) context).mainPresenter.getDataManager().getToken());
                        params.put("Content-Type", "application/json");
                        return params;
                    }
                };
                // Requests go into the shared Volley queue obtained through the fragment's
                // context.
                MySingleton.getInstance(getContext()).addToRequestQueue(jor);
            }
        }

        // The model records order as a millisecond timestamp, while createdAt and updatedAt are in
        // seconds. Receiver name and picture fall back to "" when Firestore had none.
        MessageModel messageModel = new MessageModel();
        messageModel.setSenderPicUrl(((MainActivity) context).mainPresenter.getuserData().getImage());
        messageModel.setOrder(System.currentTimeMillis());
        messageModel.setSenderId(((MainActivity) context).mainPresenter.getuserData().getId());
        messageModel.setSenderName(((MainActivity) context).mainPresenter.getuserData().getFirstName() + " " + ((MainActivity) context).mainPresenter.getuserData().getLastName());
        messageModel.setCreatedAt(System.currentTimeMillis() / 1000);
        messageModel.setUpdatedAt(System.currentTimeMillis() / 1000);
        messageModel.setText(message);
        messageModel.setLayoutType(1);
        messageModel.setRecieverName(receiverName == null ? "" : receiverName);
        messageModel.setRecieverPicUrl(recieverPic == null ? "" : recieverPic);
        messageModel.setRecieverId(String.valueOf(authorId));

        // The itemSelling map carries the notification type, seller id, buyer id and item name
        // with the message.
        HashMap<String, Object> data = new HashMap<>();
        data.put("notificationType", Constants.PURCHASEDNOTIFICATION);
        data.put("authorId", String.valueOf(authorId));
        data.put("senderId", ((MainActivity) context).mainPresenter.getuserData().getId());
        data.put("itemName", itemName);
        messageModel.setItemSelling(data);
        // CommonUtils stores the record in Firebase, keyed by the seller id and the current user
        // id, together with the order's item data.
        CommonUtils.saveNotificationdatatofirebase(messageModel, String.valueOf(authorId), String.valueOf(((MainActivity) context).mainPresenter.getuserData().getId()), Constants.PURCHASEDNOTIFICATION, context, orderitemsData);
    }

}
