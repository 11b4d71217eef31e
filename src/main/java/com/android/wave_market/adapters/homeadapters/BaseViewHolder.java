/*
 * Abstract base for RecyclerView holders: subclasses pass their item view to the protected
 * constructor and must fill it from one MessageModel in onBindView.
 */
package com.android.wave_market.adapters.homeadapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void onBindView(MessageModel messageModel);

}
