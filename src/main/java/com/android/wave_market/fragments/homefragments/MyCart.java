/*
 * Shows the shopping cart in a list, totals it and starts checkout. The cart list is read from
 * MainActivity's mainPresenter in onCreate and again in each onResume. onResume then calls
 * setCartItems, which builds the adapter, fills in the total and asks the server for the
 * availability of the cart's item ids. The server reply is posted onto the list view's queue,
 * where changeLocalData copies the quantities into the cart, saves it back through the presenter
 * and redraws the list. onAttach must run before the other callbacks, because they all cast the
 * stored context to MainActivity.
 */
package com.android.wave_market.fragments.homefragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.homeadapters.MyCartAdapter;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.dashboarddata.AvailabiltiyItems;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.mycart.MyCartData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

import java.util.ArrayList;

public class MyCart extends Fragment {

    private AppCompatTextView atvItemsAmount, atvTotalPayable, atvEmptyCart, tvPageName;
    private AppCompatImageView ivCart, ivNotifyNum, ivBackBt;
    private AppCompatButton abtContinueShop, abtCheckOut;
    private RecyclerView cartItems;
    private Context context;
    /**
     * onResume passes true so setCartItems keeps the list that onResume has just loaded; a caller
     * that passes false makes setCartItems read the list again from the presenter.
     */
    boolean fromThis = true;
    private MyCartAdapter myCartAdapter;
    private ApiInterface api;
    /**
     * Replaced as a whole by each successful availability response.
     */
    private ArrayList<Items> itemsAvailabilty;
    /**
     * The same list object is handed to the adapter, so changes made in changeLocalData show after
     * notifyDataSetChanged.
     */
    private ArrayList<MyCartData> items;
    private View vBottomLine;

    /**
     * Redraws the existing adapter when the page becomes visible; before setCartItems has made an
     * adapter this does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (myCartAdapter != null)
                myCartAdapter.notifyDataSetChanged();
        }
    }

    //Constructor
    public MyCart() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the MainActivity casts in later callbacks, so the host activity must be
        // MainActivity or those casts throw.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; setCartItems replaces null with an empty list.
        items = ((MainActivity) context).mainPresenter.myCartData();
        itemsAvailabilty = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so cart changes made on other pages show here before the list
        // is rebuilt.
        items = ((MainActivity) context).mainPresenter.myCartData();
        setCartItems(fromThis);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycart, container, false);
    }

    //Bind all the views
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPageName = view.findViewById(R.id.pagename);
        tvPageName.setText(getResources().getString(R.string.mycart));
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        ivCart = view.findViewById(R.id.bar_end_icon);
        ivCart.setVisibility(View.GONE);
        // The icon is set even though the view was just hidden.
        ivCart.setImageDrawable(context.getDrawable(R.mipmap.profile_top));

        ivNotifyNum = view.findViewById(R.id.bar_second_end_icon);
        ivBackBt = view.findViewById(R.id.menu_icon);
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the activity's back handling is caught and printed instead of
                // crashing the click.
                try {
                    ((MainActivity) context).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cartItems = view.findViewById(R.id.cartItems);
        abtContinueShop = view.findViewById(R.id.abtContinueShop);
        abtCheckOut = view.findViewById(R.id.abtCheckOut);

        atvTotalPayable = view.findViewById(R.id.atvTotalPayable);
        atvItemsAmount = view.findViewById(R.id.atvItemsAmount);
        atvEmptyCart = view.findViewById(R.id.atvEmptyCart);

        abtCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts the child views the RecyclerView has laid out, so an empty cart shows the
                // dialog instead of opening checkout.
                if (cartItems.getChildCount() > 0) {
                    CheckOut checkOut = new CheckOut();
                    Bundle bundle = new Bundle();
                    // Passes the displayed text, such as "$11.50", not a number, so the checkout
                    // page gets the currency sign as well.
                    bundle.putString("totalAmount", MyCart.this.atvItemsAmount.getText().toString());
                    checkOut.setArguments(bundle);
                    // Navigates through whichever tab base fragment hosts this page; if the parent
                    // is none of the four, the click does nothing.
                    if (getParentFragment() instanceof SearchBase) {
                        ((SearchBase) getParentFragment()).replaceFragment(checkOut, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof HomeBase) {
                        ((HomeBase) getParentFragment()).replaceFragment(checkOut, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof MsgAndNotificationBase) {
                        ((MsgAndNotificationBase) getParentFragment()).replaceFragment(checkOut, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    } else if (getParentFragment() instanceof ProfileBase) {
                        ((ProfileBase) getParentFragment()).replaceFragment(checkOut, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }
                } else {
                    showDialog(context, getResources().getString(R.string.nocartItem));
                }
            }
        });
        abtContinueShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).clearManualBackStack();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Builds a new adapter and layout manager on every call and recomputes the total; the
     * availability request is sent only when the cart has items.
     */
    public void setCartItems(boolean fromThis) {
        if (!fromThis)
            items = ((MainActivity) context).mainPresenter.myCartData();
        // A null list is swapped for an empty one below so the empty-cart views still show.
        if (items != null) {
            myCartAdapter = new MyCartAdapter(MyCart.this, items);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            cartItems.setLayoutManager(linearLayoutManager);
            cartItems.setAdapter(myCartAdapter);
            totalAmount(items);
            if (items.size() > 0) {
                StringBuilder allThings = new StringBuilder();
                for (MyCartData currentVal : items) {
                    allThings.append(currentVal.getItems().getItem_id() + ", ");
                }
                // For ids 3 and 7 the builder holds "3, 7, "; removing the character at length
                // minus two drops the last comma and leaves "3, 7 " with a trailing space.
                allThings.deleteCharAt(allThings.length() - 2);
                getAvailability(allThings.toString());
            }
        } else {
            items = new ArrayList<>();
            myCartAdapter = new MyCartAdapter(MyCart.this, items);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            cartItems.setLayoutManager(linearLayoutManager);
            cartItems.setAdapter(myCartAdapter);
            totalAmount(items);
        }
    }

