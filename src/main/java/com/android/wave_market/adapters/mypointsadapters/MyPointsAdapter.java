/*
 * Shows one rounded image per drawable resource id in a RecyclerView, and tapping any row asks the
 * parent fragment to swap in a new MyPointsItem screen with slide animations. The row count and
 * each row's image both come from the same array, so a position indexes it directly.
 */
package com.android.wave_market.adapters.mypointsadapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.fragments.mypointsfragments.MyPointsBase;
import com.android.wave_market.fragments.mypointsfragments.MyPointsItem;
import com.joooonho.SelectableRoundedImageView;

public class MyPointsAdapter extends RecyclerView.Adapter<MyPointsAdapter.ViewHolder>  {

    private Fragment context;
    /**
     * Drawable resource ids, one per row, in display order.
     */
    private int[] drawable;

    public MyPointsAdapter(Fragment context, int[] drawable) {
        this.context = context;
        this.drawable = drawable;
    }


    @NonNull
    @Override
    public MyPointsAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context.getActivity()).inflate(R.layout.mypointsadapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyPointsAdapter.ViewHolder holder, final int position) {

        // The position always falls between zero and the array length minus one, because
        // getItemCount reports that length.
        holder.aivOptionImage.setImageDrawable(context.getActivity().getDrawable(drawable[position]));

        // Every row opens the same screen whatever its position. The enclosing fragment's parent
        // must be a MyPointsBase, or the cast throws ClassCastException.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyPointsBase) context.getParentFragment()).replaceFragment(new MyPointsItem(),
                        R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return drawable.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SelectableRoundedImageView aivOptionImage;
        private AppCompatTextView atvOptionName, atvPoints;


        ViewHolder(@NonNull final View view) {
            super(view);


            // The image is the only child view looked up here.
            aivOptionImage = view.findViewById(R.id.aivOptionImage);
        }
    }

}
