/*
 * Splash contract: go either to the main screen or to login.
 */
package com.android.wave_market.interfaces;

public interface SplashMvpView extends MvpView {

    void openMainActivity();

    void openLoginActivity();
}
