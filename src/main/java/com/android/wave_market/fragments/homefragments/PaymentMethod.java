/*
 * Charges a card for the cart and then hands the result back to CheckOut. onAttach keeps the host
 * context and onCreate reads the mode and amount arguments. onViewCreated fills the header and
 * wires the back button and the pay button. A click on the pay button validates the fields and
 * calls createCharge, which posts the card fields and the amount in cents through
 * StripeRestClient. Its callback either reports an error through declineMessage and showDialog, or
 * writes the charge id into CheckOut's pending order, leaves this screen and lets CheckOut place
 * the order.
 */
package com.android.wave_market.fragments.homefragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.networks.StripeRestClient;
import com.android.wave_market.utils.CommonUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Card payment of the cart (args "paymentMode" "1" credit / "2" debit and "totalAmount" such as
 * "$10.00"): the card is charged through the Stripe client; on a paid charge CheckOut places the
 * order, with the charge id as payment identifier and transaction id, and Confirmed opens.
 */
public class PaymentMethod extends Fragment {
    /**
     * A progress overlay shown when the charge starts and hidden on each error path; on success it
     * stays up because this screen is popped.
     */
    private ConstraintLayout ccProgressBar;
    private View vBottomLine;
    /**
     * The host saved in onAttach; the code casts it to MainActivity for back navigation and error
     * text, so it must be a MainActivity.
     */
    private Context context;
    private AppCompatTextView tvPageName, atvPayAmount;
    private AppCompatImageView ivBackBt;
    private AppCompatImageView ivCart;
    private AppCompatEditText aetCardNumber, aetExpMonth, aetExpYear, aetCvc;
    private AppCompatButton abtPayNow;
    /**
     * "2" selects the debit title and any other value the credit title; on success it is parsed
     * with Integer.parseInt into the order's payment mode.
     */
    private String paymentMode = "1";
    /**
     * The display text of the total, shown as given and also turned into cents by amountInCents.
     */
    private String totalAmount = "";
    /**
     * Rebuilt from StripeRestClient on each charge, not once per screen.
     */
    private ApiInterface api;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments bundle, the defaults stay as "1" (credit) and "" (an amount of "0"
            // cents).
            paymentMode = getArguments().getString("paymentMode", "1");
            totalAmount = getArguments().getString("totalAmount", "");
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
        // totalAmount fills the format argument of amount_to_pay, so the label shows it exactly as
        // passed, symbol included.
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
                // Any exception from the cast or the back navigation is printed, so a tap never
                // crashes the screen.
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
                // Checks run in a fixed order (number, month, year, CVC, connection), and only the
                // first failure is shown; only the presence of text is checked here.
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
        // Everything except digits and dots is dropped, so "$1,000.00" becomes "1000.00"; a value
        // with two dots, such as "1.2.3", makes the BigDecimal constructor throw
        // NumberFormatException.
        String plain = totalAmount == null ? "" : totalAmount.replaceAll("[^0-9.]", "");
        if (TextUtils.isEmpty(plain)) {
            // A null amount, or one with no digits, charges "0".
            return "0";
        }
        // Shifting the point two places gives cents: "10.00" becomes "1000". A third decimal
        // rounds half up, so "12.345" becomes 1234.5 and then "1235".
        return new BigDecimal(plain).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    private void createCharge() {
        ccProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> map = new HashMap<>();
        map.put("amount", amountInCents());
        // The currency is always sent as usd, whatever symbol totalAmount carries.
        map.put("currency", "usd");
        map.put("card_number", aetCardNumber.getText().toString().trim());
        map.put("exp_month", aetExpMonth.getText().toString().trim());
        map.put("exp_year", aetExpYear.getText().toString().trim());
        map.put("cvc", aetCvc.getText().toString().trim());

        api = StripeRestClient.getConnectRetrofitBuilder().create(ApiInterface.class);
        api.createCharge(map).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                // The callback may arrive after the user has left; without this guard,
                // getResources and the views would be used on a detached fragment.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // A non-2xx answer comes with an error body; its JSON is turned into a user
                // message and the charge stops here.
                if (response.errorBody() != null) {
                    ccProgressBar.setVisibility(View.GONE);
                    showDialog(getContext(), declineMessage(response));
                    return;
                }
                Object paid = null;
                Object chargeId = null;
                // With Object as the body type, a JSON object usually arrives as a Map, so "paid"
                // is a Boolean and "id" is a String; any other body leaves both null and counts as
                // declined.
                if (response.body() instanceof Map) {
                    paid = ((Map) response.body()).get("paid");
                    chargeId = ((Map) response.body()).get("id");
                }
                // The charge counts as done only when paid is exactly true and an id is present.
                if (Boolean.TRUE.equals(paid) && chargeId != null) {
                    // back on CheckOut, which places the paid order as it does for cash and opens Confirmed
                    CheckOut checkOut = (CheckOut) getTargetFragment();
                    checkOut.placeOrder.setPaymentMode(Integer.parseInt(paymentMode));
                    checkOut.placeOrder.setPaymentIdentifier(chargeId.toString());
                    ((MainActivity) context).onBackPressed();
                    checkOut.placeOderApi(checkOut.placeOrder);
                } else {
                    ccProgressBar.setVisibility(View.GONE);
                    showDialog(getContext(), getResources().getString(R.string.card_declined));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // This runs for transport failures such as no connection or a timeout; a server
                // answer always goes to onResponse.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ccProgressBar.setVisibility(View.GONE);
                // parseThrowableMessage yields a string resource id, which getString turns into
                // the text.
                showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(t)));
            }
        });
    }

    /**
     * The message for a Stripe error body {"error": {"code", "decline_code", "message"}}.
     */
    private String declineMessage(retrofit2.Response<Object> response) {
        try {
            // The error body can be read only once, so it is parsed here a single time; a read or
            // parse failure falls through to the generic message.
            JSONObject error = new JSONObject(response.errorBody().string()).getJSONObject("error");
            // optString returns "" for a missing key, so the comparisons below never see null.
            String code = error.optString("code");
            String declineCode = error.optString("decline_code");
            if (code.equalsIgnoreCase("expired_card")) {
                return getResources().getString(R.string.expiredCard);
            } else if (code.equalsIgnoreCase("processing_error")) {
                return getResources().getString(R.string.processingError);
            } else if (code.equalsIgnoreCase("card_declined")) {
                // For example, code card_declined with decline_code insufficient_funds shows
                // insufficientbalance; any other decline code shows card_declined.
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
        // Used when the body cannot be read or parsed, or when no code and no message matched.
        return getResources().getString(R.string.processingError);
    }

    public void showDialog(Context context, String errorMessage) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps don't close the dialog, so the user has to press OK.
        dialog.setCancelable(false);
        // The window background is made transparent so only the layout's own shape shows.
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
