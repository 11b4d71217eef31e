/*
 * Loads and lists the orders the current user has placed. As soon as the view exists, the
 * placedOrders request goes out with the token from MainActivity's presenter. A "200" response is
 * mapped into PlacedOrderList, and a new PlacedOrderAdapter built over its data is attached to the
 * RecyclerView. The progress overlay is hidden on success, on error and on failure. A separate
 * helper shows a one-button message dialog.
 */
package com.android.wave_market.fragments.profilefragments.order;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.PlacedOrderAdapter;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderList;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

import java.util.ArrayList;

public class PlacedOrder extends Fragment {
    RecyclerView rvPlacedOrderList;
    private PlacedOrderAdapter adapter;
    ArrayList<Items> items = new ArrayList<>();
    /**
     * Set in onAttach; the request casts it to MainActivity, so the host activity must be one.
     */
    private Context context;
    private ConstraintLayout ccProgressBar;
    private ApiInterface api;

    public PlacedOrder() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.placedorder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvPlacedOrderList = view.findViewById(R.id.rvPlacedOrderList);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        // The fetch runs on every view creation, so returning to this tab through the child back
        // stack loads the list again.
        getPlacedOrderData();
    }

    private void getPlacedOrderData(){
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        // No parameters are sent beyond the token, so the server decides which orders count as
        // placed for this user.
        api.placedOrders(((MainActivity) context).mainPresenter.token()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                // Any other status is only logged, and the RecyclerView keeps whatever adapter it
                // had before, or none.
                if(response.getStatusCode().equalsIgnoreCase("200")){
                    PlacedOrderList placedOrderList = response.toResponseModel(PlacedOrderList.class);
                    // Each successful load builds a new adapter instead of updating an existing
                    // one.
                    adapter = new PlacedOrderAdapter(PlacedOrder.this,placedOrderList.getPlacedOrderData());
                    RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    rvPlacedOrderList.setLayoutManager(linearLayoutManager);
                    rvPlacedOrderList.setAdapter(adapter);
                }else{
                    Log.d("CommonResponse error",response.getMessage());
                }
            }

            @Override
            public void onError(ApiError e) {
                ccProgressBar.setVisibility(View.GONE);
                Log.d("error",e.getMessage());

            }

            @Override
            public void onFailure(Throwable e) {
                // Returns early when the fragment is no longer attached, because getString needs
                // an attached fragment.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                Log.d("Throwable",getString(((MainActivity) context).parseThrowableMessage(e)));

            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
    }
    /**
     * Builds a titleless dialog with a transparent window background and the simple message
     * layout; OK is the only way to close it, because cancelling is disabled.
     */
    public void showDialog(Context context, String message){
        final Dialog dialog = new Dialog(context,R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // Clearing the window background lets the rounded shape from the layout show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.simpledialoglayout);
        AppCompatTextView  tvCommanMessage = dialog.findViewById(R.id.atvTextMessage);
        tvCommanMessage.setText(message);
        AppCompatTextView  aTvOk = dialog.findViewById(R.id.abtOk);
        aTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
