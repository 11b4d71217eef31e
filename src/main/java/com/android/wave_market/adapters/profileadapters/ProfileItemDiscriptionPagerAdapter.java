/*
 * Shows a swipeable gallery of image URLs on an item description screen and opens a full-screen
 * viewer when a page is tapped. The constructor takes three things: the hosting
 * Profile_ItemDiscription fragment, the URL array that sets the page count, and a combined
 * imagesString that is passed unchanged to the viewer. ViewPager calls instantiateItem to inflate,
 * load and attach each page, and it calls destroyItem to detach it again.
 */
package com.android.wave_market.adapters.profileadapters;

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
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.myposts.Profile_ItemDiscription;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ProfileItemDiscriptionPagerAdapter extends PagerAdapter {
    private LayoutInflater mLayoutInflater;
    private String[] images;
    private Profile_ItemDiscription itemDiscription;
    private String imagesString;

    public ProfileItemDiscriptionPagerAdapter(Profile_ItemDiscription itemDiscription, String[] images, String imagesString) {
        this.itemDiscription = itemDiscription;
        this.images = images;
        this.imagesString = imagesString;
        // The inflater comes from the fragment's context, so the adapter must be built while the
        // fragment is attached, because getContext() returns null before attach and after detach.
        mLayoutInflater = (LayoutInflater) itemDiscription.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so identity
        // comparison is enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is inflated with attachToRoot false because the adapter adds it to the
        // container itself further down.
        View itemView = mLayoutInflater.inflate(R.layout.discriptionitemadapter, container, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer gets the whole imagesString plus the tapped index, so it can show the
                // same set starting at this page. position is final, so each listener keeps the
                // index of its own page.
                FullImage fullImage = new FullImage();
                Bundle bundle = new Bundle();
                bundle.putString("imagesString", imagesString);
                bundle.putInt("position", position);
                fullImage.setArguments(bundle);

                // The parent fragment's type decides which container performs the transaction.
                // Each branch uses the same four slide animations, and if the parent is none of
                // these four types, the tap does nothing.
                if (itemDiscription.getParentFragment() instanceof SearchBase) {
                    ((SearchBase) itemDiscription.getParentFragment()).replaceFragment(fullImage,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_left);
                } else if (itemDiscription.getParentFragment() instanceof HomeBase) {
                    ((HomeBase) itemDiscription.getParentFragment()).replaceFragment(fullImage,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_left);
                }
                else if (itemDiscription.getParentFragment() instanceof ProfileBase) {
                    ((ProfileBase) itemDiscription.getParentFragment()).replaceFragment(fullImage,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_left);
                }
                else if (itemDiscription.getParentFragment() instanceof MsgAndNotificationBase) {
                    ((MsgAndNotificationBase) itemDiscription.getParentFragment()).replaceFragment(fullImage,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_left);
                }
            }
        });
        AppCompatImageView imageView = itemView.findViewById(R.id.discripImage);
        RequestOptions options = new RequestOptions();
        // The same drawable serves as placeholder and as error image, so a missing or broken URL
        // still shows a picture.
        options.placeholder(itemDiscription.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        options.error(itemDiscription.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));

        // The options become the defaults of the Glide request manager for this context, and then
        // the URL at this page index is loaded into the page's image view.
        Glide.with(itemDiscription.getContext()).setDefaultRequestOptions(options).load(images[position]).into(imageView);


        // ViewPager does not attach the returned object on its own, so the page must be added to
        // the container here.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem added and returned, so it can be cast and
        // removed directly.
        container.removeView((View) object);
    }
}
