/*
 * Acts as a container that hosts MessageAndNotifications in R.id.ccNotificationContainer through
 * its child fragment manager. replaceFragment pushes each replacement onto the back stack under
 * its class's simple name.
 */
package com.android.wave_market.fragments.notificationfragments;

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

public class MsgAndNotificationBase extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msgandnotificationbase,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds the list only when the container is empty, because a recreated child manager has
        // already restored the previous fragment.
        if (getChildFragmentManager().findFragmentById(R.id.ccNotificationContainer) == null)
            replaceFragment(new MessageAndNotifications(),R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

    }

    public void replaceFragment(Fragment fragment,int in, int out, int pin, int pout) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fTran = fragmentManager.beginTransaction();
        fTran.setCustomAnimations(in, out, pin, pout);        //custom animations for entering, exiting and back stack transitions
        fTran.replace(R.id.ccNotificationContainer, fragment);
        fTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fTran.addToBackStack(fragment.getClass().getSimpleName());
        // commitAllowingStateLoss runs the transaction even after the state has been saved instead
        // of throwing, at the cost that this change may be missing when the state is restored.
        fTran.commitAllowingStateLoss();
    }

}
