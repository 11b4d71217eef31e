/*
 * A RecyclerView adapter that shows the line items of one order inside the OrderItems fragment,
 * one inflated row per list entry. onBindViewHolder fills each row's image, name, poster, price
 * and quantity from the matching OrderitemsData. It also sets a click listener that opens
 * Profile_ItemDiscription for that item through the parent ProfileBase fragment. The hosting
 * fragment supplies the inflation context, the resources, the Glide lifecycle and the navigation
 * parent.
 */
package com.android.wave_market.adapters.profileadapters;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.myposts.Profile_ItemDiscription;
import com.android.wave_market.fragments.profilefragments.order.OrderItems;
import com.android.wave_market.models.responsedata.profiledata.oderdta.OrderitemsData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class OrderItemsAdapter extends RecyclerView.Adapter<OrderItemsAdapter.ViewHolder> {
    /**
     * The hosting fragment. Its getContext() is used for inflation, its resources for the
     * placeholder drawable, and its parent fragment for navigation.
     */
    private OrderItems context;
    /**
     * Rows are read from this list by position, and getItemCount returns its size.
     */
    private ArrayList<OrderitemsData> items;
    private String images;
    private String paidStatus;


    public OrderItemsAdapter(OrderItems context, ArrayList<OrderitemsData> items, String paidStatus) {
        this.context = context;
        this.items = items;
        this.paidStatus=paidStatus;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout params and leaves
        // attaching the view to RecyclerView.
        View view = LayoutInflater.from(context.getContext()).inflate(R.layout.orderitem, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The placeholder and the error image are the same drawable, so a row shows dummyimg1 both
        // while its image loads and when the load fails.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(context.getResources().getDrawable(R.mipmap.dummyimg1, null));
        requestOptions.error(context.getResources().getDrawable(R.mipmap.dummyimg1, null));
        Glide.with(context)
                .setDefaultRequestOptions(requestOptions)
                .load(items.get(position).getOrder_item_image())
                .into(holder.aivItemImage);
        holder.atvItemname.setText(items.get(position).getOrder_item_name());

        // The name counts only when it is non-null and not blank after trimming; otherwise the row
        // shows "N/A". The HTML renders a bold black "Posted by :" label followed by the name in
        // grey.
        if(items.get(holder.getAdapterPosition()).getUser_fullName()!=null && !TextUtils.isEmpty(items.get(position).getUser_fullName().trim())){
            holder.atvItemPostedBy.setText(Html.fromHtml("<font color='#000000' ><b>Posted by : </b></font><font color='#BFBFBF'>" + items.get(position).getUser_fullName() + "</font>"));
        }
        else {
            holder.atvItemPostedBy.setText("N/A");
        }
       // A non-empty price is parsed and shown with two decimals, so "12.5" becomes "$12.50"; a
       // null or empty price shows "$0". Float.valueOf throws NumberFormatException for text that
       // is not a number.
       if(items.get(position).getOrder_item_price() != null &&  !TextUtils.isEmpty(items.get(position).getOrder_item_price())){
           float price = Float.valueOf(items.get(position).getOrder_item_price());
           holder.atvItemPrice.setText("$" + String.format("%.02f", price));
       }
       else
       {
           holder.atvItemPrice.setText("$0");
       }
        // TextUtils.isEmpty is true for both null and "", and either case shows "0". Any other
        // quantity string is shown unchanged.
        if(TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getOrder_item_qty()))
        {
            holder.atvQuantity.setText("0");
        }
        else {
            holder.atvQuantity.setText(items.get(holder.getAdapterPosition()).getOrder_item_qty());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                Profile_ItemDiscription profile_itemDiscription = new Profile_ItemDiscription();
                // The position is read when the row is clicked, not when it is bound.
                // Long.parseLong throws if the id is null or not numeric.
                bundle.putLong("item_id", Long.parseLong(items.get(holder.getAdapterPosition()).getOrder_item_id()));
                // These flags open the description screen read-only and mark that it was opened
                // from the profile.
                bundle.putBoolean("isEditable", false);
                bundle.putBoolean("fromProfilePage", true);
                profile_itemDiscription.setArguments(bundle);


                // Navigation happens only when the parent is a ProfileBase; otherwise the click
                // does nothing.
                if(context.getParentFragment() instanceof ProfileBase){
                    ((ProfileBase) context.getParentFragment())
                            .replaceFragment(profile_itemDiscription, R.anim.slide_in_right, R.anim.slide_out_left,
                                    R.anim.slide_out_right, R.anim.slide_in_left);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView aivMinusBt, aivPlusBt, aivItemImage;
        AppCompatTextView atvItemname, atvAuthorName, atvItemPrice, atvQuantity,atvItemPostedBy,atvPaid;


        /**
         * Each view is looked up once here, so binding a recycled row does not search the layout
         * again.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            aivItemImage = itemView.findViewById(R.id.aivItemImage);
            atvItemname = itemView.findViewById(R.id.atvItemname);
            atvAuthorName = itemView.findViewById(R.id.atvAuthorName);
            atvItemPrice = itemView.findViewById(R.id.atvItemPrice);
            atvQuantity = itemView.findViewById(R.id.atvQuantity);
            atvItemPostedBy = itemView.findViewById(R.id.atvItemPostedBy);
            atvPaid = itemView.findViewById(R.id.atvPaid);
        }
    }
}
