/*
 * Contract for the main screen's presenter: reads of the stored user, token, saved cards and cart,
 * cart saving, and logout.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.MainMvpView;
import com.android.wave_market.models.responsedata.UserModel;
import com.android.wave_market.models.responsedata.mycart.MyCartData;
import com.android.wave_market.models.responsedata.payment.SaveCard;

import java.util.ArrayList;

public interface MainMvpPresenter<V extends MainMvpView> extends MvpPresenter<V> {

    UserModel getuserData();

    String token();

    ArrayList<SaveCard> savedCard();

    ArrayList<MyCartData> myCartData();

    /**
     * Replaces the stored cart with the given list.
     */
    void saveCartItem(ArrayList<MyCartData> item);

    void setUserLoggedOut(String id);
}
