/*
 * Shows the request screen: inflates its layout, sets the page title and turns the toolbar's menu
 * icon into a back button.
 */
package com.android.wave_market.fragments.notificationfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;

public class Request extends Fragment {

    private AppCompatTextView tvPageName;
    private AppCompatImageView ivBackBt, ivclose;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPageName = view.findViewById(R.id.pagename);
        tvPageName.setText(getResources().getString(R.string.request));

        ivBackBt = view.findViewById(R.id.menu_icon);
        ivBackBt.setImageDrawable(getContext().getDrawable(R.mipmap.back));
        // The click casts the activity to MainActivity to go back; any exception from that, such
        // as a different host, is caught and printed.
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((MainActivity)getActivity()).onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


    }
}
