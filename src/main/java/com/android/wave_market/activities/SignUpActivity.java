/*
 * Runs the sign-up screen: it binds the form views, checks the email and both password fields in a
 * fixed order, and posts them to the signup endpoint through Retrofit. A SignUpPresenter built
 * from the application's DataManager is attached in onCreate and receives the returned user and
 * token when the status is 200. Every network callback hides the progress overlay that
 * putSignUpData shows, and every problem reaches the user through the same modal showDialog. The
 * sign-in link and back navigation both replace this screen with LoginActivity.
 */
package com.android.wave_market.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.wave_market.R;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.interfaces.SignUpMvpView;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.FilterData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.presenters.SignUpPresenter;
import com.android.wave_market.utils.CommonUtils;

public class SignUpActivity extends BaseActivity implements SignUpMvpView {
    AppCompatTextView pagename;
    AppCompatEditText aetPassword;
    AppCompatEditText aetEmailid;
    AppCompatEditText aetConfirmPassword;
    AppCompatTextView atvSigninBT;
    ConstraintLayout abtSignupBT;
    SignUpPresenter<SignUpActivity> signUpPresenter;
    ApiInterface api;
    private ConstraintLayout ccProgressBar;
    AppCompatImageView backBT;
    AppCompatImageView aivCart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_page);
        // Passing 0 as the enter animation leaves the incoming screen unanimated while
        // splashfadeout plays on the outgoing one.
        overridePendingTransition(0,R.anim.splashfadeout);
        pagename=findViewById(R.id.pagename);
        pagename.setText(getResources().getString(R.string.signuppage));
        atvSigninBT=findViewById(R.id.atvSigninBT);
        abtSignupBT=findViewById(R.id.abtSignupBT);
        aetConfirmPassword=findViewById(R.id.aetConfirmPassword);
        aetPassword=findViewById(R.id.aetPassword);
        aetEmailid=findViewById(R.id.aetEmailid);
        aivCart=findViewById(R.id.bar_end_icon);
        // The shared bar's end icon is hidden on this screen.
        aivCart.setVisibility(View.GONE);
        ccProgressBar=findViewById(R.id.ccProgressBar);
        aetEmailid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aetEmailid.setCursorVisible(true);
            }
        });
        DataManager mAppDataManager = ((MvpApp) getApplication()).getDataManager();
        // The presenter must exist and be attached before any sign-up reply arrives, because
        // onSuccess calls signUpPresenter.signUp.
        signUpPresenter = new SignUpPresenter<>(mAppDataManager);
        signUpPresenter.onAttach(this);
        abtSignupBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignUpButtonClick();
            }
        });

        atvSigninBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing here removes the sign-up screen, so going back from LoginActivity does
                // not return to it.
                finish();
            }
        });
    }

    @Override
    public void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing drops the sign-up screen from the back stack once MainActivity starts.
        finish();
    }

    @Override
    public void onSignUpButtonClick() {
        // The checks run in order and stop at the first failure, showing a single dialog. For
        // example, an empty email reports enter_email even if the passwords also differ. The
        // request is sent only after every field check and the connectivity check pass.
        String emailId = aetEmailid.getText().toString();
        String pwd = aetPassword.getText().toString();
        String confirmpwd = aetConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(emailId)) {
            showDialog(SignUpActivity.this, getResources().getString(R.string.enter_email));
        } else if (!CommonUtils.isEmailValid(emailId)) {
            showDialog(SignUpActivity.this, getResources().getString(R.string.valid_email));
        } else if (TextUtils.isEmpty(pwd)) {
            showDialog(SignUpActivity.this, getResources().getString(R.string.enter_password));
        } else if (!CommonUtils.isValidPassword(pwd)) {
            showDialog(SignUpActivity.this, getResources().getString(R.string.valid_password));
        }else if (TextUtils.isEmpty(confirmpwd)) {
            showDialog(SignUpActivity.this, getResources().getString(R.string.enter_password));
        } else if (!confirmpwd.equals(pwd)) {
            showDialog(SignUpActivity.this, getResources().getString(R.string.password_not_matched));
        }else if (!CommonUtils.isInternetConnected(SignUpActivity.this)) {
            showDialog(SignUpActivity.this, getResources().getString(R.string.no_internet_connection));
        } else {
                putSignUpData(emailId, pwd, confirmpwd);

        }
    }
    @Override
    public void onBackPressed() {
        // LoginActivity is started after the default back handling, and finish makes sure this
        // screen closes.
        super.onBackPressed();
        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();

    }

    /**
     * Shows the progress overlay, builds a fresh ApiInterface from the Retrofit builder, and sends
     * email, pwd and confirm_pwd as a key-value map. The reply arrives asynchronously in one of
     * three callbacks, and each one hides the overlay first.
     */
    private void putSignUpData(String emailId, String pwd, String confirmpwd) {
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", emailId)
                .add("pwd", pwd)
                .add("confirm_pwd", confirmpwd)
                .build();
        api.signup(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ccProgressBar.setVisibility(View.GONE);
                // The status is compared as a string, ignoring case, and any value other than
                // "200" shows the server's message. A 200 reply whose body does not convert to
                // LoginData does nothing further, so the user stays on this screen.
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    LoginData loginData = commonResponse.toResponseModel(LoginData.class);
                    if (loginData != null) {
                        signUpPresenter.signUp(loginData.getUser(),loginData.getToken());
                    }
                }else{
                    showDialog(SignUpActivity.this, commonResponse.getMessage());

                }
            }

            @Override
            public void onError(ApiError apiError) {
                ccProgressBar.setVisibility(View.GONE);
                showDialog(SignUpActivity.this, apiError.getMessage());

            }

            @Override
            public void onFailure(Throwable throwable) {
                ccProgressBar.setVisibility(View.GONE);
                // parseThrowableMessage yields a string resource id, which getString turns into
                // text.
                showDialog(SignUpActivity.this, getString(parseThrowableMessage(throwable)));

            }
        });
    }

    /*method to show dialog with message*/
    public void showDialog(Context context, String message) {
        // The dialog is not cancelable, so the back key does not close it. Only the OK button
        // dismisses it.
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.simpledialoglayout);
        // A transparent window background lets only the custom layout's own shape show.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AppCompatTextView atvTextMessage = (dialog.findViewById(R.id.atvTextMessage));
        atvTextMessage.setText(message);

        final AppCompatTextView okButton = (dialog.findViewById(R.id.abtOk));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests filter data using the login token. Every outcome hides the progress overlay, and
     * errors and failures are reported through showDialog.
     */
    public void filterData(LoginData loginData) {
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.filterData(loginData.getToken()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ccProgressBar.setVisibility(View.GONE);
               FilterData filterData= commonResponse.toResponseModel(FilterData.class);

            }

            @Override
            public void onError(ApiError apiError) {
                ccProgressBar.setVisibility(View.GONE);
                showDialog(SignUpActivity.this, apiError.getMessage());

            }

            @Override
            public void onFailure(Throwable throwable) {
                ccProgressBar.setVisibility(View.GONE);
                showDialog(SignUpActivity.this, getString(parseThrowableMessage(throwable)));

            }
        });
    }


}
