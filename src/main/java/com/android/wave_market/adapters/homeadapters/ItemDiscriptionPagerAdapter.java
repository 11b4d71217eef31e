/*
 * Shows an item's images as ViewPager pages on the ItemDiscription screen and opens a FullImage
 * viewer when a page is tapped. The URL array drives the page count and loading. The joined image
 * string is handed to FullImage together with the tapped position. Which container performs the
 * fragment swap depends on the type of ItemDiscription's parent fragment.
 */
package com.android.wave_market.adapters.homeadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.wave_market.R;
import com.android.wave_market.fragments.homefragments.FullImage;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ItemDiscriptionPagerAdapter extends PagerAdapter {

    private ItemDiscription itemDiscription;
    private LayoutInflater mLayoutInflater;
    /**
     * URLs for the pages, indexed by page position.
     */
    private String images[];
    /**
     * The unsplit image string, passed unchanged to FullImage in place of the array.
     */
    private String imagesString;

    public ItemDiscriptionPagerAdapter(ItemDiscription itemDiscription, String images[], String  imagesString) {
        this.itemDiscription = itemDiscription;
        this.images = images;
        mLayoutInflater = (LayoutInflater) itemDiscription.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imagesString=imagesString;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.discriptionitemadapter, container, false);

        // The position is captured per page, so tapping the third page opens FullImage with
        // position 2.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullImage fullImage = new FullImage();
                Bundle bundle = new Bundle();
                bundle.putString("imagesString",imagesString);
                bundle.putInt("position", position);
                fullImage.setArguments(bundle);

                // Tests the parent against SearchBase, HomeBase, ProfileBase and
                // MsgAndNotificationBase in turn and uses the first match, each swap using fade
                // animations. Any other parent type makes the tap do nothing.
                if(itemDiscription.getParentFragment() instanceof SearchBase) {
                    ((SearchBase) itemDiscription.getParentFragment()).replaceFragment(fullImage,R.anim.fade_in, 0, 0,
                            R.anim.fade_out);
                } else if(itemDiscription.getParentFragment() instanceof HomeBase){
                    ((HomeBase) itemDiscription.getParentFragment()).replaceFragment(fullImage,R.anim.fade_in, 0, 0,
                            R.anim.fade_out);
                } else if(itemDiscription.getParentFragment() instanceof ProfileBase){
                    ((ProfileBase) itemDiscription.getParentFragment()).replaceFragment(fullImage,R.anim.fade_in, 0, 0,
                            R.anim.fade_out);
                } else if(itemDiscription.getParentFragment() instanceof MsgAndNotificationBase){
                    ((MsgAndNotificationBase) itemDiscription.getParentFragment()).replaceFragment(fullImage,R.anim.fade_in, 0, 0,
                            R.anim.fade_out);
                }

            }
        });

        AppCompatImageView discripImage = itemView.findViewById(R.id.discripImage);

        RequestOptions options = new RequestOptions();
        // The dummy drawable is used both as placeholder and for a failed load.
        options.placeholder(itemDiscription.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        options.error(itemDiscription.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));

        Glide.with(itemDiscription.getContext())
                .setDefaultRequestOptions(options)
                .load(images[position])
                .into(discripImage);

        // Added before returning so ViewPager can match the view in isViewFromObject and remove it
        // in destroyItem.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
