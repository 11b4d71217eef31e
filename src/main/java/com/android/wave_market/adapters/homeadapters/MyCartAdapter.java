/*
 * Shows the shopping-cart entries of a MyCart fragment as rows, each with an image, name, poster,
 * price, chosen count and a stock message. The plus and minus buttons change an entry's count,
 * which is stored as a string. After each change the adapter reports it to MainActivity through
 * itemCount, asks the fragment to recompute totalAmount over the whole list, and rebinds every
 * row. Remove drops the entry from the same list and tells MainActivity. Edit opens
 * ItemDiscription in editable mode through whichever container fragment hosts the cart.
 */
package com.android.wave_market.adapters.homeadapters;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.homefragments.MyCart;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.models.responsedata.mycart.MyCartData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class MyCartAdapter extends RecyclerView.Adapter<MyCartAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, so count changes and removals made here change the
     * list the fragment owns, and the same object is what totalAmount receives.
     */
    private ArrayList<MyCartData> items;
    private MyCart context;
    private String images;

    public MyCartAdapter(MyCart context, ArrayList<MyCartData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyCartAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the row takes its layout params from the parent
        // while RecyclerView adds it itself.
        View v = LayoutInflater.from(context.getContext()).inflate(R.layout.mycartitem, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyCartAdapter.ViewHolder holder, final int position) {
        // One drawable serves as both placeholder and error image, so a slow load and a failed
        // load look the same.
        RequestOptions options = new RequestOptions();
        options.placeholder(context.getResources().getDrawable(R.mipmap.dummyimg1, null));
        options.error(context.getResources().getDrawable(R.mipmap.dummyimg1, null));
        // Quantity is compared as text, so only the exact string "0" counts as out of stock. The
        // else branch only changes the text, so there the message keeps whatever visibility the
        // view already had; for quantity "3" it reads "Only 3 items available. ".
        if(items.get(holder.getAdapterPosition()).getItems().getItem_quantity().equalsIgnoreCase("0")){
            holder.atvMessageStock.setVisibility(View.VISIBLE);
            holder.atvMessageStock.setText(context.getResources().getString(R.string.itemOutOfStock));
        }else {
            holder.atvMessageStock.setText("Only "+items.get(holder.getAdapterPosition()).getItems().getItem_quantity()+" items available. ");
        }
            // The image URL comes from the cart entry itself, while name, author, price and stock
            // come from its nested item.
            Glide.with(context).setDefaultRequestOptions(options).load(items.get(position).getImage())
                .into(holder.aivItemImage);

        holder.atvItemname.setText(items.get(position).getItems().getName());
        // A blank or whitespace-only author shows plain "N/A" without the "Posted by" label;
        // otherwise the label is bold black and the name light grey via Html.fromHtml.
        if(TextUtils.isEmpty(items.get(position).getItems().getAuthor().trim())){
            holder.atvItemPostedBy.setText("N/A");
        }else {
            holder.atvItemPostedBy.setText(Html.fromHtml("<font color='#000000' ><b>Posted by : </b></font>" + "<font color='#BFBFBF'>" + items.get(position).getItems().getAuthor() + "</font>"));
        }
        // The price string is parsed as a Float and printed with two decimals in the default
        // locale, e.g. "12.5" becomes "$12.50"; a null or empty price shows "$0".
        if (items.get(position).getItems().getPrice() != null && !TextUtils.isEmpty(items.get(position).getItems().getPrice())) {
            Float price1 = Float.valueOf(items.get(position).getItems().getPrice());
            holder.atvItemPrice.setText("$" + String.format("%.02f", price1));
        }else
             holder.atvItemPrice.setText("$" + "0");

        holder.atvItemCount.setText(items.get(position).getCount());


        // Both values are parsed as Long; once the count reaches stock, e.g. count 3 with quantity
        // 3, the disabled overlay shows and plus stops accepting taps.
        if (Long.valueOf(items.get(holder.getAdapterPosition()).getCount()) >= Long.valueOf(items.get(holder.getAdapterPosition()).getItems().getItem_quantity())) {
            holder.aivDisablePlusBt.setVisibility(View.VISIBLE);
            holder.aivPlusBt.setEnabled(false);

        } else {

            holder.aivDisablePlusBt.setVisibility(View.GONE);
            holder.aivPlusBt.setEnabled(true);

        }

        // Minus is enabled only while the count is above 1, so a row can be reduced to 1 but not
        // to 0 this way.
        if (Integer.parseInt(items.get(holder.getAdapterPosition()).getCount()) > 1) {

            holder.aivDisableMinusBt.setVisibility(View.GONE);
            holder.aivMinusBt.setEnabled(true);

        }
        else {

            holder.aivDisableMinusBt.setVisibility(View.VISIBLE);
            holder.aivMinusBt.setEnabled(false);
        }

        // The stock limit is checked again at click time, because the count may have changed since
        // this row was bound.
        holder.aivPlusBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Long.valueOf(items.get(holder.getAdapterPosition()).getCount()) >= Long.valueOf(items.get(holder.getAdapterPosition()).getItems().getItem_quantity())) {

                    holder.aivDisablePlusBt.setVisibility(View.VISIBLE);
                    holder.aivPlusBt.setEnabled(false);

                } else {
                    holder.aivDisablePlusBt.setVisibility(View.GONE);
                    holder.aivPlusBt.setEnabled(true);

                    // The count goes through a string-to-int round trip, e.g. "2" becomes "3".
                    // MainActivity then receives flag 1 with the changed entry.
                    items.get(position).setCount(String.valueOf(Integer.parseInt(items.get(position).getCount()) + 1));

                    ((MainActivity) context.getActivity()).itemCount(position, 1, items.get(position));
                    // Totals are recomputed over the full list. Rebinding every row re-evaluates
                    // both buttons against the new count.
                    context.totalAmount(items);
                    notifyDataSetChanged();
                }
            }
        });


        holder.aivMinusBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This mirrors the plus path. The count drops by one, e.g. "3" to "2",
                // MainActivity receives flag 0, and the totals and rows are refreshed.
                if (Integer.parseInt(items.get(position).getCount()) > 1) {

                    holder.aivDisableMinusBt.setVisibility(View.GONE);
                    holder.aivMinusBt.setEnabled(true);

                    items.get(position).setCount(String.valueOf(Integer.parseInt(items.get(position).getCount()) - 1));
                    ((MainActivity) context.getActivity()).itemCount(position, 0, items.get(position));
                    context.totalAmount(items);
                    notifyDataSetChanged();

                } else {

                    holder.aivDisableMinusBt.setVisibility(View.VISIBLE);
                    holder.aivMinusBt.setEnabled(false);
                }

            }
        });

        holder.atvRemoveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count is zeroed before the entry leaves the list, so any other holder of
                // that entry object sees 0.
                items.get(holder.getAdapterPosition()).setCount("0");

                // The entry is removed at the row's current adapter position. MainActivity's
                // removeItem is then called, and totals are computed over the shortened list.
                items.remove(holder.getAdapterPosition());

                ((MainActivity) context.getActivity()).removeItem(holder.getAdapterPosition());

                context.totalAmount(items);
                notifyDataSetChanged();
            }
        });

        holder.atvEditBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The editor receives isEditable true and the item id. Its arguments are set
                // before the fragment is handed to a container.
                Bundle bundle = new Bundle();
                ItemDiscription discription = new ItemDiscription();
                bundle.putBoolean("isEditable", true);
                bundle.putLong("item_id", items.get(holder.getAdapterPosition()).getItems().getItem_id());
                discription.setArguments(bundle);

                // The parent fragment's type decides which container performs the replace with
                // slide animations. If the parent is none of the four types, the tap does nothing.
                if (context.getParentFragment() instanceof HomeBase) {
                    ((HomeBase) context.getParentFragment()).replaceFragment(discription, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (context.getParentFragment() instanceof SearchBase) {
                    ((SearchBase) context.getParentFragment()).replaceFragment(discription, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (context.getParentFragment() instanceof ProfileBase) {
                    ((ProfileBase) context.getParentFragment()).replaceFragment(discription, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (context.getParentFragment() instanceof MsgAndNotificationBase) {
                    ((MsgAndNotificationBase) context.getParentFragment()).replaceFragment(discription, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's size, so a removal is reflected as soon as the
        // rows are rebound.
        return items.size();
    }

    /**
     * Looks up each row's views once so that binding does not search the hierarchy again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView aivItemImage,aivMinusBt,aivPlusBt;
        AppCompatTextView atvRemoveBt,atvEditBT,atvItemname,atvAuthorName,atvItemPrice,atvItemCount,atvItemPostedBy,atvMessageStock;
        /**
         * These images sit over the plus and minus buttons and are shown when a button is
         * disabled.
         */
        AppCompatImageView aivDisablePlusBt,aivDisableMinusBt;

        ViewHolder(View itemView) {
            super(itemView);

            aivItemImage=itemView.findViewById(R.id.aivItemImage);
            aivMinusBt=itemView.findViewById(R.id.aivMinusBt);
            aivPlusBt=itemView.findViewById(R.id.aivPlusBt);
            atvRemoveBt=itemView.findViewById(R.id.atvRemoveBt);
            atvEditBT=itemView.findViewById(R.id.atvEditBT);
            atvItemname=itemView.findViewById(R.id.atvItemname);
            atvAuthorName=itemView.findViewById(R.id.atvAuthorName);
            atvItemPrice=itemView.findViewById(R.id.atvItemPrice);
            atvItemCount=itemView.findViewById(R.id.atvItemCount);
            atvItemPostedBy=itemView.findViewById(R.id.atvItemPostedBy);
            aivDisablePlusBt=itemView.findViewById(R.id.aivDisablePlusBt);
            aivDisableMinusBt=itemView.findViewById(R.id.aivDisableMinusBt);
            atvMessageStock=itemView.findViewById(R.id.atvMessageStock);
        }
    }
}
