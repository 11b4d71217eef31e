/*
 * Binds a caller-owned list of BoughtItem records into RecyclerView rows showing publisher,
 * formatted price, name and image, and opens the item's description when a row is tapped. The
 * hosting fragment serves as the inflater context and as the Glide lifecycle owner. The list is
 * read directly on every bind and every click, so changes to it show up only after the caller
 * notifies the adapter. Navigation depends on the fragment hierarchy: a tap only opens the
 * description when this fragment sits inside MyPosts, which sits inside Profile.
 */
package com.android.wave_market.adapters.profileadapters;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.myposts.MyPosts;
import com.android.wave_market.fragments.profilefragments.myposts.Profile_ItemDiscription;
import com.android.wave_market.models.responsedata.profiledata.oderdta.BoughtItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class SoldAdapter extends RecyclerView.Adapter<SoldAdapter.ViewHolder> {

    private ArrayList<BoughtItem> items;
    private Fragment context;

    public SoldAdapter(Fragment context, ArrayList<BoughtItem> items) {
        this.context = context;
        this.items = items;

    }

    @NonNull
    @Override
    public SoldAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context.getContext()).inflate(R.layout.boughtitems, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SoldAdapter.ViewHolder holder, int position) {

        holder.atvPostedBy.setText(items.get(position).getPublish_by());

        // A null or empty price shows "$0". Otherwise the string is parsed as a float and shown
        // with two decimals, for example "12.5" becomes "$12.50". A price that is not a number
        // makes Float.valueOf throw NumberFormatException, and String.format uses the default
        // locale for the decimal separator.
        if (items.get(position).getPrice() != null && !TextUtils.isEmpty(items.get(position).getPrice())) {
            Float price = Float.valueOf(items.get(position).getPrice());
            holder.atvItemPrice.setText("$"+String.format("%.02f", price));
        } else {
            holder.atvItemPrice.setText("$0");
        }
        holder.atvBriefDiscription.setText(items.get(position).getName());

        // The Glide request is tied to the fragment, so it follows that fragment's lifecycle. The
        // placeholder is shown until the image arrives.
        Glide.with(context).load((items.get(position).getImage())).apply(new RequestOptions().placeholder(R.mipmap.dummyimg1)).into(holder.aivBoughtItemImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Profile_ItemDiscription itemDiscription = new Profile_ItemDiscription();
                // getAdapterPosition reads the row's position at click time instead of at bind
                // time, so the item id matches the row even if the list shifted after binding.
                bundle.putLong("item_id", items.get(holder.getAdapterPosition()).getItem_id());
                bundle.putBoolean("isEditable", false);
                itemDiscription.setArguments(bundle);
                // The transaction is run by the fragment two levels above MyPosts, cast to
                // ProfileBase. If this fragment is not inside MyPosts, or MyPosts is not inside
                // Profile, the tap does nothing.
                if (context.getParentFragment() instanceof MyPosts) {
                    MyPosts myPosts = (MyPosts) context.getParentFragment();
                    if (myPosts.getParentFragment() instanceof Profile) {
                        ((ProfileBase)((Profile) myPosts.getParentFragment()).getParentFragment()).replaceFragment(itemDiscription,
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                R.anim.slide_out_right,
                                R.anim.slide_in_left);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row views once per inflation, so rebinding a recycled row does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView atvBriefDiscription;
        private AppCompatTextView atvPostedBy;
        private AppCompatTextView atvTypeOfBook;
        private AppCompatTextView atvAuthors;
        private SelectableRoundedImageView aivBoughtItemImage;
        private AppCompatTextView atvItemPrice;

        ViewHolder(View view) {
            super(view);

            aivBoughtItemImage = view.findViewById(R.id.aivBoughtItemImage);

            atvBriefDiscription = view.findViewById(R.id.atvBriefDiscription);
            atvPostedBy = view.findViewById(R.id.atvPostedBy);
            atvItemPrice = view.findViewById(R.id.atvItemPrice);
        }
    }
}
