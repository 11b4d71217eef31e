/*
 * Main screen contract: go back to the splash screen.
 */
package com.android.wave_market.interfaces;

public interface MainMvpView extends MvpView {

    void openSplashActivity();
}
