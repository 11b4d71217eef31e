/*
 * Hosts the profile section as a container whose child fragment manager holds a stack of profile
 * screens. On first creation it pushes Profile. replaceFragment swaps any screen into
 * profilecontainer and records it on the child back stack.
 */
package com.android.wave_market.fragments.profilefragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.wave_market.R;

public class ProfileBase extends Fragment {

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.profilebase, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pushes a fresh Profile with slide animations unless the container already holds a
        // restored screen.
        if (getChildFragmentManager().findFragmentById(R.id.profilecontainer) == null)
            replaceFragment(new Profile(), R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_out_right, R.anim.slide_in_left);
    }

    /***
     * Replace fragment in this fragment's child container.
     *
     * @param fragment
     * @param enter
     * @param exit
     * @param popEnter
     * @param popExit
     */
    public void replaceFragment(Fragment fragment, int enter, int exit, int popEnter, int popExit) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        transaction.replace(R.id.profilecontainer, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The back stack entry is named after the fragment's simple class name, so it can be
        // popped by that name.
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        // Commits even after the state has been saved, so the transaction may be missing if the
        // fragment is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Puts a fixed entry into outState before delegating, so the saved Bundle always holds at
        // least one value.
        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }


}
