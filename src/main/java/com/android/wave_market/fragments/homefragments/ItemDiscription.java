/*
 * Shows one marketplace listing, fetched by id from the REST API, and lets the user act on it. It
 * renders the price, poster, title and description, an image pager with dot indicators, and a list
 * of availability slots that act as one radio group. The action buttons depend on stock, on
 * whether the signed-in user wrote the listing, on its post type and on an isEditable argument:
 * delete (unpublish), contact (chat), update cart, or add to cart and buy now. Cart state lives in
 * MainActivity's presenter list. getItemFromId sets itemPositionInList, which the click handlers
 * read next; lastSelaectedrbTimeCheck holds the chosen slot index, which the slot buttons,
 * ItemsCartData and every cart write share. New or reused cart entries go to the host activity
 * through OnAddtoCartItemListener, and navigation goes through whichever of four container
 * fragments is the parent.
 */
package com.android.wave_market.fragments.homefragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.homeadapters.ItemDiscriptionPagerAdapter;
import com.android.wave_market.fragments.filterfragment.FilterFragment;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.itemsdetails.Available;
import com.android.wave_market.models.responsedata.itemsdetails.Images;
import com.android.wave_market.models.responsedata.itemsdetails.ItemDetailsResponce;
import com.android.wave_market.models.responsedata.mycart.MyCartData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The host activity must be MainActivity: context is cast to it everywhere to reach the presenter,
 * the cart list, the main viewPager and back navigation.
 */
public class ItemDiscription extends Fragment {

    /**
     * Set in onAttach, before onViewCreated uses it to load drawables and the cart badge.
     */
    private Context context;
    private ApiInterface api;
    private ViewPager discripImages;
    private ItemDiscriptionPagerAdapter itemDiscriptionPagerAdapter;
    private AppCompatButton abtBuyNow;
    private AppCompatButton abtAddToCart, abtUpdateCart;
    private AppCompatTextView atvPostedBy, atvItemPrice, itemPriceTitle;
    private AppCompatImageView ivBackBt, aivlikeBt, aivMessageBt;
    private AppCompatTextView atvCategoryTitle, atvDiscription, atvDiscriptionText, atvAvailability, atvOutOfStock, atvTitle;
    private ConstraintLayout ccProgressBar, ccFiltersTopBt, ccAddToCart;
    private View vBottomLine;
    /**
     * Read from the arguments in onActivityCreated. When true, the screen edits an existing cart
     * entry: slots are preselected from the cart, the action button reads UPDATE CART, and the
     * cart badge goes back instead of opening MyCart.
     */
    boolean isEditable;
    private boolean folowing = false;
    private AppCompatTextView tvPageName;
    private RatingBar ratingBar;
    private LinearLayout llPagerDots, llAvailableTimes;
    /**
     * One dot per image, built by setupPagerIndidcatorDots; onPageSelected indexes it by page
     * position, so its length must equal the adapter's page count.
     */
    private ImageView[] ivArrayDotsPager;
    Fragment fragment;
    /**
     * Taken from the arguments; the update-cart branch looks up the cart entry with this id.
     */
    private Long item_id;
    /**
     * Replaced by the response list once details load. Index 0 supplies the author, stock
     * quantity, post type, images and cart lookup id for most actions. Until then it is an empty
     * list, so handlers that check size do nothing.
     */
    private ArrayList<Items> items = new ArrayList<>();
    /**
     * Sorted ascending by id after loading, so index i matches the i-th row in llAvailableTimes
     * and the values stored in lastSelaectedrbTimeCheck.
     */
    private ArrayList<Available> availables = new ArrayList<>();
    private ArrayList<Images> images = new ArrayList<>();
    private AppCompatTextView atvAvailabeTimeTxt, atvAuthorName;
    /**
     * Reassigned on every loop pass and every slot click, so it points at whichever button was
     * touched last, not at a fixed row.
     */
    private RadioButton rbTimeCheck;
    /**
     * Index into availables and into the rows of llAvailableTimes. It is set to 0 on load unless
     * editing, restored from a cart entry by ItemsCartData, and copied into cart entries as their
     * item position.
     */
    private int lastSelaectedrbTimeCheck = -1; // -1 = no item selected
    private MyCartData myCartData;
    /**
     * Index into the presenter's cart list. Only getItemFromId writes it, and only on a match, so
     * callers read it just after that call returned true.
     */
    private int itemPositionInList = -1;
    private AppCompatTextView atvCartItemNumber;
    private AppCompatImageView ivCart, aivCartImage;
    /**
     * Cast from the host context in onAttach; stays null if the host does not implement the
     * interface, because the cast failure is caught.
     */
    private OnAddtoCartItemListener onAddtoCartItemListener;
    private AppCompatImageView ivNotifyNum;
    private AppCompatTextView atvReviewsCount;
    /**
     * Set by updateUI when the current user wrote the listing; the shared action button then
     * unpublishes instead of updating the cart.
     */
    private boolean showDeleteButton = false;
    private boolean fromProfilePage = false;
    private FirebaseFirestore db;
    /**
     * Set by updateUI for post type "1"; the shared action button then opens a chat instead of
     * updating the cart.
     */
    private boolean isWanted = false;
    private boolean outOfStock = false;

