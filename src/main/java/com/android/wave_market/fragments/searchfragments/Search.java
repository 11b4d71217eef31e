/*
 * Runs the search screen. It shows past search keywords and a grid of shop categories as tappable
 * chips, and asks the server for matches while the user types. Text of three or more characters
 * schedules runnableSearch on a Handler. That runnable copies the stored filter (checked
 * categories, price range, sort flag) into shared fields and calls search, which cancels any
 * earlier request held in call and fills the AutoCompleteTextView dropdown. catagoriesandItems
 * fills flExploreItems, and the history chips are rebuilt from the data manager in onViewCreated,
 * onResume and notifyadapter. Tapping a chip opens a SchoolSupplies fragment through the parent
 * SearchBase; context comes from onAttach and is cast to MainActivity to reach the presenter's
 * data manager.
 */
package com.android.wave_market.fragments.searchfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.searchadapters.ExploreTypesAdapter;
import com.android.wave_market.adapters.searchadapters.SearchPageSearchAdapter;
import com.android.wave_market.fragments.homefragments.SchoolSupplies;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.Catagories;
import com.android.wave_market.models.responsedata.dashboarddata.HomepageResponce;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;

public class Search extends Fragment {
    private AppCompatImageView  aivExploreToggle;
    private AppCompatImageView ivclose;
    private AppCompatTextView tvPageName;
    private Context context;
    private AutoCompleteTextView aetSearch;
    private FlexboxLayout flExploreItems;
    private FlexboxLayout flHistoryTypes;
    private ExploreTypesAdapter exploreTypesAdapter;
    /**
     * Mirrors whether the category grid is shown. onViewCreated sets it from the data manager's
     * stored toggle, and aivExploreToggle flips it.
     */
    private boolean itemExplored = true;
    private Handler handler;
    /**
     * Delay in milliseconds between the last keystroke and the search request; 1000 sends the
     * request one second after typing stops.
     */
    public long REQ_WAIT_TIME = 1000;
     /**
      * The search request in flight, kept so that a newer search, text that gets too short, or
      * onPause can cancel it. onError and onFailure reset it to null, as does a success that
      * returns items.
      */
     Call<CommonResponse> call;
    private AppCompatImageView aivDeleteBt;
    private AppCompatTextView atvEmptyHistory;
    /**
     * In-memory copy of the stored keywords. It is reversed after each load, so the entry stored
     * last is shown first.
     */
    private ArrayList<String> savedHistory;
    private AppCompatTextView keyboardCancel;
    private ConstraintLayout container;
    private ConstraintLayout  ccProgressBar;
    private ApiInterface api;
    /**
     * Filter values copied from the stored filter data by runnableSearch and catagoriesandItems.
     * They stay null until filter data exists, and are sent as empty strings while null.
     */
    private String min_price, max_price, sort;
    /**
     * Ids of the checked filter categories, cleared and refilled before each request that has
     * filter data with categories.
     */
    private ArrayList<String> categoryIdList;
    /**
     * Categories from the last homepage response, sorted by id. Chip listeners read this list by
     * index at tap time.
     */
    ArrayList<Catagories> catagories = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If context is null the method returns before savedHistory and categoryIdList are
        // created, so both stay null.
        if(context == null)
            return;

      // Each branch leaves savedHistory non-null: it holds the stored list when the presenter and
      // its history exist, and an empty list otherwise, including when reading the history throws.
      if(  ((MainActivity)context).mainPresenter!=null){
          if ( ((MainActivity)context).mainPresenter.getDataManager().getSearchHistory()!=null){
              try {
                  savedHistory= ((MainActivity)context).mainPresenter.getDataManager().getSearchHistory();

              }
              catch (Exception e){
                  e.printStackTrace();
                  savedHistory = new ArrayList<>();
              }

          }
          else
          {
              savedHistory = new ArrayList<>();
          }
      }
        else
      {
          savedHistory = new ArrayList<>();

      }
       categoryIdList = new ArrayList<>();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A Handler built without a Looper binds to the current thread's looper, here the main
        // thread, so runnableSearch runs on the UI thread and may touch aetSearch.
        handler = new Handler();
        ivclose = view.findViewById(R.id.bar_end_icon);
        // The shared toolbar's end icon is hidden, and its end text becomes the Cancel button that
        // closes the keyboard.
        ivclose.setVisibility(View.GONE);

