/*
 * Shows a filter screen where the user ticks categories, toggles a price sort and picks a price
 * range, then asks the server for matching items and hands them to the hosting activity. Screen
 * state lives in filterDataCatagoryList (the category rows) and filterDataGlobal (the FilterData
 * snapshot that gets saved). Both are seeded in onCreate from the data manager's stored FilterData
 * and refreshed by filterData(), which runs one second after the enter animation ends. Done
 * gathers checked category ids into categoryIdList and calls getFilterItems; a 200 response with
 * items saves the snapshot, calls the FilterListDataListener and closes the screen. The host must
 * be a MainActivity that also implements FilterListDataListener, since onAttach and most methods
 * cast the context to both.
 */
package com.android.wave_market.fragments.filterfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.Catagories;
import com.android.wave_market.models.responsedata.dashboarddata.FilterData;
import com.android.wave_market.models.responsedata.dashboarddata.HomepageResponce;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.rangeseekbar.RangeBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;

public class FilterFragment extends Fragment {


    private AppCompatTextView tvPageName, atvPricingRanges, atvResetAllBT;
    private AppCompatImageView aivcartBt, aivPriceCheck, aivRatingCheck;
    private Context context;
    /**
     * Category rows shown on screen; each entry's checked flag is the selection that row clicks
     * and reset write and that Done reads.
     */
    ArrayList<Catagories> filterDataCatagoryList;
    private LinearLayout llFilterCatagories;
    /**
     * Index of the row whose check icon was clicked last, read back from the icon's tag.
     */
    private int checkedItemPositon;
    private boolean ratingChecked = false;
    private boolean priceChecked = false;
    private RangeBar seekBarForRange;
    private AppCompatImageView ivBack;
    private FilterData filterDataGlobal;
    private ConstraintLayout ccProgressBar;
    private String min_price;
    private String max_price;
    /**
     * Ids of checked categories, filled when Done is pressed; cleared after a 200 response, when
     * offline, and when the close icon is used.
     */
    private ArrayList<String> categoryIdList;
    private Button abtDoneBt;
    /**
     * "1" when the price sort is ticked at the moment Done is pressed, otherwise empty.
     */
    private String sort;
    private int parentPosition;
    private String categoryId;
    /**
     * Set in onAttach from the host activity and called only when a filter request returns items.
     */
    public FilterListDataListener filterListDataListener;
    ApiInterface api;
    /**
     * The pending filterData request, kept so a newer refresh can cancel it; set back to null once
     * it finishes in any way.
     */
    private Call<CommonResponse> call;
    private int preMax = -1;
    private boolean filterApplied = false;
    /**
     * Makes the close icon act only once, so repeated taps do not press back more than once.
     */
    private boolean onBack = false;
    private View vBottomLine;
    /**
     * Buckets that filterData() uses to reorder server categories by the is_admin_cat flag.
     */
    private ArrayList<Catagories> catagoriesAdmin;
    private ArrayList<Catagories> catagoriesSchool;
    /**
     * Delays the category refresh; pending posts are removed when the fragment animates out.
     */
    private Handler handler;
    /**
     * Set by resetAll; while true, a finishing refresh updates the data but does not redraw the
     * rows, so the reset view stays on screen.
     */
    boolean resetClick = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        resetClick = false;
        // context is already set here because onAttach runs before onCreate. Stored FilterData
        // brings back the previous selection; without it the screen starts with empty data and no
        // rows.
        if (((MainActivity)context).mainPresenter.getDataManager().getFilterdata() != null) {
            filterDataCatagoryList = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories();
            filterDataGlobal = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata();
        } else {
            filterDataGlobal = new FilterData();
            filterDataCatagoryList = new ArrayList<>();

        }

