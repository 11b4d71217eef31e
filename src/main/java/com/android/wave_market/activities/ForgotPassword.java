/*
 * Lets a user request a password reset by email. The reset button validates the typed address and
 * checks connectivity, then posts it to the forgot_password endpoint through Retrofit. Every
 * outcome, whether a local validation failure, a server reply or a network error, is shown in the
 * same non-cancelable dialog. Only a reply with status 200 makes its OK button open LoginActivity
 * and close this screen.
 */
package com.android.wave_market.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.wave_market.R;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;

public class ForgotPassword extends BaseActivity  {


    private AppCompatEditText aetEmailId;
    private AppCompatButton abtResetBt;
    /**
     * Recreated for each request in putforgotdata rather than built once in onCreate.
     */
    private ApiInterface api;
    private AppCompatImageView backBT,aivCart;
    private ConstraintLayout ccProgressBar;
    private AppCompatTextView pagename;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpassword);
        aetEmailId = findViewById(R.id.aetEmailId);
        abtResetBt = findViewById(R.id.abtResetBt);
        aivCart = findViewById(R.id.bar_end_icon);
        // The shared toolbar's end icon is hidden, and its start icon is turned into a back arrow
        // below.
        aivCart.setVisibility(View.GONE);
        ccProgressBar = findViewById(R.id.ccProgressBar);
        backBT = findViewById(R.id.menu_icon);
        backBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backBT.setImageDrawable(getResources().getDrawable(R.mipmap.back, null));
        pagename = findViewById(R.id.pagename);
        pagename.setText(getResources().getString(R.string.forgot_password_page));

        abtResetBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order empty, format, connectivity; the first one that fails
                // shows its message, and no request is sent.
                if(TextUtils.isEmpty(aetEmailId.getText().toString())){
                    showDialog(ForgotPassword.this, getResources().getString(R.string.enter_email), false);

                }
                else if(!CommonUtils.isEmailValid(aetEmailId.getText().toString())){
                    showDialog(ForgotPassword.this, getResources().getString(R.string.valid_email), false);
                }
                else if(!CommonUtils.isInternetConnected(ForgotPassword.this)){
                    showDialog(ForgotPassword.this, getResources().getString(R.string.no_internet_connection), false);
                }
                else{
                    putforgotdata(aetEmailId.getText().toString());

                }
            }
        });
        aetEmailId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aetEmailId.setCursorVisible(true);

            }
        });
        aetEmailId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action hides the keyboard and reports the event as handled; other
                // actions return false so the default editor behaviour still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus()
                                    .getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void putforgotdata(String email) {
        // The progress overlay is shown here, and each of the three callbacks must hide it again
        // while the screen is still open.
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

        // The request body is a single email field, sent as the map built by CommonParams.
        CommonParams params = new CommonParams
                .Builder()
                .add("email", email)
                .build();
        api.forgot_password(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                // Callbacks that arrive after the screen has started finishing are dropped, so no
                // dialog is opened on a closing activity.
                if (isFinishing()) return;
                ccProgressBar.setVisibility(View.GONE);
                // The status code is a string, so success means the text 200. Any other status
                // shows the server message without the login redirect.
                if (response.getStatusCode().equalsIgnoreCase("200")){
                    showDialog(ForgotPassword.this, response.getMessage(), true);
                }else {
                    showDialog(ForgotPassword.this, response.getMessage(),false);
                }
            }

            @Override
            public void onError(ApiError e) {
                if (isFinishing()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(ForgotPassword.this, e.getMessage(), false);
            }

            @Override
            public void onFailure(Throwable e) {
                if (isFinishing()) return;
                ccProgressBar.setVisibility(View.GONE);
                // Transport failures get a localized message chosen by exception type in
                // BaseActivity.
                showDialog(ForgotPassword.this, getString(parseThrowableMessage(e)), false);
            }
        });
    }
    /**
     * Builds a title-less dialog with a transparent window background, so only the custom layout's
     * own shape shows.
     */
    public void showDialog(Context activity, String text, final Boolean login) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps cannot dismiss it; the OK button is the
        // only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.simpledialoglayout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        AppCompatTextView atvTextMessage = dialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(text);
        AppCompatTextView okButton = dialog.findViewById(R.id.abtOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When login is true, the user is sent to LoginActivity and this screen finishes;
                // otherwise the dialog just closes and the form stays as typed.
                if(login) {
                    startActivity(new Intent(ForgotPassword.this, LoginActivity.class));
                    finish();
                }

            }
        });

        dialog.show();
    }
}
