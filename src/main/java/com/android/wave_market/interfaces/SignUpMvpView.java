/*
 * Sign-up screen contract: go to the main screen, and handle the sign-up click.
 */
package com.android.wave_market.interfaces;

public interface SignUpMvpView extends MvpView {

    void openMainActivity();

    void onSignUpButtonClick();
}
