/*
 * Supplies the main tab fragments to a state-saving pager, with one page per entry in tabnames.
 * Tabs 0 and 1 always return the same HomeBase and SearchBase created with the adapter. Tabs 2 and
 * 3 get a new instance on each getItem call. instantiateItem records whichever fragment the pager
 * actually uses in the public fragments array, indexed by position.
 */
package com.android.wave_market.adapters.main_activity_adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.searchfragments.SearchBase;

public class TabAdapter extends FragmentStatePagerAdapter {

    public Fragment [] fragments;
    private MainActivity mainActivity;
    public SearchBase searchBase=new SearchBase();
    public HomeBase homeBase=new HomeBase();

    private String[] tabnames;

    public TabAdapter(FragmentManager supportFragmentManager, MainActivity mainActivity, String[] tabnames) {
        super(supportFragmentManager);
        this.mainActivity=mainActivity;
        this.tabnames=tabnames;
        // The array is sized from tabnames, while getItem covers only positions 0 to 3 and returns
        // null for any other position.
        fragments=new Fragment[tabnames.length];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0: return homeBase;
            case 1: return searchBase;
            case 2: return new MsgAndNotificationBase();
            case 3: return new ProfileBase();
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabnames.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Super may hand back a fragment that already exists or was restored from saved state
        // instead of calling getItem, so this records the live instance.
        Fragment fragment=(Fragment)super.instantiateItem(container,position);
        fragments[position]=fragment;
        return fragment;
    }


}