        // A new list on each creation, so ids from an earlier instance never carry over.
        categoryIdList = new ArrayList<>();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetClick = false;
        // categoryIdList was created in onCreate, so it exists before any view work.
        Log.e("categoryList ",  "size "+ categoryIdList.size());
        tvPageName = view.findViewById(R.id.pagename);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        tvPageName.setText(context.getResources().getString(R.string.filter));
        abtDoneBt = view.findViewById(R.id.abtDoneBt);
        atvPricingRanges = view.findViewById(R.id.atvPricingRanges);
        atvResetAllBT = view.findViewById(R.id.end_bar_text);
        atvResetAllBT.setText(getResources().getString(R.string.reset));
        atvResetAllBT.setVisibility(View.VISIBLE);
        atvResetAllBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAll();
            }
        });
        aivcartBt = view.findViewById(R.id.bar_end_icon);
        aivcartBt.setVisibility(View.GONE);
        llFilterCatagories = view.findViewById(R.id.llFilterCatagories);
        seekBarForRange = view.findViewById(R.id.seekBarForRange);

        // Pin labels are kept as strings in min_price and max_price, which Done sends unchanged.
        // Example: pins at 100 and 999 show "100 - 999+", while pins at 100 and 500 show "100 -
        // 500".
        seekBarForRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                min_price = leftPinValue;
                max_price = rightPinValue;
                if (rightPinValue.equalsIgnoreCase("999")) {
                    atvPricingRanges.setText(leftPinValue + " - " + rightPinValue + "+");
                } else {
                    atvPricingRanges.setText(leftPinValue + " - " + rightPinValue);
                }
            }
        });
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        aivPriceCheck = view.findViewById(R.id.aivPriceCheck);
        // Only flips the local flag and icon; filterDataGlobal records the choice when Done is
        // pressed or when a response arrives.
        aivPriceCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (priceChecked) {
                    aivPriceCheck.setImageDrawable(context.getDrawable(R.mipmap.uncheck));
                    priceChecked = false;
                } else {
                    aivPriceCheck.setImageDrawable(context.getDrawable(R.mipmap.check));
                    priceChecked = true;

                }
            }
        });

        ivBack = view.findViewById(R.id.menu_icon);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageDrawable(context.getDrawable(R.mipmap.cross));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {

                // The ids are cleared before going back so a later Done does not reuse them. The
                // onBack flag is set even if the back press throws.
                if (!onBack) {
                    try {
                        Log.e("categoryList back",  "size "+ categoryIdList.size());
                        categoryIdList.clear();
                        ((MainActivity) context).onBackPressed();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onBack = true;
                }


            }
        });
        // Rows are built before the Done listener is set. At this point they reflect the stored
        // selection; filterData() redraws them later.
        methodAddView();
        abtDoneBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("filterSize ", " : " + categoryIdList.size());
                // Adds the id of each checked row to categoryIdList. Example: rows with ids 4 and
                // 7 checked give ["4", "7"].
                if (filterDataCatagoryList != null) {

                    for (int i = 0; i < filterDataCatagoryList.size(); i++) {
                        if (filterDataCatagoryList.get(i).isChecked()) {
                            String catagoryValue= String.valueOf(filterDataCatagoryList.get(i).getId());
                            categoryIdList.add(catagoryValue);
                        }
                    }
                }

                if (priceChecked) {
                    sort = "1";
                    filterDataGlobal.setPriceCheked(true);
                } else {
                    sort = "";
                    filterDataGlobal.setPriceCheked(false);
                }
                if (CommonUtils.isInternetConnected(context)) {
                    // These branches reduce to storing priceChecked: each branch where
                    // priceChecked is true sets true, and each branch where it is false sets
                    // false.
                    if (categoryIdList.size() > 0 && !priceChecked) {
                        ((MainActivity) context).mainPresenter.getDataManager().setPriceDataFilter(false);
                    } else if (priceChecked && categoryIdList.size() > 1) {
                        ((MainActivity) context).mainPresenter.getDataManager().setPriceDataFilter(true);
                    } else if (priceChecked) {
                        ((MainActivity) context).mainPresenter.getDataManager().setPriceDataFilter(true);
                    } else {
                        ((MainActivity) context).mainPresenter.getDataManager().setPriceDataFilter(false);
                    }
                    // Prices that are still null, because the pins never reported a change, are
                    // sent as empty strings by getFilterItems.
                    getFilterItems(categoryIdList, min_price, max_price, sort);
                } else {
                    // Offline: the just-collected ids are dropped so the next Done press starts
                    // from the rows again.
                    categoryIdList.clear();
                    showDialog(context, getResources().getString(R.string.no_internet_connection));
                }


            }
        });

        // Restores the price check and the pins from the snapshot. If either stored price is
        // empty, the pins go to the full 0 to 999 range.
        if (filterDataGlobal != null) {
            if (filterDataGlobal.getPriceCheked()) {
                priceChecked = true;
                aivPriceCheck.setImageDrawable(context.getDrawable(R.mipmap.check));
            } else {
                priceChecked = false;
                aivPriceCheck.setImageDrawable(context.getDrawable(R.mipmap.uncheck));
            }
            if (!TextUtils.isEmpty(filterDataGlobal.getMaxPrice()) && !TextUtils.isEmpty(filterDataGlobal.getMinPrice())) {

                seekBarForRange.setRangePinsByValue(Integer.valueOf(filterDataGlobal.getMinPrice()), Integer.valueOf(filterDataGlobal.getMaxPrice()));

            } else {
                seekBarForRange.setRangePinsByValue(0, 999);
            }
        }
    }

    /**
     * Loads the transition animation given by the fragment manager. When entering finishes, it
     * queues one category refresh 1000 ms later and first removes any pending refresh so only one
     * is queued. When exiting, it cancels any pending refresh so no request starts for a leaving
     * screen.
     */
    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = AnimationUtils.loadAnimation(context, nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (enter) {
                    handler.removeCallbacks(runnableFilterData);
                    handler.postDelayed(runnableFilterData, 1000);
                } else {
                    handler.removeCallbacks(runnableFilterData);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds one row per entry of filterDataCatagoryList, showing the name and a check icon that
     * matches the entry's flag. It does nothing when the fragment has no activity, and it adds no
     * rows for a null or empty list.
     */
    private void methodAddView() {
        if (getActivity() != null) {
            // Clearing first lets reset and refresh call this again without duplicating rows.
            llFilterCatagories.removeAllViews();
            if (filterDataCatagoryList != null) {
                if (filterDataCatagoryList.size() != 0) {
                    for (int i = 0; i < filterDataCatagoryList.size(); i++) {

                        View view = getLayoutInflater().inflate(R.layout.filtercatagorylayout, llFilterCatagories, false);
                        AppCompatTextView textView = view.findViewById(R.id.atvCatagorytype);
                        textView.setText(filterDataCatagoryList.get(i).getName());
                        AppCompatImageView appCompatImageView = view.findViewById(R.id.aivFiltercatagoryCheck);
                        appCompatImageView.setImageDrawable(getResources().getDrawable(R.mipmap.uncheck, null));
                        // The tag holds the row index so the shared click logic below can find its
                        // entry.
                        appCompatImageView.setTag(i);

                        if (filterDataCatagoryList.get(i).isChecked()) {
                            appCompatImageView.setImageDrawable(getResources().getDrawable(R.mipmap.check, null));
                            filterDataCatagoryList.get(i).setChecked(true);
                        } else {
                            appCompatImageView.setImageDrawable(getResources().getDrawable(R.mipmap.uncheck, null));
                            filterDataCatagoryList.get(i).setChecked(false);
                        }

                        // Flips the entry's checked flag and swaps the icon. The change stays in
                        // memory until Done sends it.
                        appCompatImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkedItemPositon = (int) view.getTag();
                                Log.w("checkedItemPositon", String.valueOf(checkedItemPositon));


                                if (filterDataCatagoryList.get(checkedItemPositon).isChecked()) {
                                    appCompatImageView.setImageDrawable(getResources().getDrawable(R.mipmap.uncheck, null));
                                    filterDataCatagoryList.get(checkedItemPositon).setChecked(false);
                                } else {
                                    appCompatImageView.setImageDrawable(getResources().getDrawable(R.mipmap.check, null));

                                    filterDataCatagoryList.get(checkedItemPositon).setChecked(true);
                                }


                            }
                        });

                        LinearLayout llSubFilterCatagory = view.findViewById(R.id.llSubFilterCatagory);
                        llSubFilterCatagory.setTag(i);

                        llFilterCatagories.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Shows the progress view and disables Done so only one filter request runs at a time. The
     * button is enabled again in each callback except onFailure's early return. The result is
     * stored in the data manager on a 200 response and on a server-side non-200 status, but not on
     * onError or onFailure.
     */
    private void getFilterItems(ArrayList<String> catIds, String minPrice, String maxPrice, String sort) {
        ccProgressBar.setVisibility(View.VISIBLE);
        abtDoneBt.setEnabled(false);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        // The list's toString gives "[4, 7]", and stripping the brackets leaves "4, 7" with a
        // space after each comma. An empty list gives an empty string.
        String categoryId = String.valueOf(catIds).replace("[", "").replace("]", "");
        api.filterItems(((MainActivity) context).mainPresenter.token(), categoryId, minPrice == null ? "" : minPrice,
                maxPrice == null ? "" : maxPrice, sort == null ? "" : sort).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse result) {
                abtDoneBt.setEnabled(true);
                // A 200 status clears the collected ids and parses the body as HomepageResponce to
                // read its items.
                if (result.getStatusCode().equalsIgnoreCase("200")) {
                    ccProgressBar.setVisibility(View.GONE);
                    categoryIdList.clear();
                    Log.e("response ", " result " + result.getMessage() + " : " + result.getStatusCode());
                    HomepageResponce homepageData = result.toResponseModel(HomepageResponce.class);
                    ArrayList<Items> items = homepageData.getItems();
                    // With results, the current choices and items are saved, the listener receives
                    // the items and the price pins, and the screen closes.
                    if (items != null && items.size() > 0) {

                        if (priceChecked) {
                            filterDataGlobal.setPriceCheked(true);
                        } else {
                            filterDataGlobal.setPriceCheked(false);
                        }
                        filterDataGlobal.setCatagories(filterDataCatagoryList);
                        filterDataGlobal.setMaxPrice(maxPrice);
                        filterDataGlobal.setMinPrice(minPrice);
                        filterDataGlobal.setFilterApplied(true);
                        filterDataGlobal.setItems(items);
                        ((MainActivity) context).mainPresenter.getDataManager().saveFilterData(filterDataGlobal);

                        filterListDataListener.filterData(true, items, minPrice, maxPrice);
                        ((MainActivity) context).onBackPressed();
                    } else {
                        if (priceChecked) {
                            filterDataGlobal.setPriceCheked(true);
                        } else {
                            filterDataGlobal.setPriceCheked(false);
                        }
                        showDialog(context, getString(R.string.nosuchItems));
                        filterDataGlobal.setCatagories(filterDataCatagoryList);
                        filterDataGlobal.setMaxPrice(maxPrice);
                        filterDataGlobal.setMinPrice(minPrice);
                        filterDataGlobal.setFilterApplied(true);
                        filterDataGlobal.setItems(null);
                        ((MainActivity) context).mainPresenter.getDataManager().saveFilterData(filterDataGlobal);
                    }


                } else {
                    if (priceChecked) {
                        filterDataGlobal.setPriceCheked(true);
                    } else {
                        filterDataGlobal.setPriceCheked(false);
                    }
                    ccProgressBar.setVisibility(View.GONE);
                    Log.e("response ", " else ");
                    showDialog(context, result.getMessage());
                    filterDataGlobal.setCatagories(filterDataCatagoryList);
                    filterDataGlobal.setMaxPrice(maxPrice);
                    filterDataGlobal.setMinPrice(minPrice);
                    filterDataGlobal.setFilterApplied(true);
                    filterDataGlobal.setItems(null);
                    ((MainActivity) context).mainPresenter.getDataManager().saveFilterData(filterDataGlobal);
                }

            }

            // A server error shows its message. Nothing is written to the data manager.
            @Override
            public void onError(ApiError apiError) {
                abtDoneBt.setEnabled(true);
                Log.e("response ", " error " + apiError.getMessage());
                ccProgressBar.setVisibility(View.GONE);
                showDialog(context, apiError.getMessage());

            }

            @Override
            public void onFailure(Throwable throwable) {
                // Returns early when the fragment is no longer added, because getString needs an
                // attached fragment. Done then stays disabled.
                if (!isAdded()) return;
                abtDoneBt.setEnabled(true);
                ccProgressBar.setVisibility(View.GONE);
                Log.e("response ", " throwable " + throwable.getMessage());
                showDialog(context, getString(((MainActivity) context).parseThrowableMessage(throwable)));

            }
        });

    }

    /**
     * Shows a message in a dialog that cannot be cancelled by back or an outside tap; only the OK
     * text closes it.
     */
    public void showDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        //setting custom layout to dialog
        dialog.setContentView(R.layout.simpledialoglayout);
        // Makes the window background transparent so the dialog layout's own background is what
        // shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AppCompatTextView atvSuccessfullMsg = dialog.findViewById(R.id.atvTextMessage);
        atvSuccessfullMsg.setText(message);
        AppCompatTextView textView = dialog.findViewById(R.id.abtOk);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FilterListDataListener, so such
        // a host cannot show this screen.
        filterListDataListener = (FilterListDataListener) context;
        this.context = context;

    }

    /**
     * Clears all category checks, the price range and the price sort, both on screen and in
     * filterDataGlobal. It neither saves to the data manager nor calls the server; those happen
     * only after Done. Any exception is caught and logged, so a partial reset can remain.
     */
    public void resetAll() {
        try {

            for (int j = 0; j < filterDataCatagoryList.size(); j++) {
                filterDataCatagoryList.get(j).setChecked(false);

            }
            // Set before the redraw so a refresh that finishes later does not draw over the reset
            // rows.
            resetClick = true;
            methodAddView();
            filterDataGlobal.setCatagories(filterDataCatagoryList);
            min_price = "";
            max_price ="";
            filterDataGlobal.setMinPrice(min_price);
            filterDataGlobal.setMaxPrice(max_price);
            // The label is set directly as well as by moving the pins, so it reads "0 - 999+"
            // right away.
            seekBarForRange.setRangePinsByValue(0, 999);
            atvPricingRanges.setText("0 - 999+");
            priceChecked = false;
            filterDataGlobal.setPriceCheked(false);
            aivPriceCheck.setImageDrawable(getContext().getDrawable(R.mipmap.uncheck));


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("filterDataFIlterFrag-> ", " : " + e.getMessage());
        }


    }

    /**
     * Receives the items from a successful filter request together with the min and max price
     * strings that were sent.
     */
    public interface FilterListDataListener {
        void filterData(boolean isFilterApplied, ArrayList<Items> items, String min_price, String max_price);

    }

    /**
     * Fetches fresh filter options from the server, cancelling an older pending request first. It
     * merges them with the stored FilterData and the on-screen checks, saves the result, and
     * redraws the rows unless reset was pressed. A non-200 status changes nothing.
     */
    public void filterData() {
        if (call != null)
            call.cancel();
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        call = api.filterData(((MainActivity) context).mainPresenter.token());
        call.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse result) {


                if (result.getStatusCode().equalsIgnoreCase("200")) {
                    FilterData data = result.toResponseModel(FilterData.class);
                    // When stored data exists, its price check, applied flag, items and prices
                    // carry over onto the fresh data.
                    if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata() != null) {

                        if( ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getPriceCheked()){
                            data.setPriceCheked(true);
                        }
                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getFilterApplied()) {
                            data.setFilterApplied(true);
                        }


                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getItems() != null) {
                            data.setItems(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getItems());
                        }

                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMaxPrice() != null) {
                            data.setMaxPrice(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMaxPrice());
                        }

                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMinPrice() != null) {
                            data.setMinPrice(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getMinPrice());
                        }

                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories() != null){
                            catagoriesAdmin= new ArrayList<Catagories>();
                        }

                        // admin categories first, then school ones, each sorted by sort position
                        catagoriesSchool= new ArrayList<Catagories>();
                        if (data.getCatagories() != null){
                            for(Catagories catagory : data.getCatagories()){
                                // A category whose is_admin_cat is "1" goes to the admin bucket;
                                // any other value goes to the school bucket.
                                if(catagory.getIs_admin_cat().trim().equalsIgnoreCase("1")){
                                    catagoriesAdmin.add(catagory);
                                    // The bucket is sorted again after each add. sort_position is
                                    // compared as a number, so "2" comes before "10".
                                    Collections.sort(catagoriesAdmin, new Comparator<Catagories>() {
                                        @Override
                                        public int compare(Catagories o1, Catagories o2) {

                                            if(Long.parseLong(o1.getSort_position())>=Long.parseLong(o2.getSort_position()))
                                                return 1;
                                            else
                                                return  -1;
                                        }
                                    });
                                }
                                else {
                                    catagoriesSchool.add(catagory);
                                    Collections.sort(catagoriesSchool, new Comparator<Catagories>() {
                                        @Override
                                        public int compare(Catagories o1, Catagories o2) {

                                            if(Long.parseLong(o1.getSort_position())>=Long.parseLong(o2.getSort_position()))
                                                return 1;
                                            else
                                                return  -1;
                                        }
                                    });
                                }

                            }

                            // The server list is emptied and refilled with the admin bucket and
                            // then the school bucket, so admin categories come first.
                            data.getCatagories().clear();

                            data.getCatagories().addAll(catagoriesAdmin);
                            data.getCatagories().addAll(catagoriesSchool);
                        }


                        // Copies each checked flag from the stored categories onto the fresh
                        // category with the same id. Categories the server no longer returns are
                        // dropped.
                        for (int i = 0; i <  ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().size(); i++) {

                            if (data.getCatagories() != null)
                                for (int j = 0; j < data.getCatagories().size(); j++) {
                                    if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(i).getId() == (data.getCatagories().get(j).getId())) {
                                        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(i).isChecked()) {

                                            data.getCatagories().get(j).setChecked(true);
                                        }

                                    }
                                }
                        }

                        ((MainActivity) context).mainPresenter.getDataManager().saveFilterData(data);

                        // Builds the row list again, this time taking the checks from the rows
                        // currently on screen. A fresh category is checked only if a row with its
                        // id is checked. Example: if id 4 was stored as checked but the user
                        // unticked it before the refresh ended, it ends up unchecked.
                        if (data.getCatagories() != null) {
                            ArrayList<Catagories> catagories = new ArrayList<>();

                            for (int i = 0; i < data.getCatagories().size(); i++) {
                                Catagories catagory = new Catagories();
                                catagory = data.getCatagories().get(i);
                                boolean isChecked = false;
                                for (int j = 0; j < filterDataCatagoryList.size(); j++) {
                                    if (catagory.getId() == (filterDataCatagoryList.get(j).getId())) {
                                        if (filterDataCatagoryList.get(j).isChecked()) {

                                            isChecked = true;
                                            break;

                                        } else {

                                            isChecked = false;
                                        }
                                    } else {

                                        isChecked = false;
                                    }
                                }
                                catagory.setChecked(isChecked);
                                catagories.add(catagory);


                            }
                            // The existing list object is refilled instead of replaced, so the
                            // rows and Done keep working on the same list.
                            filterDataCatagoryList.clear();
                            filterDataCatagoryList.addAll(catagories);
                        }

                        // The snapshot saved by later Done presses is now the merged server data.
                        filterDataGlobal = data;

                        if(!resetClick){
                            methodAddView();
                        }

                    } else {

                        ((MainActivity) context).mainPresenter.getDataManager().saveFilterData(data);

                        if (filterDataCatagoryList != null) {
                            filterDataCatagoryList.clear();
                        } else {
                            filterDataCatagoryList = new ArrayList<>();
                        }
                        filterDataCatagoryList.addAll(data.getCatagories());
                        filterDataGlobal = data;
                        if(!resetClick){
                            methodAddView();
                        }


                    }

                }


                // Cleared so the next refresh does not try to cancel a finished request.
                call = null;
            }

            @Override
            public void onError(ApiError apiError) {
                call = null;
            }

            @Override
            public void onFailure(Throwable throwable) {
                call = null;

            }
        });
    }

    /**
     * Posted by the animation listener in onCreateAnimation so the refresh starts one second after
     * the screen has finished entering.
     */
    private Runnable runnableFilterData = new Runnable() {
        @Override
        public void run() {
            filterData();
        }
    };

}
