/*
 * Shows one user's following or follower list, driven by the arguments read in onCreate: "userId"
 * picks the user, "following" picks which list and the title, and "fromTab" hides the title bar
 * when true. onAttach stores the host context, onViewCreated binds the views and click handlers,
 * and onActivityCreated then runs exactly one of the two requests, so the progress bar and list
 * view are already bound when a request starts. Each request sends other_user_id and a token taken
 * from the host activity, parses the reply into FollowingData and attaches a new FollowingAdapter
 * to the list. The add icon, shown only for the following list, opens FollowingSearch through the
 * parent ProfileBase fragment.
 */
package com.android.wave_market.fragments.profilefragments.following;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.FollowingAdapter;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.profiledata.following.FollowingData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

public class Following extends Fragment {
    private RecyclerView rvFollowingList;
    private FollowingAdapter followingAdapter;
    /**
     * Set in onAttach and used for drawables, tokens and back navigation; only ChatActivity or
     * MainActivity hosts supply a token or handle the back icon.
     */
    private Context context;
    private AppCompatImageView ivEdit;
    /**
     * Defaults to false, so without arguments the follower list is requested and titled.
     */
    public boolean followingTab = false;
    /**
     * Defaults to true, which keeps the title bar hidden; passing false shows it, e.g.
     * {"following": true, "fromTab": false} gives a visible bar titled with the following string
     * and the add icon shown.
     */
    public boolean fromTab = true;
    AppCompatTextView tvPageName;
    private AppCompatImageView ivbacktBt;
    private String userId;

    private ApiInterface api;
    private ConstraintLayout ccProgressBar;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            followingTab = getArguments().getBoolean("following", false);
            fromTab = getArguments().getBoolean("fromTab", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.following, container, false);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvFollowingList = view.findViewById(R.id.rvFollowingList);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        ConstraintLayout titlebar = view.findViewById(R.id.titlebar);
        // The title bar is the inverse of fromTab: visible only when the page was opened with
        // fromTab false.
        if (!fromTab) {
            titlebar.setVisibility(View.VISIBLE);
        } else {
            titlebar.setVisibility(View.GONE);
        }
        View vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);

        tvPageName = view.findViewById(R.id.pagename);
        if (followingTab) {
            tvPageName.setText(getResources().getString(R.string.following));
        } else {
            tvPageName.setText(getResources().getString(R.string.follower));
        }


        ivEdit = view.findViewById(R.id.bar_end_icon);
        ivEdit.setImageDrawable(context.getDrawable(R.drawable.ic_add_black_24dp));

        // Only the following list offers the add action, so the follower view hides the icon.
        if (followingTab) {
            ivEdit.setVisibility(View.VISIBLE);
        } else {
            ivEdit.setVisibility(View.GONE);
        }

        ivbacktBt = view.findViewById(R.id.menu_icon);
        ivbacktBt.setImageDrawable(getResources().getDrawable(R.mipmap.back, null));
        ivbacktBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Back is delegated to whichever of the two host activities is attached; with
                    // any other host the click does nothing.
                    if (context != null && context instanceof ChatActivity) {
                        ((ChatActivity) context).onBackPressed();
                    } else if (context != null && context instanceof MainActivity) {
                        ((MainActivity) context).onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search page is pushed through the parent fragment, so this assumes it is a
                // ProfileBase; otherwise the cast throws and the catch only prints the trace.
                try {
                    ((ProfileBase) Following.this.getParentFragment()).replaceFragment(new FollowingSearch(),
                            R.anim.sb__bottom_in, R.anim.fade_out, 0,
                            R.anim.sb__bottom_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so ccProgressBar and rvFollowingList are set before either
        // request touches them.
        if (followingTab) {
            getFollowingData();
        } else {
            getFollowerData();
        }
    }

    /**
     * Called only when followingTab is true; shows the progress bar until one of the three
     * callbacks hides it.
     */
    private void getFollowingData() {
        ccProgressBar.setVisibility(View.VISIBLE);

        CommonParams mCommonParams = new CommonParams.Builder().
                add("other_user_id", userId)
                .build();

        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        String token = "";
        // The token comes from the host activity: ChatActivity through dataManager, MainActivity
        // through mainPresenter; any other host leaves the initial value.
        if (context != null && context instanceof ChatActivity) {
            token = ((ChatActivity) context).dataManager.getToken();
        } else if (context != null && context instanceof MainActivity) {
            token = ((MainActivity) context).mainPresenter.token();
        }

        api.followingData(token, mCommonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse success) {
                ccProgressBar.setVisibility(View.GONE);
                // A parse failure is caught and leaves this null, so the list is left untouched
                // while the progress bar is still hidden.
                FollowingData followingData = null;
                try {
                    followingData = success.toResponseModel(FollowingData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (followingData != null) {
                    // A fresh adapter and layout manager are set on each successful load;
                    // followingTab is always true on this path, which is the only adapter input
                    // that differs from getFollowerData.
                    followingAdapter = new FollowingAdapter(Following.this, followingData.getFollowingUserData(),
                            followingTab, userId);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Following.this.getContext());
                    rvFollowingList.setLayoutManager(layoutManager);
                    rvFollowingList.setAdapter(followingAdapter);
                }
                System.out.println("" + mCommonParams);
            }

            @Override
            public void onError(ApiError error) {
                // API errors and transport failures only hide the progress bar and log, leaving
                // the list empty or as before.
                ccProgressBar.setVisibility(View.GONE);
                System.out.println("" + error);
            }

            @Override
            public void onFailure(Throwable throwable) {
                ccProgressBar.setVisibility(View.GONE);
                System.out.println("" + throwable);
            }
        });
    }


    /**
     * Same flow as getFollowingData but calls followerData; the reply is parsed into the same
     * FollowingData type and the list is read with getFollowingUserData.
     */
    private void getFollowerData() {
        ccProgressBar.setVisibility(View.VISIBLE);

        CommonParams mCommonParams = new CommonParams.Builder().
                add("other_user_id", userId)
                .build();

        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

        String token = "";
        if (context != null && context instanceof ChatActivity) {
            token = ((ChatActivity) context).dataManager.getToken();
        } else if (context != null && context instanceof MainActivity) {
            token = ((MainActivity) context).mainPresenter.token();
        }

        api.followerData(token, mCommonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse success) {
                ccProgressBar.setVisibility(View.GONE);
                FollowingData followingData = null;
                try {
                    followingData = success.toResponseModel(FollowingData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (followingData != null) {
                    // Reached only when followingTab is false, so the adapter receives false here.
                    followingAdapter = new FollowingAdapter(Following.this, followingData.getFollowingUserData(),
                            followingTab, userId);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Following.this.getContext());
                    rvFollowingList.setLayoutManager(layoutManager);
                    rvFollowingList.setAdapter(followingAdapter);
                }
                System.out.println("" + mCommonParams);
            }

            @Override
            public void onError(ApiError error) {
                ccProgressBar.setVisibility(View.GONE);
                System.out.println("" + error);
            }

            @Override
            public void onFailure(Throwable throwable) {
                ccProgressBar.setVisibility(View.GONE);
                System.out.println("" + throwable);
            }
        });
    }
}
