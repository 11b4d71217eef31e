/*
 * Shows a confirmation screen after an order is placed or an item is published, then returns the
 * user by clearing the activity's manual back stack. The arguments read in onCreate decide the
 * mode: publishItem selects whether the "orderDetails" list is read as OrderedData or
 * PlacedOrderData. That choice then drives the message text, the pager adapter and the number of
 * indicator dots. onViewCreated wires the pager, builds the dots and starts a two-second timer,
 * and both the timer finishing and the Continue button call the same back-stack clear.
 */
package com.android.wave_market.fragments.homefragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.homeadapters.ConfirmPagerAdapter;
import com.android.wave_market.models.responsedata.payment.OrderedData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderData;

import java.util.ArrayList;

public class Confirmed extends Fragment {

    private AppCompatButton abtContinue;
    private Context context;
    ArrayList<PlacedOrderData> placedOrderData;
    ArrayList<OrderedData> orderedData;
    ArrayList<String> localImages;
    /**
     * True when the screen confirms a published item, false for a placed order; it is set only in
     * onCreate from the arguments.
     */
    Boolean publishItem;
    private LinearLayout llAvailableTimes;
    private ImageView[] ivArrayDotsPager;
    private ViewPager vpOrderedItems;
    private ConfirmPagerAdapter confirmPagerAdapter;
    private LinearLayout llPagerDots;
    /**
     * Defaults to empty so the adapter gets an empty string rather than null when the
     * "localimageLink" argument is absent.
     */
    String localImagePath = "";
    private AppCompatTextView tvPageName;
    private AppCompatImageView ivBackBt;
    private View vBottomLine;
    /**
     * Holds the exit timer started in startExitTimer.
     */
    private CountDownTimer time;
    private AppCompatTextView atvConfirmationMsg;
    private AppCompatImageView ivtopcart;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only one of orderedData and placedOrderData is filled, and the other stays null;
            // publishItem tells later code which one to read.
            localImages = (ArrayList<String>) getArguments().getSerializable("localImages");
            publishItem = getArguments().getBoolean("publishItem", false);
            if (publishItem) {
                orderedData = (ArrayList<OrderedData>) getArguments().getSerializable("orderDetails");
            } else {
                placedOrderData = (ArrayList<PlacedOrderData>) getArguments().getSerializable("orderDetails");
            }

            if (getArguments().getString("localimageLink") != null) {
                localImagePath = getArguments().getString("localimageLink");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        atvConfirmationMsg = view.findViewById(R.id.atvConfirmationMsg);

        if (publishItem) {
            atvConfirmationMsg.setText(getResources().getString(R.string.itempublished));
        } else {
            atvConfirmationMsg.setText(getResources().getString(R.string.your_order_has_been_placed));
        }

        llPagerDots = view.findViewById(R.id.pager_dots);
        abtContinue = view.findViewById(R.id.abtContinue);
        vpOrderedItems = view.findViewById(R.id.vpOrderedItems);
        // Both lists are passed together, and only the one matching publishItem was filled in
        // onCreate.
        confirmPagerAdapter = new ConfirmPagerAdapter(this, orderedData,
                localImagePath, publishItem, localImages, placedOrderData);
        vpOrderedItems.setAdapter(confirmPagerAdapter);
        // The dots must exist before the next line highlights the first one and before any
        // page-change callback indexes into ivArrayDotsPager.
        setupPagerIndidcatorDots();
        ivArrayDotsPager[0].setImageResource(R.drawable.select_dot_viewpager);
        vpOrderedItems.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset first so only the selected page's dot stays highlighted;
                // moving from page 0 to page 2 clears dot 0 and marks dot 2.
                for (ImageView ivArrayDotsPager : ivArrayDotsPager) {
                    ivArrayDotsPager.setImageResource(R.drawable.unselected_dot_viewpager);
                }
                ivArrayDotsPager[position].setImageResource(R.drawable.select_dot_viewpager);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        abtContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host is not MainActivity the cast throws ClassCastException, which is
                // caught here, and the tap then has no effect.
                try {
                    ((MainActivity) context).clearManualBackStack();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        startExitTimer();
    }

    private void startExitTimer() {
        // Runs for 2000 ms with 1000 ms ticks that do nothing, so onFinish clears the back stack
        // about two seconds after the view is created, the same action as Continue.
        time = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try {
                    ((MainActivity) context).clearManualBackStack();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }.start();
    }


    /**
     * Creates one dot ImageView per pager page and adds each to llPagerDots. For a placed order
     * the count is the size of placedOrderData. For a published item it is the number of
     * comma-separated entries in the first OrderedData's image string, so "a.jpg,b.jpg,c.jpg"
     * gives three dots.
     */
    private void setupPagerIndidcatorDots() {
        if (!publishItem) {
            ivArrayDotsPager = new ImageView[placedOrderData.size()];
            for (int i = 0; i < ivArrayDotsPager.length; i++) {
                ivArrayDotsPager[i] = new ImageView(getActivity());
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 5 px gaps are not scaled by screen density.
                params.setMargins(5, 0, 5, 0);
                ivArrayDotsPager[i].setLayoutParams(params);
                ivArrayDotsPager[i].setImageResource(R.drawable.unselected_dot_viewpager);
                ivArrayDotsPager[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tapped dot only has its alpha set to fully opaque; it does not change
                        // the pager page.
                        v.setAlpha((float) 1);
                    }
                });
                llPagerDots.addView(ivArrayDotsPager[i]);
                // Keeps the dot row drawn above its sibling views; it is repeated for each dot,
                // with the same effect each time.
                llPagerDots.bringToFront();
            }
        } else {
            // String.split drops trailing empty strings, so a trailing comma adds no extra dot.
            ivArrayDotsPager = new ImageView[orderedData.get(0).getItem_all_images().split(",").length];
            for (int i = 0; i < ivArrayDotsPager.length; i++) {
                ivArrayDotsPager[i] = new ImageView(getActivity());
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                ivArrayDotsPager[i].setLayoutParams(params);
                ivArrayDotsPager[i].setImageResource(R.drawable.unselected_dot_viewpager);
                ivArrayDotsPager[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setAlpha((float) 1);
                    }
                });
                llPagerDots.addView(ivArrayDotsPager[i]);
                llPagerDots.bringToFront();
            }
        }
    }
}
