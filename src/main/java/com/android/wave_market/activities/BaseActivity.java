/*
 * Gives subclasses shared behaviour: a static reference to the currently resumed screen, hiding
 * the keyboard when a touch ends or moves outside the focused text field, and mapping request
 * exceptions to string resources. The reference is set in onResume and cleared in onPause, so the
 * chat checks only see a screen between those two callbacks.
 */
package com.android.wave_market.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.wave_market.R;
import com.android.wave_market.interfaces.MvpView;
import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class BaseActivity extends AppCompatActivity implements MvpView {

    private static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity = null;
    }

    // Hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // With a ChatActivity in front, touches pass straight through and the keyboard is left
        // alone.
        if (activity != null && activity instanceof ChatActivity){
            return super.dispatchTouchEvent( ev );
        }

        View view = this.getCurrentFocus();

        if (view != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            view.getLocationOnScreen(scrcoords);
            // Shifts the raw screen point into the parent's coordinates. For example, a view with
            // left 20 drawn at screen x 100 and touched at raw x 150 gives 150 + 20 - 100 = 70,
            // which is then compared with its left and right edges.
            float x = ev.getRawX() + view.getLeft() - scrcoords[0];
            float y = ev.getRawY() + view.getTop() - scrcoords[1];
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom())
                ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        return super.dispatchTouchEvent( ev );
    }

    /**
     * Unlisted exception types, and null, fall through to the generic unexpected-error message.
     */
    public int parseThrowableMessage(Throwable e) {

        if (e instanceof UnknownHostException)
            return R.string.error_bad_connection_try_again;
        else if (e instanceof SocketTimeoutException)
            return R.string.error_remote_server_failed;
        else if (e instanceof ConnectException)
            return R.string.no_internet_connection;
        else if (e instanceof JsonSyntaxException)
            return R.string.error_paring;
        else
            return R.string.error_unexpected_error;
    }

    /**
     * Returns the resumed screen only if it is a ChatActivity whose group matches groupId,
     * ignoring case; otherwise it returns null.
     */
    public static Activity getCurrentActivity(String groupId){

        if (activity != null && activity instanceof ChatActivity){
            ChatActivity activity =  (ChatActivity)BaseActivity.activity;
            if (!activity.getChatGroupid().equalsIgnoreCase(groupId)){
                return null;
            }else {
                return BaseActivity.activity;
            }
        }

        return null;
    }
}
