/*
 * Builds the screen for listing an item: it collects images, title, quantity, description, a
 * category, a dollar price, a post type (for sale or wanted) and, for sale posts, availability
 * entries, then uploads them as one multipart request. The bottom button drives a small state
 * machine. Its first valid press switches the form into a read-only review, the edit icon reopens
 * the form for changes, and a press while the button reads the publish label sends the listing.
 * Form data lives in fragment fields (shownImages, addedAvailabilitiesList, checkedItemPositon,
 * isEditable, isWanted), so onActivityCreated can rebuild category rows, availability rows and
 * edit mode whenever the view is recreated. The host MainActivity supplies the data manager, the
 * token, back navigation and any freshly chosen image list, and a successful upload hands its
 * result to the Confirmed screen.
 */
package com.android.wave_market.fragments.homefragments.sell_item;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.homeadapters.imageselectionadapter.SellItemPagerAdapter;
import com.android.wave_market.fragments.homefragments.Confirmed;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.profilefragments.CreateSellerId;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.Catagories;
import com.android.wave_market.models.responsedata.dashboarddata.PublishSuccessDetails;
import com.android.wave_market.models.responsedata.payment.OrderedData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Fragment holding the sell form; its host must be MainActivity, because the stored context is
 * cast to it throughout and the cast would throw otherwise.
 */
public class SellYourItem extends Fragment {
    /**
     * Retrofit service, created again on each upload in sendFile.
     */
    private ApiInterface api;
    /**
     * Handed to sendFile unchanged; the image parts in the request are built from the paths in
     * shownImages.
     */
    private File file;
    /**
     * Context saved in onAttach and cast to MainActivity wherever the data manager, token or
     * navigation helpers are needed.
     */
    private Context context;
    /**
     * Overlay shown while the publish request runs and hidden again by each request callback,
     * provided the fragment is still added.
     */
    private ConstraintLayout ccProgressBar;

    /**
     * Public no-argument constructor the framework needs to recreate the fragment.
     */
    public SellYourItem() {
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // onAttach runs before onCreate, so the MainActivity casts in onCreate already see a
        // non-null context.
        this.context = context;
    }

    private ScrollView svScrollView;
    private AppCompatImageView ivBackBt, ivTopCart, aivAddAvailability, aivEditBt, aivCategoryArrow;
    private ConstraintLayout ccAvailabilitiesContainer, ccCategoryConatainer;
    private AppCompatTextView tvPageName, atvUploadImageBt, atvTitle, atvCategoryTitle,
            atvPriceTitle, atvAvailability, atvCategory, atvAddDiscrip, atvPostTitle,atvQuantityTitle;
    /**
     * Pager showing the selected images, one page per entry in shownImages.
     */
    private ViewPager discripImages;
    private SellItemPagerAdapter sellItemPagerAdapter;
    /**
     * One dot per pager page, built by setupPagerIndidcatorDots and restyled on every page change.
     */
    private ImageView[] ivArrayDotsPager;
    /**
     * llAvailabilities holds the editable availability rows with remove icons;
     * llReviwAvailabilities holds the read-only copies shown in review mode.
     */
    private LinearLayout llPagerDots, llAvailabilities, llReviwAvailabilities ,llCategoriesList;
    private AppCompatEditText aetAddTitle, aetAddDiscription, aetPrice,aetAddQuantity;
    private static final int REQUEST_PERMISSION_REQ_CODE = 1;
    private final int REQUEST_PERMISSION_REQ_CODE_Gallery = 2;
    private static final int CAMERA_CODE = 2344;
    private static final int GALLERY_CODE = 2444;
    /**
     * shownImages holds image paths, or a single empty string when no image is picked, so the
     * pager still has one page; addedAvailabilitiesList holds the formatted availability strings
     * that are sent to the server.
     */
    private ArrayList<String> shownImages, addedAvailabilitiesList;
    private AppCompatButton abtReview;
    private ArrayList<Catagories> filterData;
    /**
     * True while the form is reopened for editing after a review; both the review button and
     * onActivityCreated branch on it.
     */
    boolean isEditable = false;
    private View viewLine, viewLine1, viewLine2, viewLine3,viewLinePost,viewLineQuantity, vBottomLine;
    private RadioGroup rgPostTypes;
    private RadioButton rbCategory;
    /**
     * Server id of the chosen category, sent as category_id; stays -1 until a category row is
     * clicked or restored.
     */
    private long lastSelaectedButtonId = -1;
    /**
     * Position of the checked category row in llCategoriesList, -1 when none; it is used to
     * uncheck the previous row, since the rows share no RadioGroup.
     */
    private int checkedItemPositon = -1;
    private int parentPosition;
    /**
     * Order data parsed from a successful publish response and passed on to Confirmed.
     */
    private ArrayList<OrderedData> orderedData = new ArrayList<OrderedData>();
    /**
     * Set by the post type radio group. True skips the availability check and sends item_post_type
     * 1; false sends 0.
     */
    private boolean isWanted = false;
    /**
     * Tells the shared date listener which label to fill: true for the from date, false for the to
     * date.
     */
    private boolean selectedDatefrom = false;


