/*
 * Base contract binding a presenter to its view.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.MvpView;

public interface MvpPresenter<V extends MvpView> {

    void onAttach(V mvpView);
}
