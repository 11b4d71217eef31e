/*
 * Supplies search suggestion rows for the Homepage fragment as an ArrayAdapter over a list of
 * Items, each row showing a name, an image and a sold-out overlay. Tapping a row opens
 * ItemDiscription through the parent HomeBase and records the current keyword in the search
 * history held by MainActivity's data manager. It then hides the keyboard and clears the search
 * text. The history is read once in the constructor, and the keyword is fixed when the adapter is
 * created.
 */
package com.android.wave_market.adapters.homeadapters;

import android.annotation.SuppressLint;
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
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.Homepage;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class HomePageSearchAdapter extends ArrayAdapter {

    private int itemLayout;
    private ArrayList<Items> items;
    private Homepage mContext;
    private String keyword;
    private ArrayList<String> keywords;

    /**
     * The fragment must be attached to a MainActivity, since both the context and the search
     * history come through it.
     */
    public HomePageSearchAdapter(Homepage context, int resource, ArrayList<Items> items, String keyword) {
        super(context.getContext(), resource);
        this.items = items;
        this.mContext = context;
        this.itemLayout = resource;
        this.keyword = keyword;
        // A missing or empty history is replaced by a fresh list, so keywords is never null after
        // construction.
        if (((MainActivity)context.getActivity()).mainPresenter.getDataManager().getSearchHistory() != null
                && ((MainActivity)context.getActivity()).mainPresenter.getDataManager().getSearchHistory().size() > 0) {
            keywords = ((MainActivity)context.getActivity()).mainPresenter.getDataManager().getSearchHistory();
        } else {
            keywords = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // The count comes from the items list, not from ArrayAdapter's own storage, which this
        // super call leaves empty.
        return items.size();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Reuses a recycled row when one is given and inflates the constructor's layout otherwise.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(itemLayout, parent, false);
        }

        AppCompatTextView appCompatTextView = v.findViewById(R.id.atvSearchItems);
        AppCompatImageView appCompatImageView = v.findViewById(R.id.aivItemImage);
        ConstraintLayout ccDisabledForground = v.findViewById(R.id.ccDisabledForground);

        // Same rule as the home list: post type "1" gets a bold "Wanted: " prefix.
        if (items.get(position).getItem_post_type().equalsIgnoreCase("1")) {
            appCompatTextView.setText(Html.fromHtml("<font color='#000000'><b>Wanted: </b></font>" + "<font color='#000000'>" + items.get(position).getName() + "</font>"));
        } else {
            appCompatTextView.setText(items.get(position).getName());
        }

        // A quantity of zero or below shows the disabled overlay. Both branches set visibility
        // because rows are reused.
        if(items.get(position).getItem_quantity()!=null && Long.valueOf(items.get(position).getItem_quantity())<=0) {
            ccDisabledForground.setVisibility(View.VISIBLE);
        } else {
            ccDisabledForground.setVisibility(View.GONE);
        }

        RequestOptions options = new RequestOptions();
        options.placeholder(mContext.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        options.error(mContext.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        Glide.with(mContext.getContext())
                .setDefaultRequestOptions(options)
                .load(items.get(position).getImage())
                .into(appCompatImageView);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                ItemDiscription itemDiscription = new ItemDiscription();
                bundle.putLong("item_id", items.get(position).getItem_id());
                bundle.putBoolean("isEditable", false);
                itemDiscription.setArguments(bundle);
                ((HomeBase) mContext.getParentFragment())
                        .replaceFragment(itemDiscription, R.anim.slide_in_right,
                                R.anim.slide_out_left,R.anim.slide_out_right, R.anim.slide_in_left);

                // The trimmed keyword is added only when absent, and then the whole list is saved.
                // For example, history ["lamp"] with keyword " desk " saves ["lamp", "desk"].
                if (keywords != null && keywords.size() > 0) {
                    for (int i = 0; i < keywords.size(); i++) {
                        if (!keywords.contains(keyword.trim())) {
                            keywords.add(keyword.trim());
                        }
                    }
                    ((MainActivity)mContext.getActivity()).mainPresenter.getDataManager().saveSearchKeyword(keywords);
                } else {
                    // With an empty history, the keyword becomes its first entry before saving.
                    keywords.add(keyword.trim());
                    ((MainActivity)mContext.getActivity()).mainPresenter.getDataManager().saveSearchKeyword(keywords);
                }
                InputMethodManager inputManager = (InputMethodManager)
                        mContext.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Needs a currently focused view in the activity to get the window token used to
                // hide the keyboard.
                inputManager.hideSoftInputFromWindow(mContext.getActivity().getCurrentFocus().getWindowToken(), 0);
                // Clearing the search text runs last, after navigation and history saving.
                mContext.setSearchTextEmpty();
            }
        });

        return v;
    }

    @Override
    public String getItem(int position) {
        Log.d("CustomListAdapter",items.get(position).getName());
        return items.get(position).getName();
    }
}
