/*
 * Loads the signed-in user's bought items when the view is created. onAttach keeps the host
 * context and onViewCreated finds the list and progress bar. getBaughtData then shows the bar,
 * requests the items with the token from the host's presenter, and hides the bar again in each
 * callback. A status other than "200", an error or a failure is only written to the log.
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
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.MyPostAdapter;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

import retrofit2.Call;

public class Bought extends Fragment
{
    private Context context;
    RecyclerView rvBoughtList;
    private MyPostAdapter adapter;
    private ApiInterface api;
    private ConstraintLayout ccProgressBar;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Kept for getBaughtData, which casts it to MainActivity, so any other host makes that
        // cast throw ClassCastException.
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.bought, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);


        rvBoughtList = view.findViewById(R.id.rvBoughtList);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);

        // Runs after both views are found, because getBaughtData shows ccProgressBar at once.
        getBaughtData();
    }


    private void getBaughtData()
    {

        ccProgressBar.setVisibility(View.VISIBLE);

        api = RestClient
                .getRetrofitBuilder()
                .create(ApiInterface.class);

        Call<CommonResponse> call = api.boughtItems(((MainActivity) context).mainPresenter.token());
        call.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder())
        {
            @Override
            public void onSuccess(CommonResponse response)
            {

                ccProgressBar.setVisibility(View.GONE);


                if (!response.getStatusCode().equalsIgnoreCase("200"))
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
                // getString throws IllegalStateException when the fragment is not attached, so a
                // failure arriving after detach returns before it touches views or resources.
                if (!isAdded()) return;

                ccProgressBar.setVisibility(View.GONE);

                // parseThrowableMessage yields a string resource id, and getString turns it into
                // the logged text.
                Log.d("Throwable", getString(((MainActivity) context).parseThrowableMessage(e)));

            }
        });
    }

}
