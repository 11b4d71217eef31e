/*
 * Login screen contract: go to the main screen, and handle the login click.
 */
package com.android.wave_market.interfaces;

public interface LoginMvpView extends MvpView {

    void openMainActivity();

    void onLoginButtonClick();
}
