/*
 * Splash presenter that picks the first screen from the DataManager's login state and tells the
 * attached view which activity to open.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.SplashMvpView;
import com.android.wave_market.models.DataManager;

public class SplashPresenter<V extends SplashMvpView> extends BasePresenter<V> implements SplashMvpPresenter<V> {

    public SplashPresenter(DataManager dataManager) {
        super(dataManager);
    }

    /**
     * Main when logged in with a saved user, else Login.
     */
    @Override
    public void decideNextActivity() {
        // Both a true login mode and saved user data are needed, and Boolean.TRUE.equals(...) is
        // false for null as well as for false. The view must already be attached, because
        // getMvpView() is dereferenced.
        if (Boolean.TRUE.equals(getDataManager().getLoggedInMode()) && getDataManager().getuserdata() != null) {
            getMvpView().openMainActivity();
        } else {
            getMvpView().openLoginActivity();
        }
    }
}
