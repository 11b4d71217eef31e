/*
 * Loads and lists the orders the current user has received, then may flag the profile screen. The
 * request starts in onViewCreated using MainActivity's token. A "200" response replaces
 * placedOrderList and attaches a new ReceivedAdapter. setBadge then scans that list and shows the
 * order badge on a Profile two fragment levels up. The spinner is hidden in all three callbacks.
 */
package com.android.wave_market.fragments.profilefragments.order;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.ReceivedAdapter;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderList;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

public class ReceivedOrder extends Fragment {
    RecyclerView rvReceivedOrderList;
    private Context context;
    private ReceivedAdapter adapter;
    /**
     * Starts as an empty list and is replaced by the mapped response on each "200" result.
     */
    private PlacedOrderList placedOrderList =new PlacedOrderList();
    private ConstraintLayout ccProgressBar;
    private ApiInterface api;

    public ReceivedOrder() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.receivedorder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvReceivedOrderList = view.findViewById(R.id.rvReceivedOrderList);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        // Called from onViewCreated, so the views it uses are already bound and each recreation of
        // the view fetches again.
        getReceivedDataOrderData();
    }

    private void getReceivedDataOrderData(){
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.recivededOrders(((MainActivity) context).mainPresenter.token()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                if(response.getStatusCode().equalsIgnoreCase("200")){
                    // The status is compared as a string, ignoring case; other statuses are only
                    // logged.
                    placedOrderList = response.toResponseModel(PlacedOrderList.class);
                    adapter = new ReceivedAdapter(ReceivedOrder.this,placedOrderList.getPlacedOrderData());
                    RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    rvReceivedOrderList.setLayoutManager(linearLayoutManager);
                    rvReceivedOrderList.setAdapter(adapter);
                    // Runs after the adapter is attached, using the same freshly mapped list.
                    setBadge(placedOrderList);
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
                // Stops once the fragment is detached, because getString below requires an
                // attached fragment.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                Log.d("Throwable",getString(((MainActivity) context).parseThrowableMessage(e)));

            }
        });
    }

    // Shows the order badge on the profile screen when any received order has status "2"
    private void setBadge(PlacedOrderList placedOrderList) {
        // Every order is checked, and each match sets the badge visible again. Nothing here ever
        // hides the badge, so a list with no match leaves it as it was.
        for(int i=0; i<placedOrderList.getPlacedOrderData().size(); i++){
            if(placedOrderList.getPlacedOrderData().get(i).getOrder_status().equalsIgnoreCase("2")){

                // This fragment lives in MyOrder's child container, so its parent is MyOrder, and
                // the instanceof check confirms whether MyOrder's own parent is a Profile.
                Fragment parentFragments = getParentFragment().getParentFragment();
                    if(parentFragments instanceof Profile){
                        ((Profile) parentFragments).getAivOrderBadge().setVisibility(View.VISIBLE);
                    }
            }
            }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for the MainActivity casts in the request and in onFailure.
        this.context = context;
    }
}
