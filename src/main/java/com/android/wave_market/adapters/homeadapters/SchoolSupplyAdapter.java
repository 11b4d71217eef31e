/*
 * Lists dashboard items for the SchoolSupplies fragment as either a single-column list or a
 * two-column grid. The current mode is kept in a field, and onCreateViewHolder reads that field to
 * pick the row layout. setRecyclerViewLayoutManager uses the RecyclerView captured in
 * onAttachedToRecyclerView, so the adapter must be attached before the mode is switched. The
 * switch replaces the layout manager and keeps the first fully visible row in view. Each row shows
 * image, name, price, poster and an overlay when out of stock, and a tap opens a read-only
 * ItemDiscription through a SearchBase or HomeBase parent.
 */
package com.android.wave_market.adapters.homeadapters;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.homefragments.SchoolSupplies;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class SchoolSupplyAdapter extends RecyclerView.Adapter<SchoolSupplyAdapter.ViewHolder> {

    private ArrayList<Items> items;
    private SchoolSupplies schoolSupplies;
    private boolean searchPageClicked;

    /**
     * Starts in list mode; only setRecyclerViewLayoutManager changes it, to TYPE_LINEAR or
     * TYPE_GRID.
     */
    private int mCurrentLayoutManagerType = TYPE_LINEAR;

    public static final int TYPE_LINEAR = 1;
    public static final int TYPE_GRID = 2;

    /**
     * Null until the adapter is attached; setRecyclerViewLayoutManager dereferences it directly.
     */
    private RecyclerView recyclerView;

    public SchoolSupplyAdapter(SchoolSupplies schoolSupplies, ArrayList<Items> items, boolean searchPageClicked) {

        this.schoolSupplies = schoolSupplies;
        this.items = items;
        this.searchPageClicked = searchPageClicked;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

        // Keeping the RecyclerView lets the adapter swap its layout manager later without the
        // fragment passing it back in.
        this.recyclerView = recyclerView;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // The layout is chosen from the mode field, not from viewType. A row keeps the layout it
        // was inflated with.
        if (mCurrentLayoutManagerType == TYPE_GRID) {

            View v = LayoutInflater.from(schoolSupplies.getContext()).inflate(R.layout.schoolsupplygrid, parent, false);
            return new ViewHolder(v);

        } else if (mCurrentLayoutManagerType == TYPE_LINEAR) {
            View v = LayoutInflater.from(schoolSupplies.getContext()).inflate(R.layout.schoolsupplylinearlist, parent, false);
            return new ViewHolder(v);
        }

        // Any mode value other than grid or linear falls back to the list layout.
        View v = LayoutInflater.from(schoolSupplies.getContext()).inflate(R.layout.schoolsupplylinearlist, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        RequestOptions options = new RequestOptions();
        options.placeholder(schoolSupplies.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));
        options.error(schoolSupplies.getContext().getResources().getDrawable(R.mipmap.dummyimg1, null));

        Glide.with(schoolSupplies.getContext()).setDefaultRequestOptions(options).load(items.get(position).getImage()).into(holder.supplyItemImage);


        if (!TextUtils.isEmpty(items.get(position).getName())) {
            // When the post type is the string "1", the name gets a bold "Wanted: " prefix. An
            // empty name shows plain "N/A".
            if(items.get(position).getItem_post_type().equalsIgnoreCase("1")){

                holder.supplyItemname.setText(Html.fromHtml("<font color='#000000'><b>Wanted: </b></font>" + "<font color='#000000'>" + items.get(position).getName() + "</font>"));

            }else {
                holder.supplyItemname.setText(items.get(position).getName());
            }

        } else
            holder.supplyItemname.setText("N/A");


        // The price prints with two decimals in the default locale, e.g. "4" becomes "$4.00", and
        // a null or empty price shows "$0".
        if (items.get(position).getPrice() != null && !TextUtils.isEmpty(items.get(position).getPrice())) {
            Float price1 = Float.valueOf(items.get(position).getPrice());
            holder.supplyItempice.setText("$" + String.format("%.02f", price1));
        }else
            holder.supplyItempice.setText("$" + "0");

        // A non-blank author is shown in lower case, e.g. "Sam" becomes "sam". A blank author
        // keeps the "Posted by" label with "N/A".
        if(!TextUtils.isEmpty(items.get(position).getAuthor().trim())){
            holder.supplyPostedBy.setText(Html.fromHtml("<font color='#000000'><b>Posted by : </b></font>" + "<font color='#000000'>" + items.get(position).getAuthor().toLowerCase() + "</font>"));
        }else {
            holder.supplyPostedBy.setText(Html.fromHtml("<font color='#000000'><b>Posted by : </b></font>" + "<font color='#000000'>" + "N/A" + "</font>"));
        }

        // Quantity is parsed as a Long, and zero or below shows the disabled foreground over the
        // row. The row stays clickable.
        if (Long.valueOf(items.get(holder.getAdapterPosition()).getItem_quantity())<=0) {
            holder.ccDisabledForground.setVisibility(View.VISIBLE);
        } else
            holder.ccDisabledForground.setVisibility(View.GONE);

        // The details screen gets the item id and isEditable false. fromSearchBase is true only
        // when the parent is a SearchBase, and any other parent is cast to HomeBase to perform the
        // replace.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                ItemDiscription discription = new ItemDiscription();

                bundle.putLong("item_id", items.get(position).getItem_id());
                bundle.putBoolean("isEditable", false);

                if (schoolSupplies.getParentFragment() instanceof SearchBase) {
                    bundle.putBoolean("fromSearchBase",true);
                    discription.setArguments(bundle);
                    ((SearchBase) schoolSupplies.getParentFragment()).replaceFragment(discription, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
                else {
                    bundle.putBoolean("fromSearchBase",false);
                    discription.setArguments(bundle);
                    ((HomeBase)schoolSupplies.getParentFragment()).replaceFragment(discription, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Call this only after attachment, since it reads recyclerView. The first fully visible
     * position, e.g. 5, is captured before the switch and scrolled to afterwards.
     */
    public void setRecyclerViewLayoutManager(int layoutManagerType) {
        int scrollPosition = 0;

        if (recyclerView.getLayoutManager() != null) {
            // The cast works for both modes because GridLayoutManager extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager)
                    recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        RecyclerView.LayoutManager layoutManager;

        // The field is updated together with the manager, so holders created after the switch
        // inflate the matching layout; an unknown type is treated as linear.
        switch (layoutManagerType) {


            case TYPE_GRID:
                layoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
                mCurrentLayoutManagerType = TYPE_GRID;
                break;

            case TYPE_LINEAR:
                layoutManager = new LinearLayoutManager(recyclerView.getContext());
                mCurrentLayoutManagerType = TYPE_LINEAR;
                break;
            default:
                layoutManager = new LinearLayoutManager(recyclerView.getContext());
                mCurrentLayoutManagerType = TYPE_LINEAR;

        }

        // The scroll is requested after the new manager is set, so it is that manager that
        // positions the saved row.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView supplyItemImage;
        AppCompatTextView supplyItemname, supplyItempice,supplyPostedBy;
        /**
         * A covering layer that is shown over rows whose stock quantity is zero or less.
         */
        private ConstraintLayout ccDisabledForground;



        ViewHolder(View itemView) {
            super(itemView);

            supplyItemImage = itemView.findViewById(R.id.supplyitemimage);
            supplyItemname = itemView.findViewById(R.id.supplyitemname);
            supplyItempice = itemView.findViewById(R.id.supplyitemprice);
            supplyPostedBy = itemView.findViewById(R.id.supplypostedBy);
            ccDisabledForground = itemView.findViewById(R.id.ccDisabledForground);
        }
    }

}
