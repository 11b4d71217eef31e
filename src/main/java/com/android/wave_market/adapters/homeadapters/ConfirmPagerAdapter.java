/*
 * Feeds a ViewPager on the Confirmed fragment with pages that each show an item name and a
 * Glide-loaded picture. The publishItem flag set at construction picks the mode for the adapter's
 * whole life. In publish mode, pages come from the first OrderedData entry's comma-separated image
 * list, or from the local image list when that is non-empty. Otherwise there is one page per
 * PlacedOrderData entry. Pages are inflated and added in instantiateItem and removed in
 * destroyItem, with the root view itself as the page key.
 */
package com.android.wave_market.adapters.homeadapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.wave_market.R;
import com.android.wave_market.fragments.homefragments.Confirmed;
import com.android.wave_market.models.responsedata.payment.OrderedData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class ConfirmPagerAdapter extends PagerAdapter {

    private Confirmed confirmed;
    private ArrayList<OrderedData> orderedData;
    private LayoutInflater mLayoutInflater;
    /**
     * Image URLs split from the first order's item_all_images. Filled only in publish mode;
     * getCount reads it only in that mode.
     */
    private String[] separated;
    /**
     * When non-empty, this single path replaces every placed-order image, so all non-publish pages
     * show the same picture.
     */
    private String localImagePath;
    private Boolean publishItem=false;
    private ArrayList<String>localImages;
    private ArrayList<PlacedOrderData>placedOrderData;

    public ConfirmPagerAdapter(Confirmed confirmed, ArrayList<OrderedData> orderedData, String localImagePath,
                               Boolean publishItem,ArrayList<String>localImages,ArrayList<PlacedOrderData> placeOrderData) {
        this.confirmed = confirmed;
        this.orderedData = orderedData;
        this.localImagePath=localImagePath;
        this.publishItem=publishItem;
        this.localImages=localImages;
        this.placedOrderData=placeOrderData;
        // The inflater comes from the fragment's context, so the fragment must be attached when
        // the adapter is built.
        mLayoutInflater = (LayoutInflater) confirmed.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(publishItem) {
            String delims = ",";
            // Example: "a.jpg,b.jpg,c.jpg" yields three entries and so three pages. The order list
            // must hold at least one entry.
            separated = orderedData.get(0).getItem_all_images().split(delims);//all image urls
        }
    }

    @Override
    public int getCount() {
        // In publish mode the page count is the number of split URLs even when localImages
        // supplies the pictures. localImages is indexed by the same position, so it needs at least
        // that many entries.
        if (publishItem) {
            return separated.length;
        }else{
            return placedOrderData.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, because instantiateItem returns the view it
        // added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.confirmpageradapter, container, false);
        SelectableRoundedImageView discripImage = itemView.findViewById(R.id.aivOrderedItemImage);
        AppCompatTextView atvOrderedItemName=itemView.findViewById(R.id.atvOrderedItemName);

        if(publishItem) {
            // Every publish-mode page shows the same name, taken from the first order.
            atvOrderedItemName.setText(orderedData.get(0).getName());
            if (localImages != null && localImages.size() > 0) {

                RequestOptions options = new RequestOptions();
                // The same dummy drawable serves as placeholder while loading and as the image
                // shown when loading fails.
                options.placeholder(confirmed.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
                options.error(confirmed.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
                Glide.with(confirmed.getContext())
                        .setDefaultRequestOptions(options)
                        .load(localImages.get(position))
                        .into(discripImage);
            }else{
                RequestOptions options = new RequestOptions();
                options.placeholder(confirmed.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
                options.error(confirmed.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
                Glide.with(confirmed.getContext())
                        .setDefaultRequestOptions(options)
                        .load(separated[position])
                        .into(discripImage);
            }

            // The page must be attached to the container before it is returned; destroyItem
            // detaches it again.
            container.addView(itemView);
        }else {
            // Placed-order pages read both name and image from the entry at the page's position.
            atvOrderedItemName.setText(placedOrderData.get(position).getItems_name());
            RequestOptions options = new RequestOptions();
            options.placeholder(confirmed.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
            options.error(confirmed.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
            if (!TextUtils.isEmpty(localImagePath)) {

                Glide.with(confirmed.getContext())
                        .setDefaultRequestOptions(options)
                        .load(localImagePath)
                        .into(discripImage);

            } else {
                Glide.with(confirmed.getContext())
                        .setDefaultRequestOptions(options)
                        .load(placedOrderData.get(position).getImage())
                        .into(discripImage);
            }
            container.addView(itemView);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
