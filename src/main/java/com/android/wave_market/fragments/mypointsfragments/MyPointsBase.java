/*
 * Acts as a container for the points screens: its child fragment manager swaps fragments in
 * R.id.mypointscontainer, starting with MyPoints. Children such as MyPoints call replaceFragment
 * to move forward, and each replacement is added to the back stack under its class's simple name.
 */
package com.android.wave_market.fragments.mypointsfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.wave_market.R;

public class MyPointsBase extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mypointsbase,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adds the first screen only when the container is empty, because after recreation the
        // child manager restores the previous fragment and another replace would stack a
        // duplicate.
        if (getChildFragmentManager().findFragmentById(R.id.mypointscontainer) == null)
            replaceFragment(new MyPoints(),R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

    }


    /**
     * The four animation ids go to setCustomAnimations in the order enter, exit, pop enter, pop
     * exit. commit() throws IllegalStateException if it runs after the fragment's state was saved.
     */
    public void replaceFragment(Fragment fragment,int in, int out, int pin, int pout) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fTran = fragmentManager.beginTransaction();
        fTran.setCustomAnimations(in, out, pin, pout);        //custom animations for entering, exiting and back stack transitions
        fTran.replace(R.id.mypointscontainer, fragment);
        fTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fTran.addToBackStack(fragment.getClass().getSimpleName());
        fTran.commit();
    }

}