        tvPageName = view.findViewById(R.id.pagename);
        tvPageName.setText(getResources().getString(R.string.search));

        flExploreItems = view.findViewById(R.id.flExploreItems);
        flExploreItems.setFlexDirection(FlexDirection.ROW);
        flExploreItems.setJustifyContent(JustifyContent.FLEX_START);

        container = view.findViewById(R.id.container);
        keyboardCancel = view.findViewById(R.id.end_bar_text);
        keyboardCancel.setText(context.getResources().getString(R.string.cancel));
        keyboardCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden with the decor view's window token, and then the button
                // hides itself; the layout listener below shows it again when the keyboard
                // reopens.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getApplicationWindowToken(), 0);
                keyboardCancel.setVisibility(View.GONE);
            }
        });
        try{
            // Android gives no direct callback for the soft keyboard opening, so each layout pass
            // compares the visible frame with the root height. Example: with a root height of 2000
            // px and a visible bottom of 1200, keypadHeight is 800, which is above 0.15 × 2000 =
            // 300, so Cancel is shown.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Get the visible display frame
                    Rect r = new Rect();
                    container.getWindowVisibleDisplayFrame(r);

                    // Get the root view height
                    int screenHeight = container.getRootView().getHeight();

                    // Calculate the keypad height
                    int keypadHeight = screenHeight - r.bottom;
                    Log.d("", "keypadHeight = " + keypadHeight);

                    if (keypadHeight > screenHeight * 0.15) { // treat more than 15% of the screen as an open keyboard
                        // Keyboard is opened
                        keyboardCancel.setVisibility(View.VISIBLE);
                    } else {
                        keyboardCancel.setVisibility(View.GONE);
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

        ccProgressBar = view.findViewById(R.id.ccProgressBar);

        flHistoryTypes = view.findViewById(R.id.flHistoryTypes);
        atvEmptyHistory = view.findViewById(R.id.atvEmptyHistory);

        // Builds the history chips from the list loaded in onCreate. onResume runs right after
        // this and clears and rebuilds them from the data manager.
        if(savedHistory!=null && savedHistory.size() > 0)
        {
            Collections.reverse(savedHistory);
            for (int i = 0 ; i<savedHistory.size() ; i++)
            {
                View itemView = getLayoutInflater().inflate(R.layout.flexibleitem, flHistoryTypes, false);
                AppCompatTextView atvItemText = itemView.findViewById(R.id.atvItemText);

                atvItemText.setText(savedHistory.get(i));

                // The index is copied into an effectively final local so the anonymous listener
                // can capture it. The listener reads savedHistory at tap time, so it uses whatever
                // keyword sits at that position then.
                int  index = i;

                atvItemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("pageName",savedHistory.get(index));
                        // The flag set to true marks a history tap. Category taps set it to false
                        // and add category_id and fromExplore.
                        data.putBoolean("historyKeywordClicked",true);
                        Fragment fragment = new SchoolSupplies();
                        // The parent is cast to SearchBase, so this fragment has to be hosted
                        // inside one for chip taps to navigate.
                        fragment.setArguments(data);

                        ((SearchBase)getParentFragment()).replaceFragment(fragment,R.anim.slide_in_right,R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                });

                flHistoryTypes.addView(itemView);
            }
        }
        else
        {
            // With no saved history, only the empty-state text is shown.
            atvEmptyHistory.setVisibility(View.VISIBLE);
        }


        aetSearch = view.findViewById(R.id.aetSearch);

        // The cursor appears on tap and is hidden again when the Done action closes the keyboard.
        aetSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                aetSearch.setCursorVisible(true);

            }
        });

        aetSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                boolean handled = false;
                // Only the Done action is consumed. Returning false for any other action lets the
                // widget apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                    aetSearch.setCursorVisible(false);
                    handled = true;
                }
                return handled;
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

                // search only once typing pauses for REQ_WAIT_TIME
                if(editable.toString().length() >= 3)
                {
                    // Removing the callback before posting restarts the delay on every keystroke.
                    // Example: typing "pen" and then "pens" 300 ms later drops the first post, and
                    // only "pens" is searched, one second after the last letter.
                    handler.removeCallbacks(runnableSearch);

                    handler.postDelayed(runnableSearch, REQ_WAIT_TIME);
                }
                else
                {
                    // Below three characters, the pending search is dropped and a request already
                    // sent is cancelled, so results for deleted text cannot fill the dropdown.
                    handler.removeCallbacks(runnableSearch);
                    if(call!=null)
                    call.cancel();
                }

            }
        });



        aivExploreToggle = view.findViewById(R.id.aivExploreToggle);
        aivExploreToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each flip is written to the data manager with setExploreToggle, so the next view
                // of this screen starts in the same state.
                if(itemExplored) {

                    flExploreItems.setVisibility(View.GONE);
                    aivExploreToggle.setImageDrawable(getResources().getDrawable(R.mipmap.togglelft, null));
                    itemExplored = false;
                    ((MainActivity)context).mainPresenter.getDataManager().setExploreToggle(false);
                }
                else
                {
                    flExploreItems.setVisibility(View.VISIBLE);
                    aivExploreToggle.setImageDrawable(getResources().getDrawable(R.mipmap.togglerht, null));
                    itemExplored = true;
                    ((MainActivity)context).mainPresenter.getDataManager().setExploreToggle(true);
                    // Categories load once; the grid is still empty when the view started with
                    // the toggle off.
                    if (flExploreItems.getChildCount() == 0)
                        catagoriesandItems();
                }
            }
        });


        aivDeleteBt = view.findViewById(R.id.aivDeleteBt);
        aivDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // History is cleared only after the user confirms in the dialog.
                    showHistoryDelDialog(getContext(), getResources().getString(R.string.checkToDelHistory) );
            }
        });


                // Restores the grid from the stored toggle. When the toggle is on, categories load
                // at once; when it is off, the grid stays empty until the user switches it on.
                if (((MainActivity)context).mainPresenter.getDataManager().getExploreToggle() == true) {

                    flExploreItems.setVisibility(View.VISIBLE);
                    aivExploreToggle.setImageDrawable(getResources().getDrawable(R.mipmap.togglerht, null));
                    itemExplored = true;

                    catagoriesandItems();
                } else {
                    flExploreItems.setVisibility(View.GONE);
                    aivExploreToggle.setImageDrawable(getResources().getDrawable(R.mipmap.togglelft, null));
                    itemExplored = false;

                }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check keeps onResume from running before the view exists, because onResume
        // reads aetSearch and flHistoryTypes.
        if (isVisibleToUser && isResumed())
        {
            // refresh the history once the fragment becomes visible
            onResume();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity stored here is the target of every later cast to MainActivity.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the zero dropdown height set in onPause.
        aetSearch.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Clears both the list and the chip views before refilling them, so chips do not double on
        // repeated resumes. The reversal puts the latest stored keyword first.
        if(((MainActivity)context).mainPresenter.getDataManager().getSearchHistory()!=null){
            savedHistory.clear();
            savedHistory.addAll(((MainActivity)context).mainPresenter.getDataManager().getSearchHistory());
            flHistoryTypes.removeAllViews();
            Collections.reverse(savedHistory);


            for (int i = 0 ; i<savedHistory.size() ; i++)
            {
                View itemView = getLayoutInflater().inflate(R.layout.flexibleitem, flHistoryTypes, false);
                AppCompatTextView atvItemText = itemView.findViewById(R.id.atvItemText);

                atvItemText.setText(savedHistory.get(i));

                int  index = i;

                atvItemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("pageName",savedHistory.get(index));
                        data.putBoolean("historyKeywordClicked",true);
                        Fragment fragment = new SchoolSupplies();
                        fragment.setArguments(data);

                        ((SearchBase)getParentFragment()).replaceFragment(fragment,R.anim.slide_in_right,R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                });

                flHistoryTypes.addView(itemView);
            }

            atvEmptyHistory.setVisibility(View.GONE);


        }
        else
        {
            atvEmptyHistory.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Returns a RecyclerView layout manager that lays items out right to left (ROW_REVERSE) and
     * packs each row toward the end edge.
     */
    private RecyclerView.LayoutManager layoutManager()
    {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW_REVERSE);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_END);
        return flexboxLayoutManager;
    }

    /**
     * Clearing the text fires afterTextChanged with length 0, which drops any pending search and
     * cancels the request in flight. The catch absorbs the NullPointerException raised if this
     * runs before onViewCreated assigns aetSearch.
     */
    public void setSearchTextEmpty(){
        try{
            aetSearch.setText("");

        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Filters and text are read when the delay ends, not when it was posted, so the search uses
     * the latest typed text. categoryIdList is refilled with the checked category ids.
     */
    private Runnable runnableSearch = new Runnable() {
        @Override
        public void run() {
            if(((MainActivity)context).mainPresenter.getDataManager().getFilterdata()!=null) {
                if (((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getCatagories() != null) {
                    categoryIdList.clear();

                    for (int j= 0; j< ((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getCatagories().size();j++){
                        // Only categories marked checked contribute their ids to the request.
                        if( ((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(j).isChecked()) {
                            String id = String.valueOf(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(j).getId());
                            categoryIdList.add(id);
                        }
                    }
                }

                Log.e("list ","size : "+categoryIdList.size());

                // The price flag maps to sort "1"; otherwise sort is the empty string.
                if (((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getPriceCheked()){
                    sort="1";
                }
                else
                {
                    sort="";
                }
                max_price = ((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getMaxPrice();
                min_price = ((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getMinPrice();
                search(aetSearch.getText().toString(),categoryIdList,min_price,max_price,sort);
            }
            else
            {
                // Without filter data, the filter fields keep their previous values, which are
                // null the first time and are sent as empty strings.
                search(aetSearch.getText().toString(),categoryIdList,min_price,max_price,sort);
            }
        }
    };

    public void search(String keyword, ArrayList<String> categoryIds,String min,String max,String sort) {

        // A new ApiInterface is created from the shared Retrofit builder on each search and stored
        // in the api field.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

        Log.e("keyword ","valuesEmpty "+keyword);

        // Cancelling the previous request first means only the latest keyword's results can reach
        // the dropdown.
        if(call!=null)
            call.cancel();
        // String.valueOf of the list gives its bracketed form, so after the brackets are stripped
        // [3, 7] becomes "3, 7", and an empty list becomes "".
        String cagory_ids = String.valueOf(categoryIds).replace("[","").replace("]","");

         // The token comes from the data manager, and null filter values become empty strings.
         call =  api.search(((MainActivity)context).mainPresenter.getDataManager().getToken(),keyword,min==null?"":min,max==null?"":max,cagory_ids==null?"":cagory_ids,sort==null?"":sort);


        call.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess( CommonResponse response) {

                // The status code is compared as text against "200"; any other code leaves the
                // dropdown unchanged.
                if (response.getStatusCode().equalsIgnoreCase("200")) {

                HomepageResponce responce = response.toResponseModel(HomepageResponce.class);
                // An empty item list leaves the current adapter and dropdown as they are.
                if (responce.getItems().size()!=0){

                    // The adapter receives the text as it is when the response arrives, which may
                    // differ from the keyword that was sent.
                    SearchPageSearchAdapter arrayAdapter = new SearchPageSearchAdapter(Search.this,R.layout.autocompletesearch, responce.getItems(), aetSearch.getText().toString());
                    aetSearch.setAdapter(arrayAdapter);
                    // The dropdown is placed 5 pixels below the field.
                    aetSearch.setDropDownVerticalOffset(5);
                    aetSearch.showDropDown();
                    // Focus goes back to the field so the user can keep typing while the dropdown
                    // is open.
                    aetSearch.requestFocus();
                    call = null;
                }


                }
            }

            @Override
            public void onError( ApiError e) {
                // Setting call to null marks that no request is pending, so later cancel calls are
                // skipped.
                call = null;

            }

            @Override
            public void onFailure( Throwable e) {
                call = null;

            }
        });


    }

    /**
     * Loads the categories for the explore grid. A progress overlay is shown while the request
     * runs.
     */
    private void catagoriesandItems(){

        // Without a connection, no request is made and a dialog is shown. The grid stays empty, so
        // switching the toggle on later tries again.
        if (CommonUtils.isInternetConnected(context)) {
            ccProgressBar.setVisibility(View.VISIBLE);
            api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

            // Reads the stored filter the same way runnableSearch does; these values also go to
            // the homepage endpoint.
            if(((MainActivity)context).mainPresenter.getDataManager().getFilterdata()!=null) {
                if (((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getCatagories() != null) {
                    categoryIdList.clear();

                    for (int j= 0; j< ((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getCatagories().size();j++){
                        if( ((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(j).isChecked()) {
                            String id = String.valueOf(((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories().get(j).getId());
                    categoryIdList.add(id);
                        }

                    }
                }

                Log.e("list ","size : "+categoryIdList.size());

                if (((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getPriceCheked()){
                    sort="1";
                }
                else
                {
                    sort="";
                }
                max_price = ((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getMaxPrice();
                min_price = ((MainActivity)context).mainPresenter.getDataManager().getFilterdata().getMinPrice();
            }

            String cagory_ids = String.valueOf(categoryIdList).replace("[","").replace("]","");

            // This request takes its token from mainPresenter.token(), while search uses the data
            // manager's getToken.
            api.Homepage_data(((MainActivity)context).mainPresenter.token(),min_price==null?"":min_price,max_price==null?"":max_price,cagory_ids==null?"":cagory_ids,sort==null?"":sort).
                    enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                        @Override
                        public void onSuccess( CommonResponse response) {
                            // The overlay is hidden as soon as a response arrives, whatever its
                            // status code.
                            ccProgressBar.setVisibility(View.GONE);
                            if (response.getStatusCode().equalsIgnoreCase("200")) {

                                HomepageResponce responce = response.toResponseModel(HomepageResponce.class);

                                // Views are built only while the fragment is still added to its
                                // activity, because inflation and navigation need it.
                                if(responce!=null && isAdded()) {

                                    System.out.println("homeresponce" + responce);
                                    catagories = responce.getCatagories();

                                    if(catagories!=null) {

                                        // Sorts by ascending id, so the grid order follows ids
                                        // rather than server order. The comparator returns 1 for
                                        // equal ids and never returns 0.
                                        Collections.sort(catagories, new Comparator<Catagories>() {
                                            @Override
                                            public int compare(Catagories o1, Catagories o2) {
                                                return o1.getId() >= o2.getId() ? 1 : -1;
                                            }
                                        });

                                        // Chips are appended without clearing flExploreItems.
                                        // Callers load only into an empty grid: a freshly inflated
                                        // view, or the toggle after checking getChildCount.
                                        for (int i = 0 ; i<catagories.size() ; i++)
                                        {
                                            View itemView = getLayoutInflater().inflate(R.layout.flexibleitem, flExploreItems, false);
                                            AppCompatTextView atvItemText = itemView.findViewById(R.id.atvItemText);

                                            atvItemText.setText(catagories.get(i).getName());

                                            int  index = i;

                                            atvItemText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Bundle data = new Bundle();
                                                    // Category taps pass the numeric id as a long
                                                    // together with the name, and set fromExplore to
                                                    // true.
                                                    data.putLong("category_id",catagories.get(index).getId());
                                                    data.putString("pageName",catagories.get(index).getName());
                                                    data.putBoolean("historyKeywordClicked",false);
                                                    data.putBoolean("fromExplore",true);
                                                    Fragment fragment = new SchoolSupplies();
                                                    fragment.setArguments(data);

                                                    ((SearchBase)getParentFragment()).replaceFragment(fragment,R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_out_right,R.anim.slide_in_left);
                                                }
                                            });

                                            flExploreItems.addView(itemView);
                                        }

                                        // A successful load also stores the toggle as on.
                                        if(context!=null)
                                        ((MainActivity)context).mainPresenter.getDataManager().setExploreToggle(true);

                                    }
                                }

                            }
                            else if (isAdded()) {

                                // A non-200 status shows the server's message, but only while the
                                // fragment is added.
                                showDialog(getContext(), response.getMessage());
                            }


                        }

                        @Override
                        public void onError( ApiError e) {
                            // Returning early when the fragment is detached skips the dialog,
                            // which needs a live context.
                            if (!isAdded()) return;
                            ccProgressBar.setVisibility(View.GONE);
                            showDialog(getContext(), e.getMessage());
                            System.out.println("error" + e.getMessage());
                        }

                        @Override
                        public void onFailure( Throwable e) {
                            if (!isAdded()) return;

                            ccProgressBar.setVisibility(View.GONE);
                            // parseThrowableMessage returns a string resource id, which getString
                            // turns into text.
                            showDialog(getContext(), getString(((MainActivity)context).parseThrowableMessage(e)));
                            System.out.println("throwable----->" + e.getMessage());
                        }
                    });
        } else {

            showDialog(getContext(), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * Shows a plain message dialog. Because setCancelable is false, the back key does not close
     * it; only the OK button does.
     */
    public void showDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.simpledialoglayout);

        AppCompatTextView tvTextMessage = dialog.findViewById(R.id.atvTextMessage);

        tvTextMessage.setText(message);

        AppCompatTextView ok = dialog.findViewById(R.id.abtOk);
        ok.setText(getResources().getString(R.string.ok));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Adds a keyword to history and saves the whole list. The contains check means the loop adds
     * searchstr at most once, whatever the list length, and a keyword already present stays where
     * it is. The chips are not rebuilt here; notifyadapter does that from storage.
     */
    public void notifyHistoryAdapter(String searchstr) {

        if(savedHistory!=null && savedHistory.size() > 0)
        {

            for (int i = 0 ; i<savedHistory.size() ; i++)
            {
                if(!savedHistory.contains(searchstr))
                savedHistory.add(searchstr);
            }

            ((MainActivity)context).mainPresenter.getDataManager().saveSearchKeyword(savedHistory);
        }
        else
        {
            // For an empty list the keyword is added directly, with no duplicate check needed.
            savedHistory.add(searchstr);
            ((MainActivity)context).mainPresenter.getDataManager().saveSearchKeyword(savedHistory);
        }
    }


    /**
     * Reloads the history from the data manager and rebuilds the chips with the latest keyword
     * first, hiding the empty-state text when a stored list exists.
     */
    public void notifyadapter() {

        if(savedHistory!=null) {
            savedHistory.clear();

            if (((MainActivity)context).mainPresenter.getDataManager().getSearchHistory()!=null) {
                // This branch reads the history through getActivity() rather than the stored
                // context.
                savedHistory.addAll(((MainActivity)getActivity()).mainPresenter.getDataManager().getSearchHistory());
                flHistoryTypes.removeAllViews();
                Collections.reverse(savedHistory);
                for (int i = 0 ; i<savedHistory.size() ; i++)
                {
                    View itemView = getLayoutInflater().inflate(R.layout.flexibleitem, flHistoryTypes, false);
                    AppCompatTextView atvItemText = itemView.findViewById(R.id.atvItemText);

                    atvItemText.setText(savedHistory.get(i));

                    int  index = i;

                    atvItemText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle data = new Bundle();
                            data.putString("pageName",savedHistory.get(index));
                            data.putBoolean("historyKeywordClicked",true);
                            Fragment fragment = new SchoolSupplies();
                            fragment.setArguments(data);

                            ((SearchBase)getParentFragment()).replaceFragment(fragment,R.anim.slide_in_right,R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    });

                    flHistoryTypes.addView(itemView);

                }
                if(atvEmptyHistory.getVisibility() == View.VISIBLE)
                    atvEmptyHistory.setVisibility(View.GONE);

            } else

              if (((MainActivity)context).mainPresenter.getDataManager().getSearchHistory()!=null) {

                  savedHistory = ((MainActivity)context).mainPresenter.getDataManager().getSearchHistory();
                  atvEmptyHistory.setVisibility(View.GONE);

                  flHistoryTypes.removeAllViews();
                  Collections.reverse(savedHistory);
                  for (int i = 0 ; i<savedHistory.size() ; i++)
                  {
                      View itemView = getLayoutInflater().inflate(R.layout.flexibleitem, flHistoryTypes, false);
                      AppCompatTextView atvItemText = itemView.findViewById(R.id.atvItemText);

                      atvItemText.setText(savedHistory.get(i));

                      int  index = i;

                      atvItemText.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              Bundle data = new Bundle();
                              data.putString("pageName",savedHistory.get(index));
                              data.putBoolean("historyKeywordClicked",true);
                              Fragment fragment = new SchoolSupplies();
                              fragment.setArguments(data);

                              ((SearchBase)getParentFragment()).replaceFragment(fragment,R.anim.slide_in_right,R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                          }
                      });

                      flHistoryTypes.addView(itemView);
                  }

              }


              else{
             // With no stored history, savedHistory is replaced by an empty list and the
             // empty-state text is shown.
             savedHistory = new ArrayList<>();
              atvEmptyHistory.setVisibility(View.VISIBLE);

          }

        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Cancelling here stops a late response from opening the dropdown after the screen is
        // left.
        if(call!=null)
            call.cancel();
        // A zero height collapses any open dropdown; onResume restores it.
        aetSearch.setDropDownHeight(0);
        // Clearing the text also fires afterTextChanged with empty text, which removes any pending
        // runnableSearch.
        aetSearch.setText("");

    }

    /**
     * Confirmation dialog for deleting the history. On Yes, the stored history, the in-memory list
     * and the chips are cleared only when the list has entries, and the empty-state text is shown
     * either way.
     */
    public void showHistoryDelDialog(final Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.logoutdialoglayout);

        AppCompatTextView tvTextMessage = dialog.findViewById(R.id.atvTextMessage);

        tvTextMessage.setText(message);

        AppCompatTextView yes = dialog.findViewById(R.id.abtYes);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(savedHistory!=null && savedHistory.size() > 0)
                {

                    ((MainActivity)context).mainPresenter.getDataManager().clearSearchHistory();
                    savedHistory.clear();
                    flHistoryTypes.removeAllViews();

                }
                // The empty-state text is shown even when nothing was deleted, so the screen
                // matches an empty history.
                atvEmptyHistory.setVisibility(View.VISIBLE);

                dialog.dismiss();
            }
        });

        AppCompatTextView no = dialog.findViewById(R.id.abtNo);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
