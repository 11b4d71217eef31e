/*
 * Completes sign-up by storing the user, token and login flag, then opening the main screen.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.SignUpMvpView;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.responsedata.UserModel;

public class SignUpPresenter<V extends SignUpMvpView>  extends BasePresenter<V> implements SignUpMvpPresenter<V> {

    public SignUpPresenter(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public void signUp(UserModel mUserModel, String token) {
        getDataManager().saveUserData(mUserModel);
        getDataManager().saveToken(token);
        getDataManager().setLoggedIn();
        // Same Firebase token call as login, with the id, names and image of the new user.
        getDataManager().getFirebaseTokens(mUserModel.getId(),  mUserModel.getFirstName(),mUserModel.getLastName(),mUserModel.getImage());


        // Unlike LoginPresenter, navigation comes last, after the session is stored.
        getMvpView().openMainActivity();
    }
}
