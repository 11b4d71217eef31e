/*
 * Shows the splash layout, copies any notification fields from the launching intent's extras into
 * fields, and lets a SplashPresenter choose the next screen. After a 2000 ms delay,
 * openMainActivity passes on the subset of saved extras that fits the notification type, while
 * openLoginActivity opens LoginActivity. Either way the splash screen then finishes.
 */
package com.android.wave_market.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.wave_market.R;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.interfaces.SplashMvpView;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.presenters.SplashPresenter;
import com.android.wave_market.utils.Constants;

import cz.msebera.android.httpclient.util.TextUtils;

/*splash screen activity*/
public class SplashActivity extends BaseActivity implements SplashMvpView {
    SplashPresenter<SplashActivity> mSplashPresenter;
    private String dataMessage;
    private String itemData;
    private String chatId;
    private String sentBy;
    /**
     * This is the only extra read as an int, and it stays 0 when absent.
     */
    private int type;
    private String notificationType;
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getIntent().getExtras() != null) {
            // Walks every extra key and keeps only the seven known ones, ignoring the rest. Each
            // value is read with the Bundle getter that matches its field's type, so a "type"
            // extra stored as a string reads as 0.
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("message")) {
                    dataMessage = getIntent().getExtras().getString(key);
                }
                if (key.equals("item")) {
                    itemData = getIntent().getExtras().getString(key);
                }
                if (key.equals("chatId")) {
                    chatId = getIntent().getExtras().getString(key);
                }
                if (key.equals("type")) {
                    type = getIntent().getExtras().getInt(key);
                }
                if (key.equals("sentBy")) {
                    sentBy = getIntent().getExtras().getString(key);
                }
                if (key.equals("typeNotification")) {
                    notificationType = getIntent().getExtras().getString(key);
                }
                if (key.equals("order_id")) {
                    order_id = getIntent().getExtras().getString(key);
                }


            }
        }

        DataManager mAppDataManager = ((MvpApp) getApplication()).getDataManager();
        mSplashPresenter = new SplashPresenter<>(mAppDataManager);
        // Attached before decideNextActivity is called, so the presenter already holds this view
        // when it decides.
        mSplashPresenter.onAttach(this);
        mSplashPresenter.decideNextActivity();
    }

    @Override
    public void openMainActivity() {

        // The Handler is created on the main thread, so the navigation runnable runs there after
        // 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainActivityintent = new Intent(SplashActivity.this, MainActivity.class);
                // Without a notification type, MainActivity starts with no extras. Types are
                // compared ignoring case. A chat notification is passed on only when chatId is
                // non-empty, and a chat with an empty chatId or any unlisted type also starts
                // MainActivity bare. Follow notifications pass message and sentBy, and the four
                // order-related types also pass order_id.
                if (notificationType != null) {
                    if (notificationType.equalsIgnoreCase(Constants.CHATNOTIFICATION) && !(TextUtils.isEmpty(chatId))) {
                        mainActivityintent.putExtra("message", dataMessage);
                        mainActivityintent.putExtra("item", itemData);
                        mainActivityintent.putExtra("chatId", chatId);
                        mainActivityintent.putExtra("type", type);
                        mainActivityintent.putExtra("sentBy", sentBy);
                        mainActivityintent.putExtra("typeNotification", notificationType);

                    } else if (notificationType.equalsIgnoreCase(Constants.FOLLOWNOTIFICATION)) {
                        mainActivityintent.putExtra("message", dataMessage);
                        mainActivityintent.putExtra("sentBy", sentBy);
                        mainActivityintent.putExtra("typeNotification", notificationType);
                    } else if (notificationType.equalsIgnoreCase(Constants.CANCELNOTIFICATION) || notificationType.equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)
                            || notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION) || notificationType.equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
                        mainActivityintent.putExtra("message", dataMessage);
                        mainActivityintent.putExtra("sentBy", sentBy);
                        mainActivityintent.putExtra("order_id", order_id);
                        mainActivityintent.putExtra("typeNotification", notificationType);
                    }


                }
                startActivity(mainActivityintent);
                // Finishing removes the splash screen from the back stack.
                finish();
            }
        }, 2000);


    }

    @Override
    public void openLoginActivity() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                // As in openMainActivity, finishing keeps the splash screen from being reachable
                // by going back.
                finish();
            }
        }, 2000);

    }
}
