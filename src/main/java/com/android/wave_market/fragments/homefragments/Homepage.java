/*
 * Shows the marketplace home screen: a row of category tiles and a two-column grid of items from
 * the home API, plus a search box whose debounced requests fill an autocomplete dropdown. Request
 * parameters come from the filter state kept by MainActivity's data manager: checked category ids,
 * min and max price, and a price flag sent as sort "1". setDataMethod orders every item list
 * before it builds the grid adapter, and setCategoryIdList redraws the tiles from the category
 * field. Loading starts when an enter animation ends, and that path first checks MainActivity for
 * a pending purchase or follow notification, which opens another screen instead. Every navigation
 * goes through replaceFragment on a HomeBase parent, and the context is always cast to
 * MainActivity.
 */
package com.android.wave_market.fragments.homefragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.homeadapters.HomeItemAdapter;
import com.android.wave_market.adapters.homeadapters.HomePageSearchAdapter;
import com.android.wave_market.fragments.filterfragment.FilterFragment;
import com.android.wave_market.fragments.homefragments.sell_item.SellYourItem;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.CreateSellerId;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.UserModel;
import com.android.wave_market.models.responsedata.dashboarddata.Catagories;
import com.android.wave_market.models.responsedata.dashboarddata.HomepageResponce;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;

public class Homepage extends Fragment {

    /**
     * Set in onAttach and cast to MainActivity throughout, so attaching this fragment to any other
     * activity throws ClassCastException on first use.
     */
    private Context context;

