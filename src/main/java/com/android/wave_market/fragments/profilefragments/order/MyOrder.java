/*
 * Shows a two-button switch between the received and placed order lists, each hosted in this
 * fragment's own child container. A tap on either button sets the selected states, swaps the
 * left/right background drawables, and replaces the child fragment. It then reports the chosen
 * position to the host activity: 1 for received, 2 for placed. In onActivityCreated the first tab
 * is chosen from MainActivity state, checked in this order: a non-null notificationType, then the
 * remembered inner position when isFromMYorder is true, else received. The host must be a
 * MainActivity that also implements GetInnerProfileFragementsPos, because both casts are made on
 * the same context.
 */
package com.android.wave_market.fragments.profilefragments.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;

public class MyOrder extends Fragment  {
    /**
     * Kept from onAttach so the MainActivity casts in onActivityCreated can reach notificationType
     * and the remembered tab state.
     */
    private Context context;
    private AppCompatButton abtReceived,abtPlaced;
    private CommonUtils.GetInnerProfileFragementsPos innerProfileFragementsPos;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails with ClassCastException at attach time if the host activity does not
        // implement the interface, so the problem shows up before any tab is tapped.
        this.innerProfileFragementsPos = (CommonUtils.GetInnerProfileFragementsPos) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must run before onActivityCreated, which styles both buttons; the fragment
        // lifecycle calls onViewCreated first.
        abtReceived = view.findViewById(R.id.abtRecieved);
        abtPlaced = view.findViewById(R.id.abtPlaced);

        abtPlaced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abtReceived.setSelected(false);
                abtPlaced.setSelected(true);
                // The two buttons form one segmented control, with placed on the right edge and
                // received on the left. The black drawable marks the chosen side and the grey one
                // the other.
                abtPlaced.setBackground(getResources().getDrawable(R.drawable.black_button_rightside_background,null));
                abtReceived.setBackground(getResources().getDrawable(R.drawable.grey_button_leftside_background,null));
                replaceFragment(new PlacedOrder());
                // Position 2 stands for the placed tab; onActivityCreated compares
                // getLastSelectedInnerProfilefrag() against this same value.
                innerProfileFragementsPos.setInnerfragPos(2,true);
            }
        });
        abtReceived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abtReceived.setSelected(true);
                abtPlaced.setSelected(false);
                abtPlaced.setBackground(getResources().getDrawable(R.drawable.grey_button_rightside_background,null));
                abtReceived.setBackground(getResources().getDrawable(R.drawable.black_button_leftside_background,null));
                replaceFragment(new ReceivedOrder());
                // Position 1 stands for the received tab, and it is also what the final fallback
                // branch in onActivityCreated selects.
                innerProfileFragementsPos.setInnerfragPos(1,true);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A notification takes precedence over the remembered tab. BUYERCANCELNOTIFICATION,
        // matched case-insensitively, opens received; any other non-null type opens placed.
        if(((MainActivity) context).notificationType != null){
            if(((MainActivity) context).notificationType.equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)){
                abtReceived.setSelected(true);
                abtPlaced.setSelected(false);
                abtPlaced.setBackground(getResources().getDrawable(R.drawable.grey_button_rightside_background,null));
                abtReceived.setBackground(getResources().getDrawable(R.drawable.black_button_leftside_background,null));
                replaceFragment(new ReceivedOrder());
                innerProfileFragementsPos.setInnerfragPos(1,true);
            }else{
                abtReceived.setSelected(false);
                abtPlaced.setSelected(true);
                abtPlaced.setBackground(getResources().getDrawable(R.drawable.black_button_rightside_background,null));
                abtReceived.setBackground(getResources().getDrawable(R.drawable.grey_button_leftside_background,null));
                replaceFragment(new PlacedOrder());
                innerProfileFragementsPos.setInnerfragPos(2,true);
            }
        }else if(((MainActivity) context).getLastSelectedInnerProfilefrag() ==2  && ((MainActivity) context).isFromMYorder()){
            abtReceived.setSelected(false);
            abtPlaced.setSelected(true);
            abtPlaced.setBackground(getResources().getDrawable(R.drawable.black_button_rightside_background,null));
            abtReceived.setBackground(getResources().getDrawable(R.drawable.grey_button_leftside_background,null));
            replaceFragment(new PlacedOrder());
            innerProfileFragementsPos.setInnerfragPos(2,true);
        }else if(((MainActivity) context).getLastSelectedInnerProfilefrag() ==1  && ((MainActivity) context).isFromMYorder()){
            abtReceived.setSelected(true);
            abtPlaced.setSelected(false);
            abtPlaced.setBackground(getResources().getDrawable(R.drawable.grey_button_rightside_background,null));
            abtReceived.setBackground(getResources().getDrawable(R.drawable.black_button_leftside_background,null));
            replaceFragment(new ReceivedOrder());
            innerProfileFragementsPos.setInnerfragPos(1,true);
        }else {
            abtReceived.setSelected(true);
            abtPlaced.setSelected(false);
            abtPlaced.setBackground(getResources().getDrawable(R.drawable.grey_button_rightside_background, null));
            abtReceived.setBackground(getResources().getDrawable(R.drawable.black_button_leftside_background, null));
            replaceFragment(new ReceivedOrder());
            innerProfileFragementsPos.setInnerfragPos(1,true);
        }

    }

    /**
     * Replaces the content of flMyOrderContainer through the child fragment manager, so the order
     * lists stay nested inside this fragment. Each call pushes an unnamed entry onto the child
     * back stack, so repeated tab taps add entries one by one.
     */
    public void replaceFragment(Fragment someFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flMyOrderContainer, someFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
