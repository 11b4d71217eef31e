/*
 * Hosts the app's tabbed shell: a ViewPager of base fragments, each with its own child back stack,
 * bound to a TabLayout with custom tab views. Launch extras and in-app broadcasts fill shared
 * notification fields, which drive a dialog and route the user to ChatActivity or a tab. Child
 * fragments call back into the activity to keep the shopping cart, which is saved through
 * MainPresenter after every change, and to park filter results, publish images and profile tab
 * positions. At start it also fetches filter data from the server and merges it into the stored
 * copy.
 */
package com.android.wave_market.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.adapters.main_activity_adapter.TabAdapter;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.fragments.filterfragment.FilterFragment;
import com.android.wave_market.fragments.homefragments.Confirmed;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.Homepage;
import com.android.wave_market.fragments.homefragments.ItemDiscription;
import com.android.wave_market.fragments.homefragments.MessageChatRoom;
import com.android.wave_market.fragments.homefragments.MyCart;
import com.android.wave_market.fragments.homefragments.SchoolSupplies;
import com.android.wave_market.fragments.homefragments.sell_item.ImageSelection;
import com.android.wave_market.fragments.notificationfragments.MessageAndNotifications;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.notificationfragments.Notifications;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.interfaces.MainMvpView;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.responsedata.dashboarddata.Catagories;
import com.android.wave_market.models.responsedata.dashboarddata.FilterData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.mycart.MyCartData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.presenters.MainPresenter;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.android.wave_market.utils.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends BaseActivity implements MainMvpView , View.OnClickListener, ItemDiscription.OnAddtoCartItemListener,
        FilterFragment.FilterListDataListener , Notifications.LatestUserDetails  , ImageSelection.publishImagesList, Profile.LastSelectedProfileTab , CommonUtils.GetInnerProfileFragementsPos {
    /**
     * Created and attached in onCreate; the cart, user data, token and stored filter data are all
     * read through it, so it must exist before any of those reads.
     */
    public MainPresenter<MainActivity> mainPresenter;
    /**
     * Its current item decides which base fragment the back handling, the broadcast dialog and the
     * badge receiver act on.
     */
    public CustomViewPager viewPager;

    private TabAdapter tabAdapter;
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    private boolean doubleBackToExitPressedOnce = false;
    private ArrayList<Items> filterList;
    public TabLayout tabLayout;
    /**
     * Int from the launch or broadcast "type" extra, forwarded unchanged to ChatActivity; it stays
     * 0 when no payload carried it.
     */
    private int type;

    private Drawable[] tabimages;
    private String[] tabnames;
    /**
     * In-memory cart. Every method below that changes it saves the whole list through
     * mainPresenter.saveCartItem, and onCreate replaces it with the stored list when one exists.
     */
    public ArrayList<MyCartData> myCartDataList = new ArrayList<>();
    private int decreaseCount = 0;
    private int increaseCount = 1;
    /**
     * Index recorded by the last successful itemExisted call; the merge branch of onAddItem reads
     * it right after that call, so the two must stay paired.
     */
    private int lastitemposition;
    /**
     * Set true by removeItem and never reset in this class.
     */
    boolean removed = false;
    public TabLayout.Tab tab;
    /**
     * Stays -1 until Profile reports a tab through setLastSelectedTab.
     */
    private int lastSelectedProfileTab = -1;
    /**
     * Stays -1 until setInnerfragPos is called.
     */
    private int lastSelectedInnerProfilefrag = -1;
    private ApiInterface api;
    /**
     * Scratch lists that filterData uses to split server categories into admin (is_admin_cat "1")
     * and other groups before rejoining them in order.
     */
    private ArrayList<Catagories> catagoriesAdmin, catagoriesSchool;
    private boolean fromChat = false, fromMYorder;
    private boolean filterApplied = false;
    /**
     * Notification payload fields, filled from launch extras in onCreate and from broadcasts in
     * UpdateData (otherUserId only at launch); each keeps its previous value when a later payload
     * omits that key.
     */
    public String dataMessage, dataTitle, itemData, chatId, sentBy, notificationType, order_id,otherUserId;
    /**
     * Badge image inside the tab-2 custom view; getTabView sets it and ReceiverBadges toggles it
     * after checking it for null.
     */
    private AppCompatImageView aivNotiBadge;
    private String maxPrice, minPrice;
    /**
     * Both receivers are recreated and registered in each onResume and unregistered in onPause.
     */
    ReceiverBadges receiverBadges;
    ReceiverFiredNotfication receiverFiredNotfication;
    /**
     * Title shown in the broadcast dialog; only UpdateData sets it, so it stays empty until a
     * broadcast carries one.
     */
    public String title = "";
    /**
     * Image list handed over by ImageSelection and held here for later reads.
     */
    private ArrayList<String> publishImagesList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reads each known key from the launch extras and ignores the rest; "type" is read as an
        // int and "fromChat" as a boolean, all others as Strings.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("message")) {
                    dataMessage = getIntent().getExtras().getString(key);
                }
                if (key.equals("item")) {
                    itemData = getIntent().getExtras().getString(key);
                }
                if (key.equals("chatId")) {
                    chatId = getIntent().getExtras().getString(key);
                }

                if (key.equals("type")) {
                    type = getIntent().getExtras().getInt(key);
                }
                if (key.equals("sentBy")) {
                    sentBy = getIntent().getExtras().getString(key);
                }
                if (key.equals("typeNotification")) {
                    notificationType = getIntent().getExtras().getString(key);
                }
                if (key.equals("order_id")) {
                    order_id = getIntent().getExtras().getString(key);
                }
                  if (key.equals("otherUserId")){
                    otherUserId = getIntent().getExtras().getString(key);
                    }
                if (key.equals("fromChat")) {
                    fromChat = getIntent().getExtras().getBoolean(key);
                }

            }
            // A chat notification opens ChatActivity right away, while the setup below still runs,
            // so this activity sits underneath when the chat is closed.
            if (notificationType!=null && notificationType.equalsIgnoreCase(Constants.CHATNOTIFICATION) && chatId != null) {
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("type", type);
                intent.putExtra("sentBy", sentBy);
                intent.putExtra("notificationData", true);
                intent.putExtra("fromChatGroup",false);
                startActivity(intent);
            }

        }


        // Leaves the incoming screen unanimated and fades the previous one out with splashfadeout.
        overridePendingTransition(0, R.anim.splashfadeout);
        DataManager dataManager = ((MvpApp) getApplication()).getDataManager();
        mainPresenter = new MainPresenter<>(dataManager);
        // The presenter is attached before any line below reads cart, user or token data through
        // it.
        mainPresenter.onAttach(this);
        // When nothing is stored, the empty list from the field initializer is kept.
        if (mainPresenter.myCartData() != null) {
            myCartDataList = mainPresenter.myCartData();
        }

        // getTabView indexes tabnames and tabimages by tab position, so each needs an entry for
        // every tab the adapter creates.
        tabnames = getResources().getStringArray(R.array.tabsname);
        tabimages = new Drawable[]{
                getResources().getDrawable(R.drawable.tab_home_image, null),
                getResources().getDrawable(R.drawable.tab_search_image, null),
                getResources().getDrawable(R.drawable.tab_notification_image, null),
                getResources().getDrawable(R.drawable.tab_profile_image, null)
        };

        viewPager = findViewById(R.id.viewpager);
        // Keeps up to four pages on each side of the current one alive, so base fragments and
        // their child back stacks survive tab switches.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each tab change, finds the top child fragment of that tab's base fragment and
                // refreshes it, so cart counts and profile data show edits made from other tabs.
                Fragment tabFragment = tabAdapter.fragments[position];
                if (tabFragment instanceof ProfileBase) {

                    FragmentManager childFm = ((ProfileBase) tabFragment).getChildFragmentManager();
                    int entryCount = childFm.getBackStackEntryCount();
                    Fragment topFragment;
                    // Picks the visible child: with more fragments than back-stack entries it
                    // takes index entryCount - 1 (index 0 when the stack is empty), otherwise the
                    // last fragment. For example, 3 fragments and 2 entries give index 1, and 2
                    // fragments and 2 entries also give index 1.
                    if (childFm.getFragments().size() > entryCount) {
                        topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                    } else
                        topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());
                    if (topFragment instanceof Profile) {
                        ((Profile) topFragment).profieData();
                    }
                } else if (tabFragment instanceof HomeBase) {
                    FragmentManager childFm = ((HomeBase) tabFragment).getChildFragmentManager();
                    int entryCount = childFm.getBackStackEntryCount();
                    Fragment topFragment;
                    if (childFm.getFragments().size() > entryCount) {
                        topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                    } else
                        topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());

                    if (topFragment instanceof Homepage)
                        ((Homepage) topFragment).setCartCount();
                    if (topFragment instanceof ItemDiscription)
                        ((ItemDiscription) topFragment).setCartCount();
                    if (topFragment instanceof SchoolSupplies)
                        ((SchoolSupplies) topFragment).setCartCount();

                    // Other_Profile, MyCart and Confirmed are exclusive cases; a Confirmed top
                    // unwinds the newly selected tab's stack to its bottom entry, because the
                    // current item is already the new position here.
                    if (topFragment instanceof Other_Profile) {
                        ((Other_Profile) topFragment).profieData();
                    } else if (topFragment instanceof MyCart) {
                        ((MyCart) topFragment).setCartItems(false);
                    } else if (topFragment instanceof Confirmed) {
                        clearManualBackStack();
                    }
                } else if (tabFragment instanceof SearchBase) {
                    FragmentManager childFm = ((SearchBase) tabFragment).getChildFragmentManager();
                    int entryCount = childFm.getBackStackEntryCount();
                    Fragment topFragment;
                    if (childFm.getFragments().size() > entryCount) {
                        topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                    } else
                        topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());

                    if (topFragment instanceof ItemDiscription) {
                        ((ItemDiscription) topFragment).setCartCount();
                    }
                    if (topFragment instanceof SchoolSupplies) {
                        ((SchoolSupplies) topFragment).setCartCount();
                    }
                    if (topFragment instanceof Other_Profile) {
                        ((Other_Profile) topFragment).profieData();
                    } else if (topFragment instanceof MyCart) {
                        ((MyCart) topFragment).setCartItems(false);
                    } else if (topFragment instanceof Confirmed) {
                        clearManualBackStack();
                    }
                } else if (tabFragment instanceof MsgAndNotificationBase) {
                    FragmentManager childFm = ((MsgAndNotificationBase) tabFragment).getChildFragmentManager();
                    int entryCount = childFm.getBackStackEntryCount();
                    Fragment topFragment;
                    if (childFm.getFragments().size() > entryCount) {
                        topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                    } else
                        topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());
                    if (topFragment instanceof MyCart) {
                        (( MyCart) topFragment).setCartItems(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {

                // Pages fully off screen are shifted a further page width along and hidden.
                if (position <= -1.0F || position >= 1.0F) {
                    page.setTranslationX(page.getWidth() * position);
                    page.setAlpha(0.0F);
                } else if (position == 0.0F) {
                    page.setTranslationX(page.getWidth() * position);
                    page.setAlpha(1.0F);
                } else {
                    // position is between -1.0F & 0.0F OR 0.0F & 1.0F
                    page.setTranslationX(page.getWidth() * -position);
                    // Translating by -position cancels the pager's own slide, so both pages stay
                    // in place and crossfade. At position 0.3 the page moves -0.3 of its width and
                    // gets alpha 0.7.
                    page.setAlpha(1.0F - Math.abs(position));
                }
            }
        });
        // tabAdapter.fragments and tabAdapter.searchBase are read later by the page and tab
        // listeners, so the adapter must be set before any tab change.
        tabAdapter = new TabAdapter(getSupportFragmentManager(), MainActivity.this, tabnames);
        viewPager.setAdapter(tabAdapter);

        tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager builds the tabs from the adapter, so the custom views below can only
        // be applied after this call.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting tab 1 asks the search base fragment to refresh its adapter.
                if (tab.getPosition() == 1) {
                    tabAdapter.searchBase.adapternotify();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the active tab again unwinds its child stack to the bottom entry.
                clearManualBackStack();
            }
        });
        // Replaces each tab's default view with the layout from getTabView; the public tab field
        // ends up holding the last tab.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tab = tabLayout.getTabAt(i);
            if (tab != null) {
                System.out.println("numeber" + i);
                tab.setCustomView(getTabView(i));
            }
        }

        // Cancel, buyer-cancel, confirm and purchase notifications open tab 3.
        if (notificationType != null && notificationType.equalsIgnoreCase(Constants.CANCELNOTIFICATION)) {
            viewPager.setCurrentItem(3);
        } else if (notificationType != null && notificationType.equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)) {
            viewPager.setCurrentItem(3);
        } else if (notificationType != null && (notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION) || notificationType.equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION))) {
            viewPager.setCurrentItem(3);
        }
        // Starts the asynchronous filter fetch; its result is merged into the stored filter data
        // when the response arrives.
        filterData();

    }



    /**
     * Inflates a custom tab view with the name and icon for position. Position 2 uses the
     * notification layout, and its badge view is kept in aivNotiBadge for ReceiverBadges.
     */
    public View getTabView(int position) {
        View view;
        if (position == 2) {
            view = LayoutInflater.from(this).inflate(R.layout.noti_customtabitems, null);
            AppCompatTextView tabTextView = view.findViewById(R.id.tabname);
             aivNotiBadge = view.findViewById(R.id.aivNotiBadge);
            tabTextView.setText(tabnames[position]);
            AppCompatImageView aivTabImage = view.findViewById(R.id.tabimage);
            aivTabImage.setImageDrawable(tabimages[position]);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.customtabitems, null);
            AppCompatTextView tabTextView = view.findViewById(R.id.tabname);
            tabTextView.setText(tabnames[position]);
            AppCompatImageView aivTabImage = view.findViewById(R.id.tabimage);
            aivTabImage.setImageDrawable(tabimages[position]);
        }

        return view;
    }

    @Override
    public void onBackPressed() {

        PagerAdapter adapter = viewPager.getAdapter();
        int currentItem = viewPager.getCurrentItem();
        // instantiateItem on the pager's adapter is used to obtain the base fragment of the
        // current page.
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, currentItem);

        Fragment topFragment = getTopFragment(fragment.getChildFragmentManager());
        // A Confirmed screen is not popped one step at a time; back unwinds the tab to its bottom
        // entry instead.
        if (topFragment instanceof Confirmed) {
            clearManualBackStack();
        } else if (fragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
            try {
                fragment.getChildFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes chat read status for the logged-in user each time the screen returns, so
        // getuserData must be non-null here.
        CommonUtils.getReadStatus(mainPresenter.getuserData().getId(), MainActivity.this);
        try {
            // Registering on every resume and unregistering on every pause keeps one registration
            // of each receiver per pair. RECEIVER_NOT_EXPORTED limits them to broadcasts sent from
            // within the app.
            receiverFiredNotfication = new ReceiverFiredNotfication();
            receiverBadges = new ReceiverBadges();
            IntentFilter intentFilter = new IntentFilter("fireNotification");
            IntentFilter intentFilter1 = new IntentFilter("readStatusBroadcast");
            ContextCompat.registerReceiver(this, receiverFiredNotfication, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, receiverBadges, intentFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiverFiredNotfication);
        unregisterReceiver(receiverBadges);
    }
    /**
     * Pops the current tab's child stack down to its bottom entry: with 4 entries it pops 3 times
     * and leaves 1. popBackStackImmediate runs each pop synchronously, so the count read before
     * the loop stays valid.
     */
    public void clearManualBackStack() {
        PagerAdapter adapter = viewPager.getAdapter();
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, currentItem);
        int entryCount = fragment.getChildFragmentManager().getBackStackEntryCount();
        if (entryCount == 0 || entryCount == 1) // nothing to pop
        {
            return;
        }
        // pop everything except the bottom entry
        for (int i = 0; i < entryCount - 1; i++) {
            fragment.getChildFragmentManager().popBackStackImmediate();
        }

    }

    /**
     * Returns the fragment whose tag equals the name of the newest back-stack entry, which relies
     * on fragments being added with a tag equal to their back-stack name. With exactly one entry
     * it returns a new Homepage instead of looking one up, so onBackPressed never treats the
     * bottom screen as Confirmed.
     */
    public Fragment getTopFragment(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() == 1)
            return new Homepage();
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
    }

  @Override
    public void openSplashActivity() {
        // Starts the splash screen without finishing this activity.
        startActivity(new Intent(MainActivity.this, SplashActivity.class));
    }
    @Override
    public void onAddItem(MyCartData myCartData) {
        // There are three cases. A non-null, empty count appends the line as it is, and an item
        // not already stored is appended. Otherwise the counts are summed into the incoming line,
        // for example stored "2" plus incoming "3" gives "5", and that line replaces the old one
        // at the end of the list.
        if (myCartData.getCount()!=null && myCartData.getCount().isEmpty()) {
            myCartDataList.add(myCartData);
            mainPresenter.saveCartItem(myCartDataList);

        } else if (!itemExisted(myCartData)) {
            myCartDataList.add(myCartData);
            mainPresenter.saveCartItem(myCartDataList);

        } else {
            // The stored count is read from the persisted cart while the removal uses the
            // in-memory list at the same index, so both lists must hold the same order; a
            // non-numeric count makes Integer.valueOf throw NumberFormatException.
            myCartData.setCount(String.valueOf(Integer.valueOf(mainPresenter.myCartData().get(lastitemposition).getCount()) + Integer.valueOf(myCartData.getCount())));
            myCartDataList.remove(lastitemposition);
            myCartDataList.add(myCartData);
            mainPresenter.saveCartItem(myCartDataList);

        }

    }

    /**
     * Removes the line at position when the cart is non-empty, saves the list even when nothing
     * was removed, and sets the removed flag; position must be a valid index.
     */
    public void removeItem(int position) {
        if (myCartDataList.size() > 0) {
            myCartDataList.remove(position);
        }
        mainPresenter.saveCartItem(myCartDataList);
        removed = true;
    }

    public void itemCount(int position, int count, MyCartData myCartData) {
        // Replaces the line at position with the edited one and saves the whole list.
        myCartDataList.set(position, myCartData);
        mainPresenter.saveCartItem(myCartDataList);
    }

    /**
     * Scans the persisted cart for a line with the same item_id. On the first match it records the
     * index in lastitemposition and returns true. A line whose lookup throws, for example one with
     * null items, is logged and skipped, and a cart that was never stored returns false.
     */
    public Boolean itemExisted(MyCartData myCartData) {
        if (mainPresenter.myCartData() != null) {
            for (int i = 0; i < mainPresenter.myCartData().size(); i++) {
                try {
                    if (mainPresenter.myCartData().get(i).getItems().getItem_id() == myCartData.getItems().getItem_id()) {
                        lastitemposition = i;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Drops the line at position and appends the updated one, so the edited line moves to
     * the end.
     */
    public void updateCartData(MyCartData myCartData, int position) {
        myCartDataList.remove(position);
        myCartDataList.add(myCartData);
        // The whole list is saved so the stored cart matches the reordered one.
        mainPresenter.saveCartItem(myCartDataList);
    }

    @Override
    public void filterData(boolean isFilterApplied, ArrayList<Items> filterList, String minPrice, String maxPrice) {
        this.filterList = filterList;
        this.filterApplied = isFilterApplied;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;


        // filterList must be non-null, because its size is logged.
        Log.e("received1 ", " data " + filterList.size());
    }

    public ArrayList<Items> getFilters() {
        // Null until filterData or setFilterList has run.
        return filterList;
    }

    public void setFilterList(ArrayList<Items> filters) {
        this.filterList = filters;

    }

    public boolean isFilterApplied() {
        return filterApplied;
    }


    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void filterData() {
        // Builds the API from the shared Retrofit builder and sends the stored token. Only a
        // status code of "200" is handled; errors and failures leave the stored filter data
        // unchanged.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.filterData(mainPresenter.token()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    FilterData filterdata = response.toResponseModel(FilterData.class);
                    // When a stored copy exists, the user's earlier selections (price flag,
                    // applied flag, items and price bounds) are carried onto the fresh server data
                    // before it replaces that copy.
                    if (mainPresenter.getDataManager().getFilterdata() != null) {
                        if (mainPresenter.getDataManager().getFilterdata().getPriceCheked()) {
                            filterdata.setPriceCheked(true);
                        }
                        if (mainPresenter.getDataManager().getFilterdata().getFilterApplied()) {
                            filterdata.setFilterApplied(true);
                        }
                        if (mainPresenter.getDataManager().getFilterdata().getItems() != null) {
                            filterdata.setItems(mainPresenter.getDataManager().getFilterdata().getItems());
                        }
                        if (mainPresenter.getDataManager().getFilterdata().getMaxPrice() != null) {
                            filterdata.setMaxPrice(mainPresenter.getDataManager().getFilterdata().getMaxPrice());
                        }
                        if (mainPresenter.getDataManager().getFilterdata().getMinPrice() != null) {
                            filterdata.setMinPrice(mainPresenter.getDataManager().getFilterdata().getMinPrice());
                        }
                        catagoriesAdmin = new ArrayList<>();
                        catagoriesSchool = new ArrayList<>();

                        // Categories are split by is_admin_cat equal to "1" (trimmed,
                        // case-insensitive), each group is sorted by numeric sort_position, and
                        // the groups are rejoined with admin first. For example, admin categories
                        // at 3 and 2 and another at 1 become admin 2, admin 3, then the other at
                        // 1.
                        if (filterdata.getCatagories() != null) {
                            for (Catagories cat : filterdata.getCatagories()) {
                                if (cat.getIs_admin_cat().trim().equalsIgnoreCase("1")) {
                                    catagoriesAdmin.add(cat);
                                    // Sorting after each add leaves the group sorted when the loop
                                    // ends; every sort_position must parse as a long, or
                                    // Long.parseLong throws NumberFormatException.
                                    Collections.sort(catagoriesAdmin, new Comparator<Catagories>() {
                                        @Override
                                        public int compare(Catagories catagories, Catagories catagories2) {
                                            return (Long.parseLong(catagories.getSort_position()) >= Long.parseLong(catagories2.getSort_position())) ? 1 : -1;
                                        }
                                    });
                                } else {
                                    catagoriesSchool.add(cat);
                                    Collections.sort(catagoriesSchool, new Comparator<Catagories>() {
                                        @Override
                                        public int compare(Catagories catagories, Catagories catagories2) {
                                            return (Long.parseLong(catagories.getSort_position()) >= Long.parseLong(catagories2.getSort_position())) ? 1 : -1;
                                        }
                                    });
                                }

                            }
                            filterdata.getCatagories().clear();
                            filterdata.getCatagories().addAll(catagoriesAdmin);
                            filterdata.getCatagories().addAll(catagoriesSchool);
                        }

                        // Restores checked state by matching category ids between the stored and
                        // fresh lists. A category that was checked before stays checked, and new
                        // categories keep the state the server sent.
                        if (mainPresenter.getDataManager().getFilterdata().getCatagories() != null)
                        for (int currPos = 0; currPos < mainPresenter.getDataManager().getFilterdata().getCatagories().size(); currPos++) {
                            if (filterdata.getCatagories() != null)
                                for (int pos = 0; pos < filterdata.getCatagories().size(); pos++) {
                                    if (mainPresenter.getDataManager().getFilterdata().getCatagories().get(currPos).getId() == filterdata.getCatagories().get(pos).getId()) {
                                        if (mainPresenter.getDataManager().getFilterdata().getCatagories().get(currPos).isChecked())
                                            filterdata.getCatagories().get(pos).setChecked(true);
                                    }
                                }
                        }

                        mainPresenter.getDataManager().saveFilterData(filterdata);
                    } else {
                        // Without a stored copy, the server data is saved as received, with no
                        // category reordering.
                        mainPresenter.getDataManager().saveFilterData(filterdata);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Shows a message dialog that back presses and outside taps cannot dismiss, so the OK view is
     * its only way out.
     */
    public void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.simpledialoglayout, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {

            // A transparent window background lets only the inflated layout's own background show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
        alertDialog.setCancelable(false);

        // Views are looked up after show(), once the dialog has installed the inflated content.
        AppCompatTextView dialogMessage = alertDialog.findViewById(R.id.atvTextMessage);
        dialogMessage.setText(message);
        AppCompatTextView ok = alertDialog.findViewById(R.id.abtOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows the broadcast title and message. Cancel only dismisses the dialog; OK marks the chat,
     * reloads the payload and routes by notificationType before dismissing.
     */
    private void showBroadcastDialog(Context context, String message, String title, Intent intent1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.broadcast_layout, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
        alertDialog.setCancelable(false);

        AppCompatTextView dialogMessage = alertDialog.findViewById(R.id.atvTextMessage);
        AppCompatTextView titleName = alertDialog.findViewById(R.id.atvTitle);
        titleName.setText(title);
        dialogMessage.setText(message);
        AppCompatTextView ok = alertDialog.findViewById(R.id.abtOk);
        AppCompatTextView cancel = alertDialog.findViewById(R.id.abtCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records false for this chatId in the shared read-status map and saves the map
                // for the current user before navigating.
                CommonUtils.readCountChats.put(chatId, false);
                CommonUtils.saveMyReadStatus(mainPresenter.getuserData().getId(), CommonUtils.readCountChats);
                // Reloads the payload from the broadcast intent so routing uses its values; keys
                // it lacks keep their earlier values.
                UpdateData(intent1);
                if (notificationType!=null && notificationType.equalsIgnoreCase(Constants.CHATNOTIFICATION) && chatId != null) {
                    Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("type", type);
                    intent.putExtra("sentBy", sentBy);
                    intent.putExtra("notificationData", true);
                    intent.putExtra("fromChatGroup",false);
                    startActivity(intent);
                } else if(notificationType!=null && (notificationType.equalsIgnoreCase(Constants.CANCELNOTIFICATION) || notificationType.equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)
                 || notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION) || notificationType.equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION))) {
                    // When tab 3 is already showing, setCurrentItem would not fire onPageSelected,
                    // so the Profile on top is refreshed directly; otherwise switching to tab 3
                    // triggers that refresh through the page listener.
                    if (viewPager.getCurrentItem() == 3) {
                        PagerAdapter adapter = viewPager.getAdapter();
                        int currentItem = viewPager.getCurrentItem();
                        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, currentItem);
                        if (fragment instanceof ProfileBase) {
                            FragmentManager childFm = ((ProfileBase) fragment).getChildFragmentManager();
                            int entryCount = childFm.getBackStackEntryCount();
                            Fragment topFragment;
                            if (childFm.getFragments().size() > entryCount) {
                                topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                            } else
                                topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());
                            if (topFragment instanceof Profile) {
                                ((Profile) topFragment).profieData();
                            }
                        }
                    }else {
                        viewPager.setCurrentItem(3);
                    }
                } else if (notificationType!=null && notificationType.equalsIgnoreCase(Constants.FOLLOWNOTIFICATION)) {
                    // Follow notifications switch to tab 0 and replace its content with a new
                    // Homepage using fade animations.
                    viewPager.setCurrentItem(0);
                    PagerAdapter adapter = viewPager.getAdapter();
                    int currentItem = viewPager.getCurrentItem();
                    Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, currentItem);
                    if (fragment instanceof HomeBase) {
                        Homepage homepage = new Homepage();
                        ((HomeBase) fragment).replaceFragment(homepage, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                    }
                }
                alertDialog.dismiss();

            }
        });
    }

    /**
     * Copies each present key into the notification fields. String keys overwrite only when
     * non-null and the int "type" only when the key exists, so absent keys keep values from
     * earlier payloads or from launch. Unlike onCreate, it reads "title" but not "fromChat" or
     * "otherUserId".
     */
    private void UpdateData(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (intent.getExtras().getString("message") != null) {
                dataMessage = intent.getExtras().getString("message");
            }
            if (intent.getExtras().getString("order_id") != null) {
                order_id = intent.getExtras().getString("order_id");
            }
            if (intent.getExtras().getString("chatId") != null) {
                chatId = intent.getExtras().getString("chatId");
            }
            if (intent.getExtras().containsKey("type")) {
                type = intent.getExtras().getInt("type");
            }
            if (intent.getExtras().getString("sentBy") != null) {
                sentBy = intent.getExtras().getString("sentBy");
            }
            if (intent.getExtras().getString("typeNotification") != null) {
                notificationType = intent.getExtras().getString("typeNotification");
            }

            if (intent.getExtras().getString("item") != null) {
                itemData = intent.getExtras().getString("item");
            }

            if (intent.getExtras().getString("title") != null) {
                title = intent.getExtras().getString("title");
            }
        }
    }

    @Override
    public void setNotificationUserData(String userName, String userImage, int type) {
        PagerAdapter adapter = viewPager.getAdapter();
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, currentItem);
        Fragment childFragment = fragment.getChildFragmentManager().findFragmentByTag(MessageAndNotifications.TAG);
        if (childFragment instanceof MessageAndNotifications) {
            MessageAndNotifications notifications = (MessageAndNotifications) childFragment;
        }
    }

    @Override
    public void onClick(View view) {

    }
    @Override
    public void getPublishImages(ArrayList<String> publishImagesList) {
        // Keeps the same list reference that ImageSelection passed, for later reads through
        // getPublishImagesList.
        this.publishImagesList =publishImagesList;
    }

    public ArrayList<String> getPublishImagesList() {
        return publishImagesList;
    }

    public void setPublishImagesList(ArrayList<String> publishImagesList) {
        this.publishImagesList = publishImagesList;
    }

    @Override
    public void setLastSelectedTab(int tabPosition) {
        // Stores Profile's last tab position for later reads through getLastSelectedProfileTab.
        lastSelectedProfileTab = tabPosition;
    }

    public int getLastSelectedProfileTab() {
        return lastSelectedProfileTab;
    }

    public void setLastSelectedProfileTab(int lastSelectedProfileTab) {
        this.lastSelectedProfileTab = lastSelectedProfileTab;
    }

    @Override
    public void setInnerfragPos(int pos, boolean tab) {
        // Records the inner profile fragment position and the tab flag, which are read back
        // through getLastSelectedInnerProfilefrag and isFromMYorder.
        lastSelectedInnerProfilefrag = pos;
        fromMYorder = tab;
    }

    public boolean isFromMYorder() {
        return fromMYorder;
    }

    public void setFromMYorder(boolean fromMYorder) {
        this.fromMYorder = fromMYorder;
    }

    public int getLastSelectedInnerProfilefrag() {
        return lastSelectedInnerProfilefrag;
    }

    public void setLastSelectedInnerProfilefrag(int lastSelectedInnerProfilefrag) {
        this.lastSelectedInnerProfilefrag = lastSelectedInnerProfilefrag;
    }
    /**
     * Handles readStatusBroadcast. It shows or hides the notification badge from the setBadge
     * extra (hidden when the extra is missing), then redraws open lists so read marks update: the
     * notification list on tab 2 and any chat list on the current tab.
     */
    private class ReceiverBadges extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras are ignored entirely, so neither the badge nor any list
            // changes.
            if (intent.getExtras() != null) {
                boolean badge = intent.getBooleanExtra("setBadge", false);
                if(aivNotiBadge!=null){
                    if (badge) {
                        aivNotiBadge.setVisibility(View.VISIBLE);
                    } else {
                        aivNotiBadge.setVisibility(View.GONE);
                    }
                }

                PagerAdapter adapter = viewPager.getAdapter();
                // Tab 2 is checked whatever the current tab is, because its fragment can be alive
                // offscreen.
                Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, 2);
                if (fragment instanceof MsgAndNotificationBase) {
                    FragmentManager childFm = ((MsgAndNotificationBase) fragment).getChildFragmentManager();
                    int entryCount = childFm.getBackStackEntryCount();
                    Fragment topFragment;
                    if (childFm.getFragments().size() > entryCount) {
                        topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                    } else
                        topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());
                    if (topFragment instanceof MessageAndNotifications) {
                        ((MessageAndNotifications) topFragment).getNotificationAdapter().notifyDataSetChanged();

                    }
                }
                // On the current tab, a MessageChatRoom on top of the home, profile or search
                // stack has its chat list redrawn.
                Fragment fragment1 = (Fragment) adapter.instantiateItem(viewPager,  viewPager.getCurrentItem());
                if (fragment1 instanceof HomeBase) {
                    FragmentManager childFm = ((HomeBase) fragment1).getChildFragmentManager();
                    int entryCount = childFm.getBackStackEntryCount();
                    Fragment topFragment;
                    if (childFm.getFragments().size() > entryCount) {
                        topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                    } else
                        topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());
                    if (topFragment instanceof MessageChatRoom) {
                        ((MessageChatRoom) topFragment).getChatListAdapter().notifyDataSetChanged();
                    }
                }else if (fragment1 instanceof ProfileBase) {
                    FragmentManager childFm = ((ProfileBase) fragment1).getChildFragmentManager();
                    int entryCount = childFm.getBackStackEntryCount();
                    Fragment topFragment;
                    if (childFm.getFragments().size() > entryCount) {
                        topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                    } else
                        topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());
                    if (topFragment instanceof MessageChatRoom) {
                        ((MessageChatRoom) topFragment).getChatListAdapter().notifyDataSetChanged();
                    }
                }else if (fragment1 instanceof SearchBase) {
                    FragmentManager childFm = ((SearchBase) fragment1).getChildFragmentManager();
                    int entryCount = childFm.getBackStackEntryCount();
                    Fragment topFragment;
                    if (childFm.getFragments().size() > entryCount) {
                        topFragment = childFm.getFragments().get(entryCount > 0 ? entryCount - 1 : entryCount);
                    } else
                        topFragment = childFm.getFragments().get(childFm.getFragments().size() > 0 ? childFm.getFragments().size() - 1 : childFm.getFragments().size());
                    if (topFragment instanceof MessageChatRoom) {
                        ((MessageChatRoom) topFragment).getChatListAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    }

        /**
         * Handles fireNotification by loading the payload into the shared fields first, so the
         * dialog shows this broadcast's message and title.
         */
        private class ReceiverFiredNotfication extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The OK handler later reads chatId, type and notificationType from these fields, so
            // this call must come before the dialog is built.
            UpdateData(intent);
            showBroadcastDialog(MainActivity.this, dataMessage, title, intent);
        }
    }
}