    /**
     * Creates the lists once per fragment instance, so they outlive any single view;
     * onActivityCreated rebuilds each new view from them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addedAvailabilitiesList = new ArrayList<>();
        // Uses the data manager's category list when both the filter data and its categories
        // exist, and falls back to an empty list so filterData is never null.
        if (((MainActivity) context).mainPresenter.getDataManager().getFilterdata() != null && ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories() != null) {
            filterData = ((MainActivity) context).mainPresenter.getDataManager().getFilterdata().getCatagories();
        } else {
            filterData = new ArrayList<>();
        }

        shownImages = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sellyouritem, container, false);
    }

    /**
     * Binds views and wires the click, text and radio handlers; the form content itself is filled
     * later in onActivityCreated.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        tvPageName = view.findViewById(R.id.pagename);
        viewLine = view.findViewById(R.id.viewLine);
        viewLine1 = view.findViewById(R.id.viewLine1);
        viewLine2 = view.findViewById(R.id.viewLine2);
        viewLine3 = view.findViewById(R.id.viewLine3);
        viewLineQuantity = view.findViewById(R.id.viewLineQuantity);
        viewLinePost = view.findViewById(R.id.viewLinePost);
        atvTitle = view.findViewById(R.id.atvTitle);
        atvAddDiscrip = view.findViewById(R.id.atvAddDiscrip);
        atvCategoryTitle = view.findViewById(R.id.atvCategoryTitle);
        atvPriceTitle = view.findViewById(R.id.atvPriceTitle);
        atvAvailability = view.findViewById(R.id.atvAvailability);
        svScrollView = view.findViewById(R.id.svScrollView);
        rgPostTypes = view.findViewById(R.id.rgPostTypes);
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);

        tvPageName.setText(getResources().getString(R.string.sellyouritem));
        ivBackBt = view.findViewById(R.id.menu_icon);
        ccAvailabilitiesContainer = view.findViewById(R.id.ccAvailabilitiesContainer);
        discripImages = view.findViewById(R.id.vpDiscripImages);
        llPagerDots = view.findViewById(R.id.pager_dots);
        atvQuantityTitle = view.findViewById(R.id.atvQuantityTitle);

        // The toolbar's menu icon is reused as a back arrow that delegates to the activity's back
        // handling.
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) context).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        atvUploadImageBt = view.findViewById(R.id.atvUploadImageBt);
        aivAddAvailability = view.findViewById(R.id.aivAddAvailability);
        aetAddTitle = view.findViewById(R.id.aetAddTitle);
        aetAddDiscription = view.findViewById(R.id.aetAddDiscription);
        atvCategory = view.findViewById(R.id.atvCatagory);
        aivCategoryArrow = view.findViewById(R.id.aivCategoryArrow);
        ccCategoryConatainer = view.findViewById(R.id.ccCategoryConatainer);
        llCategoriesList = view.findViewById(R.id.llCategoriesList);
        atvPostTitle = view.findViewById(R.id.atvPostTitle);

        atvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the category label toggles the category list. Both branches scroll the
                // form to the bottom, so an opened list comes into view.
                if (ccCategoryConatainer.getVisibility() == View.VISIBLE) {
                    ccCategoryConatainer.setVisibility(View.GONE);
                    svScrollView.fullScroll(View.FOCUS_DOWN);
                } else {
                    ccCategoryConatainer.setVisibility(View.VISIBLE);
                    svScrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        aetPrice = view.findViewById(R.id.aetPrice);
        aetAddQuantity = view.findViewById(R.id.aetAddQuantity);
        llAvailabilities = view.findViewById(R.id.llAvailabilities);
        llReviwAvailabilities = view.findViewById(R.id.llReviwAvailabilities);
        abtReview = view.findViewById(R.id.abtReviewBt);

        atvUploadImageBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageSelection imageSelection = new ImageSelection();
                Bundle bundle = new Bundle();
                // An empty first entry is dropped before opening image selection, so the next
                // screen receives only real paths. With no entries at all, the bundle carries no
                // images key.
                if (shownImages != null && shownImages.size() > 0) {
                    if (TextUtils.isEmpty(shownImages.get(0).trim())) {
                        shownImages.remove(0);
                        // The adapter shows this same list, so it must be told that the list
                        // shrank.
                        sellItemPagerAdapter.notifyDataSetChanged();
                        bundle.putSerializable("images", shownImages);
                    } else {
                        bundle.putSerializable("images", shownImages);
                    }
                }
                imageSelection.setArguments(bundle);
                // Navigation only happens when the parent is HomeBase; otherwise the click builds
                // the fragment and does nothing more.
                if (getParentFragment() instanceof HomeBase) {
                    ((HomeBase) getParentFragment()).replaceFragment(imageSelection, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }


            }
        });
        // The toolbar's end icon serves as the edit toggle; it stays hidden until the first
        // successful review shows it.
        aivEditBt = view.findViewById(R.id.bar_end_icon);
        aivEditBt.setImageDrawable(context.getDrawable(R.mipmap.edit));
        aivEditBt.setVisibility(View.GONE);

        aivEditBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not editing, this restores the editable look (hint titles, underlines, 10dp
                // padding, enabled black fields) and relabels the button with the update text.
                // When already editing, it presses the review button, so the same validation runs
                // before edit mode is left.
                if (!isEditable) {

                    // Post type radios are disabled in review mode and enabled again here, so the
                    // type can change while editing.
                    for (int i = 0; i < rgPostTypes.getChildCount(); i++) {
                        rgPostTypes.getChildAt(i).setEnabled(true);
                    }
                    atvTitle.setText(getResources().getString(R.string.add_title));
                    atvTitle.setTextColor(getResources().getColor(R.color.dotcolor));
                    atvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
                    atvAddDiscrip.setText(getResources().getString(R.string.add_discription));
                    atvAddDiscrip.setTextColor(getResources().getColor(R.color.dotcolor));
                    atvAddDiscrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
                    atvCategoryTitle.setTextColor(getResources().getColor(R.color.dotcolor));
                    atvCategoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
                    atvPriceTitle.setTextColor(getResources().getColor(R.color.dotcolor));
                    atvPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
                    atvAvailability.setTextColor(getResources().getColor(R.color.dotcolor));
                    atvAvailability.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
                    atvPostTitle.setTextColor(getResources().getColor(R.color.dotcolor));
                    atvPostTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
                    atvQuantityTitle.setTextColor(getResources().getColor(R.color.dotcolor));
                    atvQuantityTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));

                    viewLine.setVisibility(View.VISIBLE);
                    viewLine1.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.VISIBLE);
                    viewLine3.setVisibility(View.VISIBLE);
                    viewLinePost.setVisibility(View.VISIBLE);
                    viewLineQuantity.setVisibility(View.VISIBLE);

                    // Converts 10dp to pixels for the field padding; on a display with density 2.0
                    // this gives 20 px, against the 2dp used in review mode.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

                    // apply it dynamically
                    aetPrice.setEnabled(true);
                    aetPrice.setPadding(0, px, 0, px);
                    aetPrice.setTextColor(getResources().getColor(R.color.black));
                    atvCategory.setEnabled(true);
                    atvCategory.setPadding(0, px, 0, px);
                    atvCategory.setTextColor(getResources().getColor(R.color.black));
                    aivCategoryArrow.setVisibility(View.VISIBLE);
                    aetAddDiscription.setEnabled(true);
                    aetAddDiscription.setPadding(0, px, 0, px);
                    aetAddDiscription.setTextColor(getResources().getColor(R.color.black));
                    aetAddQuantity.setEnabled(true);
                    aetAddQuantity.setPadding(0, px, 0, px);
                    aetAddQuantity.setTextColor(getResources().getColor(R.color.black));
                    aetAddTitle.setEnabled(true);
                    aetAddTitle.setPadding(0, px, 0, px);
                    aetAddTitle.setTextColor(getResources().getColor(R.color.black));
                    // Wanted posts have no availability, so the add icon stays hidden for them.
                    if (!isWanted) {
                        aivAddAvailability.setVisibility(View.VISIBLE);
                    }

                    atvUploadImageBt.setVisibility(View.VISIBLE);
                    llAvailabilities.setVisibility(View.VISIBLE);
                    llReviwAvailabilities.setVisibility(View.GONE);

                    abtReview.setText(getResources().getString(R.string.update));
                    isEditable = true;
                    // The icon becomes a done mark, and its next click goes through the review
                    // button.
                    aivEditBt.setImageDrawable(getResources().getDrawable(R.mipmap.done, null));
                } else {
                    // If validation fails the form stays editable, because isEditable is only
                    // cleared after every check passes.
                    abtReview.performClick();
                }
            }
        });

        aetPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps a leading dollar sign by prepending one to any text that lacks it. Typing
                // 5 into an empty field yields $5 with the cursor at the end, and clearing the
                // field leaves a lone $. The setText call re-enters this watcher, which then stops
                // because the text starts with $.
                if (!s.toString().startsWith("$")) {
                    if (s.length() > 0) {
                        aetPrice.setSelection(1);
                    }
                    aetPrice.setText("$" + s.toString());
                    Selection.setSelection(aetPrice.getText(), aetPrice.getText().length());
                }
            }
        });


        aivAddAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvailabilityDialog(getContext());
            }
        });

        abtReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and show one message for the first failure: images,
                // title, quantity, description, category, price, availability. A list whose first
                // entry is empty means no real image was picked.
                if (shownImages != null && (shownImages.size() == 0 || TextUtils.isEmpty(shownImages.get(0)))) {
                    showDialog(getContext(), getResources().getString(R.string.selectImage));
                } else if (TextUtils.isEmpty(aetAddTitle.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.entertitle));
                } else if (TextUtils.isEmpty(aetAddQuantity.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enterQuantity));
                } else if (TextUtils.isEmpty(aetAddDiscription.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.enterdescription));
                } else if (TextUtils.isEmpty(atvCategory.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.selectcategory));
                } else if (TextUtils.isEmpty(aetPrice.getText().toString().replace("$", "").trim()) || aetPrice.getText().toString().replace("$", "").trim().equalsIgnoreCase("0")) {
                    showDialog(getContext(), getResources().getString(R.string.enterprice));
                } else if (!isWanted && (addedAvailabilitiesList == null || addedAvailabilitiesList.size() == 0)) {
                    showDialog(getContext(), getResources().getString(R.string.selectavailability));
                } else {
                    // Post type radios are locked once the form passes validation, whichever
                    // branch follows.
                    for (int i = 0; i < rgPostTypes.getChildCount(); i++) {
                        rgPostTypes.getChildAt(i).setEnabled(false);
                    }
                    // Three cases follow: leaving edit mode back to review, publishing from
                    // review, and the first switch into review from the initial form.
                    if (isEditable) {
                        atvTitle.setText(getResources().getString(R.string.title));
                        atvTitle.setTextColor(getResources().getColor(R.color.black));
                        atvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvAddDiscrip.setText(getResources().getString(R.string.description));
                        atvAddDiscrip.setTextColor(getResources().getColor(R.color.black));
                        atvAddDiscrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvCategoryTitle.setTextColor(getResources().getColor(R.color.black));
                        atvCategoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvPriceTitle.setTextColor(getResources().getColor(R.color.black));
                        atvPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvAvailability.setTextColor(getResources().getColor(R.color.black));
                        atvAvailability.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvQuantityTitle.setTextColor(getResources().getColor(R.color.black));
                        atvQuantityTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvPostTitle.setTextColor(getResources().getColor(R.color.black));
                        atvPostTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));

                        viewLine.setVisibility(View.GONE);
                        viewLine1.setVisibility(View.GONE);
                        viewLine2.setVisibility(View.GONE);
                        viewLine3.setVisibility(View.GONE);
                        viewLinePost.setVisibility(View.GONE);
                        viewLineQuantity.setVisibility(View.GONE);

                        // The 2dp padding gives the read-only fields a tighter look than the 10dp
                        // used while editing.
                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());

                        // apply it dynamically
                        aetPrice.setEnabled(false);
                        aetPrice.setPadding(0, px, 0, px);
                        aetPrice.setTextColor(getResources().getColor(R.color.lightblack));
                        atvCategory.setEnabled(false);
                        atvCategory.setPadding(0, px, 0, px);
                        atvCategory.setTextColor(getResources().getColor(R.color.lightblack));
                        aivCategoryArrow.setVisibility(View.GONE);
                        aetAddDiscription.setEnabled(false);
                        aetAddDiscription.setPadding(0, px, 0, px);
                        aetAddDiscription.setTextColor(getResources().getColor(R.color.lightblack));
                        aetAddQuantity.setEnabled(false);
                        aetAddQuantity.setPadding(0, px, 0, px);
                        aetAddQuantity.setTextColor(getResources().getColor(R.color.lightblack));
                        aetAddTitle.setEnabled(false);
                        aetAddTitle.setPadding(0, px, 0, px);
                        aetAddTitle.setTextColor(getResources().getColor(R.color.lightblack));

                        aivAddAvailability.setVisibility(View.GONE);
                        atvUploadImageBt.setVisibility(View.GONE);
                        llAvailabilities.setVisibility(View.GONE);
                        llReviwAvailabilities.setVisibility(View.VISIBLE);


                        // The review list is cleared first so that repeated reviews do not stack
                        // duplicate rows; each copy has its remove icon hidden.
                        llReviwAvailabilities.removeAllViews();
                        for (int i = 0; i < addedAvailabilitiesList.size(); i++) {
                            final View catagoryitems = getLayoutInflater().inflate(R.layout.ll_availabilty, llReviwAvailabilities, false);
                            AppCompatTextView atvAvailabilityTime = catagoryitems.findViewById(R.id.atvAvailabilityTime);
                            AppCompatImageView aivRemoveAvailability = catagoryitems.findViewById(R.id.aivRemoveAvailability);
                            aivRemoveAvailability.setVisibility(View.GONE);
                            atvAvailabilityTime.setText(addedAvailabilitiesList.get(i));
                            llReviwAvailabilities.addView(catagoryitems);
                        }

                        abtReview.setText(getResources().getString(R.string.publish));
                        if (ccCategoryConatainer.getVisibility() == View.VISIBLE) {
                            ccCategoryConatainer.setVisibility(View.GONE);
                        }
                        // Clearing isEditable means the next press, with the button now reading
                        // the publish label, falls into the publish branch.
                        isEditable = false;
                        aivEditBt.setImageDrawable(getResources().getDrawable(R.mipmap.edit, null));
                        aivEditBt.setVisibility(View.VISIBLE);
                    } else if (abtReview.getText().toString().equalsIgnoreCase(getResources().getString(R.string.publish)) && !isEditable) {
                        if (isWanted) {
                            publishItem(1);
                        } else {
                            publishItem(0);
                        }
                    } else {
                        // First review from the initial form. It applies the same read-only
                        // styling and publish label as the edit branch, and then shows the edit
                        // icon.
                        atvTitle.setText(getResources().getString(R.string.title));
                        atvTitle.setTextColor(getResources().getColor(R.color.black));
                        atvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvAddDiscrip.setText(getResources().getString(R.string.description));
                        atvAddDiscrip.setTextColor(getResources().getColor(R.color.black));
                        atvAddDiscrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvQuantityTitle.setTextColor(getResources().getColor(R.color.black));
                        atvQuantityTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvCategoryTitle.setTextColor(getResources().getColor(R.color.black));
                        atvCategoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvPriceTitle.setTextColor(getResources().getColor(R.color.black));
                        atvPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvAvailability.setTextColor(getResources().getColor(R.color.black));
                        atvAvailability.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
                        atvPostTitle.setTextColor(getResources().getColor(R.color.black));
                        atvPostTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));

                        viewLine.setVisibility(View.GONE);
                        viewLine1.setVisibility(View.GONE);
                        viewLine2.setVisibility(View.GONE);
                        viewLine3.setVisibility(View.GONE);
                        viewLinePost.setVisibility(View.GONE);
                        viewLineQuantity.setVisibility(View.GONE);

                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());

                        aetPrice.setEnabled(false);
                        aetPrice.setPadding(0, px, 0, px);
                        aetPrice.setTextColor(getResources().getColor(R.color.lightblack));
                        atvCategory.setEnabled(false);
                        atvCategory.setPadding(0, px, 0, px);
                        atvCategory.setTextColor(getResources().getColor(R.color.lightblack));
                        aivCategoryArrow.setVisibility(View.GONE);
                        aetAddDiscription.setEnabled(false);
                        aetAddDiscription.setPadding(0, px, 0, px);
                        aetAddDiscription.setTextColor(getResources().getColor(R.color.lightblack));
                        aetAddTitle.setEnabled(false);
                        aetAddTitle.setPadding(0, px, 0, px);
                        aetAddTitle.setTextColor(getResources().getColor(R.color.lightblack));
                        aetAddQuantity.setEnabled(false);
                        aetAddQuantity.setPadding(0, px, 0, px);
                        aetAddQuantity.setTextColor(getResources().getColor(R.color.lightblack));
                        aivAddAvailability.setVisibility(View.GONE);
                        atvUploadImageBt.setVisibility(View.GONE);
                        llAvailabilities.setVisibility(View.GONE);
                        llReviwAvailabilities.setVisibility(View.VISIBLE);


                        // Builds a read-only copy of each availability entry with its remove icon
                        // hidden.
                        for (int i = 0; i < addedAvailabilitiesList.size(); i++) {
                            final View catagoryitems = getLayoutInflater().inflate(R.layout.ll_availabilty, llReviwAvailabilities, false);
                            AppCompatTextView atvAvailabilityTime = catagoryitems.findViewById(R.id.atvAvailabilityTime);
                            AppCompatImageView aivRemoveAvailability = catagoryitems.findViewById(R.id.aivRemoveAvailability);
                            aivRemoveAvailability.setVisibility(View.GONE);
                            atvAvailabilityTime.setText(addedAvailabilitiesList.get(i));
                            llReviwAvailabilities.addView(catagoryitems);
                        }
                        abtReview.setText(getResources().getString(R.string.publish));
                        if (ccCategoryConatainer.getVisibility() == View.VISIBLE) {
                            ccCategoryConatainer.setVisibility(View.GONE);
                        }
                        // Showing the edit icon lets the user reopen the form from review.
                        aivEditBt.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // The checked radio id decides the post type. For sale shows the availability section;
        // wanted hides it and lifts the availability requirement.
        rgPostTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbForSale:
                        ccAvailabilitiesContainer.setVisibility(View.VISIBLE);
                        aivAddAvailability.setVisibility(View.VISIBLE);
                        atvAvailability.setVisibility(View.VISIBLE);
                        isWanted = false;
                        break;

                    case R.id.rbWanted:
                        isWanted = true;
                        ccAvailabilitiesContainer.setVisibility(View.GONE);
                        aivAddAvailability.setVisibility(View.GONE);
                        atvAvailability.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs after each view creation and fills the new view from fragment fields: category rows,
     * edit mode, availability rows and the image pager.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds one row per home category. Each row's radio button is tagged with its position,
        // which is also its child index in llCategoriesList, so the click handler can look rows up
        // by position.
        if (((MainActivity) context).mainPresenter.getDataManager().getHomeCategories() != null) {
            for (int i = 0; i < ((MainActivity) context).mainPresenter.getDataManager().getHomeCategories().size(); i++) {
                final View catagoryitems = getLayoutInflater().inflate(R.layout.sellitemcatagorylayout, llCategoriesList, false);
                AppCompatTextView atvCategory = catagoryitems.findViewById(R.id.atvCatagorytype);
                atvCategory.setText(((MainActivity) context).mainPresenter.getDataManager().getHomeCategories().get(i).getName());
                rbCategory = catagoryitems.findViewById(R.id.rbCategory);
                rbCategory.setTag(i);
                // Every row's button has the same id, so the saved view state would give them all
                // the last row's state when the view is recreated. The check below sets it instead.
                rbCategory.setSaveEnabled(false);

                // Restores the checked row, the category id and the label after the view is
                // recreated, since checkedItemPositon outlives the view.
                if (checkedItemPositon == i) {
                    rbCategory.setChecked(true);
                    lastSelaectedButtonId = ((MainActivity) context).mainPresenter.getDataManager().getHomeCategories().get(checkedItemPositon).getId();
                    ccCategoryConatainer.setVisibility(View.GONE);
                    SellYourItem.this.atvCategory.setText(((MainActivity) context).mainPresenter.getDataManager().getHomeCategories().get(checkedItemPositon).getName());
                }

                rbCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rows sit in separate inflated layouts, not in one RadioGroup, so the
                        // previously checked row is unchecked by hand. Picking row 0 after row 2
                        // unchecks child 2, sets checkedItemPositon to 0 and checks child 0.
                        if (checkedItemPositon != -1) {
                            View childView = llCategoriesList.getChildAt(checkedItemPositon);
                            rbCategory = childView.findViewById(R.id.rbCategory);
                            rbCategory.setChecked(false);
                        }

                        checkedItemPositon = (int) view.getTag();
                        View childView = llCategoriesList.getChildAt(checkedItemPositon);
                        rbCategory = childView.findViewById(R.id.rbCategory);
                        rbCategory.setChecked(true);
                        // The category id, not the row position, is what sendFile later sends as
                        // category_id.
                        lastSelaectedButtonId = ((MainActivity) context).mainPresenter.getDataManager().getHomeCategories().get(checkedItemPositon).getId();
                        ccCategoryConatainer.setVisibility(View.GONE);
                        SellYourItem.this.atvCategory.setText(((MainActivity) context).mainPresenter.getDataManager().getHomeCategories().get(checkedItemPositon).getName());

                    }
                });

                llCategoriesList.addView(catagoryitems);

            }

        }


        // Restores the editable styling when the view is recreated while editing, mirroring the
        // edit icon handler.
        if (isEditable) {

            for (int i = 0; i < rgPostTypes.getChildCount(); i++) {
                rgPostTypes.getChildAt(i).setEnabled(true);
            }
            atvTitle.setText(getResources().getString(R.string.add_title));
            atvTitle.setTextColor(getResources().getColor(R.color.dotcolor));
            atvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
            atvAddDiscrip.setText(getResources().getString(R.string.add_discription));
            atvAddDiscrip.setTextColor(getResources().getColor(R.color.dotcolor));
            atvAddDiscrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
            atvCategoryTitle.setTextColor(getResources().getColor(R.color.dotcolor));
            atvCategoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
            atvPriceTitle.setTextColor(getResources().getColor(R.color.dotcolor));
            atvPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
            atvAvailability.setTextColor(getResources().getColor(R.color.dotcolor));
            atvAvailability.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
            atvPostTitle.setTextColor(getResources().getColor(R.color.dotcolor));
            atvPostTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));
            atvQuantityTitle.setTextColor(getResources().getColor(R.color.dotcolor));
            atvQuantityTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sp));

            viewLine.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
            viewLine3.setVisibility(View.VISIBLE);
            viewLinePost.setVisibility(View.VISIBLE);
            viewLineQuantity.setVisibility(View.VISIBLE);

            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());


            aetPrice.setEnabled(true);
            aetPrice.setPadding(0, px, 0, px);
            aetPrice.setTextColor(getResources().getColor(R.color.black));
            atvCategory.setEnabled(true);
            atvCategory.setPadding(0, px, 0, px);
            atvCategory.setTextColor(getResources().getColor(R.color.black));
            aivCategoryArrow.setVisibility(View.VISIBLE);
            aetAddDiscription.setEnabled(true);
            aetAddDiscription.setPadding(0, px, 0, px);
            aetAddDiscription.setTextColor(getResources().getColor(R.color.black));
            aetAddQuantity.setEnabled(true);
            aetAddQuantity.setPadding(0, px, 0, px);
            aetAddQuantity.setTextColor(getResources().getColor(R.color.black));
            aetAddTitle.setEnabled(true);
            aetAddTitle.setPadding(0, px, 0, px);
            aetAddTitle.setTextColor(getResources().getColor(R.color.black));
            if (!isWanted) {
                aivAddAvailability.setVisibility(View.VISIBLE);
            }
            atvUploadImageBt.setVisibility(View.VISIBLE);
            llAvailabilities.setVisibility(View.VISIBLE);
            llReviwAvailabilities.setVisibility(View.GONE);
        }
        // The availability rows are rebuilt after every view recreation, in edit mode and before
        // the first review alike. Remove handlers capture the entry text, not an index, so
        // removing one row does not shift the others.
        llAvailabilities.removeAllViews();
        for (int i = 0; i < addedAvailabilitiesList.size(); i++) {
            final View catagoryitems = getLayoutInflater().inflate(R.layout.ll_availabilty, llAvailabilities, false);
            AppCompatTextView atvAvailabilityTime = catagoryitems.findViewById(R.id.atvAvailabilityTime);
            AppCompatImageView aivRemoveAvailability = catagoryitems.findViewById(R.id.aivRemoveAvailability);
            // capture the entry itself, list indices shift once an earlier entry is removed
            final String availability = addedAvailabilitiesList.get(i);
            aivRemoveAvailability.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAvailabilities.removeView(catagoryitems);
                    RemoveViewFromList(availability);
                }
            });
            atvAvailabilityTime.setText(addedAvailabilitiesList.get(i));
            llAvailabilities.addView(catagoryitems);
        }
        if (isEditable) {
            // Rebuilds the edit-mode form after view recreation.
            abtReview.setText(getResources().getString(R.string.update));
            ((MainActivity) context).mainPresenter.getDataManager().setEditableMode(true);
            aivEditBt.setImageDrawable(getResources().getDrawable(R.mipmap.done, null));
            aivEditBt.setVisibility(View.VISIBLE);
        }
        // An image list handed over through the activity is taken once. A non-empty list replaces
        // shownImages, an empty one leaves a single empty entry, and the activity's reference is
        // then cleared so a later recreation keeps the fragment's own list.
        if (((MainActivity) context).getPublishImagesList() != null) {
            if (((MainActivity) context).getPublishImagesList().size() == 0) {
                shownImages.clear();
                shownImages.add("");
            } else {
                shownImages = ((MainActivity) context).getPublishImagesList();
            }
            ((MainActivity) context).setPublishImagesList(null);

            // The adapter and the dots both read the same list instance.
            sellItemPagerAdapter = new SellItemPagerAdapter(this, shownImages);
            discripImages.setAdapter(sellItemPagerAdapter);
            setupPagerIndidcatorDots(shownImages);
            // The pager starts at page 0, so the first dot is highlighted; shownImages has at
            // least one entry at this point.
            ivArrayDotsPager[0].setImageResource(R.drawable.select_dot_viewpager);

            discripImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Every dot is reset before the selected page's dot is highlighted, so exactly
                    // one stays selected.
                    for (ImageView img : ivArrayDotsPager) {
                        img.setImageResource(R.drawable.unselected_dot_viewpager);
                    }
                    ivArrayDotsPager[i].setImageResource(R.drawable.select_dot_viewpager);

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } else {
            // Without a handed-over list the fragment keeps its own images, adding an empty entry
            // when there are none so that neither the pager nor the dot array is empty.
            if (shownImages.size() == 0) {
                shownImages.add("");
            }
            sellItemPagerAdapter = new SellItemPagerAdapter(this, shownImages);
            discripImages.setAdapter(sellItemPagerAdapter);
            setupPagerIndidcatorDots(shownImages);
            ivArrayDotsPager[0].setImageResource(R.drawable.select_dot_viewpager);

            discripImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    for (ImageView img : ivArrayDotsPager) {
                        img.setImageResource(R.drawable.unselected_dot_viewpager);
                    }
                    ivArrayDotsPager[i].setImageResource(R.drawable.select_dot_viewpager);

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }


    /**
     * Shows a dialog that builds one availability entry from a date range, a time range and a
     * location. Done validates the fields, then appends both a removable row and its text to
     * addedAvailabilitiesList.
     */
    public void showAvailabilityDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so only Done after passing validation or Cancel closes it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.availability_dialog);

        AppCompatEditText aetLocation = dialog.findViewById(R.id.aetLocation);
        aetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aetLocation.setCursorVisible(true);
            }
        });
        // The keyboard's action key hides the soft keyboard and the cursor, consuming the event
        // when the input method is active.
        aetLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) aetLocation.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm.isActive()) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    aetLocation.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });

        AppCompatTextView atvTimeFrom = dialog.findViewById(R.id.atvTimeFrom);
        AppCompatTextView atvTimeTo = dialog.findViewById(R.id.atvTimeTo);
        AppCompatTextView atvDateto = dialog.findViewById(R.id.atvDateto);
        AppCompatTextView atvDatefrom = dialog.findViewById(R.id.atvDatefrom);
        AppCompatTextView abtDone = dialog.findViewById(R.id.abtDone);
        AppCompatTextView abtCancel = dialog.findViewById(R.id.abtCancel);


        // One calendar backs both date pickers, so the second picker opens at the date chosen in
        // the first.
        final Calendar myCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The same listener serves both labels; selectedDatefrom, set by whichever label
                // was tapped, picks the target.
                if (selectedDatefrom) {
                    updateLabel(myCalendar, atvDatefrom);
                } else {
                    updateLabel(myCalendar, atvDateto);
                }

            }

        };

        atvDateto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedDatefrom = false;
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH));
                // The minimum date is one second before now, so today stays selectable while past
                // days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }

        });

        atvDatefrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedDatefrom = true;
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }

        });


        atvTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openTimeFragment(context, atvTimeFrom);
            }
        });
        atvTimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimeFragment(context, atvTimeTo);
            }
        });

        abtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order from date, to date, from time, to time, location, and
                // stop at the first empty field.
                if (TextUtils.isEmpty(atvDatefrom.getText())) {
                    showDialog(context, getResources().getString(R.string.selectFromDate));
                } else if (TextUtils.isEmpty(atvDateto.getText())) {
                    showDialog(context, getResources().getString(R.string.selectToDate));
                } else if (TextUtils.isEmpty(atvTimeFrom.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.fromtime));
                } else if (TextUtils.isEmpty(atvTimeTo.getText())) {
                    showDialog(getContext(), getResources().getString(R.string.totime));

                } else if (TextUtils.isEmpty(aetLocation.getText().toString())) {
                    showDialog(getContext(), getResources().getString(R.string.locationselection));
                } else {
                    final View catagoryitems = getLayoutInflater().inflate(R.layout.ll_availabilty, llAvailabilities, false);
                    AppCompatTextView atvAvailabilityTime = catagoryitems.findViewById(R.id.atvAvailabilityTime);
                    AppCompatImageView aivRemoveAvailability = catagoryitems.findViewById(R.id.aivRemoveAvailability);
                    // The entry text has the form from-date - to-date, start-time - end-time
                    // @location. This exact string is shown, stored and later used to remove the
                    // entry.
                    String text = atvDatefrom.getText() + " - " + atvDateto.getText() + ", " + atvTimeFrom.getText().toString() + " - " + atvTimeTo.getText().toString() + " @" + aetLocation.getText().toString();
                    aivRemoveAvailability.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            llAvailabilities.removeView(catagoryitems);
                            // Removal matches on the text, so it works wherever the entry now sits
                            // in the list.
                            RemoveViewFromList(text);
                        }
                    });

                    atvAvailabilityTime.setText(text);
                    addedAvailabilitiesList.add(text);
                    llAvailabilities.addView(catagoryitems);
                    dialog.dismiss();
                }
            }
        });

        abtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Shows the progress overlay, strips every dollar sign from the price and sends the form;
     * isWanted is 1 for wanted posts and 0 for sale posts.
     */
    public void publishItem(int isWanted) {
        ccProgressBar.setVisibility(View.VISIBLE);
        // The dollar sign is escaped because replaceAll takes a regular expression, where a bare $
        // is an end anchor.
        String price = aetPrice.getText().toString().replaceAll("\\$", "");
        Log.e("Price -------->", price);
        sendFile(price, aetAddTitle.getText().toString(),
                aetAddDiscription.getText().toString(), String.valueOf(lastSelaectedButtonId),
                addedAvailabilitiesList, file, isWanted,
                aetAddQuantity.getText().toString(), shownImages);

    }

    /**
     * Opens a 12-hour time picker set to the current time and writes the chosen time into the
     * given label.
     */
    void openTimeFragment(Context context, AppCompatTextView appCompatTextView) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                Date dt = null;
                // Builds an hour:minute string and reparses it. A pick of 14 and 5 becomes 14:5,
                // parses as 14:05 and is shown as 02:05 PM in an English locale.
                String minutesfinal = "" + selectedHour + ":" + selectedMinute;
                SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
                try {
                    dt = stf.parse(minutesfinal);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat st = new SimpleDateFormat("hh:mm aa");

                String time = st.format(dt);
                appCompatTextView.setText(time);
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }



    /**
     * Removes the first entry equal to text, ignoring case. If two rows hold identical text,
     * either remove icon drops one of the equal entries, so the list stays in step with the rows.
     */
    public void RemoveViewFromList(String text) {
        try {
            for (int i = 0; i < addedAvailabilitiesList.size(); i++) {
                if (addedAvailabilitiesList.get(i).equalsIgnoreCase(text)) {
                    addedAvailabilitiesList.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to the superclass; no permission results are handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only forwards to the superclass; activity results are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a message in a non-cancelable dialog that closes only through its OK button.
     */
    public void showDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.simpledialoglayout);

        AppCompatTextView atvTextMessage = dialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(message);
        AppCompatTextView abtOk = dialog.findViewById(R.id.abtOk);
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds a multipart form with the listing fields and one image part per path, then posts it
     * with the user's token. The response leads to Confirmed or to an error dialog.
     */
    public void sendFile(String price, String title, String description, String categoryId, ArrayList<String> availabilityList, File file, int isWanted, String quantity, ArrayList<String> shownImages) {


        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Gson turns the availability list into a JSON array string, so the whole list travels as
        // one form field.
        String availabilities = gson.toJson(availabilityList);

        builder.addFormDataPart("price", price );
        builder.addFormDataPart("title", title);
        builder.addFormDataPart("itemDescription", description);
        builder.addFormDataPart("category_id", categoryId);
        builder.addFormDataPart("item_post_type", String.valueOf(isWanted));
        builder.addFormDataPart("availability", availabilities);
        builder.addFormDataPart("item_quantity", quantity);
        // Each path in shownImages becomes a file part under images[], named after the file.
        for (int i = 0; i < shownImages.size(); i++) {
            File file1 = new File(shownImages.get(i));
            RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file1);
            builder.addFormDataPart("images[]", file1.getName(), mFile);
        }

        MultipartBody requestBody = builder.build();
        // The service is created for each call from the shared Retrofit builder.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

        api.publishItem(((MainActivity) context).mainPresenter.token(), requestBody).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                // The callback can arrive after the user has left the screen, so views are touched
                // only while the fragment is still added.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                // The status code arrives as a string and is compared with 200 as text.
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    PublishSuccessDetails details = response.toResponseModel(PublishSuccessDetails.class);
                    orderedData = details.getOrderedData();

                    if (orderedData != null && isAdded()) {
                        Bundle bundle = new Bundle();
                        Confirmed confirmed = new Confirmed();
                        // Confirmed receives the server's order data and the local image paths,
                        // plus a flag saying it was opened by publishing.
                        bundle.putSerializable("orderDetails", orderedData);
                        bundle.putSerializable("localImages", shownImages);
                        bundle.putBoolean("publishItem", true);
                        confirmed.setArguments(bundle);
                        if (getParentFragment() instanceof HomeBase) {
                            ((HomeBase) getParentFragment()).replaceFragment(confirmed, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    }
                } else {
                    // Responses with any other status show the server's message.
                    showDialog(context, response.getMessage());
                }
            }

            @Override
            public void onError(ApiError e) {
                // Errors hide the overlay and show the error's message, again only while the
                // fragment is added.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(context, e.getMessage());
            }

            @Override
            public void onFailure(Throwable e) {
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                // parseThrowableMessage yields a string resource id, which getString resolves
                // here.
                showDialog(context, getString(((MainActivity) context).parseThrowableMessage(e)));


            }
        });
    }


    /**
     * Asks whether to create a seller account. Yes opens CreateSellerId; No publishes the listing
     * anyway with the current post type.
     */
    public void showRegisterAs_SellerAccount(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = getLayoutInflater().inflate(R.layout.logoutdialoglayout, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The content views are looked up after show(), because an AlertDialog installs its
        // content when it is first shown.
        alertDialog.show();
        alertDialog.setCancelable(false);
        AppCompatTextView atvTextMessage = alertDialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText("whould you like to add seller account");
        AppCompatTextView abtYes, abtNo;
        abtYes = alertDialog.findViewById(R.id.abtYes);
        abtYes.setText("Yes");
        abtNo = alertDialog.findViewById(R.id.abtNo);
        abtNo.setText("No");

        abtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() instanceof HomeBase) {
                    ((HomeBase) getParentFragment()).replaceFragment(new CreateSellerId(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
                alertDialog.dismiss();

            }
        });

        abtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Uses the same post type mapping as the review button: 1 for wanted, 0 for sale.
                if(isWanted){
                   publishItem(1);
                }else{
                    publishItem(0);
                }

            }
        });
    }


    /**
     * Creates one dot per image path and adds it to llPagerDots, so the dot count matches the
     * pager pages; every dot starts unselected.
     */
    private void setupPagerIndidcatorDots(ArrayList<String> shownImages) {

        ivArrayDotsPager = new ImageView[shownImages.size()];

        for (int i = 0; i < ivArrayDotsPager.length; i++) {
            ivArrayDotsPager[i] = new ImageView(getActivity());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // These margins are raw pixels, 5 on each side.
            params.setMargins(5, 0, 5, 0);
            ivArrayDotsPager[i].setLayoutParams(params);
            ivArrayDotsPager[i].setImageResource(R.drawable.unselected_dot_viewpager);
            ivArrayDotsPager[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setAlpha(1);
                }
            });

            llPagerDots.addView(ivArrayDotsPager[i]);
            // Keeps the dot row drawn above the pager.
            llPagerDots.bringToFront();

        }


    }


    /**
     * Formats the calendar's date as day-month-year with two-digit day and month; Locale.US keeps
     * the digits the same on every device.
     */
    private void updateLabel(Calendar calendar, AppCompatTextView appCompatTextView) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        appCompatTextView.setText(sdf.format(calendar.getTime()));
    }
}
