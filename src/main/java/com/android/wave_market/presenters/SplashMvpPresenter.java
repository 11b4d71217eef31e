/*
 * Contract for a splash presenter that chooses which screen to show next.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.SplashMvpView;

public interface SplashMvpPresenter<V extends SplashMvpView> extends MvpPresenter<V> {

    void decideNextActivity();
}
