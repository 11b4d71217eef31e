package com.android.wave_market.fragments.searchfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.wave_market.R;

/**
 * Holder fragment of the Search tab: its child screens are swapped in R.id.searchcontainer,
 * starting with the search field.
 */
public class SearchBase extends Fragment {

    public Search search = new Search();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.searchbase, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored container keeps its screens; the search field is placed only in an empty one.
        if (getChildFragmentManager().findFragmentById(R.id.searchcontainer) == null)
            replaceFragment(search, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
    }

    public void replaceFragment(Fragment fragment, int enterAnimation, int exitAnimation, int popAnimationIn, int popAnimationOut) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation, popAnimationIn, popAnimationOut);
        // The fragment's simple class name serves as both the tag and the back stack entry name.
        fragmentTransaction.replace(R.id.searchcontainer, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void adapternotify() {
        search.notifyadapter();
    }
}
