package com.android.wave_market.fragments.homefragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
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
import com.android.wave_market.models.responsedata.payment.PlaceOrder;
import com.android.wave_market.models.responsedata.payment.PlacedItem;
import com.android.wave_market.models.responsedata.profiledata.oderdta.OrderitemsData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderList;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.networks.StripeRestClient;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Card payment of the cart (args "paymentMode" "1" credit / "2" debit and "totalAmount" such as
 * "$10.00"): the card is charged through the Stripe client; on a paid charge the order is placed
 * as CheckOut places it, with the charge id as payment identifier and transaction id, and Confirmed
 * opens.
 */
public class PaymentMethod extends Fragment {
    private ConstraintLayout ccProgressBar;
    private View vBottomLine;
    private Context context;
    private AppCompatTextView tvPageName, atvPayAmount;
    private AppCompatImageView ivBackBt;
    private AppCompatImageView ivCart;
    private AppCompatEditText aetCardNumber, aetExpMonth, aetExpYear, aetCvc;
    private AppCompatButton abtPayNow;
    private String paymentMode = "1";
    private String totalAmount = "";
    private ApiInterface api;
    private ArrayList<PlacedItem> placedItems = new ArrayList<>();
    private ArrayList<PlacedOrderData> placedOrderData = new ArrayList<>();
    private PlaceOrder placeOrder = new PlaceOrder();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paymentMode = getArguments().getString("paymentMode", "1");
            totalAmount = getArguments().getString("totalAmount", "");
        }

        // the cart's items, as CheckOut sends them
        if (((MainActivity) context).mainPresenter.myCartData() != null) {
            for (int i = 0; i < ((MainActivity) context).mainPresenter.myCartData().size(); i++) {
                PlacedItem event = new PlacedItem();
                event.setId(((MainActivity) context).mainPresenter.myCartData().get(i).getItems().getItem_id());
                event.setPrice(((MainActivity) context).mainPresenter.myCartData().get(i).getItems().getPrice());
                event.setPickup(((MainActivity) context).mainPresenter.myCartData().get(i).getAvailability());
                event.setQuantity(((MainActivity) context).mainPresenter.myCartData().get(i).getCount());
                placedItems.add(event);
            }
            placeOrder.setJsonString(new Gson().toJson(placedItems));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_method, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        tvPageName = view.findViewById(R.id.pagename);
        tvPageName.setText(getResources().getString("2".equals(paymentMode) ? R.string.debit_card_payment : R.string.credit_card_payment));
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        ivCart = view.findViewById(R.id.bar_end_icon);
        ivCart.setVisibility(View.GONE);
        atvPayAmount = view.findViewById(R.id.atvPayAmount);
        atvPayAmount.setText(getResources().getString(R.string.amount_to_pay, totalAmount));
        aetCardNumber = view.findViewById(R.id.aetCardNumber);
        aetExpMonth = view.findViewById(R.id.aetExpMonth);
        aetExpYear = view.findViewById(R.id.aetExpYear);
        aetCvc = view.findViewById(R.id.aetCvc);
        ivBackBt = view.findViewById(R.id.menu_icon);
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

        abtPayNow = view.findViewById(R.id.abtPayNow);
        abtPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(aetCardNumber.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enter_card_number));
                } else if (TextUtils.isEmpty(aetExpMonth.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enter_expiry_month));
                } else if (TextUtils.isEmpty(aetExpYear.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enter_expiry_year));
                } else if (TextUtils.isEmpty(aetCvc.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enter_cvc));
                } else if (!CommonUtils.isInternetConnected(context)) {
                    showDialog(getContext(), getResources().getString(R.string.no_internet_connection));
                } else {
                    createCharge();
                }
            }
        });
    }

    /**
     * "$10.00" -> "1000" (cents).
     */
    private String amountInCents() {
        String plain = totalAmount == null ? "" : totalAmount.replaceAll("[^0-9.]", "");
        if (TextUtils.isEmpty(plain)) {
            return "0";
        }
        return new BigDecimal(plain).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    private void createCharge() {
        ccProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<>();
        map.put("amount", amountInCents());
        map.put("currency", "usd");
        map.put("card_number", aetCardNumber.getText().toString().trim());
        map.put("exp_month", aetExpMonth.getText().toString().trim());
        map.put("exp_year", aetExpYear.getText().toString().trim());
        map.put("cvc", aetCvc.getText().toString().trim());

        api = StripeRestClient.getConnectRetrofitBuilder().create(ApiInterface.class);
        api.createCharge(map).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (response.errorBody() != null) {
                    ccProgressBar.setVisibility(View.GONE);
                    showDialog(getContext(), declineMessage(response));
                    return;
                }
                Object paid = null;
                Object chargeId = null;
                if (response.body() instanceof Map) {
                    paid = ((Map) response.body()).get("paid");
                    chargeId = ((Map) response.body()).get("id");
                }
                if (Boolean.TRUE.equals(paid) && chargeId != null) {
                    placeOrder.setPaymentMode(Integer.parseInt(paymentMode));
                    placeOrder.setPaymentIdentifier(chargeId.toString());
                    placeOderApi(placeOrder);
                } else {
                    ccProgressBar.setVisibility(View.GONE);
                    showDialog(getContext(), getResources().getString(R.string.card_declined));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ccProgressBar.setVisibility(View.GONE);
                showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(t)));
            }
        });
    }

    /**
     * The message for a Stripe error body {"error": {"code", "decline_code", "message"}}.
     */
    private String declineMessage(retrofit2.Response<Object> response) {
        try {
            JSONObject error = new JSONObject(response.errorBody().string()).getJSONObject("error");
            String code = error.optString("code");
            String declineCode = error.optString("decline_code");
            if (code.equalsIgnoreCase("expired_card")) {
                return getResources().getString(R.string.expiredCard);
            } else if (code.equalsIgnoreCase("processing_error")) {
                return getResources().getString(R.string.processingError);
            } else if (code.equalsIgnoreCase("card_declined")) {
                if (declineCode.equalsIgnoreCase("insufficient_funds")) {
                    return getResources().getString(R.string.insufficientbalance);
                } else if (declineCode.equalsIgnoreCase("test_mode_live_card")) {
                    return getResources().getString(R.string.validDetails);
                }
                return getResources().getString(R.string.card_declined);
            } else if (!TextUtils.isEmpty(error.optString("message"))) {
                return error.optString("message");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return getResources().getString(R.string.processingError);
    }

    /* place the paid order, as CheckOut.placeOderApi does for cash */
    private void placeOderApi(PlaceOrder placeOrder) {
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put("paymentIdentifier", placeOrder.getPaymentIdentifier());
        map.put("items", placeOrder.getJsonString());
        map.put("paymentMode", placeOrder.getPaymentMode());
        map.put("transaction_Id", placeOrder.getPaymentIdentifier());

        api.placeOrder(((MainActivity) context).mainPresenter.getDataManager().getToken(), map).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(@NonNull CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    PlacedOrderList placedOrderList = response.toResponseModel(PlacedOrderList.class);
                    placedOrderData = placedOrderList.getPlacedOrderData();

                    if (placedOrderData != null && getActivity() != null && isAdded()) {
                        for (int i = 0; i < placedOrderData.size(); i++) {
                            getFcmTokens(placedOrderData.get(i).getOrder_user_id(), placedOrderData.get(i).getOrder_id(), placedOrderData.get(i).getItems_name(), placedOrderData.get(i).getOrderitemsData());
                        }

                        Bundle bundle = new Bundle();
                        Confirmed confirmed = new Confirmed();
                        bundle.putSerializable("orderDetails", placedOrderData);
                        bundle.putBoolean("publishItem", false);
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
                    // the order is placed: empty the cart
                    ((MainActivity) context).mainPresenter.getDataManager().clearCart();
                    ((MainActivity) context).myCartDataList.clear();
                } else {
                    showDialog(getContext(), response.getMessage());
                }
            }

            @Override
            public void onError(ApiError apiError) {
                ccProgressBar.setVisibility(View.GONE);
                showDialog(getContext(), apiError.getMessage());
            }

            @Override
            public void onFailure(Throwable t) {
                ccProgressBar.setVisibility(View.GONE);
                showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(t)));
            }
        });
    }

    /* tell the seller of an order, as CheckOut does */
    private void getFcmTokens(String receiver_id, String order_id, String name, ArrayList<OrderitemsData> orderitemsData) {
        final String id = String.valueOf(Double.valueOf(receiver_id).intValue());
        final String myName = ((MainActivity) context).mainPresenter.getuserData().getFirstName() + " " + ((MainActivity) context).mainPresenter.getuserData().getLastName();
        FirebaseFirestore.getInstance().collection("Users").document(id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                FcmToken fcmToken = documentSnapshot.toObject(FcmToken.class);
                if (fcmToken != null) {
                    notification(myName + "  has placed order for your items  " + name, order_id, name, id, fcmToken, orderitemsData);
                }
            }
        });
    }

    private void notification(String message, String orderID, String itemName, String authorId, FcmToken fcmToken, ArrayList<OrderitemsData> orderitemsData) {
        String myId = String.valueOf(Double.valueOf(((MainActivity) context).mainPresenter.getuserData().getId()).intValue());
        String chatId = Long.parseLong(authorId) <= Long.parseLong(myId) ? authorId + "_" + myId + "_1" : myId + "_" + authorId + "_1";

        ArrayList<Token> tokens = fcmToken.getFcmTokens();
        if (tokens != null) {
            for (int i = 0; i < tokens.size(); i++) {
                JSONObject fcm = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    data.put("chatId", chatId);
                    data.put("sentBy", ((MainActivity) context).mainPresenter.getuserData().getId());
                    data.put("order_id", orderID);
                    data.put("typeNotification", Constants.PURCHASEDNOTIFICATION);
                    data.put("message", message);
                    JSONObject notification = new JSONObject();
                    notification.put("title", context.getResources().getString(R.string.app_name));
                    notification.put("body", message);
                    notification.put("priority", "normal");
                    fcm.put("to", tokens.get(i).getFcmToken());
                    fcm.put("data", data);
                    fcm.put("notification", notification);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest jor = new JsonObjectRequest(Constants.PUSH_URL, fcm, new Response.Listener<JSONObject>() {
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
                        params.put("Authorization", "key=YOUR_FCM_SERVER_KEY");
                        params.put("Content-Type", "application/json");
                        return params;
                    }
                };
                MySingleton.getInstance(context).addToRequestQueue(jor);
            }
        }

        MessageModel messageModel = new MessageModel();
        messageModel.setSenderPicUrl(((MainActivity) context).mainPresenter.getuserData().getImage());
        messageModel.setOrder(System.currentTimeMillis());
        messageModel.setSenderId(((MainActivity) context).mainPresenter.getuserData().getId());
        messageModel.setSenderName(((MainActivity) context).mainPresenter.getuserData().getFirstName() + " " + ((MainActivity) context).mainPresenter.getuserData().getLastName());
        messageModel.setCreatedAt(System.currentTimeMillis() / 1000);
        messageModel.setUpdatedAt(System.currentTimeMillis() / 1000);
        messageModel.setText(message);
        messageModel.setLayoutType(1);
        messageModel.setRecieverName(fcmToken.getUserName() == null ? "" : fcmToken.getUserName());
        messageModel.setRecieverPicUrl(fcmToken.getProfileUrl() == null ? "" : fcmToken.getProfileUrl());
        messageModel.setRecieverId(authorId);

        HashMap<String, Object> data = new HashMap<>();
        data.put(Constants.itemsellingMap_notificationType, Constants.PURCHASEDNOTIFICATION);
        data.put(Constants.itemsellingMap_authorId, authorId);
        data.put(Constants.itemsellingMap_senderId, ((MainActivity) context).mainPresenter.getuserData().getId());
        data.put(Constants.itemsellingMap_itemName, itemName);
        messageModel.setItemSelling(data);
        CommonUtils.saveNotificationdatatofirebase(messageModel, authorId, ((MainActivity) context).mainPresenter.getuserData().getId(), Constants.PURCHASEDNOTIFICATION, context, orderitemsData);
    }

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
}