    /**
     * Replaced with a new adapter on each search that returns at least one item.
     */
    private HomePageSearchAdapter homePageSearchAdapter;
    private AutoCompleteTextView aetSearch;
    private LinearLayout llCatagoryLayout;
    private RecyclerView rvItemList;
    private AppCompatTextView atvNoItems;
    private ApiInterface api;
    /**
     * The in-flight search request, assigned only by search(). It is cancelled when a newer search
     * starts, when the text drops below three characters, and in onPause. It is reset to null
     * after an error, a failure or a non-empty success.
     */
    private Call<CommonResponse> call;
    private HomeItemAdapter homeItemAdapter;
    /**
     * Categories from the last home response, reordered with admin categories first;
     * setCategoryIdList draws one tile per entry.
     */
    ArrayList<Catagories> catagories = new ArrayList<>();
    ConstraintLayout horizontalView;
    /**
     * The list the grid adapter shows; setDataMethod points it at the list it has just ordered.
     */
    ArrayList<Items> items = new ArrayList<>();
    /**
     * Created in onViewCreated on the main thread, and used only to delay runnableSearch.
     */
    private Handler handler;
    private String[] catagoriesdummy;
    private Drawable[] catagoriesImages;
    /**
     * Reassigned for each tile in setCategoryIdList, so after a redraw it holds the views of the
     * last tile.
     */
    private CircleImageView ivCatagoryImage;
    private AppCompatTextView tvCatagoryName;
    /**
     * Screen width in pixels; each category image is set to a quarter of it.
     */
    private int width;
    private SwipeRefreshLayout srvRefreshLayout;
    private ConstraintLayout ccProgressBar;
    /**
     * Milliseconds with no further typing before runnableSearch fires.
     */
    public long REQ_WAIT_TIME = 1000;
    boolean filterAplied = false;
    /**
     * Holds the last search response; catagoriesandItems parses into a local variable of the same
     * name instead.
     */
    private HomepageResponce homepageResponce;
    private ConstraintLayout ccFiltersTopBt, ccAddPost;
    private AppCompatTextView tvPageName;
    /**
     * Last filter values read from the data manager, shared by the home load and search. sort is
     * "1" when the price box is checked and "" otherwise, and a null here is sent as "".
     */
    private String sort, min_price, max_price;
    /**
     * Ids of the checked filter categories as strings, rebuilt before each home load or search. It
     * is created in onCreate so it exists before any view callback uses it.
     */
    private ArrayList<String> categoryIdList;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so that later callbacks can reach MainActivity, resources and system services
        // through this reference.
        this.context = context;
    }

    private AppCompatImageView aivFilterTopImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryIdList = new ArrayList<>();


    }

    ConstraintLayout ccAddToCart;
    private AppCompatImageView aivCartImage;
    private AppCompatTextView atvCartItemNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.homepage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A no-argument Handler binds to the current thread's looper, which is the main thread
        // here, so runnableSearch can touch views.
        handler = new Handler();
        atvNoItems = view.findViewById(R.id.atvNoItems);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        srvRefreshLayout = view.findViewById(R.id.srvRefreshLayout);
        tvPageName = view.findViewById(R.id.pagename);
        tvPageName.setText(getResources().getString(R.string.home));

        ccAddToCart = view.findViewById(R.id.ccAddToCart);
        // The cart button is made visible here, and it opens MyCart.
        ccAddToCart.setVisibility(View.VISIBLE);
        aivCartImage = view.findViewById(R.id.aivCartImage);
        atvCartItemNumber = view.findViewById(R.id.atvCartItemNumber);

        // Runs after the two cart views above are found, since it writes to both of them.
        setCartCount();


        ccAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation happens only when the parent is a HomeBase; under any other parent
                // the tap does nothing.
                if (getParentFragment() instanceof HomeBase) {
                    ((HomeBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right,
                            R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
            }
        });

        aetSearch = view.findViewById(R.id.aetSearch);
        aetSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor is shown only once the field is tapped, and it is hidden again when
                // the Done action fires.
                aetSearch.setCursorVisible(true);

            }
        });

        aetSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // On the Done action the keyboard is hidden from the focused window. Returning
                // true consumes the event; any other action returns false so the default handling
                // runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity() != null && imm != null)
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    aetSearch.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });


        aetSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchText = editable.toString();

                // Each edit of three or more characters removes the pending search and posts it
                // again, so only a pause of REQ_WAIT_TIME runs it. For example, typing "sho" and
                // then "shoe" within 1000 ms runs one search for "shoe". Shorter text drops the
                // pending search and cancels any request already sent.
                if (searchText.length() >= 3) {
                    handler.removeCallbacks(runnableSearch);
                    handler.postDelayed(runnableSearch, REQ_WAIT_TIME);
                } else {
                    handler.removeCallbacks(runnableSearch);
                    if (call != null)
                        call.cancel();
                }
            }
        });

        ccAddPost = view.findViewById(R.id.ccAddPost);
        ccAddPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty Stripe connect id opens the seller setup dialog (add account,
                // cancel or skip). Any non-empty id goes straight to the sell form.
                String strip_id = ((MainActivity) context).mainPresenter.getuserData().getStripe_connect_id();
                String skip_id = ((MainActivity) context).mainPresenter.getuserData().getSkip_stripe_id();
                if (strip_id == null || strip_id.isEmpty()) {
                    showSaveIdDialog(context, getString(R.string.setup_seller_account), false);
                } else {
                    if (getParentFragment() instanceof HomeBase) {
                        ((HomeBase) getParentFragment()).replaceFragment(new SellYourItem(), R.anim.slide_in_right,
                                R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }


            }
        });

        ccFiltersTopBt = view.findViewById(R.id.ccFiltersTopBt);
        aivFilterTopImage = view.findViewById(R.id.ccFiltersTopBtImage);
        aivFilterTopImage.setImageDrawable(getResources().getDrawable(R.mipmap.filter, null));
        ccFiltersTopBt.setVisibility(View.VISIBLE);
        ccFiltersTopBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text first makes the watcher drop any pending search before the
                // filter screen opens.
                aetSearch.setText("");
                if (getParentFragment() instanceof HomeBase) {
                    ((HomeBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.sb__top_in,
                            0, R.anim.slide_down, R.anim.slide_up);
                }
            }
        });


        aetSearch = view.findViewById(R.id.aetSearch);
        // The container for category tiles; setCategoryIdList empties and refills it.
        llCatagoryLayout = view.findViewById(R.id.catogorylayout);
        horizontalView = view.findViewById(R.id.horizontalview);
        rvItemList = view.findViewById(R.id.itemlist);

        // If the activity is missing, the DisplayMetrics stay at zero, so width is 0 and the tile
        // images get zero width.
        if (isAdded()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (getActivity() != null)
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        }
        // A pull reloads categories and items. The swipe spinner is stopped at once because
        // ccProgressBar shows the request's progress instead.
        srvRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                catagoriesandItems();
                srvRefreshLayout.setRefreshing(false);
            }
        });




    }

    /**
     * A non-empty cart switches to the active icon and shows the count, so three items show "3".
     * An empty cart restores the plain icon and hides the badge, and a null cart list leaves both
     * views as they are.
     */
    public void setCartCount(){
        if (((MainActivity) context).mainPresenter.myCartData() != null) {
            if (((MainActivity) context).mainPresenter.myCartData().size() > 0) {

                aivCartImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.cart_active));
                atvCartItemNumber.setVisibility(View.VISIBLE);
                atvCartItemNumber.setText(String.valueOf(((MainActivity) context).mainPresenter.myCartData().size()));
            } else {
                aivCartImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.cart, null));
                atvCartItemNumber.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the dropdown height that onPause sets to 0.
        aetSearch.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A nextAnim of 0 means no custom animation, so the default is returned and no load starts
        // from this path. Data is fetched only when an enter animation finishes; exit animations
        // never trigger a load.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation anim = AnimationUtils.loadAnimation(context, nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (enter) {
                    // perform action after open animation
                    fetchDataWithNotificationHandling();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void fetchDataWithNotificationHandling() {
        // A purchase notification with item data opens the item's description in read-only mode.
        // The item data string is parsed as a long, and a non-numeric value throws
        // NumberFormatException. The notification fields are cleared afterwards so the same
        // notification opens only once.
        if (((MainActivity) context).notificationType != null &&
                ((MainActivity) context).itemData != null &&
                ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {
            ItemDiscription itemDiscription = new ItemDiscription();
            Bundle bundle = new Bundle();
            bundle.putLong("item_id", Long.parseLong(((MainActivity) context).itemData));
            bundle.putBoolean("isEditable", false);
            itemDiscription.setArguments(bundle);
            if (getParentFragment() instanceof HomeBase) {
                ((HomeBase) getParentFragment()).replaceFragment(itemDiscription, R.anim.fade_in,
                        R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            }
            ((MainActivity) context).notificationType = null;
            ((MainActivity) context).itemData = null;
        } else if (((MainActivity) context).notificationType != null &&
                ((MainActivity) context).sentBy != null &&
                ((MainActivity) context).notificationType.equalsIgnoreCase(Constants.FOLLOWNOTIFICATION)) {
            Other_Profile other_profile = new Other_Profile();
            Bundle bundle = new Bundle();
            bundle.putString("authorId", ((MainActivity) context).sentBy);
            other_profile.setArguments(bundle);
            if (getParentFragment() instanceof HomeBase) {
                ((HomeBase) getParentFragment()).replaceFragment(other_profile, R.anim.fade_in,
                        R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            }
            ((MainActivity) context).notificationType = null;
            ((MainActivity) context).sentBy = null;
        } else {
            // With no pending notification, a filter result list handed over by MainActivity is
            // shown instead of a network load. It is then cleared, so the next entry fetches fresh
            // data.
            filter = ((MainActivity) context).getFilters();

            if (filter != null) {
                Log.e("item received Homepage ", " data " + filter.size());
                setDataMethod(filter);
                // Redraws tiles from the categories already held, because this path makes no
                // request.
                setCategoryIdList();
                ((MainActivity) context).setFilterList(null);
            } else {
                catagoriesandItems();
            }
        }
    }

    /**
     * Filter result list taken from MainActivity in fetchDataWithNotificationHandling.
     */
    ArrayList<Items> filter;

    /**
     * Builds the home request from the saved filter state and fills both tiles and grid on
     * success. Without a connection it shows only the no-internet dialog, and the fields keep
     * their last values.
     */
    private void catagoriesandItems() {
        if (CommonUtils.isInternetConnected(context)) {
            ccProgressBar.setVisibility(View.VISIBLE);

            // When no filter data is saved, the request reuses the category ids, prices and sort
            // from the previous load.
            if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata() != null) {

                if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories() != null) {
                    categoryIdList.clear();

                    for (int i = 0; i < ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().size(); i++) {
                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(i).isChecked()) {

                            String categoryId = String.valueOf(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(i).getId());
                            categoryIdList.add(categoryId);
                        }
                    }
                }
                Log.e("list ", "size : " + categoryIdList.size());

                // A checked price box becomes sort "1"; otherwise sort is sent as an empty string.
                if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getPriceCheked())
                    sort = "1";
                else
                    sort = "";

                max_price = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMaxPrice();
                min_price = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMinPrice();
            }

            // Traced case by case, the stored price flag ends up true only when sort equals "1".
            // For example, sort "" with two categories gives false. setDataMethod branches on
            // getPriceData to choose its ordering.
            if (sort != null && categoryIdList.size() > 0 && !sort.equalsIgnoreCase("1")) {
                ((MainActivity) context).mainPresenter.getDataManager().setPriceDataFilter(false);
            } else if (sort != null && sort.equalsIgnoreCase("1")) {
                ((MainActivity) context).mainPresenter.getDataManager().setPriceDataFilter(true);
            } else if (sort != null && sort.equalsIgnoreCase("1") && categoryIdList.size() > 1) {
                ((MainActivity) context).mainPresenter.getDataManager().setPriceDataFilter(true);
            } else {
                ((MainActivity) context).mainPresenter.getDataManager().setPriceDataFilter(false);
            }


            // The list's toString without brackets, so [3, 7] becomes "3, 7" and an empty list
            // becomes "".
            String categoryIds = String.valueOf(categoryIdList).replace("[", "").replace("]", "");
            api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
            // Each null parameter is replaced with "", so every query value sent is a string.
            api.Homepage_data(
                    ((MainActivity) context).mainPresenter.token(),
                    min_price == null ? "" : min_price,
                    max_price == null ? "" : max_price,
                    categoryIds == null ? "" : categoryIds,
                    sort == null ? "" : sort
            ).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                @Override
                public void onSuccess(CommonResponse commonResponse) {
                    ccProgressBar.setVisibility(View.GONE);
                    // Only the status string "200" counts as success; any other code shows the
                    // server's message.
                    if (commonResponse.getStatusCode()
                            .equalsIgnoreCase("200")) {
                        HomepageResponce homepageResponce = commonResponse.toResponseModel(HomepageResponce.class);

                        if (homepageResponce != null) {
                            // A response that arrives after the fragment has been detached updates
                            // nothing.
                            if (isAdded()) {
                                System.out.println("homeresponce" + homepageResponce);
                                catagories.clear();
                                ArrayList<Catagories> homeCategory = new ArrayList<>();
                                ArrayList<Catagories> nonAdminCategory = new ArrayList<>();
                                catagories = homepageResponce.getCatagories();
                                // Splits the categories by is_admin_cat "1" and sorts each group
                                // by numeric sort_position, smallest first. For example, admin
                                // positions 2 and 1 plus one other category at 1 end up as admin
                                // 1, admin 2, then the other. Each sort_position must parse as a
                                // long.
                                for (Catagories catagories : catagories) {
                                    if (catagories.getIs_admin_cat().trim().equalsIgnoreCase("1")) {
                                        homeCategory.add(catagories);
                                        Collections.sort(homeCategory, new Comparator<Catagories>() {
                                            @Override
                                            public int compare(Catagories o1, Catagories o2) {
                                                if (Long.parseLong(o1.getSort_position()) >= Long.parseLong(o2.getSort_position())) {
                                                    return 1;
                                                }
                                                return -1;
                                            }
                                        });
                                    } else {
                                        nonAdminCategory.add(catagories);
                                        Collections.sort(nonAdminCategory, new Comparator<Catagories>() {
                                            @Override
                                            public int compare(Catagories o1, Catagories o2) {
                                                if (Long.parseLong(o1.getSort_position()) >= Long.parseLong(o2.getSort_position())) {
                                                    return 1;
                                                }
                                                return -1;
                                            }
                                        });
                                    }

                                }
                                // The list is emptied and refilled admin group first, then the
                                // rest, and that order is what gets saved and drawn as tiles.
                                catagories.clear();
                                catagories.addAll(homeCategory);
                                catagories.addAll(nonAdminCategory);

                                ((MainActivity) context).mainPresenter.getDataManager().saveHomeCategories(catagories);


                                // Tiles are redrawn before the grid is filled with the new items.
                                setCategoryIdList();

                                items = homepageResponce.getItems();

                                setDataMethod(items);

                            }
                        }

                    } else {
                        showDialog(context, commonResponse.getMessage());
                    }
                }

                @Override
                public void onError(ApiError error) {
                    ccProgressBar.setVisibility(View.GONE);
                    // getContext() is passed here, but showDialog builds the dialog from the
                    // stored context and uses the parameter only for the OK label.
                    showDialog(getContext(), error.getMessage());
                    System.out.println("error" + error.getMessage());
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ccProgressBar.setVisibility(View.GONE);
                    // parseThrowableMessage yields a string resource id, which getString resolves
                    // to the text shown.
                    showDialog(getContext(), getString((((MainActivity) context).parseThrowableMessage(throwable))));
                    System.out.println("throwable----->" + throwable.getMessage());
                }
            });
        } else {
            showDialog(getContext(), getResources().getString(R.string.no_internet_connection));
        }


    }


    /**
     * Handles three cases. A null list shows an empty grid and clears MainActivity's filter list.
     * An empty list shows the no-items dialog and label but leaves the grid as it was. A non-empty
     * list is ordered in place and shown.
     */
    private void setDataMethod(ArrayList<Items> items) {
        if (items == null) {
            rvItemList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            homeItemAdapter = new HomeItemAdapter(Homepage.this, new ArrayList<>(), rvItemList);
            rvItemList.setAdapter(homeItemAdapter);
            rvItemList.smoothScrollToPosition(0);
            ((MainActivity) context).setFilterList(null);
        } else if (items.size() == 0) {
            showDialog(context, context.getResources().getString(R.string.noitems));
            atvNoItems.setVisibility(View.VISIBLE);
        } else {
            // Default ordering: highest item id first, then four buckets that keep that order.
            // They are in-stock items without membership "2", in-stock items with membership "2",
            // sold-out items (quantity "0") without it, and sold-out items with it. For example,
            // id 5 (membership 2, quantity 1), id 4 (membership 1, quantity 0) and id 3 (no
            // membership, quantity 2) end up as 3, 5, 4.
            if (!((MainActivity) context).mainPresenter.getDataManager().getPriceData()) {
                Collections.sort(items, new Comparator<Items>() {
                    @Override
                    public int compare(final Items object1, final Items object2) {
                        if (object1.getItem_id() >= object2.getItem_id()) {
                            return -1;
                        }
                        return 1;
                    }
                });
                ArrayList<Items> free0user_items = new ArrayList<>();
                ArrayList<Items> freePaiduser_items = new ArrayList<>();
                for (Items items1 : items) {
                    if (items1.getMembership_id() != null && items1.getMembership_id().trim().equalsIgnoreCase("2")) {
                        freePaiduser_items.add(items1);
                    } else {
                        free0user_items.add(items1);
                    }
                }
                ArrayList<Items> free0UserfinalList = new ArrayList<>();
                ArrayList<Items> Saleditems0user_items = new ArrayList<>();
                for (Items items1 : free0user_items) {
                    if (items1.getItem_quantity() != null && items1.getItem_quantity().trim().equalsIgnoreCase("0")) {
                        Saleditems0user_items.add(items1);
                    } else {
                        free0UserfinalList.add(items1);
                    }
                }
                ArrayList<Items> FreePaidUserSalesFinalList = new ArrayList<>();
                ArrayList<Items> Saleditemspaiduser_items = new ArrayList<>();
                for (Items items1 : freePaiduser_items) {
                    if (items1.getItem_quantity() != null && items1.getItem_quantity().trim().equalsIgnoreCase("0")) {
                        Saleditemspaiduser_items.add(items1);
                    } else {
                        FreePaidUserSalesFinalList.add(items1);
                    }
                }
                // The list passed in is emptied and refilled in place, so the caller's list, such
                // as the response or filter list, holds the new order too.
                items.clear();
                this.items = items;
                items.clear();
                items.addAll(free0UserfinalList);
                // add paid user data
                items.addAll(FreePaidUserSalesFinalList);
                items.addAll(Saleditems0user_items);
                items.addAll(Saleditemspaiduser_items);
                this.items = items;

            } else {
                // Price ordering goes lowest first. A price that fails to parse counts as the
                // highest, so such items go last and equal prices compare as equal.
                Collections.sort(items, new Comparator<Items>() {
                    @Override
                    public int compare(final Items object1, final Items object2) {
                        double price1 = Double.MAX_VALUE, price2 = Double.MAX_VALUE;
                        try {
                            price1 = Double.parseDouble(object1.getPrice());
                        } catch (Exception e) {
                        }
                        try {
                            price2 = Double.parseDouble(object2.getPrice());
                        } catch (Exception e) {
                        }
                        // For example, prices "10.5" and "9" give a positive result, so "9" comes
                        // first, and "abc" against "9" puts "abc" after it.
                        return Double.compare(price1, price2);

                    }
                });
                this.items = items;
            }
            // Each display builds a new two-column adapter over this.items and scrolls back to the
            // top.
            atvNoItems.setVisibility(View.GONE);
            rvItemList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            homeItemAdapter = new HomeItemAdapter(Homepage.this, Homepage.this.items, rvItemList);
            rvItemList.setAdapter(homeItemAdapter);
            rvItemList.smoothScrollToPosition(0);
        }
    }


    /**
     * Cancels any earlier request first, so only the latest keyword's response fills the dropdown.
     * Category ids are joined as in the home request, and the token comes from the data manager.
     */
    private void search(String keyword, ArrayList<String> categoryIdList, String min, String max, String sort) {


        Log.e("keyword ", "valuesEmpty " + keyword);
        if (call != null)
            call.cancel();
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        String categoryIds = String.valueOf(categoryIdList);
        String replace = categoryIds.replace("[", "");
        categoryIds = replace.replace("]", "");
        call = api.search(((MainActivity) context).mainPresenter.getDataManager().getToken(), keyword, min == null ? "" : min,
                max == null ? "" : max,
                categoryIds == null ? "" : categoryIds,
                sort == null ? "" : sort
        );
        call.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (commonResponse.getStatusCode()
                        .equalsIgnoreCase("200")) {
                    homepageResponce = commonResponse.toResponseModel(HomepageResponce.class);
                    // The dropdown is replaced and opened only when results exist. An empty result
                    // keeps the previous adapter and leaves call set.
                    if (homepageResponce.getItems().size() != 0) {
                        homePageSearchAdapter = new HomePageSearchAdapter(Homepage.this,
                                R.layout.autocompletesearch, homepageResponce.getItems(),
                                aetSearch.getText().toString());
                        aetSearch.setAdapter(homePageSearchAdapter);
                        aetSearch.setDropDownVerticalOffset(5);
                        aetSearch.showDropDown();
                        aetSearch.requestFocus();
                        // Cleared so that a later cancel is not applied to a request that has
                        // already finished.
                        call = null;
                    }

                }

            }

            @Override
            public void onError(ApiError error) {
                call = null;
            }

            @Override
            public void onFailure(Throwable throwable) {
                call = null;
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        if (call != null)
            call.cancel();
        // Clearing the text here also drops a pending debounced search through the watcher. The
        // dropdown height is set to 0 so no list stays open while paused; onResume restores it.
        aetSearch.setDropDownHeight(0);
        aetSearch.setText("");
    }

    /**
     * The dialog is built from the fragment's stored context, and the parameter is used only for
     * the OK label, so a null parameter throws there. The dialog cannot be cancelled; only OK
     * dismisses it. The transparent window background lets the layout's own shape show.
     */
    public void showDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View layout = getLayoutInflater().inflate(R.layout.simpledialoglayout, null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        alertDialog.setCancelable(false);
        AppCompatTextView atvTextMessage = alertDialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(message);
        AppCompatTextView aBtOk = alertDialog.findViewById(R.id.abtOk);
        aBtOk.setText(context.getResources().getString(R.string.ok));
        aBtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Clearing the text makes the watcher see length 0, which removes the pending search and
     * cancels the in-flight call. A null field before onViewCreated throws NullPointerException,
     * which is caught and printed here.
     */
    public void setSearchTextEmpty() {
        try {
            aetSearch.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the handler after the typing pause. It refreshes the category ids, sort and prices
     * from the saved filter data the same way the home load does, then searches the current text.
     * With no filter data it reuses the last field values. It does not change the stored price
     * flag.
     */
    private Runnable runnableSearch = new Runnable() {
        @Override
        public void run() {

            if (((MainActivity) context).mainPresenter.getDataManager()
                    .getFilterdata() != null) {

                if (((MainActivity) context).mainPresenter.getDataManager()
                        .getFilterdata().getCatagories() != null) {
                    categoryIdList.clear();
                    for (int i = 0; i < ((MainActivity) context).mainPresenter.getDataManager()
                            .getFilterdata().getCatagories().size(); i++) {
                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(i).isChecked()) {
                            String categoryId = String.valueOf(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(i).getId());
                            categoryIdList.add(categoryId);
                        }
                    }
                }


                Log.e("list ", "size : " + categoryIdList.size());

                if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getPriceCheked())
                    sort = "1";
                else
                    sort = "";

                max_price = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMaxPrice();
                min_price = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMinPrice();
                search(aetSearch.getText().toString(), categoryIdList, min_price, max_price, sort);
            } else {
                search(aetSearch.getText().toString(), categoryIdList, min_price, max_price, sort);
            }
        }
    };

    /**
     * Shows the item list kept in the saved filter data through the same ordering. A null list
     * leaves the grid unchanged.
     */
    public void notifyItemAdapter() {
        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getItems() != null) {
            setDataMethod(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getItems());
        }
    }


    /**
     * Rebuilds the category tiles from catagories. The views are removed first, so repeated calls
     * never stack tiles. A null list shows the no-categories dialog instead.
     */
    private void setCategoryIdList() {
        if (catagories != null) {
            llCatagoryLayout.removeAllViews();
            for (int i = 0; i < catagories.size(); i++) {
                // Tiles are inflated only while an activity is attached, because getLayoutInflater
                // needs the host.
                if (getActivity() != null) {
                    View layout = getLayoutInflater().inflate(R.layout.catagoryitem, llCatagoryLayout, false);
                    ivCatagoryImage = layout.findViewById(R.id.catagory_image);
                    // A quarter of the screen width, so a 1080-pixel screen gives 270-pixel
                    // images.
                    ivCatagoryImage.getLayoutParams().width = (int) (Double.valueOf(width) / 4);
                    ivCatagoryImage.requestLayout();
                    tvCatagoryName = layout.findViewById(R.id.catagoryname);
                    tvCatagoryName.setText(catagories.get(i).getName());
                    RequestOptions options = new RequestOptions();
                    // The same placeholder drawable is shown while loading and when Glide fails to
                    // load the image.
                    options.placeholder(context.getResources().getDrawable(R.mipmap.top_dummyimg, null));
                    options.error(context.getResources().getDrawable(R.mipmap.top_dummyimg, null));
                    Glide.with(context)
                            .setDefaultRequestOptions(options)
                            .load(catagories.get(i).getImage())
                            .into(ivCatagoryImage);
                    // A copy of i that the click listener can capture, since an anonymous class
                    // needs an effectively final variable.
                    int finalI = i;
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // Opens SchoolSupplies with the tapped category's id and name, and
                            // historyKeywordClicked is set to false.
                            bundle.putLong("category_id", catagories.get(finalI).getId());
                            bundle.putString("pageName", catagories.get(finalI).getName());
                            bundle.putBoolean("historyKeywordClicked", false);
                            SchoolSupplies school_supplies = new SchoolSupplies();
                            school_supplies.setArguments(bundle);
                            if (getParentFragment() instanceof HomeBase) {
                                ((HomeBase) getParentFragment()).replaceFragment(school_supplies, R.anim.slide_in_right,
                                        R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                            }
                        }
                    });
                    llCatagoryLayout.addView(layout);

                }
            }
        } else {
            showDialog(context, context.getResources().getString(R.string.nocatagories));
        }

    }

    /**
     * Has two modes. With isForSkip false it shows "Add Account", "Cancel" and a skip button, and
     * Yes opens CreateSellerId. Skip opens this dialog again in skip mode with the skip text and
     * dismisses the first one. With isForSkip true the buttons read "Yes" and "No", and Yes opens
     * the sell form.
     */
    public void showSaveIdDialog(Context con, String message, Boolean isForSkip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        View layout = getLayoutInflater().inflate(R.layout.logoutdialoglayout, null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        alertDialog.setCancelable(false);
        AppCompatTextView atvTextMessage = alertDialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(message);
        AppCompatTextView aBtYes = alertDialog.findViewById(R.id.abtYes);
        if (!isForSkip) {
            aBtYes.setText("Add Account");
        } else {
            aBtYes.setText("Yes");
        }
        AppCompatTextView aBtNo = alertDialog.findViewById(R.id.abtNo);
        if (!isForSkip) {
            aBtNo.setText("Cancel");
        } else {
            aBtNo.setText("No");
        }
        AppCompatTextView skipBt = alertDialog.findViewById(R.id.abtSkip);
        // The skip button is made visible here only in setup mode, while the separator below is
        // shown in both modes.
        if (!isForSkip) {
            skipBt.setVisibility(View.VISIBLE);
        }
        alertDialog.findViewById(R.id.viewSkip).setVisibility(View.VISIBLE);
        skipBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveIdDialog(con, getString(R.string.skip_text), true);
                alertDialog.dismiss();
            }
        });
        aBtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isForSkip) {
                    if (getParentFragment() instanceof HomeBase) {
                        ((HomeBase) getParentFragment()).replaceFragment(new CreateSellerId(), R.anim.slide_in_right,
                                R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }

                } else {
                    if (getParentFragment() instanceof HomeBase) {
                        ((HomeBase) getParentFragment()).replaceFragment(new SellYourItem(), R.anim.slide_in_right,
                                R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }

                alertDialog.dismiss();
            }
        });
        aBtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Sends the Stripe connect id with skip_stripe_id "1" and shows progress while the request
     * runs. On status "200" the cached user data gets both values, is saved through the data
     * manager, and the sell form opens. Any other status shows the server message if the fragment
     * is still added.
     */
    public void addStripeUserId(final String userStripId) {
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        CommonParams commonParams = new CommonParams.Builder()
                .add("stripe_connect_id", userStripId)
                .add("skip_stripe_id", "1")
                .build();
        api.addStripeId(((MainActivity) context).mainPresenter.getDataManager().getToken(), commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        ccProgressBar.setVisibility(View.GONE);
                        if (commonResponse.getStatusCode()
                                .equalsIgnoreCase("200")) {
                            UserModel userData = ((MainActivity) context).mainPresenter.getuserData();
                            userData.setStripe_connect_id(userStripId);
                            userData.setSkip_stripe_id("1");
                            ((MainActivity) context).mainPresenter.getDataManager().saveUserData(userData);
                            if (getParentFragment() instanceof HomeBase) {
                                ((HomeBase) getParentFragment()).replaceFragment(new SellYourItem(), R.anim.slide_in_right,
                                        R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                            }
                        } else if (isAdded()) {
                            showDialog(getContext(), commonResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Returns early once the fragment is detached, so no view or dialog is
                        // touched afterwards.
                        if (!isAdded()) return;
                        ccProgressBar.setVisibility(View.GONE);
                        if (getContext() != null)
                            showDialog(getContext(), error.getMessage());
                        else
                            showDialog(getContext(), error.getMessage());
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // The same guard as onError: a detached fragment leaves the progress view
                        // and dialogs alone.
                        if (!isAdded()) return;
                        ccProgressBar.setVisibility(View.GONE);
                        showDialog(getContext(), getString((((MainActivity) context).parseThrowableMessage(throwable))));
                    }
                });
    }

}
