/*
 * Shows saved search keywords as tappable rows in the Search screen and reopens the SchoolSupplies
 * listing for a tapped keyword. The keyword list comes from the caller and is held by reference,
 * so the row count and the text always reflect the list's current contents once the adapter is
 * notified.
 */
package com.android.wave_market.adapters.searchadapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.fragments.homefragments.SchoolSupplies;
import com.android.wave_market.fragments.searchfragments.Search;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.models.responsedata.dashboarddata.Items;

import java.util.ArrayList;

public class HistoryTypesAdapter extends RecyclerView.Adapter<HistoryTypesAdapter.ViewHolder> {

    ArrayList<Items> items = new ArrayList<>();

    private ArrayList<String> savedHistory;
    private Search context;

    public HistoryTypesAdapter(Search context, ArrayList<String> savedHistory) {
        this.context = context;
        this.savedHistory = savedHistory;

    }

    @NonNull
    @Override
    public HistoryTypesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context.getContext()).inflate(R.layout.flexibleitem, parent, false);

        return new HistoryTypesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryTypesAdapter.ViewHolder holder, int position) {
        // The same keyword string shown in the row is what the listing receives as pageName when
        // the row is tapped.
        holder.atvItemText.setText(savedHistory.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                bundle.putString("pageName", savedHistory.get(position));
                // Unlike the explore list, no category_id is sent. historyKeywordClicked set to
                // true marks this navigation as coming from a saved keyword.
                bundle.putBoolean("historyKeywordClicked", true);
                SchoolSupplies schoolSupplies = new SchoolSupplies();
                // The parent of Search is cast to SearchBase without a check, so Search must be
                // hosted inside a SearchBase for a tap to work.
                schoolSupplies.setArguments(bundle);
                ((SearchBase) context.getParentFragment()).replaceFragment(schoolSupplies, R.anim.slide_in_right,
                        R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the held keyword list, so an empty history shows no rows.
        return savedHistory.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView atvItemText;

        ViewHolder(View view) {
            super(view);

            atvItemText = view.findViewById(R.id.atvItemText);
        }
    }
}
