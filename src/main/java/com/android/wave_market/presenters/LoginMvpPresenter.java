/*
 * Contract for a presenter that completes a login from an already obtained user model and access
 * token.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.LoginMvpView;
import com.android.wave_market.models.responsedata.UserModel;

public interface LoginMvpPresenter<V extends LoginMvpView> extends MvpPresenter<V> {

    void startLogin(UserModel model, String accessToken);
}
