/*
 * Shows one or more images full-screen in a ViewPager. onCreate turns the arguments into the
 * separated array: a non-blank "image" argument yields a one-element array, and otherwise
 * "imagesString" is split on commas. onViewCreated hands that array to FullImagePagerAdapter and,
 * when a position was given, opens the pager on that page.
 */
package com.android.wave_market.fragments.homefragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.adapters.homeadapters.FullImagePagerAdapter;

public class FullImage extends Fragment {
    private Context context;

    private ViewPager vpImages;
    private String imagesString;
    private String image;
    private int position;
    private String[] separated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imagesString = getArguments().getString("imagesString", "");
            image = getArguments().getString("image", "");
            // -1 marks that no start page was passed, so the pager keeps its first page.
            position = getArguments().getInt("position", -1);
            // A lone image takes priority over the list; for example, image "x.jpg" with
            // imagesString "a.jpg,b.jpg" shows only x.jpg.
            if (TextUtils.isEmpty(image.trim())) {
                separated = imagesString.split(",");
            } else {
                separated = new String[1];
                separated[0] = image;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fullimage_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vpImages = view.findViewById(R.id.vpImages);
        // separated stays null when the fragment had no arguments; then no adapter is set and the
        // pager stays empty.
        if (separated != null) {
            FullImagePagerAdapter fullImagePagerAdapter = new FullImagePagerAdapter(this, separated);
            vpImages.setAdapter(fullImagePagerAdapter);
            if (position != -1) {
                vpImages.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
