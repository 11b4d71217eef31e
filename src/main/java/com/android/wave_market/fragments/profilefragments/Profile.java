/*
 * Builds the signed-in user's profile screen as a fragment nested in a ProfileBase parent inside
 * MainActivity. It loads the profile over the REST API and fills in the name, counts, points,
 * rating and picture. It then loads received orders to decide whether the order badge shows. Three
 * tabs (following, orders, posts) swap child fragments into an inner container, and each tab
 * number is reported to the host activity so a later visit can reopen the same tab. Pending order
 * notifications held on MainActivity take priority and open the order items page through the
 * parent fragment. Other buttons open the edit, premium, seller-id and follower pages, or log out
 * after a confirmation dialog.
 */
package com.android.wave_market.fragments.profilefragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.fragments.profilefragments.following.Following;
import com.android.wave_market.fragments.profilefragments.myposts.MyPosts;
import com.android.wave_market.fragments.profilefragments.order.MyOrder;
import com.android.wave_market.fragments.profilefragments.order.OrderItems;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.profiledata.ProfileResponce;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderList;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.lang.reflect.Method;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The host activity must be a MainActivity that also implements LastSelectedProfileTab, because
 * both casts are made without checks. Child pages for the tabs go into the inner flContainer
 * through this fragment's child manager. Full-screen pages such as edit profile and followers go
 * through the parent ProfileBase instead.
 */
