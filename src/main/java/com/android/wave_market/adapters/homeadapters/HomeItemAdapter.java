/*
 * Binds the Homepage fragment's list of Items to shopitem rows in a RecyclerView. Each row shows
 * image, name, price, author and a sold-out overlay, and a tap opens an ItemDiscription screen for
 * that item. Navigation goes through Homepage's parent fragment cast to HomeBase, so Homepage must
 * be nested inside a HomeBase. The list object is kept as passed in, so the caller's later changes
 * show once the adapter is notified.
 */
package com.android.wave_market.adapters.homeadapters;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.Homepage;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.ViewHolder> {

    private ArrayList<Items> items;
    private Homepage homepage;

    public HomeItemAdapter(Homepage homepage, ArrayList<Items> items, RecyclerView recyclerView) {
        this.homepage = homepage;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(homepage.getContext()).inflate(R.layout.shopitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final @SuppressLint("RecyclerView") int position) {

        Glide.with(homepage)
                .load(items.get(position).getImage())
                .placeholder(R.mipmap.dummyimg1)
                .into(holder.aivItemImage);

        // Post type "1" prefixes the name with a bold "Wanted: " label; any other type shows the
        // plain name.
        if (items.get(position).getItem_post_type().equalsIgnoreCase("1")) {
            holder.atvItemName.setText(Html.fromHtml("<font color='#000000'><b>Wanted: </b></font>" + "<font color='#000000'>" + items.get(position).getName() + "</font>"));
        } else {
            holder.atvItemName.setText(items.get(position).getName());
        }

        // The price is parsed as a float and shown with two decimals, so "12.5" becomes "$12.50".
        // A null or empty price shows "$0".
        if (items.get(position).getPrice() != null && !TextUtils.isEmpty(items.get(position).getPrice())) {
            Float price = Float.valueOf(items.get(position).getPrice());
            holder.atvItemPrice.setText("$" + String.format("%.02f", price));
        } else {
            holder.atvItemPrice.setText("$0");
        }

        // The author is tested after trimming. A blank author becomes "N/A"; otherwise the
        // lowercased author follows a bold "Posted by : " label.
        if (TextUtils.isEmpty(items.get(position).getAuthor().trim())) {
            holder.atvPostedBy.setText(Html.fromHtml("<font color='#000000'><b>Posted by : </b></font>" + "<font color='#000000'>" + "N/A" + "</font>"));
        } else {
            holder.atvPostedBy.setText(Html.fromHtml("<font color='#000000'><b>Posted by : </b></font>" + "<font color='#000000'>" + items.get(position).getAuthor().toLowerCase() + "</font>"));
        }

        // Rows whose quantity parses to zero or less get the disabled overlay, so "0" shows it,
        // and a null quantity counts as in stock. Both branches set visibility because recycled
        // holders keep the previous row's state.
        if (items.get(holder.getAdapterPosition()).getItem_quantity() != null && Long.valueOf(items.get(holder.getAdapterPosition()).getItem_quantity()) <= 0) {
            holder.ccDisabledForground.setVisibility(View.VISIBLE);
        } else {
            holder.ccDisabledForground.setVisibility(View.GONE);
        }

        // The listener captures the bind-time position and passes that item's id, with isEditable
        // false, to a new ItemDiscription. The parent HomeBase swaps it in with slide animations.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                ItemDiscription itemDiscription = new ItemDiscription();
                bundle.putLong("item_id", items.get(position).getItem_id());
                bundle.putBoolean("isEditable", false);
                itemDiscription.setArguments(bundle);
                ((HomeBase) homepage.getParentFragment()).replaceFragment(itemDiscription, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView atvItemName, atvItemPrice, atvPostedBy;
        SelectableRoundedImageView aivItemImage;
        ConstraintLayout ccDisabledForground;

        ViewHolder(View view) {
            super(view);
            atvItemName = view.findViewById(R.id.itemname);
            atvItemPrice = view.findViewById(R.id.itemprice);
            atvPostedBy = view.findViewById(R.id.postedBy);
            aivItemImage = view.findViewById(R.id.itemimage);
            ccDisabledForground = view.findViewById(R.id.ccDisabledForground);
        }
    }
}
