/*
 * Lets a user rate the other side of an order. onCreate reads the order id, the rated user's id
 * and the direction flag. onViewCreated sets the title and wires the back and submit buttons. A
 * rating above zero goes to rateUser, which posts it with the session token through RestClient.
 * Each outcome hides the progress overlay and reports through showDialog; only a saved rating
 * leaves the screen, once OK is pressed.
 */
package com.android.wave_market.fragments.ratingfragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

/**
 * Rates the other user of an order (args "orderId", "order_user_id", "fromSellerTobuyer") and then
 * goes back.
 */
public class RatingFragment extends Fragment {
    /**
     * The host saved in onAttach; the code casts it to MainActivity for the token, for error text
     * and for back navigation.
     */
    private Context context;
    private AppCompatTextView tvPageName;
    private AppCompatImageView ivBackBt;
    private AppCompatImageView ivCart;
    private View vBottomLine;
    private ConstraintLayout ccProgressBar;
    private RatingBar ratingBar;
    private AppCompatButton abtSubmitRating;
    private ApiInterface api;
    /**
     * orderId and orderUserId stay null when the arguments bundle is missing; the request is still
     * sent with them.
     */
    private String orderId;
    private String orderUserId;
    /**
     * True when the seller rates the buyer; false when the flag is absent.
     */
    private boolean fromSellerTobuyer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderId = getArguments().getString("orderId");
            orderUserId = getArguments().getString("order_user_id");
            fromSellerTobuyer = getArguments().getBoolean("fromSellerTobuyer", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rating_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPageName = view.findViewById(R.id.pagename);
        // a seller rates the buyer, a buyer rates the seller
        tvPageName.setText(getResources().getString(fromSellerTobuyer ? R.string.rate_buyer : R.string.rate_seller));
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        ivCart = view.findViewById(R.id.bar_end_icon);
        ivCart.setVisibility(View.GONE);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        ratingBar = view.findViewById(R.id.ratingBar);
        abtSubmitRating = view.findViewById(R.id.abtSubmitRating);
        ivBackBt = view.findViewById(R.id.menu_icon);
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        abtSubmitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An untouched bar reads 0, which asks the user to choose a rating instead of
                // sending it.
                if (ratingBar.getRating() <= 0) {
                    showDialog(getContext(), getResources().getString(R.string.choose_rating), false);
                } else {
                    rateUser(ratingBar.getRating());
                }
            }
        });
    }

    /**
     * Sends the rating to the backend; the result is reported in a dialog, and on success OK also
     * closes the screen.
     */
    private void rateUser(float rating) {
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        CommonParams params = new CommonParams.Builder()
                .add("order_id", orderId)
                .add("user_id", orderUserId)
                .add("rating", String.valueOf(rating))
                .build();

        // The session token comes from MainActivity's presenter and travels in the token header.
        api.rateUser(((MainActivity) context).mainPresenter.getDataManager().getToken(), params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                // The answer may arrive after the user has left; without this guard, resources and
                // dialogs would be used on a detached fragment.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Success is judged by the status code string "200" in the body, not by the HTTP
                // status; any other code shows the server's message and keeps the screen open.
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    showDialog(getContext(), getResources().getString(R.string.rating_saved), true);
                } else {
                    showDialog(getContext(), response.getMessage(), false);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                ccProgressBar.setVisibility(View.GONE);
                // The error and failure paths skip the dialog once the fragment is detached, but
                // they still hide the overlay.
                if (isAdded()) {
                    showDialog(getContext(), apiError.getMessage(), false);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ccProgressBar.setVisibility(View.GONE);
                if (isAdded()) {
                    showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(t)), false);
                }
            }
        });
    }

    private void goBack() {
        // Any exception from the cast or the back navigation is printed rather than thrown.
        try {
            ((MainActivity) context).onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message; with thenGoBack, OK leaves this screen.
     */
    public void showDialog(Context context, String message, final boolean thenGoBack) {
        // The dialog cannot be cancelled, so OK is the only way out, and with thenGoBack that tap
        // also leaves the screen.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.simpledialoglayout);
        AppCompatTextView atvMessage = dialog.findViewById(R.id.atvTextMessage);
        AppCompatTextView abtOk = dialog.findViewById(R.id.abtOk);
        atvMessage.setText(message);
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (thenGoBack) {
                    goBack();
                }
            }
        });
        dialog.show();
    }
}
