/*
 * Lists items with their image, name, price and publisher, and opens the item's detail screen when
 * a row is tapped. The detail screen receives the item id, a read-only flag and the token passed
 * in at construction. Where the screen opens depends on the host. A ChatActivity is checked first;
 * otherwise the screen opens in the container fragment above the Profile or Other_Profile that
 * holds this list.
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
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.myposts.Profile_ItemDiscription;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.models.responsedata.profiledata.oderdta.BoughtItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class MyPostAdapter extends RecyclerView.Adapter<MyPostAdapter.ViewHolder> {


    /**
     * Hosting fragment, used for inflation, for Glide and for finding the container that
     * navigation goes through.
     */
    private Fragment context;
    private ArrayList<BoughtItem> items;
    /**
     * Passed unchanged to every detail screen this adapter opens.
     */
    String otherUserToken;


    public MyPostAdapter(Fragment context, ArrayList<BoughtItem> items, String otherUserToken) {
        this.context = context;
        this.items = items;
        this.otherUserToken = otherUserToken;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context.getContext()).inflate(R.layout.boughtitems, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        Glide.with(context.getContext())
                .load(items.get(position).getImage())
                .apply(new RequestOptions().placeholder(R.mipmap.dummyimg1))
                .into(holder.aivBoughtItemImage);

        holder.atvBriefDiscription.setText(items.get(position).getName());

        // The price is a string parsed as a float and shown with two decimals, so "12.5" shows as
        // $12.50; a null or empty price shows $0.
        if (items.get(position).getPrice() != null
                && !TextUtils.isEmpty(items.get(position).getPrice())) {
            Float price= Float.valueOf(items.get(position).getPrice());
            holder.atvItemPrice.setText("$"+ String.format("%.02f", price));
        } else
            holder.atvItemPrice.setText("$0");

        // A null or empty publisher is shown as N/A.
        if (TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getPublish_by()))
            holder.atvPostedBy.setText("N/A");
        else
            holder.atvPostedBy.setText(items.get(position).getPublish_by());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                Profile_ItemDiscription profile_itemDiscription = new Profile_ItemDiscription();
                // The adapter position is read at tap time so the id matches the row currently
                // shown.
                bundle.putLong("item_id", items.get(holder.getAdapterPosition()).getItem_id());
                // The detail screen opens read-only.
                bundle.putBoolean("isEditable",false);
                bundle.putString("otherUserToken",otherUserToken);
                profile_itemDiscription.setArguments(bundle);

                // A ChatActivity host takes the fragment directly, and the parent-fragment checks
                // are skipped.
                if(context.getActivity() instanceof ChatActivity)
                {
                    ((ChatActivity)context.getActivity()).replaceFragment(profile_itemDiscription,
                            R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

                }
                else {

                    // Own profile: the screen opens only through a ProfileBase above the Profile.
                    if (context.getParentFragment() instanceof Profile) {

                        Profile profile = (Profile) context.getParentFragment();
                        if (profile.getParentFragment() instanceof ProfileBase) {
                            ((ProfileBase) profile.getParentFragment()).replaceFragment(profile_itemDiscription,
                                    R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    }
                    // Another user's profile can sit in any of four containers, and each is
                    // checked on its own; if the parent matches none of them, the tap does
                    // nothing.
                    if (context.getParentFragment() instanceof Other_Profile) {

                        Other_Profile other_profile = (Other_Profile) context.getParentFragment();
                        if (other_profile.getParentFragment() instanceof ProfileBase) {
                            ((ProfileBase) other_profile.getParentFragment()).replaceFragment(profile_itemDiscription,
                                    R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

                        }
                        if (other_profile.getParentFragment() instanceof HomeBase) {
                            ((HomeBase) other_profile.getParentFragment()).replaceFragment(profile_itemDiscription,
                                    R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                        if (other_profile.getParentFragment() instanceof SearchBase) {
                            ((SearchBase) other_profile.getParentFragment()).replaceFragment(profile_itemDiscription,
                                    R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                        if (other_profile.getParentFragment() instanceof MsgAndNotificationBase) {
                            ((MsgAndNotificationBase) other_profile.getParentFragment()).replaceFragment(profile_itemDiscription,
                                    R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    }
                }
            }

        });


    }

    @Override
    public int getItemCount() {
        // Assumes the list passed in is not null.
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SelectableRoundedImageView aivBoughtItemImage;
        private AppCompatTextView atvAuthors, atvTypeOfBook, atvBriefDiscription, atvPostedBy, atvItemPrice;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            aivBoughtItemImage = itemView.findViewById(R.id.aivBoughtItemImage);
            atvBriefDiscription = itemView.findViewById(R.id.atvBriefDiscription);
            atvPostedBy = itemView.findViewById(R.id.atvPostedBy);
            atvItemPrice = itemView.findViewById(R.id.atvItemPrice);

        }
    }


}
