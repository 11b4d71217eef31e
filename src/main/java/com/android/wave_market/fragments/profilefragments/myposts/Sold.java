/*
 * Loads the signed-in user's sold items when the view is created and shows them in a list.
 * onViewCreated finds the list and progress bar and calls getSoldData. That method shows the bar,
 * requests the items with the token from the host MainActivity's presenter, and hides the bar in
 * each callback. On status "200" the body is parsed as BoughtData and a new SoldAdapter with those
 * items is attached; any other status, error or failure is only logged.
 */
package com.android.wave_market.fragments.profilefragments.myposts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.SoldAdapter;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.profiledata.oderdta.BoughtData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

import retrofit2.Call;

public class Sold extends Fragment
{

    private Context context;
    private RecyclerView rvSoldList;
    private SoldAdapter adapter;
    private ApiInterface api;
    private ConstraintLayout ccProgressBar;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Kept for getSoldData, which casts it to MainActivity; any other host makes that cast
        // throw ClassCastException.
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.sold, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);


        rvSoldList = view.findViewById(R.id.rvSoldList);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);

        // Must follow the findViewById calls, because getSoldData uses ccProgressBar at once and
        // rvSoldList in its success callback.
        getSoldData();
    }


    private void getSoldData()
    {

        ccProgressBar.setVisibility(View.VISIBLE);

        api = RestClient
                .getRetrofitBuilder()
                .create(ApiInterface.class);

        Call<CommonResponse> call = api.soldItems(((MainActivity) context).mainPresenter.token());
        call.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder())
        {
            @Override
            public void onSuccess(CommonResponse response)
            {

                ccProgressBar.setVisibility(View.GONE);


                if (response.getStatusCode().equalsIgnoreCase("200"))
                {
                    // Sold items are read with the same BoughtData model that the bought and post
                    // lists use.
                    BoughtData soldData = response.toResponseModel(BoughtData.class);


                    // A fresh adapter and layout manager are set on each successful load, so the
                    // list shows exactly the items of the latest response.
                    adapter = new SoldAdapter(Sold.this, soldData.getItems());
                    LinearLayoutManager manager = new LinearLayoutManager(getContext());
                    rvSoldList.setLayoutManager(manager);
                    rvSoldList.setAdapter(adapter);


                }
                else
                {
                    Log.d("CommonResponse error", response.getMessage());
                }
            }

            @Override
            public void onError(ApiError e)
            {

                ccProgressBar.setVisibility(View.GONE);
                Log.d("error", e.getMessage());

            }

            @Override
            public void onFailure(Throwable e)
            {
                // getString throws IllegalStateException when the fragment is detached, so a late
                // failure returns before it uses views or resources.
                if (!isAdded()) return;

                ccProgressBar.setVisibility(View.GONE);

                // parseThrowableMessage returns a string resource id, which getString resolves to
                // the logged text.
                Log.d("Throwable", getString(((MainActivity) context).parseThrowableMessage(e)));

            }
        });
    }
}
