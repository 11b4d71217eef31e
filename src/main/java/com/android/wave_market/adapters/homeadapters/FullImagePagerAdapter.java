/*
 * Pages through an array of image URLs full-screen inside the FullImage fragment, with one
 * zoomable TouchImageView per page loaded by Glide. Each page has a close control that triggers
 * the host activity's back navigation, which is how the viewer is left. Pages are added to the
 * container in instantiateItem and removed in destroyItem, keyed by their root view.
 */
package com.android.wave_market.adapters.homeadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.FullImage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ortiz.touchview.TouchImageView;

public class FullImagePagerAdapter extends PagerAdapter {

    private FullImage itemDiscription;
    private LayoutInflater mLayoutInflater;
    private String[] images;

    public FullImagePagerAdapter(FullImage itemDiscription, String[] images) {
        this.itemDiscription = itemDiscription;
        this.images = images;
        mLayoutInflater = (LayoutInflater) itemDiscription.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One page per URL; the array passed in must not be null.
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.fullimage_layout, container, false);
        TouchImageView discripImage = itemView.findViewById(R.id.aivFullImage);
        AppCompatTextView cancel=itemView.findViewById(R.id.atvCrossBt);

        // Close calls onBackPressed on the host, which must be a MainActivity. Any failure, such
        // as a failed cast, is only printed.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                   ((MainActivity)itemDiscription.getContext()).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RequestOptions options = new RequestOptions();
        // The dummy drawable is shown while loading and again if the load fails.
        options.placeholder(itemDiscription.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        options.error(itemDiscription.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));

        Glide.with(itemDiscription.getContext())
                .setDefaultRequestOptions(options)
                .load(images[position])
                .into(discripImage);

        // The page is attached before it is returned so isViewFromObject can match it and
        // destroyItem can remove it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
