/*
 * Feeds a ViewPager with one page per membership entry, each page showing that entry's points
 * text. Pages are inflated on demand in instantiateItem and removed in destroyItem. The page view
 * itself is the key object, which isViewFromObject compares by identity.
 */
package com.android.wave_market.adapters.profileadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.wave_market.R;
import com.android.wave_market.models.responsedata.profiledata.premiumdata.MemberShipData;

import java.util.ArrayList;

@SuppressWarnings({"RedundantIfStatement", "ConstantConditions", "DefaultFileTemplate"})
public class PointsAdapter extends PagerAdapter {
    // Declare Variables
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<MemberShipData> memberShipData;

    public PointsAdapter(Context context, ArrayList<MemberShipData> memberShipData) {
        this.context = context;
        this.memberShipData = memberShipData;
        // The inflater is fetched once here and reused for every page.
        mLayoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so an empty list yields no pages.
        return memberShipData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false and the view is added explicitly below, because the pager expects
        // instantiateItem to add the page itself.
        View view = mLayoutInflater.inflate(R.layout.points_adapter, container, false);

        AppCompatTextView atvPoints = view.findViewById(R.id.atvPoints);

        atvPoints.setText(memberShipData.get(position).getMembership_points());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as the key for this position.
        container.removeView((View) object);
    }

}
