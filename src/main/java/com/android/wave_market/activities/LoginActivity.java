/*
 * Signs a user in. The sign-in button validates email and password locally and checks
 * connectivity, then posts both to the login endpoint. A 200 reply is parsed into LoginData, whose
 * user and token go to LoginPresenter, which was attached to this view in onCreate.
 * openMainActivity is the view callback that moves on to MainActivity. Failures are shown in a
 * simple non-cancelable dialog with an OK button. Forgot-password keeps this screen underneath it,
 * while sign-up replaces it.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.wave_market.R;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.interfaces.LoginMvpView;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.FilterData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.presenters.LoginPresenter;
import com.android.wave_market.utils.CommonUtils;

public class LoginActivity extends BaseActivity implements LoginMvpView {

    private AppCompatEditText aetEmailId, aetPassword;
    private AppCompatTextView atvForgotPassword, atvSignupBT;
    private ConstraintLayout abtSignInBt, ccProgressBar;
    /**
     * Created before the sign-in button gets its listener, so it exists by the time any login
     * reply is handled.
     */
    private LoginPresenter<LoginActivity> loginPresenter;
    private ApiInterface api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Fades the previous screen out with splashfadeout and uses no enter animation for this
        // one.
        overridePendingTransition(0, R.anim.splashfadeout);
        aetEmailId = findViewById(R.id.aetEmailId);

        aetEmailId = findViewById(R.id.aetEmailId);
        aetPassword = findViewById(R.id.aetPassword);
        ccProgressBar = findViewById(R.id.ccProgressBar);
        aetEmailId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aetEmailId.setCursorVisible(true);

            }
        });
        atvForgotPassword = findViewById(R.id.atvForgotPassword);
        abtSignInBt = findViewById(R.id.abtSignInBt);
        atvSignupBT = findViewById(R.id.atvSignupBT);
        DataManager dataManager = ((MvpApp) getApplication()).getDataManager();
        loginPresenter = new LoginPresenter<>(dataManager);
        loginPresenter.onAttach(this);
        atvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
            }
        });
        abtSignInBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginButtonClick();
            }
        });
        atvSignupBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Sign-up replaces this screen rather than stacking on it. Forgot-password, by
                // contrast, leaves it underneath for back navigation.
                finish();
            }
        });
    }

    @Override
    public void openMainActivity() {
        // CLEAR_TOP drops any screens above an existing MainActivity in the task, and finish
        // removes login, so back does not return here.
        startActivity(new Intent(LoginActivity.this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();

    }

    @Override
    public void onLoginButtonClick() {
        final String email = aetEmailId.getText().toString();
        final String password = aetPassword.getText().toString();
        // Validation stops at the first failing check, in this order: empty email, email format,
        // empty password, password rules from CommonUtils, connectivity. A request is sent only
        // when all of them pass.
        if (TextUtils.isEmpty(email)) {
            showDialog(LoginActivity.this, getResources().getString(R.string.enter_email));

        } else if (!CommonUtils.isEmailValid(email)) {
            showDialog(LoginActivity.this, getResources().getString(R.string.valid_email));
        } else if (TextUtils.isEmpty(password)) {

            showDialog(LoginActivity.this, getResources().getString(R.string.enter_password));

        } else if (!CommonUtils.isValidPassword(password)) {

            showDialog(LoginActivity.this, getResources().getString(R.string.valid_password));

        } else if (!CommonUtils.isInternetConnected(LoginActivity.this)) {

            showDialog(LoginActivity.this, getResources().getString(R.string.no_internet_connection));

        } else {
            putLoginData(email, password);

        }
    }

    private void putLoginData(String email, String password) {
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

        CommonParams params = new CommonParams
                .Builder()
                .add("email", email)
                .add("password", password)
                .build();
        // The body carries the email and password fields built by CommonParams. The progress
        // overlay shown above is hidden again when a reply or failure is handled.
        api.login(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                // Only a status of the text 200 counts as success. The parsed LoginData is passed
                // on only when parsing gives a non-null model; otherwise nothing further happens.
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    LoginData data = response.toResponseModel(LoginData.class);
                    if (data != null)
                        loginPresenter.startLogin(data.getUser(), data.getToken());
                } else if (!isFinishing())
                    showDialog(LoginActivity.this, response.getMessage());

            }

            @Override
            public void onError(ApiError e) {
                if (isFinishing()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(LoginActivity.this, e.getMessage());
            }

            @Override
            public void onFailure(Throwable e) {
                if (isFinishing()) return;
                ccProgressBar.setVisibility(View.GONE);
                // Network failures map to a localized message by exception type via BaseActivity.
                showDialog(LoginActivity.this, getString(parseThrowableMessage(e)));
            }
        });
    }


    /**
     * Fetches filter data using the token from a login reply; on success the response is parsed
     * into FilterData within the callback.
     */
    public void filterData(LoginData data) {
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

        api.filterData(data.getToken()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                FilterData data = response.toResponseModel(FilterData.class);

            }

            @Override
            public void onError(ApiError e) {
                if (isFinishing()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(LoginActivity.this, e.getMessage());
            }

            @Override
            public void onFailure(Throwable e) {
                if (isFinishing()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(LoginActivity.this, getString(parseThrowableMessage(e)));
            }
        });
    }

    public void showDialog(Context activity, String text) {
        // Uses the default dialog theme, unlike the themed dialog on the forgot-password screen,
        // with a transparent window so only the layout's own background shows.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the OK button, which only dismisses, is the single way to close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);



        dialog.setContentView(R.layout.simpledialoglayout);
        AppCompatTextView textMessage = dialog.findViewById(R.id.atvTextMessage);
        textMessage.setText(text);
        AppCompatTextView dialogButton = dialog.findViewById(R.id.abtOk);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
