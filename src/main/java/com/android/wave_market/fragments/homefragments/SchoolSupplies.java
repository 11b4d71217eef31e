/*
 * Fragment that lists catalogue items for one category or for a keyword search, and lets the user
 * switch between list and grid views or open the cart. The views are bound in onViewCreated, and
 * onActivityCreated then reads the arguments and calls either getItemsOfCatagory (category id) or
 * search (keyword plus the filter state saved in MainActivity's data manager). Both requests are
 * asynchronous. Each success callback sorts the items by id, moves items with quantity "0" to the
 * end, and builds a new SchoolSupplyAdapter over the shared catgoriesitems list. The context saved
 * in onAttach is cast to MainActivity throughout, so this fragment assumes it is hosted there.
 */
package com.android.wave_market.fragments.homefragments;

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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.homeadapters.SchoolSupplyAdapter;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.HomepageResponce;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SchoolSupplies extends Fragment {
    /**
     * Saved in onAttach and cast to MainActivity for the presenter, the token, back navigation and
     * error-message lookup.
     */
    private Context context;
    private AppCompatTextView tvPageName, atvNoItems, atvCartItemNumber;
    private AppCompatImageView ivCart, ivBackBt, ivNotifyNum, ivMenuBt;
    private ConstraintLayout ccProgressBar, ccAddToCart, ccGridTopBt;
    private View vBottomLine;
    private AppCompatImageView rvGridBt, rvListBt, aivCartImage, aivGridTopBtImage;
    private RecyclerView rvSchoolSupply;
    private SchoolSupplyAdapter schoolSupplyAdapter;
    /**
     * Taken from the "category_id" argument on the category path only.
     */
    private Long category_id;
    /**
     * Replaced by each successful response's list and then reordered in place, so it is the list
     * the current adapter shows.
     */
    private ArrayList<Items> catgoriesitems = new ArrayList<>();
    /**
     * gridEnabled false means the list is linear and the toggle offers grid. searchPageClicked is
     * passed to the adapter and is true for keyword searches and for any category page not titled
     * "School Supplies".
     */
    private boolean gridEnabled = false, searchPageClicked = false;
    private ApiInterface api;
    /**
     * Filled only from saved filter data on the keyword path; otherwise they stay null and search
     * turns them into empty strings.
     */
    private String sort, max_price, min_price;
    private ArrayList<String> categoryIdList;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onActivityCreated adds the checked category ids to it.
        categoryIdList=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schoolsupplies, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        rvSchoolSupply = view.findViewById(R.id.schoolSupplyList);
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        atvNoItems = view.findViewById(R.id.atvNoItems);
        ivBackBt = view.findViewById(R.id.menu_icon);
        // The header's menu icon is reused as a back button by swapping its drawable.
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling. A failed cast or any other exception
                // is printed and ignored.
                try {
                    ((MainActivity)context).onBackPressed();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        tvPageName = view.findViewById(R.id.pagename);
        ccAddToCart = view.findViewById(R.id.ccAddToCart);
        ccAddToCart.setVisibility(View.VISIBLE);
        aivCartImage = view.findViewById(R.id.aivCartImage);
        atvCartItemNumber = view.findViewById(R.id.atvCartItemNumber);
        // Run right after the cart views are bound so the badge shows the current cart size before
        // any item loads.
        setCartCount();
        ccAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MyCart through whichever container fragment hosts this one. Under any
                // other parent a tap does nothing.
                if (getParentFragment() instanceof SearchBase) {
                    ((SearchBase)getParentFragment()).replaceFragment(new MyCart(),R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_out_right,R.anim.slide_in_left);
                }else if (getParentFragment() instanceof HomeBase) {
                    ((HomeBase)getParentFragment()).replaceFragment(new MyCart(),R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_out_right,R.anim.slide_in_left);
                }
            }
        });
        ccGridTopBt = view.findViewById(R.id.ccFiltersTopBt);
        aivGridTopBtImage = view.findViewById(R.id.ccFiltersTopBtImage);
        // Starts on the grid icon because the list starts linear, so the icon shows the mode a tap
        // will switch to.
        aivGridTopBtImage.setImageDrawable(getResources().getDrawable(R.mipmap.grid_active,null));
        ccGridTopBt.setVisibility(View.VISIBLE);
        ccGridTopBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch changes the adapter's layout type and sets the adapter again so the
                // RecyclerView rebinds. It then flips the icon and the flag. Any exception, for
                // example before a load has built the adapter, is printed and the state is left as
                // it was.
                if (gridEnabled) {
                    try {
                        schoolSupplyAdapter.setRecyclerViewLayoutManager(SchoolSupplyAdapter.TYPE_LINEAR);
                        rvSchoolSupply.setAdapter(schoolSupplyAdapter);
                        aivGridTopBtImage.setImageDrawable(getResources().getDrawable(R.mipmap.grid_active,null));
                        gridEnabled = false;
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }else {
                    try {
                        schoolSupplyAdapter.setRecyclerViewLayoutManager(SchoolSupplyAdapter.TYPE_GRID);
                        rvSchoolSupply.setAdapter(schoolSupplyAdapter);
                        aivGridTopBtImage.setImageDrawable(getResources().getDrawable(R.mipmap.listing_active,null));
                        gridEnabled = true;
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments no request is made.
        if (getArguments() != null) {
            // Keyword path: the "pageName" argument is both the search keyword and the page title.
            if (getArguments().getBoolean("historyKeywordClicked")) {
                searchPageClicked = true;
                ccProgressBar.setVisibility(View.VISIBLE);
                // If the user saved a filter, its checked categories, price range and sort choice
                // narrow the search. Without one, the search is sent with only the keyword.
                if (((MainActivity)context).mainPresenter.getDataManager().getFilterdata()!=null){
                    for (int i=0;i<((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getCatagories().size();i++) {
                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(i).isChecked()) {
                            String category = String.valueOf(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(i).getId());
                            categoryIdList.add(category);
                        }
                    }
                    Log.e("list ", "size : " + categoryIdList.size());
                    // A checked price option sends sort "1". Otherwise sort is sent as an empty
                    // string.
                    if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getPriceCheked()) {
                        sort = "1";
                    } else {
                        sort = "";
                    }
                    max_price = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMaxPrice();
                    min_price = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMinPrice();
                    search(getArguments().getString("pageName"), categoryIdList, min_price, max_price, sort);
                }else {
                    search(getArguments().getString("pageName"), categoryIdList, min_price, max_price, sort);
                }
                tvPageName.setText(getArguments().getString("pageName"));
            } else {
                // Category path: only the exact "School Supplies" title, ignoring case, gives the
                // adapter searchPageClicked false.
                if (getArguments().getString("pageName").equalsIgnoreCase("School Supplies")) {
                    searchPageClicked = false;
                } else {
                    searchPageClicked = true;
                }
                // Bundle.getLong returns 0 if the key is absent, so a missing id requests category
                // 0.
                category_id = getArguments().getLong("category_id");
                ccProgressBar.setVisibility(View.VISIBLE);
                tvPageName.setText(getArguments().getString("pageName"));
                // The progress bar shown just above is hidden in each network callback.
                getItemsOfCatagory(category_id);
            }
        }
    }
    /**
     * Mirrors the presenter's cart size in the header. For example, 3 items shows the active cart
     * icon with "3", and 0 items shows the plain icon with the count hidden. Null cart data leaves
     * both views as they are.
     */
    public void setCartCount() {
        if (((MainActivity)context).mainPresenter.myCartData()!=null){
            if (((MainActivity)context).mainPresenter.myCartData().size()>0){
                aivCartImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.cart_active));
                atvCartItemNumber.setVisibility(View.VISIBLE);
                atvCartItemNumber.setText(String.valueOf(((MainActivity)context).mainPresenter.myCartData().size()));
            }else {
                aivCartImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.cart));
                atvCartItemNumber.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Requests the items of one category with the user's token when the device is online. When it
     * is offline, only a dialog is shown and no request is made.
     */
    public void getItemsOfCatagory(long id){
        if (CommonUtils.isInternetConnected(context)){
            api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
            api.items(id,((MainActivity)context ).mainPresenter.getDataManager().getToken()).enqueue(new
                    ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                        @Override
                        public void onSuccess(final CommonResponse commonResponse) {
                            // Callbacks can arrive after the fragment is detached. Returning early
                            // avoids touching views, resources or getContext() in that state.
                            if (!isAdded()) return;
                            ccProgressBar.setVisibility(View.GONE);
                            // The status code is compared as a string. Any value other than "200"
                            // shows the server's message instead of the list.
                            if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                                HomepageResponce homepageResponce = commonResponse.toResponseModel(HomepageResponce.class);
                                catgoriesitems=homepageResponce.getItems();
                                // An empty result only shows the "no items" text and builds no new
                                // adapter.
                                if (catgoriesitems.size()==0){
                                    atvNoItems.setVisibility(View.VISIBLE);
                                }else {
                                    // Orders items by ascending item id before the stock split, so
                                    // each stock group keeps id order.
                                    Collections.sort(catgoriesitems, new Comparator<Items>() {
                                        @Override
                                        public int compare(Items o1, Items o2) {
                                            if (o1.getItem_id() >= o2.getItem_id()) {
                                                return 1;
                                            }
                                            return -1;
                                        }
                                    });
                                    // Out-of-stock means the quantity text is exactly "0" after
                                    // trimming, so " 0" counts as out of stock while "00" counts
                                    // as in stock.
                                    ArrayList<Items> outofStock=new ArrayList<>();
                                    ArrayList<Items> inStock=new ArrayList<>();
                                    for(Items item:catgoriesitems) {
                                        if (item.getItem_quantity().trim().equalsIgnoreCase("0")){
                                            outofStock.add(item);
                                        }else {
                                            inStock.add(item);
                                        }
                                    }
                                    // The same list object is cleared and refilled: in-stock items
                                    // first, then out-of-stock items.
                                    catgoriesitems.clear();
                                    catgoriesitems.addAll(inStock);
                                    catgoriesitems.addAll(outofStock);
                                    atvNoItems.setVisibility(View.GONE);
                                    // Each load installs a fresh linear layout manager and a new
                                    // adapter over the reordered list.
                                    LinearLayoutManager mlinearLayoutManager = new LinearLayoutManager(getContext());
                                    rvSchoolSupply.setLayoutManager(mlinearLayoutManager);
                                    schoolSupplyAdapter = new SchoolSupplyAdapter(SchoolSupplies.this, catgoriesitems,searchPageClicked);
                                    rvSchoolSupply.setAdapter(schoolSupplyAdapter);
                                }
                            }else {
                                // Shown with the server's message when the status is not "200".
                                showDialog(getContext(), commonResponse.getMessage());
                            }
                        }
                        @Override
                        public void onError(ApiError apiError) {
                            if (!isAdded()) return;
                            ccProgressBar.setVisibility(View.GONE);
                            showDialog(getContext(), apiError.getMessage());
                        }
                        @Override
                        public void onFailure(Throwable error) {
                            if (!isAdded()) return;
                            ccProgressBar.setVisibility(View.GONE);
                            // MainActivity maps the throwable to a string resource id, and
                            // getString resolves it to the text shown.
                            showDialog(getContext(), getString(((MainActivity)context).parseThrowableMessage(error)));
                        }
                    });
        } else {
            showDialog(getContext(), getResources().getString(R.string.no_internet_connection));
        }
    }
    /**
     * Builds a modal message dialog that can't be cancelled by back or an outside tap, so only its
     * OK button closes it. The transparent window background lets the layout's own background
     * show.
     */
    public void showDialog(Context context, String msg) {
        final Dialog dialogInternet = new Dialog(context, R.style.Theme_Dialog);
        dialogInternet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInternet.setCancelable(false);
        dialogInternet.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogInternet.setContentView(R.layout.simpledialoglayout);
        ((AppCompatTextView)dialogInternet.findViewById(R.id.atvTextMessage)).setText(msg);
        AppCompatTextView abtOk = dialogInternet.findViewById(R.id.abtOk);
        abtOk.setText(getResources().getString(R.string.ok));
        abtOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogInternet.dismiss();
            }
        });
        dialogInternet.show();
    }

    /**
     * Searches items by keyword and optional filters. The category ids are joined through the
     * list's toString, so ["3", "7"] becomes "3, 7" (with a space) and an empty list becomes "".
     * Null keyword, prices or sort are sent as empty strings.
     */
    public void search(String keyword, ArrayList<String> category, String min_price, String max_price, String sort){
        ApiInterface searchApi = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        Log.e("keyword ", "valuesEmpty " + keyword);
        String category1 = "";
        String minPrice1 = "";
        String maxPrice1 = "";
        String sort1 = "";
        sort1 = sort;
        maxPrice1 = max_price;
        minPrice1 = min_price;
        category1 = String.valueOf(category).replace("[", "");
        category1 = category1.replace("]", "");
        if (maxPrice1 == null) maxPrice1 = "";
        if (minPrice1 == null) minPrice1 = "";
        if (keyword == null) keyword = "";
        if (category1 == null) category1 = "";
        if (sort1 == null) sort1 = "";
        // Arguments are passed in the order token, keyword, min price, max price, categories,
        // sort.
        searchApi.search(((MainActivity)context ).mainPresenter.getDataManager().getToken(), keyword, minPrice1, maxPrice1, category1, sort1).enqueue(new
                ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                    @Override
                    public void onSuccess(final CommonResponse commonResponse) {
                        // Same detachment guard as in getItemsOfCatagory.
                        if (!isAdded()) return;
                        ccProgressBar.setVisibility(View.GONE);
                        // A non-"200" status shows the server message. Otherwise the response is
                        // handled just as in getItemsOfCatagory.
                        if (!commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                            showDialog(getContext(), commonResponse.getMessage());
                        } else {
                            if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                                    HomepageResponce homepageResponce = commonResponse.toResponseModel(HomepageResponce.class);
                                    catgoriesitems=homepageResponce.getItems();
                                    // No results show the "no items" text and leave any earlier
                                    // adapter in place.
                                    if (catgoriesitems.size()==0){
                                        atvNoItems.setVisibility(View.VISIBLE);
                                    }else {
                                        // Ascending item-id order, so in-stock and out-of-stock
                                        // items each stay sorted after the split below.
                                        Collections.sort(catgoriesitems, new Comparator<Items>() {
                                            @Override
                                            public int compare(Items o1, Items o2) {
                                                if (o1.getItem_id() >= o2.getItem_id()) {
                                                    return 1;
                                                }
                                                return -1;
                                            }
                                        });
                                        // A trimmed quantity of "0" sends an item to the end of
                                        // the list.
                                        ArrayList<Items> outofStock=new ArrayList<>();
                                        ArrayList<Items> inStock=new ArrayList<>();
                                        for(Items item:catgoriesitems) {
                                            if (item.getItem_quantity().trim().equalsIgnoreCase("0")){
                                                outofStock.add(item);
                                            }else {
                                                inStock.add(item);
                                            }
                                        }
                                        // Refills the shared list in place: in-stock items first.
                                        catgoriesitems.clear();
                                        catgoriesitems.addAll(inStock);
                                        catgoriesitems.addAll(outofStock);
                                        atvNoItems.setVisibility(View.GONE);
                                        // A new linear layout manager and adapter replace the
                                        // previous ones on every successful search.
                                        LinearLayoutManager mlinearLayoutManager = new LinearLayoutManager(getContext());
                                        rvSchoolSupply.setLayoutManager(mlinearLayoutManager);
                                        schoolSupplyAdapter = new SchoolSupplyAdapter(SchoolSupplies.this, catgoriesitems,searchPageClicked);
                                        rvSchoolSupply.setAdapter(schoolSupplyAdapter);
                                    }
                                }
                            }
                    }
                    @Override
                    public void onError(ApiError apiError) {
                        // An API error hides the progress bar and shows the error's message.
                        if (!isAdded()) return;
                        ccProgressBar.setVisibility(View.GONE);
                        showDialog(getContext(), apiError.getMessage());
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        // A transport failure is turned into a string resource by MainActivity and
                        // shown in the dialog.
                        if (!isAdded()) return;
                        ccProgressBar.setVisibility(View.GONE);
                        showDialog(getContext(), getString(((MainActivity)context).parseThrowableMessage(error)));
                    }
                });
    }
}
