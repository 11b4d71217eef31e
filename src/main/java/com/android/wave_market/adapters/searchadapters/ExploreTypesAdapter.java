/*
 * Lists categories as tappable text rows in the Search screen, ordered by id, and opens the
 * SchoolSupplies listing for the tapped category. The constructor sorts the caller's list in
 * place, and the rows then show that same list in its new order. A tap passes the category id and
 * name to the listing through its arguments and swaps the listing in through the SearchBase parent
 * of Search.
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
import com.android.wave_market.models.responsedata.dashboarddata.Catagories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExploreTypesAdapter extends RecyclerView.Adapter<ExploreTypesAdapter.ViewHolder> {
    private ArrayList<Catagories> categoris;
    private Search context;

    public ExploreTypesAdapter(Search context,  ArrayList<Catagories> categoris) {
        this.context = context;
        // Order categories by ascending id
        Collections.sort(categoris, new Comparator<Catagories>() {
            @Override
            public int compare(Catagories data, Catagories dataComparator) {
                return data.getId()>= dataComparator.getId() ? 1 : -1;
            }
        });
        // Collections.sort rearranged the very list object the caller passed, so the caller sees
        // the sorted order too.
        this.categoris = categoris;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context.getContext()).inflate(R.layout.flexibleitem, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each row shows only the category name. The id is used only when the row is tapped.
        holder.atvItemText.setText(categoris.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The listener reads the position captured at bind time. The two flags mark this
                // navigation as coming from the explore list and not from a history keyword, and
                // the category name travels as pageName.
                bundle.putLong("category_id", categoris.get(position).getId());
                bundle.putString("pageName", categoris.get(position).getName());
                bundle.putBoolean("historyKeywordClicked", false);
                bundle.putBoolean("fromExplore", true);
                SchoolSupplies schoolSupplies = new SchoolSupplies();
                // Arguments are set before the fragment is handed over. The parent cast has no
                // type check, so a Search that is not nested in SearchBase makes the tap throw
                // ClassCastException.
                schoolSupplies.setArguments(bundle);
                ((SearchBase) context.getParentFragment()).replaceFragment(schoolSupplies, R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView atvItemText;

        ViewHolder(View view) {
            super(view);

            atvItemText = view.findViewById(R.id.atvItemText);
        }
    }
}
