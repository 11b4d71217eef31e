/*
 * Builds a single DataManager over SharedPrefsHelper when the process starts and hands it out
 * through getDataManager. The field stays null until onCreate has run.
 */
package com.android.wave_market.application;

import android.app.Application;

import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.SharedPrefsHelper;

public class MvpApp extends Application {

    private DataManager dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        dataManager = new DataManager(new SharedPrefsHelper(this));
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