    /**
     * Reads fromProfilePage from the arguments, defaulting to false when the key or the bundle is
     * absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firestore singleton kept on the fragment.
        db = FirebaseFirestore.getInstance();
        if (getArguments() != null) {
            fromProfilePage = getArguments().getBoolean("fromProfilePage", false);
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.itemdiscription, container, false);
    }

    /**
     * Binds views and wires click handlers only. No listing data exists yet: handlers read items
     * and availables when clicked, and those fill in later when the details request returns.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        tvPageName = view.findViewById(R.id.pagename);
        // Shared header layout: the page name, bottom divider and cart badge are switched on for
        // this screen.
        tvPageName.setText(getResources().getString(R.string.itemdiscription));
        vBottomLine = view.findViewById(R.id.vBottomLine);
        atvOutOfStock = view.findViewById(R.id.atvOutOfStock);
        vBottomLine.setVisibility(View.VISIBLE);
        ccAddToCart = view.findViewById(R.id.ccAddToCart);
        ccAddToCart.setVisibility(View.VISIBLE);
        aivCartImage = view.findViewById(R.id.aivCartImage);
        atvCartItemNumber = view.findViewById(R.id.atvCartItemNumber);
        // Must follow the binding of atvCartItemNumber and aivCartImage, which setCartCount writes
        // to.
        setCartCount();
        atvCategoryTitle = view.findViewById(R.id.atvCategoryTitle);
        // Tapping the category title does nothing before data loads. If the signed-in user is the
        // author (case-insensitive id match), the main pager jumps to page 3; otherwise
        // Other_Profile opens with the author id.
        atvCategoryTitle.setOnClickListener(v -> {
            if (items != null && items.size() > 0) {
                if (items.size() > 0 && items.get(0).getAuthor_id().equalsIgnoreCase(((MainActivity) context).mainPresenter.getuserData().getId())) {
                    ((MainActivity) context).viewPager.setCurrentItem(3);
                } else {
                    Other_Profile ldf = new Other_Profile();
                    Bundle args = new Bundle();
                    if (items != null) {
                        args.putString("authorId", items.get(0).getAuthor_id());
                    }
                    ldf.setArguments(args);
                    // The same four-way parent check repeats throughout: the target fragment is
                    // pushed through the parent's replaceFragment with slide animations, and any
                    // other parent type means nothing happens.
                    if (getParentFragment() instanceof SearchBase) {
                        ((SearchBase) getParentFragment()).replaceFragment(ldf, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof HomeBase) {
                        ((HomeBase) getParentFragment()).replaceFragment(ldf, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof ProfileBase) {
                        ((ProfileBase) getParentFragment()).replaceFragment(ldf, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                        ((MsgAndNotificationBase) getParentFragment()).replaceFragment(ldf, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }
            }
        });
        atvPostedBy = view.findViewById(R.id.atvPostedBy);
        // Same routing as the category title, except an author id equal to "1" returns at once
        // without opening any profile.
        atvPostedBy.setOnClickListener(v -> {
            if (items != null && items.size() > 0) {
                if (items.get(0).getAuthor_id().equalsIgnoreCase("1")) {
                    return;
                } else if (items.get(0).getAuthor_id().equalsIgnoreCase(((MainActivity) context).mainPresenter.getuserData().getId())) {
                    ((MainActivity) context).viewPager.setCurrentItem(3);
                } else {
                    Other_Profile ldf = new Other_Profile();
                    Bundle args = new Bundle();
                    args.putString("authorId", items.get(0).getAuthor_id());
                    ldf.setArguments(args);
                    if (getParentFragment() instanceof SearchBase) {
                        ((SearchBase) getParentFragment()).replaceFragment(ldf, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof HomeBase) {
                        ((HomeBase) getParentFragment()).replaceFragment(ldf, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof ProfileBase) {
                        ((ProfileBase) getParentFragment()).replaceFragment(ldf, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                        ((MsgAndNotificationBase) getParentFragment()).replaceFragment(ldf, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                }
            }
        });

        itemPriceTitle = view.findViewById(R.id.itemPriceTitle);
        atvDiscription = view.findViewById(R.id.atvDiscription);
        atvAvailability = view.findViewById(R.id.atvAvailability);
        // The cart badge opens MyCart on a normal view; when editing an existing cart entry it
        // goes back to the screen that opened this one.
        ccAddToCart.setOnClickListener(v -> {
            if (!isEditable) {
                if (getParentFragment() instanceof SearchBase) {
                    ((SearchBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (getParentFragment() instanceof HomeBase) {
                    ((HomeBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (getParentFragment() instanceof ProfileBase) {
                    ((ProfileBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                    ((MsgAndNotificationBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
            } else {
                ((MainActivity)context).onBackPressed();
            }
        });
        ccFiltersTopBt = view.findViewById(R.id.ccFiltersTopBt);
        // Hidden on this screen; the listener below stays wired but cannot be tapped while the
        // view is gone.
        ccFiltersTopBt.setVisibility(View.GONE);
        ccFiltersTopBt.setOnClickListener(v -> {
            if (getParentFragment() instanceof SearchBase) {
                ((SearchBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
            } else if (getParentFragment() instanceof HomeBase) {
                ((HomeBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
            } else if (getParentFragment() instanceof ProfileBase) {
                ((ProfileBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
            } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                ((MsgAndNotificationBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });
        ivBackBt = view.findViewById(R.id.menu_icon);
        // The header's menu icon is reused as a back arrow.
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(v -> {
            // A failed cast or back press is caught and printed, so the tap then does nothing.
            try {
                ((MainActivity) context).onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        discripImages = view.findViewById(R.id.vpDiscripImages);
        atvDiscriptionText = view.findViewById(R.id.atvDiscriptionText);

        llPagerDots = view.findViewById(R.id.pager_dots);
        llAvailableTimes = view.findViewById(R.id.llAvailabeTime);
        atvItemPrice = view.findViewById(R.id.itemPrice);
        atvAuthorName = view.findViewById(R.id.atvAuthorName);
        atvTitle = view.findViewById(R.id.atvTitle);
        abtBuyNow = view.findViewById(R.id.abtBuyNow);
        abtAddToCart = view.findViewById(R.id.abtAddToCart);
        abtUpdateCart = view.findViewById(R.id.abtUpdateCart);
        aivMessageBt = view.findViewById(R.id.aivMessageBt);
        // Adds the listing to the cart. If an entry with the first item's id already exists, that
        // entry is reused and refused once its stored count reaches the stock quantity. Otherwise
        // a fresh MyCartData is filled. Both paths set the image, a count of "1" and the chosen
        // slot, update the badge, hand the entry to the listener and confirm with a dialog.
        abtAddToCart.setOnClickListener(v -> {

            try {
                if (availables != null) {
                    // A fresh object is made on every tap, but it is used only when the item is
                    // not already in the cart.
                    myCartData = new MyCartData();
                    if (items != null && items.size() > 0) {
                        if (getItemFromId(items.get(0).getItem_id())) {
                            // Valid only because getItemFromId just returned true and set
                            // itemPositionInList.
                            MyCartData myCartData1 = ((MainActivity) context).mainPresenter.myCartData().get(itemPositionInList);
                            // Stock check on the existing entry: a stored count of "2" with
                            // quantity "2" shows unableToAdd. Non-numeric strings throw
                            // NumberFormatException, which the outer catch swallows.
                            if (Long.valueOf(myCartData1.getCount()) >= Long.valueOf(items.get(0).getItem_quantity())){
                                showDialog(context, getResources().getString(R.string.unableToAdd));
                            }else{
                                String string = "";
                                // Each pass overwrites the entry's item, so the last list element
                                // wins, and string ends as that element's name for the dialog
                                // text.
                                for (int i = 0; i < items.size(); i++) {
                                    myCartData1.setItems(items.get(i));
                                    string = items.get(i).getName();
                                }
                                // The first comma-separated image is the cart thumbnail.
                                String[] split = items.get(0).getItem_all_images().split(",");
                                if (split.length > 0) {
                                    myCartData1.setImage(split[0]);
                                }
                                myCartData1.setCount("1");
                                try {
                                    // The position is stored before the lookup; with index -1 or
                                    // out of range, availables.get throws, the error is logged,
                                    // and the entry keeps the position but no availability text.
                                    myCartData1.setItemPositionInList(lastSelaectedrbTimeCheck);
                                    myCartData1.setAvailability(availables.get(lastSelaectedrbTimeCheck).getText());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("availCheckItemDisc-> ", " : " + e.getMessage());
                                }
                                // The badge is bumped only when the entry's item id is not yet
                                // found in the presenter's cart, that is before onAddItem adds it.
                                if (!getItemFromId(myCartData1.getItems().getItem_id())) {
                                    // Empty badge text is turned into a hidden "0"; otherwise the
                                    // shown number goes up by one, so "2" becomes "3".
                                    if (TextUtils.isEmpty(atvCartItemNumber.getText())) {
                                        atvCartItemNumber.setText("0");
                                        atvCartItemNumber.setVisibility(View.GONE);
                                        aivCartImage.setVisibility(View.VISIBLE);
                                    } else {
                                        int cartNum = Integer.parseInt(atvCartItemNumber.getText().toString());
                                        cartNum = cartNum + 1;
                                        atvCartItemNumber.setText(String.valueOf(cartNum));
                                        atvCartItemNumber.setVisibility(View.VISIBLE);
                                        aivCartImage.setVisibility(View.VISIBLE);
                                    }
                                }
                                // The host activity decides how the entry is stored.
                                onAddtoCartItemListener.onAddItem(myCartData1);
                                showDialog(getContext(), string + " " + getResources().getString(R.string.addedcartitem));
                            }
                        } else {
                            // Path for an item not yet in the cart; same steps as above, applied
                            // to the fresh myCartData.
                            String string = "";
                            for (int i = 0; i < items.size(); i++) {
                                myCartData.setItems(items.get(i));
                                string = items.get(i).getName();
                            }
                            String[] split = items.get(0).getItem_all_images().split(",");
                            if (split.length > 0) {
                                myCartData.setImage(split[0]);
                            }
                            myCartData.setCount("1");
                            try {
                                myCartData.setItemPositionInList(lastSelaectedrbTimeCheck);
                                myCartData.setAvailability(availables.get(lastSelaectedrbTimeCheck).getText());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("availCheckItemDisc-> ", " : " + e.getMessage());
                            }
                            if (!getItemFromId(myCartData.getItems().getItem_id())) {
                                if (TextUtils.isEmpty(atvCartItemNumber.getText())) {
                                    atvCartItemNumber.setText("0");
                                    atvCartItemNumber.setVisibility(View.GONE);
                                    aivCartImage.setVisibility(View.VISIBLE);
                                } else {
                                    int cartNum = Integer.parseInt(atvCartItemNumber.getText().toString());
                                    cartNum = cartNum + 1;
                                    atvCartItemNumber.setText(String.valueOf(cartNum));
                                    atvCartItemNumber.setVisibility(View.VISIBLE);
                                    aivCartImage.setVisibility(View.VISIBLE);
                                }
                            }
                            // Hands the new entry to the host activity, which adds it to the cart.
                            onAddtoCartItemListener.onAddItem(myCartData);
                            showDialog(getContext(), string + " " + getResources().getString(R.string.addedcartitem));
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        });
        // Buy now needs a connection per CommonUtils. It writes the cart entry the same way as add
        // to cart, with the same stock limit, but opens MyCart instead of showing a dialog and
        // leaves the badge alone.
        abtBuyNow.setOnClickListener(v -> {
            if (CommonUtils.isInternetConnected(context)) {
                if (availables != null) {
                    try {
                        myCartData = new MyCartData();
                        if (items != null) {
                            if (getItemFromId(items.get(0).getItem_id())) {
                                MyCartData myCartData1 = ((MainActivity) context).mainPresenter.myCartData().get(itemPositionInList);
                                // Same stock limit as add to cart: count at or above quantity
                                // shows unableToAdd and stays on this screen.
                                if (Long.valueOf(myCartData1.getCount()) >= Long.valueOf(items.get(0).getItem_quantity())){
                                    showDialog(context, getResources().getString(R.string.unableToAdd));
                                }else{
                                    for (int i = 0; i < items.size(); i++) {
                                        myCartData1.setItems(items.get(i));
                                    }
                                    String[] split = items.get(0).getItem_all_images().split(",");
                                    if (split.length > 0) {
                                        myCartData1.setImage(split[0]);
                                    }
                                    myCartData1.setCount("1");
                                    try {
                                        myCartData1.setItemPositionInList(lastSelaectedrbTimeCheck);
                                        myCartData1.setAvailability(availables.get(lastSelaectedrbTimeCheck).getText());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("availCheckItemDisc-> ", " : " + e.getMessage());
                                    }
                                    onAddtoCartItemListener.onAddItem(myCartData1);
                                    if (getParentFragment() instanceof SearchBase) {
                                        ((SearchBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                                    } else if (getParentFragment() instanceof HomeBase) {
                                        ((HomeBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                                    } else if (getParentFragment() instanceof ProfileBase) {
                                        ((ProfileBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                                    } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                                        ((MsgAndNotificationBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                                    }
                                }
                            } else {
                                for (int i = 0; i < items.size(); i++) {
                                    myCartData.setItems(items.get(i));
                                }
                                String[] split = items.get(0).getItem_all_images().split(",");
                                if (split.length > 0) {
                                    myCartData.setImage(split[0]);
                                }
                                myCartData.setCount("1");
                                try {
                                    myCartData.setItemPositionInList(lastSelaectedrbTimeCheck);
                                    myCartData.setAvailability(availables.get(lastSelaectedrbTimeCheck).getText());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("availCheckItemDisc-> ", " : " + e.getMessage());
                                }
                                onAddtoCartItemListener.onAddItem(myCartData);
                                if (getParentFragment() instanceof SearchBase) {
                                    ((SearchBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                                } else if (getParentFragment() instanceof HomeBase) {
                                    ((HomeBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                                } else if (getParentFragment() instanceof ProfileBase) {
                                    ((ProfileBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                                } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                                    ((MsgAndNotificationBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Shown instead of any cart change when offline.
                showDialog(context, getResources().getString(R.string.no_internet_connection));
            }
        });

        // One button with three roles, chosen by the flags updateUI set, checked in order: delete
        // when the user is the author, contact when the listing is a wanted post, otherwise update
        // the existing cart entry.
        abtUpdateCart.setOnClickListener(v -> {
            if (showDeleteButton) {
                System.out.println("delete");
                if (items != null) {
                    // Unpublishes by the first item's id; on success the screen goes back.
                    unPublishitem(items.get(0).getItem_id());
                }
            } else if (isWanted) {
                if (items != null && items.size() > 0) {
                    // The author viewing their own wanted post gets MessageChatRoom with the whole
                    // item list as a Serializable argument; anyone else gets ChatActivity with
                    // author id, name and item id extras.
                    if (((MainActivity) context).mainPresenter.getuserData().getId().equalsIgnoreCase(String.valueOf(items.get(0).getAuthor_id()))) {
                        MessageChatRoom MessageChatRoomFragment = new MessageChatRoom();
                        Bundle args = new Bundle();
                        args.putSerializable("itemModel", items);
                        MessageChatRoomFragment.setArguments(args);
                        if (getParentFragment() instanceof SearchBase) {
                            ((SearchBase) getParentFragment()).replaceFragment(MessageChatRoomFragment, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (getParentFragment() instanceof HomeBase) {
                            ((HomeBase) getParentFragment()).replaceFragment(MessageChatRoomFragment, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (getParentFragment() instanceof ProfileBase) {
                            ((ProfileBase) getParentFragment()).replaceFragment(MessageChatRoomFragment, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                            ((MsgAndNotificationBase) getParentFragment()).replaceFragment(MessageChatRoomFragment, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("authorId", items.get(0).getAuthor_id());
                        intent.putExtra("authorName", items.get(0).getAuthor());
                        intent.putExtra("itemId", items.get(0).getItem_id());
                        intent.putExtra("notificationData", false);
                        intent.putExtra("fromChatGroup", false);
                        startActivity(intent);
                    }
                } else {
                    showDialog(context, getResources().getString(R.string.noItemData));
                }
            } else {
                if (availables != null) {

                    // Finds the cart entry by the id from the arguments; if no entry matches, the
                    // tap does nothing.
                    if (getItemFromId(item_id)) {
                        try {
                            // get object from my cart
                            MyCartData myCartData1 = ((MainActivity) context).mainPresenter.myCartData().get(itemPositionInList);
                            // With index -1 this throws before anything changes, so the entry
                            // stays as it was and the screen does not go back.
                            myCartData1.setAvailability(availables.get(lastSelaectedrbTimeCheck).getText()); // update availability clicked
                            myCartData1.setItemPositionInList(lastSelaectedrbTimeCheck);
                            ((MainActivity) context).updateCartData(myCartData1, itemPositionInList);
                            ((MainActivity) context).onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("availCheckItemDisc-> ", " : " + e.getMessage());
                        }
                    }
                }
            }
        });
        // Same chat routing as the wanted-post action: MessageChatRoom for the author,
        // ChatActivity for anyone else, or a dialog when no data has loaded.
        aivMessageBt.setOnClickListener(v -> {
            if (items != null && items.size() > 0) {
                if (((MainActivity) context).mainPresenter.getuserData().getId().equalsIgnoreCase(String.valueOf(items.get(0).getAuthor_id()))) {
                    MessageChatRoom MessageChatRoomFragment = new MessageChatRoom();
                    Bundle args = new Bundle();
                    args.putSerializable("itemModel", items);
                    MessageChatRoomFragment.setArguments(args);
                    if (getParentFragment() instanceof SearchBase) {
                        ((SearchBase) getParentFragment()).replaceFragment(MessageChatRoomFragment, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof HomeBase) {
                        ((HomeBase) getParentFragment()).replaceFragment(MessageChatRoomFragment, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof ProfileBase) {
                        ((ProfileBase) getParentFragment()).replaceFragment(MessageChatRoomFragment, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                        ((MsgAndNotificationBase) getParentFragment()).replaceFragment(MessageChatRoomFragment, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                } else {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("authorId", items.get(0).getAuthor_id());
                    intent.putExtra("authorName", items.get(0).getAuthor());
                    intent.putExtra("itemId", items.get(0).getItem_id());
                    intent.putExtra("notificationData", false);
                    intent.putExtra("fromChatGroup", false);
                    startActivity(intent);
                }
            } else {
                showDialog(context, getResources().getString(R.string.noItemData));
            }
        });
    }

    /**
     * Syncs the badge with the presenter's cart size: three entries show "3" with the active cart
     * icon; an empty list shows the plain icon and hides the "0". A null list leaves the badge
     * untouched.
     */
    public void setCartCount() {
        if (((MainActivity) context).mainPresenter.myCartData() != null) {
            if (((MainActivity) context).mainPresenter.myCartData().size() > 0) {
                aivCartImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.cart_active, null));
                atvCartItemNumber.setVisibility(View.VISIBLE);
                atvCartItemNumber.setText(String.valueOf(((MainActivity) context).mainPresenter.myCartData().size()));
            } else {
                aivCartImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.cart, null));
                atvCartItemNumber.setText("0");
                atvCartItemNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends item_id as a form map with the user's token. The progress overlay stays visible until
     * one of the three callbacks hides it.
     */
    private void unPublishitem(long itemId) {
        ccProgressBar.setVisibility(View.VISIBLE);
        CommonParams commonParams = new CommonParams.Builder()
                .add("item_id", String.valueOf(itemId))
                .build();
        // A fresh ApiInterface is built from the shared Retrofit builder on each call.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.unPublish(((MainActivity) context).mainPresenter.token(), commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                // The status code is compared as a string; anything other than "200" shows the
                // server message and keeps the screen open.
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    ((MainActivity) context).onBackPressed();
                } else {
                    showDialog(context, response.getMessage());
                }
            }

            @Override
            public void onError(ApiError e) {
                ccProgressBar.setVisibility(View.GONE);
                showDialog(context, e.getMessage());
            }

            @Override
            public void onFailure(Throwable e) {
                ccProgressBar.setVisibility(View.GONE);
                // parseThrowableMessage gives a string resource id, which getString turns into the
                // shown text.
                showDialog(context, getString(((MainActivity) context).parseThrowableMessage(e)));
            }
        });
    }

    /**
     * Keeps the most recently attached child fragment in fragment.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        this.fragment = childFragment;
    }

    /**
     * Runs after onViewCreated, so ccProgressBar is bound. isEditable is read here before the
     * request, so updateUI and the slot rows see the right value. Without arguments no request is
     * made, and getLong gives 0 when item_id is missing.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            isEditable = getArguments().getBoolean("isEditable", false);
            item_id = getArguments().getLong("item_id");
            ccProgressBar.setVisibility(View.VISIBLE);
            getItemsOfCatagory(item_id);
        }
    }

    /**
     * Stores context for every later MainActivity cast. If the host does not implement
     * OnAddtoCartItemListener, the cast failure is printed and the listener stays null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onAddtoCartItemListener = (OnAddtoCartItemListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.context = context;
    }

    /**
     * Loads the details for one item id. On status "200" it fills items, sets up the buttons,
     * restores any slot saved in the cart, renders the text fields, builds the image pager and
     * dots, then rebuilds the availability rows from availables. Any exception while rendering is
     * printed and stops the rest of the rendering.
     */
    private void getItemsOfCatagory(Long item_id) {
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.itemsdetails(item_id, ((MainActivity) context).mainPresenter.getDataManager().getToken()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                // The response can arrive after the fragment is detached; touching views or
                // resources then would fail, so the callback returns early.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                if (!response.getStatusCode().equalsIgnoreCase("200")) {
                    showDialog(getContext(), response.getMessage());
                    return;
                } else {
                    try {
                        if (response.getStatusCode().equalsIgnoreCase("200")) {
                            ItemDetailsResponce itemDetailsResponce = response.toResponseModel(ItemDetailsResponce.class);
                            items = itemDetailsResponce.getItems();
                            if (items != null) {
                                if (isAdded()) {
                                    // updateUI runs before the sort, so it reads the server's
                                    // first item; after the sort, index 0 is the item with the
                                    // smallest item_id.
                                    updateUI(items);
                                    // Ascending by item_id.
                                    Collections.sort(items, new Comparator<Items>() {
                                        @Override
                                        public int compare(Items o1, Items o2) {
                                            return o1.getItem_id() >= o2.getItem_id() ? 1 : -1;
                                        }
                                    });
                                    // Every item writes to the same views, so the last item after
                                    // sorting (highest id) supplies the shown price, author, title
                                    // and description. ItemsCartData is called for every item, so
                                    // the slot from any cart entry that matches is restored.
                                    for (int i = 0; i < items.size(); i++) {
                                        try {
                                            ItemsCartData(items.get(i).getItem_id());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (items.get(i).getPrice() != null && !TextUtils.isEmpty(items.get(i).getPrice())) {
                                            // The price is formatted to two decimals: "12.5"
                                            // becomes "$12.50". A non-numeric price throws here
                                            // and skips the rest of the rendering through the
                                            // outer catch.
                                            Float price = Float.valueOf(items.get(i).getPrice());
                                            atvItemPrice.setText("$" + String.format("%.02f", price));
                                        } else {
                                            atvItemPrice.setText("$" + "0");
                                        }
                                        // A blank author shows an underlined "N/A", with the span
                                        // covering its three characters.
                                        if (TextUtils.isEmpty(items.get(i).getAuthor().trim())) {
                                            Spannable spannable = new SpannableString("N/A");
                                            spannable.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, 3,
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            atvPostedBy.setText(spannable, TextView.BufferType.SPANNABLE);
                                        } else {
                                            // Shown in lower case, underlined over the author's
                                            // original length.
                                            String string = items.get(i).getAuthor().toLowerCase();
                                            Spannable spannable = new SpannableString(string);
                                            spannable.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, items.get(i).getAuthor().length(),
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            atvPostedBy.setText(spannable, TextView.BufferType.SPANNABLE);
                                        }
                                        // Bold black "Title : " prefix followed by the lower-cased
                                        // name, parsed as HTML.
                                        atvTitle.setText(Html.fromHtml("<font color='#000000' ><b>Title : </b></font><font>"
                                                + items.get(i).getName().toLowerCase() + "</font>"));
                                        atvDiscriptionText.setText(items.get(i).getItem_description());
                                    }
                                    // Images come from the first item's comma-separated string;
                                    // the adapter gets both the split array and the raw string.
                                    String item_all_images = items.get(0).getItem_all_images();
                                    String[] split = item_all_images.split(",");
                                    itemDiscriptionPagerAdapter = new ItemDiscriptionPagerAdapter(ItemDiscription.this, split, item_all_images);
                                    discripImages.setAdapter(itemDiscriptionPagerAdapter);
                                    // Dots are built before the first one is marked, so
                                    // ivArrayDotsPager is filled by the time index 0 is read.
                                    setupPagerIndidcatorDots(split);
                                    ivArrayDotsPager[0].setImageResource(R.drawable.select_dot_viewpager);
                                    discripImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            for (ImageView imageView : ivArrayDotsPager) {
                                                imageView.setImageResource(R.drawable.unselected_dot_viewpager);
                                            }
                                            ivArrayDotsPager[position].setImageResource(R.drawable.select_dot_viewpager);
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });
                                }
                            }
                            // Read even when items is null; sorted ascending by id so row order
                            // and stored indices stay stable across loads.
                            availables = itemDetailsResponce.getAvailables();
                            if (availables != null && availables.size() > 0 && isAdded()) {
                                Collections.sort(availables, (o1, o2) -> o1.getId() >= o2.getId() ? 1 : -1);
                                if (llAvailableTimes != null) {
                                    // Old rows are cleared so a reload does not duplicate them.
                                    llAvailableTimes.removeAllViews();
                                }
                                for (int i = 0; i < availables.size(); i++) {
                                    // Inflated against the parent for layout params but not
                                    // attached; addView attaches it at the end of the loop.
                                    View inflate = getLayoutInflater().inflate(R.layout.available_times_layout, llAvailableTimes, false);
                                    atvAvailabeTimeTxt = inflate.findViewById(R.id.atvAvailabeTimeTxt);
                                    rbTimeCheck = inflate.findViewById(R.id.rbTimeCheck);
                                    // The tag carries the row index, which the click handler uses
                                    // as the new selection.
                                    rbTimeCheck.setTag(i);
                                    // When editing, only the row matching the index restored from
                                    // the cart is checked. Otherwise the first row is checked and
                                    // becomes the selection, which add to cart and buy now then
                                    // store.
                                    if (isEditable) {
                                        if (lastSelaectedrbTimeCheck == i) {
                                            rbTimeCheck.setChecked(true);
                                        }
                                    } else {
                                        if (i == 0) {
                                            rbTimeCheck.setChecked(true);
                                            lastSelaectedrbTimeCheck = i;
                                        }
                                    }
                                    rbTimeCheck.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each button sits in its own inflated row, so the
                                            // handler clears the previous one itself. Example:
                                            // with row 0 selected, tapping row 2 unchecks row 0,
                                            // sets the index to 2 and checks row 2.
                                            if (lastSelaectedrbTimeCheck != -1) {
                                                View childAt = llAvailableTimes.getChildAt(lastSelaectedrbTimeCheck);
                                                rbTimeCheck = childAt.findViewById(R.id.rbTimeCheck);
                                                rbTimeCheck.setChecked(false);
                                            }
                                            lastSelaectedrbTimeCheck = (int) v.getTag();
                                            View childAt = llAvailableTimes.getChildAt(lastSelaectedrbTimeCheck);
                                            rbTimeCheck = childAt.findViewById(R.id.rbTimeCheck);
                                            rbTimeCheck.setChecked(true);
                                        }
                                    });
                                    atvAvailabeTimeTxt.setText(availables.get(i).getText());
                                    llAvailableTimes.addView(inflate);
                                }
                            } else {
                                // No slots: one row reading "N/A" with its radio button hidden,
                                // and the selected index is left as it was.
                                if (llAvailableTimes != null) {
                                    llAvailableTimes.removeAllViews();
                                }
                                View inflate = getLayoutInflater().inflate(R.layout.available_times_layout, llAvailableTimes, false);
                                atvAvailabeTimeTxt = inflate.findViewById(R.id.atvAvailabeTimeTxt);
                                inflate.findViewById(R.id.rbTimeCheck).setVisibility(View.GONE);
                                atvAvailabeTimeTxt.setText("N/A");
                                llAvailableTimes.addView(inflate);
                            }
                        } else {
                            showDialog(getContext(), response.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only shown while attached; hides the progress overlay and shows the API error
            // message.
            @Override
            public void onError(ApiError e) {
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(getContext(), e.getMessage());
            }

            // Network or parsing failure; the message is resolved through MainActivity's resource
            // mapping.
            @Override
            public void onFailure(Throwable e) {
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(e)));
            }
        });
    }

    /**
     * Picks the action buttons for the first item. Stock comes first: a quantity of 0 (parsed as
     * Long) shows out of stock and hides all three buttons without touching the flags. Above 0,
     * the checks run in order: the signed-in author gets Delete, post type "1" gets Contact me,
     * editing gets UPDATE CART, and anything else gets add to cart and buy now.
     */
    private void updateUI(ArrayList<Items> items) {
        if (Long.valueOf(items.get(0).getItem_quantity()) > 0) {
            atvOutOfStock.setVisibility(View.GONE);
            // Case-insensitive match of the author id against the signed-in user's id.
            if (items.get(0).getAuthor_id().equalsIgnoreCase(((MainActivity) context).mainPresenter.getuserData().getId())) {
                isWanted = false;
                showDeleteButton = true;
                abtUpdateCart.setVisibility(View.VISIBLE);
                // Button labels are set as literal strings here rather than from resources.
                abtUpdateCart.setText("Delete");
                abtAddToCart.setVisibility(View.GONE);
                abtBuyNow.setVisibility(View.GONE);
            } else if (items.get(0).getItem_post_type().equalsIgnoreCase("1")) {
                isWanted = true;
                abtUpdateCart.setVisibility(View.VISIBLE);
                abtUpdateCart.setText("Contact me");
                abtAddToCart.setVisibility(View.GONE);
                abtBuyNow.setVisibility(View.GONE);
            } else if (isEditable) {
                isWanted = false;
                showDeleteButton = false;
                abtUpdateCart.setText("UPDATE CART");
                abtUpdateCart.setVisibility(View.VISIBLE);
                abtAddToCart.setVisibility(View.GONE);
                abtBuyNow.setVisibility(View.GONE);
            } else {
                isWanted = false;
                showDeleteButton = false;
                abtUpdateCart.setText("UPDATE CART");
                abtUpdateCart.setVisibility(View.GONE);
                abtAddToCart.setVisibility(View.VISIBLE);
                abtBuyNow.setVisibility(View.VISIBLE);
            }
        } else {
            atvOutOfStock.setVisibility(View.VISIBLE);
            abtUpdateCart.setVisibility(View.GONE);
            abtAddToCart.setVisibility(View.GONE);
            abtBuyNow.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one dot per image to llPagerDots with 5px side margins, all unselected; the caller
     * marks the first one. Tapping a dot only sets its alpha to 1 and does not change the page.
     */
    private void setupPagerIndidcatorDots(String[] arrayImages) {
        ivArrayDotsPager = new ImageView[arrayImages.length];
        for (int i = 0; i < ivArrayDotsPager.length; i++) {
            ivArrayDotsPager[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            ivArrayDotsPager[i].setLayoutParams(params);
            ivArrayDotsPager[i].setImageResource(R.drawable.unselected_dot_viewpager);
            ivArrayDotsPager[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setAlpha(1.0f);
                }
            });
            llPagerDots.addView(ivArrayDotsPager[i]);
        }
    }

    /**
     * Scans the presenter's cart for entries with this item id and copies each match's stored
     * position into lastSelaectedrbTimeCheck, so the last match wins. With no cart or no match the
     * selection is left unchanged.
     */
    public void ItemsCartData(long id) {
        if (((MainActivity) context).mainPresenter.myCartData() != null && ((MainActivity) context).mainPresenter.myCartData().size() != 0) {
            for (int cart = 0; cart < ((MainActivity) context).mainPresenter.myCartData().size(); cart++) {
                if (id == ((MainActivity) context).mainPresenter.myCartData().get(cart).getItems().getItem_id()) {
                    lastSelaectedrbTimeCheck = (int) ((MainActivity) context).mainPresenter.myCartData().get(cart).getItemPositionInList();
                }
            }
        }


    }

    /**
     * Returns true at the first cart entry with this id and records its index in
     * itemPositionInList. Any exception during the scan, such as from a null cart list, is printed
     * and gives false.
     */
    public boolean getItemFromId(long id) {
        try {
            for (int i = 0; i < ((MainActivity) context).mainPresenter.myCartData().size(); i++) {
                if (((MainActivity) context).mainPresenter.myCartData().get(i).getItems().getItem_id() == id) {
                    itemPositionInList = i;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows a plain message dialog with a transparent window. It cannot be cancelled by back or
     * outside taps; only the OK button closes it.
     */
    public void showDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.simpledialoglayout);
        ((AppCompatTextView) dialog.findViewById(R.id.atvTextMessage)).setText(msg);
        AppCompatTextView dialogButton = dialog.findViewById(R.id.abtOk);
        dialogButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Implemented by the host activity, which receives either a new entry or the existing entry
     * that was just changed.
     */
    public interface OnAddtoCartItemListener {
        void onAddItem(MyCartData data);
    }

    /**
     * Underline span for the poster name. It looks up a TextPaint method named by the textMethod
     * string resource, taking an int and a float, and calls it with the color and a thickness of
     * 3.0f. If the lookup or the call throws, it falls back to a plain underline.
     */
    final class ColoredUnderlineSpan extends CharacterStyle implements UpdateAppearance {
        /**
         * Color int taken from resources by the caller.
         */
        private final int mColor;

        private ColoredUnderlineSpan(int color) {
            mColor = color;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            try {
                Method method = TextPaint.class.getMethod(getResources().getString(R.string.textMethod), int.class, float.class);
                method.invoke(tp, mColor, 3.0f);
            } catch (Exception e) {
                tp.setUnderlineText(true);
            }
        }
    }
}
