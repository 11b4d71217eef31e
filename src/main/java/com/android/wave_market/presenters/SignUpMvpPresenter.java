/*
 * Contract for a presenter that finishes sign-up from a created user model and access token.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.SignUpMvpView;
import com.android.wave_market.models.responsedata.UserModel;

public interface SignUpMvpPresenter<V extends SignUpMvpView> extends MvpPresenter<V> {

    void signUp(UserModel model, String accessToken);
}
