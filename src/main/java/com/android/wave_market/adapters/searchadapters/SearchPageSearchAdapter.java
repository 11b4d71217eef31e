/*
 * Renders search results for the Search fragment as list rows with a name and an image, and opens
 * an item's description when one is tapped. The super constructor gets no data, so getCount and
 * getItem are overridden to read the caller's items list directly. A tap navigates through the
 * SearchBase parent, hides the keyboard, clears the search text and hands the trimmed keyword to
 * Search for its history. The constructor reads the stored search history through MainActivity's
 * presenter, so the fragment must be attached to a MainActivity when the adapter is built.
 */
package com.android.wave_market.adapters.searchadapters;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.searchfragments.Search;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class SearchPageSearchAdapter extends ArrayAdapter {


    private Search mContext;
    private int itemLayout;
    private ArrayList<Items> items;
    private ArrayList<String> keywords;
    private String keyword;

    /**
     * keyword is the text that produced these results. It is kept so a tap can pass it to the
     * search history.
     */
    public SearchPageSearchAdapter(Search context, int resource, ArrayList<Items> items, String keyword) {
        super(context.getContext(), resource);
        this.items = items;
        this.mContext = context;
        this.itemLayout = resource;
        this.keyword = keyword;

        // A null or empty stored history falls back to a new empty list, so keywords is never null
        // after construction.
        if (((MainActivity) context.getActivity()).mainPresenter.getDataManager().getSearchHistory() != null &&
                ((MainActivity) context.getActivity()).mainPresenter.getDataManager().getSearchHistory().size() > 0) {
            this.keywords = ((MainActivity) context.getActivity()).mainPresenter.getDataManager().getSearchHistory();
        } else {
            this.keywords = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // ArrayAdapter's own list stays empty, so the count must come from items.
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        // A non-null convertView is a recycled row. The text, image, listener and overlay
        // visibility are all set again below, so nothing from the previous item remains.
        if (resultView == null) {
            resultView = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayout, parent, false);
        }

        final ConstraintLayout ccDisabledForground = resultView.findViewById(R.id.ccDisabledForground);
        final AppCompatTextView atvSearchItems = resultView.findViewById(R.id.atvSearchItems);
        AppCompatImageView aivItemImage = resultView.findViewById(R.id.aivItemImage);

        // Post type "1" gets a bold "Wanted: " prefix through HTML, and other types show the plain
        // name. A null post type makes equalsIgnoreCase throw NullPointerException.
        if (items.get(position).getItem_post_type().equalsIgnoreCase("1")) {
            atvSearchItems.setText(Html.fromHtml
                    ("<font color='#000000'><b>Wanted: </b></font><font color='#000000'>" + items.get(position).getName() + "</font>"));
        } else {
            atvSearchItems.setText(items.get(position).getName());
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(mContext.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        options.error(mContext.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));

        // Placeholder and error share one drawable, so a failed load still shows an image.
        Glide.with(mContext.getContext()).setDefaultRequestOptions(options).load(items.get(position).getImage()).into(aivItemImage);

        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                ItemDiscription itemDiscription = new ItemDiscription();
                // position is the final parameter of this getView call. A recycled view gets a new
                // listener every time getView runs, so the captured index matches the item
                // currently shown in the row.
                bundle.putLong("item_id", items.get(position).getItem_id());
                bundle.putBoolean("isEditable", false);
                itemDiscription.setArguments(bundle);
                ((SearchBase) mContext.getParentFragment()).replaceFragment(itemDiscription,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_left);
                // The keyboard is hidden after navigating, using the window token of the activity's
                // decor view, which exists even when no view holds focus.
                InputMethodManager imm = (InputMethodManager) mContext.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContext.getActivity().getWindow().getDecorView().getWindowToken(), 0);

                // These calls run after the transaction call. The keyword is trimmed first, so for
                // example " pen " reaches Search as "pen".
                mContext.setSearchTextEmpty();
                mContext.notifyHistoryAdapter(keyword.trim());

            }
        });

        // A quantity of zero or less, such as "0" or "-1", shows the disabled overlay, while a
        // null quantity counts as available. A quantity that is not a number makes Long.valueOf
        // throw NumberFormatException.
        if (items.get(position).getItem_quantity() != null && Long.valueOf(items.get(position).getItem_quantity()) <= 0) {
            ccDisabledForground.setVisibility(View.VISIBLE);
        } else {
            ccDisabledForground.setVisibility(View.GONE);
        }

        return resultView;
    }

    @Override
    public String getItem(int i) {
        Log.d("CustomListAdapter", items.get(i).getName());
        return items.get(i).getName();
    }
}
