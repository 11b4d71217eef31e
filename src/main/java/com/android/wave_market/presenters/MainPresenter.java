/*
 * Serves the main screen by delegating each read and write to the DataManager; logout clears
 * stored data, returns to the splash screen and removes the user's token.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.MainMvpView;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.responsedata.UserModel;
import com.android.wave_market.models.responsedata.mycart.MyCartData;
import com.android.wave_market.models.responsedata.payment.SaveCard;

import java.util.ArrayList;

public class MainPresenter<V extends MainMvpView> extends BasePresenter<V> implements MainMvpPresenter<V> {

    public MainPresenter(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public UserModel getuserData() {
        return getDataManager().getuserdata();
    }

    @Override
    public String token() {
        return getDataManager().getToken();
    }

    @Override
    public ArrayList<SaveCard> savedCard() {
        // Reads the base class field directly instead of calling getDataManager(), as saveCartItem
        // does too.
        return mDataManager.getSavedCard();
    }

    @Override
    public ArrayList<MyCartData> myCartData() {
        return getDataManager().getMyCartData();
    }

    @Override
    public void saveCartItem(ArrayList<MyCartData> item) {
        mDataManager.saveCartItem(item);
    }

    @Override
    public void setUserLoggedOut(String id) {
        // All stored data is cleared before the view changes, so nothing from the old session
        // survives.
        getDataManager().clear();

        getMvpView().openSplashActivity();
        // The id must be a decimal integer string; otherwise NumberFormatException is thrown after
        // the data has been cleared and the splash screen requested.
        getDataManager().removeToken(Integer.parseInt(id));


    }
}