    /**
     * A null list leaves every view as it was; an empty list hides the totals and buttons and
     * shows the empty-cart text.
     */
    public void totalAmount(ArrayList<MyCartData> items) {
        if (items != null) {
            if (items.size() > 0) {
                double total = 0;
                atvItemsAmount.setVisibility(View.VISIBLE);
                atvTotalPayable.setVisibility(View.VISIBLE);
                atvEmptyCart.setVisibility(View.GONE);
                abtContinueShop.setVisibility(View.VISIBLE);
                abtCheckOut.setVisibility(View.VISIBLE);

                // Adds price times count for each entry, skipping entries whose price or count is
                // null; for price 2.5 with count 3 and price 4 with count 1 the total is 11.5,
                // shown as "$11.50".
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getItems().getPrice() != null && items.get(i).getCount() != null)
                        total += Double.valueOf(items.get(i).getItems().getPrice()) * Double.valueOf(items.get(i).getCount());
                    // The text is rewritten on each pass, so only the final pass shows the full
                    // sum; if every entry is skipped it shows "$0.00".
                    Float price = Float.valueOf(String.valueOf(total));
                    atvItemsAmount.setText("$" + String.format("%.02f", price));
                }
            } else {
                atvItemsAmount.setVisibility(View.GONE);
                atvTotalPayable.setVisibility(View.GONE);
                atvEmptyCart.setVisibility(View.VISIBLE);
                abtContinueShop.setVisibility(View.GONE);
                abtCheckOut.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a non-cancelable dialog, so only the OK view can close it.
     */
    public void showDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches are ignored, so the message stays up until OK is
        // tapped.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.simpledialoglayout);
        AppCompatTextView textMessage = dialog.findViewById(R.id.atvTextMessage);
        textMessage.setText(msg);
        AppCompatTextView ok = dialog.findViewById(R.id.abtOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the comma-separated ids with the presenter's token. Error and failure replies are
     * ignored, so the cart keeps the quantities it already had.
     */
    public void getAvailability(String itemIds) {
        // A new Retrofit service is created for each request and stored in the api field.
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        CommonParams commonParams = new CommonParams.Builder()
                .add("items_ids", itemIds)
                .build();
        ResponseResolver<CommonResponse> responseResolver = new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The status code is trimmed and compared without regard to case, so " 200 " also
                // counts as success.
                if (commonResponse.getStatusCode().trim().equalsIgnoreCase("200")) {
                    AvailabiltiyItems availabiltiyItems = commonResponse.toResponseModel(AvailabiltiyItems.class);
                    itemsAvailabilty = availabiltiyItems.getItems();
                    // Posting to the RecyclerView queues the update on the view's thread, because
                    // the adapter must not be changed from the network callback.
                    cartItems.post(new Runnable() {
                        @Override
                        public void run() {
                            changeLocalData(itemsAvailabilty);
                        }
                    });

                }
            }

            @Override
            public void onError(ApiError error) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        api.itemAvailability(((MainActivity) context).mainPresenter.token(), commonParams.getMap()).enqueue(responseResolver);
    }

    /**
     * For each availability item, finds the first cart entry with the same id, copies its quantity
     * and stops at that match. The whole cart is saved once for each match.
     */
    private void changeLocalData(ArrayList<Items> itemsAvailabilty) {
        for (int i = 0; i < itemsAvailabilty.size(); i++) {
            if (items != null && items.size() > 0) {
                for (int k = 0; k < items.size(); k++) {
                    MyCartData myCartData = items.get(k);
                    if (myCartData.getItems().getItem_id() == itemsAvailabilty.get(i).getItem_id()) {
                        myCartData.getItems().setItem_quantity(itemsAvailabilty.get(i).getItem_quantity());
                        items.set(k, myCartData);
                        ((MainActivity) context).mainPresenter.saveCartItem(items);
                        ((MainActivity) context).myCartDataList = ((MainActivity) context).mainPresenter.myCartData();
                        break;
                    }
                }
            }
        }
        // Runs even when nothing matched, so the list is redrawn after every successful response.
        myCartAdapter.notifyDataSetChanged();
    }
}
