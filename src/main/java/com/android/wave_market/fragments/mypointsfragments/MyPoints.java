/*
 * Shows redeem options as a three-column grid built from Constants.drawable, and opens
 * MyPointsItem when replacefragment is called. It must be hosted by MyPointsBase, whose child
 * fragment manager owns the container both screens are shown in.
 */
package com.android.wave_market.fragments.mypointsfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.adapters.mypointsadapters.MyPointsAdapter;
import com.android.wave_market.utils.Constants;

public class MyPoints extends Fragment {

    RecyclerView rvRedeemOptionsList;
    MyPointsAdapter myPointsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mypoints,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvRedeemOptionsList = view.findViewById(R.id.rvRedeemOptionsList);

        myPointsAdapter = new MyPointsAdapter(this, Constants.drawable);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        rvRedeemOptionsList.setLayoutManager(gridLayoutManager);
        rvRedeemOptionsList.setAdapter(myPointsAdapter);

    }


    /**
     * Casts the parent to MyPointsBase, so any other host makes this throw ClassCastException; the
     * item screen is pushed on the parent's back stack, so back returns to this grid.
     */
    public void replacefragment(){
        ((MyPointsBase)getParentFragment()).replaceFragment(new MyPointsItem(),R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