public class Profile extends Fragment implements View.OnClickListener {
    private AppCompatTextView tvPageName;
    private CircleImageView civProfilePic;
    /**
     * Overlay shown while the profile request runs. It is hidden on success, API error and network
     * failure alike.
     */
    private ConstraintLayout ccProgressBar;
    private FrameLayout vpProfile;
    private ApiInterface api;
    /**
     * Public so that other classes can reach these views directly. atvOrderTab is the orders tab
     * even though its layout id is atvFollowerTab.
     */
    public AppCompatTextView atvFollowing, atvPoints, atvRatings, atvFollower, atvMebershipName, atvFollowingTab, atvOrderTab, atvMyPostesTab, atvUpgradePremiumBt;
    private AppCompatTextView atvUserName;
    private View vBottomLine;
    private Context context;
    private AppCompatImageView ivLogoutBt;
    private RatingBar ratingBar;
    private AppCompatImageView ivEdit;
    /**
     * True until the first profile response, error or failure ends. While it is true, profieData
     * leaves tab routing to onActivityCreated so the first load does not open the child page
     * twice.
     */
    private boolean fromThisPage = true;
    private AppCompatImageView aivOrderBadge;
    private AppCompatImageView ivNotifyNum;
    private boolean otherUser = false;
    /**
     * Following count as an int. It stays -1 until the first successful profile load, then takes
     * the parsed value, or 0 when the field is missing or empty.
     */
    public int count = -1;
    public int upgradeAvail = -1;
    /**
     * Last successful profile payload. The edit and upgrade buttons do nothing while it is still
     * null, which covers the time before the first load finishes.
     */
    private ProfileResponce profileResponce;
    /**
     * The attached activity, seen through the callback interface. replaceFragment tells it the tab
     * number before every tab switch.
     */
    private LastSelectedProfileTab lastSelectedProfileTab;
    /**
     * Mode flags passed to showLogoutDialog: 1 makes the Yes button open CreateSellerId, and 0
     * logs out. The dialog tells them apart by comparing its argument against forLogout.
     */
    private int forStripe = 1;
    private int forLogout = 0;
    private PopupWindow pw;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar views (bottom line, title, menu icon, second end icon, end icon) come from
        // the shared profile layout and are repurposed here. They show a card button, a sign-out
        // button and an edit button.
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        tvPageName = view.findViewById(R.id.pagename);
        ivLogoutBt = view.findViewById(R.id.menu_icon);
        AppCompatImageView ivCard = view.findViewById(R.id.bar_second_end_icon);
        ivCard.setVisibility(View.VISIBLE);
        ivCard.setImageDrawable(getResources().getDrawable(R.mipmap.card,null));
        ivCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-empty Stripe connect id already stored on the user, a confirmation
                // dialog with the forStripe flag is shown first. Confirming still opens
                // CreateSellerId. Without an id the seller-id page opens at once.
                if (((MainActivity)context).mainPresenter.getuserData().getStripe_connect_id()!=null && !TextUtils.isEmpty(((MainActivity)context).mainPresenter.getuserData().getStripe_connect_id())) {
                    showLogoutDialog(getContext(),getString(R.string.already_have_stripeid),forStripe);
                } else {
                    // Navigation is routed through ProfileBase only when that is the parent. Under
                    // any other parent the tap does nothing.
                    if (getParentFragment() instanceof ProfileBase) {
                        ((ProfileBase) getParentFragment()).replaceFragment(new CreateSellerId(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }
            }
        });
        ivLogoutBt.setImageDrawable(getResources().getDrawable(R.mipmap.sign_out,null));
        ivLogoutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing forLogout (0) makes the dialog's Yes button log the user out and finish
                // the activity.
                showLogoutDialog(getContext(),getResources().getString(R.string.logoutmsg),forLogout);
            }
        });
        ivEdit = view.findViewById(R.id.bar_end_icon);
        tvPageName.setText(getResources().getString(R.string.profile));
        ivEdit.setVisibility(View.VISIBLE);
        // context is already set here, because onAttach runs before onViewCreated.
        ivEdit.setImageDrawable(context.getDrawable(R.mipmap.edit));
        civProfilePic = view.findViewById(R.id.civProfilePic);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        vpProfile = view.findViewById(R.id.flContainer);
        atvFollowingTab = view.findViewById(R.id.atvFollowingTab);
        aivOrderBadge=view.findViewById(R.id.aivOrderBadge);
        atvOrderTab = view.findViewById(R.id.atvFollowerTab);
        atvMyPostesTab = view.findViewById(R.id.atvMyPostsTab);
        atvUpgradePremiumBt = view.findViewById(R.id.atvUpgradePremiumBt);
        atvUserName = view.findViewById(R.id.atvUserName);
        atvFollower = view.findViewById(R.id.atvFollower);
        atvFollowing = view.findViewById(R.id.atvFollowing);
        atvPoints = view.findViewById(R.id.atvPoints);
        atvRatings = view.findViewById(R.id.atvRatings);
        atvMebershipName = view.findViewById(R.id.atvMebershipName);
        ratingBar = view.findViewById(R.id.ratingBar);
        // One listener, onClick, serves the three tabs, the upgrade and edit buttons, and the
        // follower and following counts. It dispatches on view id.
        atvFollowingTab.setOnClickListener(this);
        atvOrderTab.setOnClickListener(this);
        atvMyPostesTab.setOnClickListener(this);
        atvUpgradePremiumBt.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        atvFollower.setOnClickListener(this);
        atvFollowing.setOnClickListener(this);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Picks the first child page after the activity exists, then starts the profile load. A
     * pending order notification wins first. Next comes the tab number remembered by MainActivity,
     * and the following tab is the default when that number is -1. The notification type is
     * cleared after use so the order page opens only once per notification.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cancel, buyer-cancel, confirm and purchase notifications open the order items page. Each
        // check guards against a null type.
        if ((((MainActivity) context).notificationType != null && ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.CANCELNOTIFICATION)) ||
                (((MainActivity) context).notificationType != null && ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)) ||
                (((MainActivity) context).notificationType != null && ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) ||
                (((MainActivity) context).notificationType != null && ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION))) {
            // OrderItems receives the order id and the sender from the notification.
            // showRatingDialog is true only for the confirm type; for example, a purchased
            // notification passes false.
            OrderItems orderItems = new OrderItems();
            Bundle args = new Bundle();
            args.putString("orderId", ((MainActivity) context).order_id);
            args.putString("ratingUser", ((MainActivity) context).sentBy);
            if (((MainActivity) context).notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) {
                args.putBoolean("showRatingDialog", true);
            } else {
                args.putBoolean("showRatingDialog", false);
            }
            orderItems.setArguments(args);
            if (getParentFragment() instanceof ProfileBase) {
                ((ProfileBase) getParentFragment()).replaceFragment(orderItems, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
            }
            ((MainActivity) context).notificationType = null;
        } else if (((MainActivity) context).getLastSelectedProfileTab() != -1) {
            // Tab numbers used throughout are 1 for following, 2 for orders and 3 for posts. Any
            // remembered value other than -1, 1 or 2 falls to the posts tab.
            if (((MainActivity) context).getLastSelectedProfileTab() == 2) {
                replaceFragment(new MyOrder(), 2);
                atvOrderTab.setSelected(true);
                atvFollowingTab.setSelected(false);
            } else if (((MainActivity) context).getLastSelectedProfileTab() == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", ((MainActivity) context).mainPresenter.getuserData().getId());
                bundle.putBoolean("following", true);
                bundle.putBoolean("fromTab", true);
                Following following = new Following();
                following.setArguments(bundle);
                replaceFragment(following, 1);
                atvFollowingTab.setSelected(true);
                atvOrderTab.setSelected(false);
            } else {
                // The selected flag on each tab view drives its highlighted look, so the other
                // tabs are cleared by hand.
                replaceFragment(new MyPosts(), 3);
                atvMyPostesTab.setSelected(true);
                atvFollowingTab.setSelected(false);
                atvOrderTab.setSelected(false);
            }
        } else {
            // Default when no tab is remembered: the following list for the current user, with
            // fromTab true so it shows inside the tab area.
            Bundle bundle = new Bundle();
            bundle.putString("userId", ((MainActivity) context).mainPresenter.getuserData().getId());
            bundle.putBoolean("following", true);
            bundle.putBoolean("fromTab", true);
            Following following = new Following();
            following.setArguments(bundle);
            replaceFragment(following, 1);
            atvFollowingTab.setSelected(true);
            atvOrderTab.setSelected(false);
        }
        // Runs after the child page is chosen. With fromThisPage still true, the response does not
        // route a second time.
        profieData();
    }

    /**
     * Tab cases swap the inner child page and record the tab number. Follower, following, upgrade
     * and edit cases open full pages through the parent ProfileBase and leave the tab state alone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The followers count opens the list with following false and fromTab false, so it
            // appears as a standalone page through the parent. It does not appear inside the tab
            // container.
            case R.id.atvFollower:
                Bundle followersBundle = new Bundle();
                followersBundle.putString("userId", ((MainActivity) context).mainPresenter.getuserData().getId());
                followersBundle.putBoolean("following", false);
                followersBundle.putBoolean("fromTab", false);
                Following followers = new Following();
                followers.setArguments(followersBundle);
                if (getParentFragment() instanceof ProfileBase) {
                    ((ProfileBase) getParentFragment()).replaceFragment(followers, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
                break;
            // atvFollowerTab is the layout id of the orders tab, so this case opens MyOrder as tab
            // 2.
            case R.id.atvFollowerTab:
                atvOrderTab.setSelected(true);
                atvFollowingTab.setSelected(false);
                atvMyPostesTab.setSelected(false);
                replaceFragment(new MyOrder(), 2);
                break;
            // Same list as the following tab but with fromTab false, and opened full-screen
            // through the parent rather than in the inner container.
            case R.id.atvFollowing:
                Bundle bundle = new Bundle();
                bundle.putString("userId", ((MainActivity) context).mainPresenter.getuserData().getId());
                bundle.putBoolean("following", true);
                bundle.putBoolean("fromTab", false);
                Following following = new Following();
                following.setArguments(bundle);
                if (getParentFragment() instanceof ProfileBase) {
                    ((ProfileBase) getParentFragment()).replaceFragment(following, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
                break;
            case R.id.atvFollowingTab:
                Bundle bundleFollowings = new Bundle();
                bundleFollowings.putString("userId", ((MainActivity) context).mainPresenter.getuserData().getId());
                bundleFollowings.putBoolean("following", true);
                bundleFollowings.putBoolean("fromTab", true);
                Following followingsFragments = new Following();
                followingsFragments.setArguments(bundleFollowings);
                replaceFragment(followingsFragments, 1);
                atvFollowingTab.setSelected(true);
                atvOrderTab.setSelected(false);
                atvMyPostesTab.setSelected(false);
                break;
            case R.id.atvMyPostsTab:
                replaceFragment(new MyPosts(), 3);
                atvMyPostesTab.setSelected(true);
                atvFollowingTab.setSelected(false);
                atvOrderTab.setSelected(false);
                break;
            // The premium page receives the reward points string exactly as the server sent it.
            case R.id.atvUpgradePremiumBt:
                if (profileResponce != null) {
                    PremiumOffering premiumOffering = new PremiumOffering();
                    Bundle bundle6 = new Bundle();
                    bundle6.putString("points", profileResponce.getRewards_points());
                    premiumOffering.setArguments(bundle6);
                    if (getParentFragment() instanceof ProfileBase) {
                        ((ProfileBase) getParentFragment()).replaceFragment(premiumOffering, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }
                break;
            // The edit button passes the current image path, names, phone and both counts as raw
            // server strings, so EditProfile starts from the loaded values.
            case R.id.bar_end_icon:
                if (profileResponce != null) {
                    EditProfile editProfile = new EditProfile();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("imagPath", profileResponce.getProfileImage());
                    bundle2.putString("firstName", profileResponce.getFirstName());
                    bundle2.putString("lastName", profileResponce.getLastName());
                    bundle2.putString("phoneNumber", profileResponce.getPhoneNumber());
                    bundle2.putString("followers", profileResponce.getFollowers_count());
                    bundle2.putString("followings", profileResponce.getFollowings_count());
                    editProfile.setArguments(bundle2);
                    if (getParentFragment() instanceof ProfileBase) {
                        ((ProfileBase) getParentFragment()).replaceFragment(editProfile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }
                break;
        }
    }

    /**
     * Records the tab number with the activity before the swap, so the remembered tab is current
     * even if the commit is deferred. Each swap goes onto the child back stack.
     * commitAllowingStateLoss lets a swap that arrives after the state is saved, as from a late
     * network callback, go through without throwing, but such a change is not kept in the saved
     * state.
     */
    public void replaceFragment(Fragment fragment, int tabNumber) {
        lastSelectedProfileTab.setLastSelectedTab(tabNumber);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.flContainer, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public AppCompatImageView getAivOrderBadge() {
        return aivOrderBadge;
    }

    public void setAivOrderBadge(AppCompatImageView aivOrderBadge) {
        this.aivOrderBadge = aivOrderBadge;
    }

    /**
     * Requests the profile for the stored user id with the session token. On a "200" status it
     * fills the header views, repeats tab routing on loads after the first, and then chains
     * getReceivedDataOrderData. Any other status shows the server message in a dialog. Each call
     * builds a new ApiInterface from the shared Retrofit builder.
     */
    @SuppressWarnings("CheckResult")
    public void profieData() {
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.profileData(((MainActivity) context).mainPresenter.token(), ((MainActivity) context).mainPresenter.getuserData().getId()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The callback can arrive after the fragment is detached. Returning early keeps
                // getResources and the view updates from running without a host.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                // The status code is compared as a string, case-insensitively, against "200".
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    profileResponce = commonResponse.toResponseModel(ProfileResponce.class);
                    // Both names must be non-null and non-empty to be shown joined by a space. If
                    // either is missing the label reads N/A.
                    if (profileResponce.getFirstName() != null && !TextUtils.isEmpty(profileResponce.getFirstName()) && profileResponce.getLastName() != null && !TextUtils.isEmpty(profileResponce.getLastName())) {
                        atvUserName.setText(profileResponce.getFirstName() + " " + profileResponce.getLastName());
                    } else {
                        atvUserName.setText("N/A");
                    }
                    atvMebershipName.setText(profileResponce.getMembership_level());
                    if (profileResponce.getFollowings_count() != null && !TextUtils.isEmpty(profileResponce.getFollowings_count())) {
                        // Counts arrive as decimal strings, so they are parsed as Double and
                        // truncated. For example "12.0" gives 12, and the label becomes "12
                        // Following".
                        count = Double.valueOf(profileResponce.getFollowings_count()).intValue();
                        String next = Double.valueOf(profileResponce.getFollowings_count()).intValue() + " Following";
                        Spannable spantext = new SpannableString(next);
                        spantext.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, next.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        atvFollowing.setText(spantext, TextView.BufferType.SPANNABLE);
                    } else {
                        count = 0;
                        Spannable spantext = new SpannableString("0 Following");
                        // The span covers characters 0 to 11, the full length of "0 Following".
                        // The same length holds for "0 Followers" below.
                        spantext.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        atvFollowing.setText(spantext, TextView.BufferType.SPANNABLE);
                    }
                    if (profileResponce.getFollowers_count() != null && !TextUtils.isEmpty(profileResponce.getFollowers_count())) {
                        String followeds = Double.valueOf(profileResponce.getFollowers_count()).intValue() + " Followers";
                        Spannable spantexts = new SpannableString(followeds);
                        spantexts.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, followeds.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        atvFollower.setText(spantexts, TextView.BufferType.SPANNABLE);
                    } else {
                        Spannable spantext = new SpannableString("0 Followers");
                        spantext.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        atvFollower.setText(spantext, TextView.BufferType.SPANNABLE);
                    }
                    // Points default to 0 when missing. For example "250.7" becomes 250, drawn as
                    // "250" followed by a smaller "pts".
                    Double rewardPoints = 0.0;
                    if(profileResponce.getRewards_points()!=null && !TextUtils.isEmpty(profileResponce.getRewards_points())) {
                        rewardPoints = Double.valueOf(profileResponce.getRewards_points());
                    }
                    atvPoints.setText(Html.fromHtml("<font>" + rewardPoints.intValue() + "</font><small>pts</small>"));
                    // The rating string is parsed as a float for the bar and shown as-is in the
                    // label further down. A null rating leaves the bar unchanged and sets the
                    // label to "0".
                    if (profileResponce.getUser_rating() != null) {
                        ratingBar.setRating(Float.parseFloat(profileResponce.getUser_rating()));
                    }
                    // The upgrade button is disabled and greyed only when upgradeAvail is 0. Any
                    // other value, including -1, enables it with the white text colour.
                    if (profileResponce.getUpgradeAvail() != -1 && profileResponce.getUpgradeAvail() == 0) {
                        atvUpgradePremiumBt.setEnabled(false);
                        atvUpgradePremiumBt.setTextColor(getResources().getColor(R.color.disabledColor));
                    } else {
                        atvUpgradePremiumBt.setTextColor(getResources().getColor(R.color.whiteRecycler));
                        atvUpgradePremiumBt.setEnabled(true);
                    }
                    // The image stored on the local user data takes priority over the profile
                    // response's image. Glide shows the placeholder while loading and is bound to
                    // this fragment's lifecycle.
                    if (((MainActivity) context).mainPresenter.getuserData().getImage() != null && !TextUtils.isEmpty(((MainActivity) context).mainPresenter.getuserData().getImage())) {
                        Glide.with(Profile.this).load(((MainActivity) context).mainPresenter.getuserData().getImage()).apply(new RequestOptions().placeholder(R.mipmap.top_img_dummy)).into(civProfilePic);
                    } else {
                        // With neither image available the view keeps whatever it showed before.
                        if (profileResponce.getProfileImage() != null)
                            Glide.with(Profile.this).load(profileResponce.getProfileImage()).apply(new RequestOptions().placeholder(R.mipmap.top_img_dummy)).into(civProfilePic);
                    }
                    if (profileResponce.getUser_rating() != null) {
                        atvRatings.setText(profileResponce.getUser_rating());
                    } else {
                        atvRatings.setText("0");
                    }
                    // Skipped on the first load because onActivityCreated already chose the child
                    // page. Later loads repeat the routing.
                    if (!fromThisPage) {
                        if (((MainActivity) context).notificationType != null && ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.CANCELNOTIFICATION)
                                || ((MainActivity) context).notificationType != null && ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)
                                || ((MainActivity) context).notificationType != null && ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)
                                || ((MainActivity) context).notificationType != null && ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
                            OrderItems orderItems = new OrderItems();
                            Bundle args = new Bundle();
                            args.putString("orderId", ((MainActivity) context).order_id);
                            args.putString("ratingUser", ((MainActivity) context).sentBy);
                            if (((MainActivity) context).notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)) {
                                args.putBoolean("showRatingDialog", true);
                            } else {
                                args.putBoolean("showRatingDialog", false);
                            }
                            orderItems.setArguments(args);
                            if (getParentFragment() instanceof ProfileBase) {
                                ((ProfileBase) getParentFragment()).replaceFragment(orderItems, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                            }
                            ((MainActivity) context).notificationType = null;
                        } else if (((MainActivity) context).getLastSelectedProfileTab() != -1) {
                            if (((MainActivity) context).getLastSelectedProfileTab() == 2) {
                                replaceFragment(new MyOrder(), 2);
                                atvOrderTab.setSelected(true);
                                atvFollowingTab.setSelected(false);
                            } else if (((MainActivity) context).getLastSelectedProfileTab() == 1) {
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("userId", ((MainActivity) context).mainPresenter.getuserData().getId());
                                bundle1.putBoolean("following", true);
                                bundle1.putBoolean("fromTab", true);
                                Following following1 = new Following();
                                following1.setArguments(bundle1);
                                replaceFragment(following1, 1);
                                atvFollowingTab.setSelected(true);
                                atvOrderTab.setSelected(false);
                            } else {
                                replaceFragment(new MyPosts(), 3);
                                atvMyPostesTab.setSelected(true);
                                atvFollowingTab.setSelected(false);
                                atvOrderTab.setSelected(false);
                            }
                        } else {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("userId", ((MainActivity) context).mainPresenter.getuserData().getId());
                            bundle1.putBoolean("following", true);
                            bundle1.putBoolean("fromTab", true);
                            Following following1 = new Following();
                            following1.setArguments(bundle1);
                            replaceFragment(following1, 1);
                            atvFollowingTab.setSelected(true);
                            atvOrderTab.setSelected(false);
                            atvMyPostesTab.setSelected(false);
                        }
                    }
                    // Cleared after the routing check, so only the first successful load skips
                    // routing. The badge request starts only after the profile succeeded.
                    fromThisPage = false;
                    getReceivedDataOrderData();
                } else {
                    // Non-200 responses show the server message in a modal OK dialog. fromThisPage
                    // stays unchanged on this path.
                    showDialog(context, commonResponse.getMessage());
                }
            }

            // Errors only hide the overlay and clear fromThisPage. The views keep their earlier
            // values and the badge request is not made.
            @Override
            public void onError(ApiError e) {
                ccProgressBar.setVisibility(View.GONE);
                fromThisPage = false;
            }

            @Override
            public void onFailure(Throwable t) {
                ccProgressBar.setVisibility(View.GONE);
                fromThisPage = false;
            }
        });
    }

    /**
     * Both fields are set here, before any view or lifecycle code uses them. The cast throws
     * ClassCastException when the host does not implement LastSelectedProfileTab.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        lastSelectedProfileTab = (LastSelectedProfileTab) context;
    }

    /**
     * Shows a non-cancelable yes/no dialog over a transparent window. The forLogout parameter
     * shadows the field: when it equals the field's value (0), Yes marks the user logged out and
     * finishes MainActivity. Any other value, such as forStripe (1), opens CreateSellerId through
     * the parent. Both buttons dismiss the dialog.
     */
    public void showLogoutDialog(Context context, String message, int forLogout) {
        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(context);
        logoutDialog.setView(getLayoutInflater().inflate(R.layout.logoutdialoglayout, null));
        AlertDialog alertDialog = logoutDialog.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The views are looked up after show(), because the custom layout passed to setView is
        // only installed in the dialog window once the dialog is shown. Before that the lookups
        // would return null.
        alertDialog.show();
        alertDialog.setCancelable(false);
        AppCompatTextView atvTextMessage = alertDialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(message);
        AppCompatTextView atvYes = alertDialog.findViewById(R.id.abtYes);
        atvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out stores the logged-out state for the current user id before finishing
                // the activity.
                if (forLogout == Profile.this.forLogout) {
                    ((MainActivity) context).mainPresenter.setUserLoggedOut(((MainActivity) context).mainPresenter.getuserData().getId());
                    ((MainActivity) context).finish();
                } else {
                    if (getParentFragment() instanceof ProfileBase) {
                        ((ProfileBase) getParentFragment()).replaceFragment(new CreateSellerId(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }
                alertDialog.dismiss();
            }
        });
        AppCompatTextView atvNo = alertDialog.findViewById(R.id.abtNo);
        atvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Plain message dialog with a single OK button. Back and outside taps do not dismiss it. The
     * content view is set before the lookups so the message and button views exist.
     */
    public void showDialog(Context context, String message) {
        Dialog simpleDialog = new Dialog(context, R.style.Theme_Dialog);
        simpleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        simpleDialog.setCancelable(false);
        simpleDialog.setContentView(R.layout.simpledialoglayout);
        if (simpleDialog.getWindow() != null) {
            simpleDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        AppCompatTextView atvTextMessage = simpleDialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(message);
        AppCompatTextView atvOk = simpleDialog.findViewById(R.id.abtOk);
        atvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleDialog.dismiss();
            }
        });
        simpleDialog.show();
    }

    /**
     * Rewrites the following label with the given count and the same coloured underline span used
     * after a profile load, e.g. 5 gives "5 Following". It does not update the count field.
     */
    public void setfollowingText(int count) {
        String next = count + " Following";
        Spannable spantext = new SpannableString(next);
        spantext.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, next.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        atvFollowing.setText(spantext, TextView.BufferType.SPANNABLE);
    }

    /**
     * Implemented by the host activity to remember which profile tab (1, 2 or 3) was last shown.
     */
    public interface LastSelectedProfileTab {
        void setLastSelectedTab(int currentPosition);
    }

    /**
     * Span that styles the whole label through updateDrawState each time the text is drawn.
     * Implementing UpdateAppearance marks it as changing only appearance, not layout.
     */
    final class ColoredUnderlineSpan extends CharacterStyle implements UpdateAppearance {
        private final int mColor;

        /**
         * The colour is an ARGB int resolved from a colour resource by the caller.
         */
        private ColoredUnderlineSpan(int color) {
            mColor = color;
        }

        // Invokes a TextPaint method named by a string resource with the colour and a thickness; plain underline if that fails.
        @Override
        public void updateDrawState(TextPaint tp) {
            try {
                Class<?> textPain = TextPaint.class;
                // The looked-up method must take an int and a float, matching the colour and the
                // 3f passed in the call below.
                Class[] argTypes = new Class[]{int.class, float.class};

                Method method = textPain.getMethod(getString(R.string.textMethod), argTypes);
                method.invoke(tp, mColor, 3f);

            } catch (Exception ignored) {
                tp.setUnderlineText(true);
            }
        }
    }

    /**
     * Fetches the user's received orders with the session token and, on a "200" status, hands the
     * parsed list to setBadge. Other statuses and failures are only logged, so the badge keeps its
     * previous visibility.
     */
    public void getReceivedDataOrderData() {
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.recivededOrders(((MainActivity) context).mainPresenter.token()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // This callback has no isAdded check. setBadge only changes the badge visibility
                // and does not need resources.
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    PlacedOrderList placedOrderList = commonResponse.toResponseModel(PlacedOrderList.class);
                    setBadge(placedOrderList);
                } else {
                    Log.d("CommonResponse error", commonResponse.getMessage());
                }
            }

            // Failures are logged using the message resource that MainActivity picks for the
            // throwable.
            @Override
            public void onFailure(Throwable t) {
                ccProgressBar.setVisibility(View.GONE);
                Log.d("Throwable", getString(((MainActivity) context).parseThrowableMessage(t)));
            }

            // API errors are ignored, leaving the badge as it was.
            @Override
            public void onError(ApiError e) {}
        });
    }

    /**
     * Shows the order badge as soon as any received order has the status string "2" and returns.
     * An empty list, or one with no such order, hides it. For example, statuses "1", "2", "3" show
     * the badge at the second entry.
     */
    private void setBadge(PlacedOrderList placedOrderList) {
        for (int i = 0; i < placedOrderList.getPlacedOrderData().size(); i++) {
            if (placedOrderList.getPlacedOrderData().get(i).getOrder_status().equalsIgnoreCase("2")) {
                aivOrderBadge.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached only when no order matched, including when the list is empty.
        aivOrderBadge.setVisibility(View.GONE);
    }
}
