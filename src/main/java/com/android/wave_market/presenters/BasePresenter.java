/*
 * Base of the presenters. It holds the DataManager given at construction and the view given by
 * onAttach, and subclasses reach both through getters.
 */
package com.android.wave_market.presenters;

import com.android.wave_market.interfaces.MvpView;
import com.android.wave_market.models.DataManager;

public class BasePresenter<V extends MvpView> implements MvpPresenter<V> {

    /**
     * Package-private, so presenters in this package can use it directly as well as through
     * getDataManager.
     */
    DataManager mDataManager;

    private V mMvpView;

    public BasePresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }

    @Override
    public void onAttach(V mvpView) {
        mMvpView = mvpView;
    }

    /**
     * Returns null until onAttach has run.
     */
    public V getMvpView() {
        return mMvpView;
    }

    public DataManager getDataManager() {
        return mDataManager;
    }
}
