/*
 * Finishes login for a view by navigating onward and persisting the session through the
 * DataManager supplied to the base class.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.LoginMvpView;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.responsedata.UserModel;

public class LoginPresenter<V extends LoginMvpView>  extends BasePresenter<V> implements LoginMvpPresenter<V> {

    public LoginPresenter(DataManager dataManager) {
        super(dataManager);
    }




    @Override
    public void startLogin(UserModel userdata,String token) {
        // Navigation is requested before the user, token and login flag are saved, so the main
        // screen is opened first.
        getMvpView().openMainActivity();
        getDataManager().saveUserData(userdata);
        getDataManager().saveToken(token);

        getDataManager().setLoggedIn();
        // Passes the user's id, names and image to the DataManager's Firebase token handling once
        // the session is stored.
        getDataManager().getFirebaseTokens(userdata.getId(),userdata.getFirstName(),userdata.getLastName(),userdata.getImage());
    }
}
