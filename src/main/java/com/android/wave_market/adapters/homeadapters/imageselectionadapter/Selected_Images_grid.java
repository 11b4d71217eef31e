/*
 * Shows a grid of picked image paths, loading each into its cell with Glide and a placeholder
 * drawable. The adapter keeps the same list object the ImageSelection fragment passes in, so item
 * counts and bindings always read that fragment's current list. A delete tap asks the fragment to
 * remove the item at the holder's position. An image tap opens a FullImage fragment with the path
 * under the "image" key, through the parent HomeBase's replaceFragment.
 */
package com.android.wave_market.adapters.homeadapters.imageselectionadapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.fragments.homefragments.FullImage;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.sell_item.ImageSelection;
import com.android.wave_market.utils.SquareRelativeLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class Selected_Images_grid extends RecyclerView.Adapter<Selected_Images_grid.ViewHolder> {

    /**
     * Held by reference, not copied, so removals the fragment makes to its list change what this
     * adapter reports.
     */
    private ArrayList<String> selectImagesList;
    private ImageSelection context;

    public Selected_Images_grid(ImageSelection context, ArrayList<String> selectImagesList) {
        this.context = context;
        this.selectImagesList = selectImagesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed only for layout parameters; attachToRoot is false because
        // RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context.getContext()).inflate(R.layout.picked_image_layout
                , viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context).load(selectImagesList.get(holder.getAdapterPosition()))
                .apply(new RequestOptions().placeholder(R.drawable.dummyimg1))
                .into(holder.sriImage);

        holder.atvImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind time, so it
                // follows shifts caused by earlier removals.
                context.removeImageFromList(holder.getAdapterPosition());
            }
        });

        holder.slImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullImage fullImage = new FullImage();
                Bundle bundle = new Bundle();
                bundle.putString("image", selectImagesList.get(holder.getAdapterPosition()));
                fullImage.setArguments(bundle);
                // Navigation only happens when the fragment is nested in a HomeBase; under any
                // other parent the tap does nothing.
                if (context.getParentFragment() instanceof HomeBase)
                    ((HomeBase) context.getParentFragment()).replaceFragment(fullImage,
                            R.anim.slide_in_right, R.anim.slide_out_left,
                            R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });

    }

    @Override
    public int getItemCount() {
        return selectImagesList.size();
    }

    /**
     * Looks up the three child views once per inflated item, so rebinding reuses them without
     * repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView atvImageDelete;
        SelectableRoundedImageView sriImage;
        SquareRelativeLayout slImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            atvImageDelete = itemView.findViewById(R.id.atvImageDelete);
            sriImage = itemView.findViewById(R.id.sriImage);
            slImage = itemView.findViewById(R.id.slImage);

        }
    }
}
