/*
 * Links a payment account to the seller by running an OAuth authorization page in a WebView.
 * onViewCreated creates a random state value and loads the authorize URL with it and the user's
 * email. The WebViewClient watches every navigation for a code whose state matches. createSellerId
 * then trades that code through the Connect client for a user id, and addStripeUserId stores that
 * id on the app's backend and in the cached user model. showDialog reports each result, and its
 * usedFor value of 1 closes the screen when OK is pressed.
 */
package com.android.wave_market.fragments.profilefragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.UserModel;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.networks.StripeRestClient;
import com.android.wave_market.utils.Constants;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateSellerId extends Fragment {

    private AppCompatTextView tvPageName;
    private ConstraintLayout ccProgressBar;
    private View vBottomLine;
    private AppCompatImageView ivBackBt, ivdone;
    private WebView webView;
    private Context context;
    private ApiInterface api;
    /**
     * Generated once per view creation and compared with the state parameter of each redirect. A
     * redirect with a different or missing state is ignored.
     */
    private String oauthState;

    public CreateSellerId() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept from attach and cast to MainActivity for back navigation, the token and user data,
        // so it assumes the host is MainActivity.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.seller_id_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*  Page Title  */
        tvPageName = view.findViewById(R.id.pagename);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        tvPageName.setText(getResources().getString(R.string.add_account));
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);

        ivdone = view.findViewById(R.id.bar_end_icon);
        ivdone.setVisibility(View.GONE);

        ivBackBt = view.findViewById(R.id.menu_icon);
        ivBackBt.setImageDrawable(getResources().getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 130 bits from SecureRandom written in base 32 give a string of at most 26 characters,
        // recreated each time the view is built.
        oauthState = new BigInteger(130, new SecureRandom()).toString(32);
        webView = view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // The authorization page needs JavaScript to run its forms.
        webSettings.setJavaScriptEnabled(true);
        // Shown before the first load and hidden by onPageFinished after each page completes.
        ccProgressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView web, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {
                String authCode = null;
                // Each URL the WebView is about to navigate to is parsed for code and state. For
                // example, a URL carrying code=X and state equal to oauthState starts the
                // exchange. The same URL with another state, or with no code, changes nothing.
                Uri uri = Uri.parse(url);
                authCode = uri.getQueryParameter("code");
                String returnedState = uri.getQueryParameter("state");

                // The OAuth redirect carries the authorization code to exchange for the seller id
                if (!TextUtils.isEmpty(authCode) && oauthState != null && oauthState.equals(returnedState)) {
                    ccProgressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    createSellerId(authCode);
                    // Both branches return false, so the WebView still loads the URL itself. After
                    // a match the WebView is hidden and the progress bar is shown while the
                    // exchange runs.
                    return false;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including the pages that follow the redirect.
                ccProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

        // Authorize URL built from Constants.STRIPE_URL. It carries the fixed redirect, the client
        // id, the generated state, the user's email URI-encoded so characters such as + survive,
        // and the suggested capability.
        webView.loadUrl(Constants.STRIPE_URL + "express/oauth/authorize?redirect_uri=https://stripe.com/connect/default/oauth/test&client_id=YOUR_STRIPE_CLIENT_ID&state=" + oauthState + "&stripe_user[email]="+Uri.encode(((MainActivity) context).mainPresenter.getuserData().getEmail())+"&suggested_capabilities[]=platform_payments");

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Exchanges the one-time authorization code through the Connect client. The call is typed as
     * Object, so Gson yields a Map for a JSON object body, which is why the fields below
     * are read by key.
     */
    private void createSellerId(String code) {
        // Form fields for the code exchange, sent as a map by the ApiInterface call.
        CommonParams commonParams = new CommonParams.Builder()
                .add("code", code)
                .add("grant_type", "authorization_code")
                .build();
        // Uses the Connect Retrofit builder from StripeRestClient, not the app's own RestClient.
        api = StripeRestClient.getConnectRetrofitBuilder().create(ApiInterface.class);

        Call<Object> call = api.sellerStripeId(commonParams.getMap());

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Skips handling when the fragment has been detached, since dialogs and resources
                // need an attached context.
                if (!isAdded()) return;
                System.out.println(response);
                // A non-null error body is read as JSON and error.code picks the message.
                // expired_card, processing_error and card_declined have their own branches.
                if (response.errorBody() != null) {
                    try {
                        String er = response.errorBody().string();
                        try {
                            JSONObject object = new JSONObject(er);
                            System.out.println("Stripe error Body" + object);
                            if (object.getJSONObject("error").getString("code").equalsIgnoreCase("expired_card")) {
                                showDialog(getContext(), getResources().getString(R.string.expiredCard), 0);
                                ccProgressBar.setVisibility(View.GONE);
                            }else if ((object.getJSONObject("error").getString("code")).equalsIgnoreCase("processing_error")) {
                                showDialog(getContext(),getResources().getString(R.string.processingError), 0);
                                ccProgressBar.setVisibility(View.GONE);
                            }else if ((object.getJSONObject("error").getString("code")).equalsIgnoreCase("card_declined")){
                                // For card_declined, the decline_code test_mode_live_card maps to
                                // validDetails and insufficient_funds maps to insufficientbalance.
                                if (object.getJSONObject("error").getString("decline_code").equalsIgnoreCase("test_mode_live_card")) {
                                    showDialog(getContext(),getResources().getString(R.string.validDetails), 0);
                                    ccProgressBar.setVisibility(View.GONE);
                                }else if(object.getJSONObject("error").getString("decline_code").equalsIgnoreCase("insufficient_funds")){
                                    showDialog(getContext(),getResources().getString(R.string.insufficientbalance), 0);
                                    ccProgressBar.setVisibility(View.GONE);
                                }
                                }else {
                                // Any other error code falls back to the processingError message.
                                showDialog(getContext(),getResources().getString(R.string.processingError), 0);
                                ccProgressBar.setVisibility(View.GONE);
                                }
                        } catch (JSONException e) {
                            // A body that is not JSON, or lacks error.code, lands here and also
                            // shows processingError.
                            e.printStackTrace();
                            showDialog(getContext(),getResources().getString(R.string.processingError), 0);
                            ccProgressBar.setVisibility(View.GONE);
                        }

                    } catch (IOException e) {
                        // If reading the error body fails, the error is only printed and no dialog
                        // is shown.
                        e.printStackTrace();
                    }
                } else {

                    // A successful reply with an empty body produces no action.
                    if (response.body() != null) {

                        @SuppressWarnings("unchecked")
                        String access_token = (String) ((Map) response.body()).get("access_token");
                        @SuppressWarnings("unchecked")
                        String refresh_token = (String) ((Map) response.body()).get("refresh_token");
                        @SuppressWarnings("unchecked")
                        String token_type = (String) ((Map) response.body()).get("token_type");
                        @SuppressWarnings("unchecked")
                        String stripe_publishable_key = (String) ((Map) response.body()).get("stripe_publishable_key");
                        @SuppressWarnings("unchecked")
                        String stripe_user_id = (String) ((Map) response.body()).get("stripe_user_id");
                        @SuppressWarnings("unchecked")
                        String scope = (String) ((Map) response.body()).get("scope");

                        // Only a non-blank id is passed on. The progress bar stays visible and
                        // addStripeUserId shows it again for the backend call.
                        if (!TextUtils.isEmpty(stripe_user_id.trim())){
                            addStripeUserId(stripe_user_id);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (!isAdded()) return;
                // Network or parsing failures show the throwable's message with the mode that only
                // dismisses.
                showDialog(getContext(), t.getMessage(), 0);
                ccProgressBar.setVisibility(View.GONE);
            }
        });
    }

    public void addStripeUserId(String stripeUSerId) {
        ccProgressBar.setVisibility(View.VISIBLE);
        // Posts to the app's backend through RestClient, authorised with the token held by the
        // presenter's data manager.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

        CommonParams params = new CommonParams.Builder()
                .add("stripe_connect_id", stripeUSerId)
                .add("skip_stripe_id", "0")
                .build();

        api.addStripeId(((MainActivity) context).mainPresenter.getDataManager().getToken(), params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                    @Override
                    public void onSuccess(CommonResponse baseResponse) {
                        ccProgressBar.setVisibility(View.GONE);
                        // On a 200 status the cached UserModel gets the connect id and is saved
                        // again, so later reads of user data see it. Mode 1 then closes this
                        // screen when OK is pressed.
                        if (baseResponse.getStatusCode().equalsIgnoreCase("200")) {
                            UserModel userModel = ((MainActivity) context).mainPresenter.getuserData();
                            userModel.setStripe_connect_id(stripeUSerId);
                            ((MainActivity) context).mainPresenter.getDataManager().saveUserData(userModel);
                            showDialog(getContext(), baseResponse.getMessage(), 1);
                        } else {
                            // For any other status, the server message is shown in mode 0, which
                            // leaves the page open.
                            showDialog(getContext(), baseResponse.getMessage(), 0);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        ccProgressBar.setVisibility(View.GONE);
                        showDialog(getContext(), error.getMessage(), 0);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ccProgressBar.setVisibility(View.GONE);
                        showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(t)), 0);

                    }
                });
    }

    public void showDialog(Context context, String text, int usedFor) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // The window is null-checked before its background is made transparent so the layout's own
        // shape shows.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.simpledialoglayout);
        AppCompatTextView tvMessage = dialog.findViewById(R.id.atvTextMessage);
        tvMessage.setText(text);
        AppCompatTextView abtOk = dialog.findViewById(R.id.abtOk);
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here context is the parameter passed in, not the field. Mode 1 pops the back
                // stack before dismissing, and every other value only dismisses.
                if (usedFor == 1) {
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.onBackPressed();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }
}
