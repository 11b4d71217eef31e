package com.android.wave_market.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.wave_market.activities.ChatActivity;

/**
 * The chat's message box: closing the keyboard with Back tells ChatActivity (onKeyBoardHide).
 */
public class KeyBoardListenerEditText extends AppCompatEditText {

    public KeyBoardListenerEditText(Context context) {
        super(context);
    }

    public KeyBoardListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardListenerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Context context = getContext();
            while (!(context instanceof ChatActivity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof ChatActivity) {
                ((ChatActivity) context).onKeyBoardHide();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
