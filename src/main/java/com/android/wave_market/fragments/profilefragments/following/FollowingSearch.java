/*
 * Lets the user search all profiles by narrowing a locally held list. onViewCreated creates a
 * FollowingSearchAdapter over followingUserData before any data exists, and profieData later fills
 * that same list object in place and notifies the adapter. Loading starts from onCreateAnimation,
 * either at once or when the enter animation ends. Typing schedules runnableSearch on a handler so
 * filtering runs after a pause, and the cancel text and the load request both cast the context to
 * MainActivity, so that host is expected.
 */
package com.android.wave_market.fragments.profilefragments.following;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.FollowingSearchAdapter;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.profiledata.following.FollowingData;
import com.android.wave_market.models.responsedata.profiledata.following.FollowingUserData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

import java.util.ArrayList;

public class FollowingSearch extends Fragment {
    private RecyclerView rvUserList;
    private FollowingSearchAdapter followingAdapter;
    private Context context;

    private Handler handler;
    /**
     * Delay in milliseconds for postDelayed: typing "abc" then "abcd" within 1000 ms cancels the
     * first run, so only one filter for "abcd" runs 1000 ms after the last edit.
     */
    public long REQ_WAIT_TIME = 1000;
    private ArrayList<FollowingUserData> followingUserData;
    private ArrayList<FollowingUserData> followingOrignalUserData;

    private ApiInterface api;
    private ConstraintLayout ccProgressBar;
    private AppCompatEditText atvSearch;
    private AppCompatTextView atvCancel;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate with no Looper argument, so it binds to the main thread and the
        // search runnable runs there.
        handler = new Handler();
        followingUserData = new ArrayList<>();
        followingOrignalUserData = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follow_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvUserList = view.findViewById(R.id.rvUserList);
        atvSearch = view.findViewById(R.id.atvSearch);
        atvCancel = view.findViewById(R.id.end_bar_text);
        atvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((MainActivity) context).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ccProgressBar = view.findViewById(R.id.ccProgressBar);

        // The adapter is built on the still empty list so the view has an adapter immediately;
        // later loads change the list's contents rather than replacing the adapter.
        followingAdapter = new FollowingSearchAdapter(this, followingUserData);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvUserList.setLayoutManager(layoutManager);
        rvUserList.setAdapter(followingAdapter);

        atvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce filtering until the user pauses typing
                if (s.toString().length() >= 3) {
                    // Dropping the pending run restarts the wait on each edit. Text under three
                    // characters drops the pending run and shows every profile again.
                    handler.removeCallbacks(runnableSearch);
                    handler.postDelayed(runnableSearch, REQ_WAIT_TIME);

                } else {
                    handler.removeCallbacks(runnableSearch);
                    followingAdapter.getFilter().filter("");
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the field's text when it fires, not when it was posted, so the filter always uses the
     * latest input.
     */
    private Runnable runnableSearch = new Runnable() {
        @Override
        public void run() {
            followingAdapter.getFilter().filter(atvSearch.getText().toString());
        }
    };

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // Returning null leaves the transition without an animation of this fragment's own.
        if (nextAnim == 0) {
            // No animation to wait for, so an entry loads the profiles right away.
            if (enter) {
                profieData();
            }
            return null;
        }
        // When an animation is given and enter is false, no load is started.
        Animation anim = AnimationUtils.loadAnimation(context, nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Load profiles only once the enter transition has finished
                if (enter) {
                    profieData();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }


    public void profieData() {
        ccProgressBar.setVisibility(View.VISIBLE);

        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.getAllProfiles(((MainActivity) context).mainPresenter.token()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse success) {
                ccProgressBar.setVisibility(View.GONE);
                // The status is compared as text, case-insensitively; any other code shows the
                // server message in a dialog and keeps the current list.
                if (success.getStatusCode().equalsIgnoreCase("200")) {
                    FollowingData followingData = success.toResponseModel(FollowingData.class);
                    // Replaces the list, so coming back to this page does not list each user twice.
                    followingUserData.clear();
                    followingUserData.addAll(followingData.getFollowingUserData());
                    followingAdapter.notifyDataSetChanged();
                } else {
                    FollowingSearch.this.showDialog(context, success.getMessage());
                }
            }

            @Override
            public void onError(ApiError error) {
                // Errors and failures only hide the progress bar; the list and any active filter
                // stay as they were.
                ccProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                ccProgressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Shows a message dialog over the given context; setCancelable(false) blocks back presses and
     * outside touches, so only the OK button closes it.
     */
    public void showDialog(Context activity, String message) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.simpledialoglayout);
        // A transparent window background lets the layout's own background define the dialog's
        // shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        AppCompatTextView messageText = dialog.findViewById(R.id.atvTextMessage);
        messageText.setText(message);

        AppCompatTextView buttonOk = dialog.findViewById(R.id.abtOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
