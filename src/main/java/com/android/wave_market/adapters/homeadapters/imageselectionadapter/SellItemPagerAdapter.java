/*
 * Backs a ViewPager that shows each image string as one page. instantiateItem inflates a page,
 * loads the image with Glide using the same drawable as placeholder and error image, adds the page
 * to the container and returns it. Because that page view is also the key object, isViewFromObject
 * is an identity check and destroyItem removes the same view.
 */
package com.android.wave_market.adapters.homeadapters.imageselectionadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.wave_market.R;
import com.android.wave_market.fragments.homefragments.sell_item.SellYourItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class SellItemPagerAdapter extends PagerAdapter {

    private SellYourItem imageSelection;
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> images;

    public SellItemPagerAdapter(SellYourItem imageSelection, ArrayList<String> images) {
        this.imageSelection = imageSelection;
        this.images = images;
        // The inflater comes from the SellYourItem fragment's context, so the fragment must be
        // attached when this constructor runs.
        mLayoutInflater = (LayoutInflater) imageSelection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.discriptionitemadapter, container, false);
        AppCompatImageView image = view.findViewById(R.id.discripImage);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(imageSelection.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        requestOptions.error(imageSelection.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        Glide.with(imageSelection.getContext()).setDefaultRequestOptions(requestOptions).load(images.get(position)).into(image);
        // The page must be added here because it was inflated with attachToRoot false;
        // PagerAdapter expects instantiateItem to add it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
