/*
 * Hosts the home tab's child screens inside R.id.homecontainer through the child fragment manager.
 * A Homepage instance is created with the fragment and placed in the container once the activity
 * exists. This does not happen when a callback registered through onHomeBaseAttached takes over,
 * or when a screen is already restored there. Other code swaps screens in with replaceFragment or
 * replaceFragmentDirec, and each adds the change to the back stack under the fragment's simple
 * class name, which also serves as its tag.
 */
package com.android.wave_market.fragments.homefragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.wave_market.R;

public class HomeBase extends Fragment {

    /**
     * Created with this fragment, so adapternotify always calls the same instance that
     * onActivityCreated places in the container.
     */
    public Homepage homepage = new Homepage();
    private Context context;
    OnFragmentAttached onFragmentAttached;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homebase, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a listener was registered through onHomeBaseAttached before this point, it runs
        // instead of the homepage. The homepage is only placed when there is no listener and the
        // container holds no restored screen.
        if (onFragmentAttached != null)
            onFragmentAttached.onFragAttached();
        else if (getChildFragmentManager().findFragmentById(R.id.homecontainer) == null)
            replaceFragment(homepage, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Must be called before onActivityCreated to take effect; the callback then replaces the
     * default homepage placement.
     */
    public void onHomeBaseAttached(OnFragmentAttached onFragmentAttached) {
        this.onFragmentAttached = onFragmentAttached;
    }

    public void replaceFragment(Fragment fragment, int enterAnimation, int exitAnimation, int popAnimationIn, int popAnimationOut) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation, popAnimationIn, popAnimationOut);
        fragmentTransaction.replace(R.id.homecontainer, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        // Allowing state loss lets this run after the host has saved its state, at the cost that
        // the change may be lost if that saved state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void replaceFragmentDirec(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.homecontainer, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        // Unlike replaceFragment, this uses a plain commit, which throws IllegalStateException if
        // called after the state has been saved, and it sets no animations.
        fragmentTransaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A placeholder entry so the saved bundle is not empty when the superclass writes to it.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Delegates to the homepage instance held by this fragment.
     */
    public void adapternotify() {
        homepage.notifyItemAdapter();
    }

    public interface OnFragmentAttached {
        void onFragAttached();
    }

}
