/*
 * Shows one of five item lists for the signed-in user, or for another user whose token arrives in
 * the arguments, chosen from a panel that slides down under the atvSpinner label. A choice sets
 * textToset and positionToSelect and posts setPostOption after HANDELR_DELAY ms. That runnable
 * sets the label and calls getItemsData, which cancels any running request, picks a token and the
 * endpoint for the request code, and refills itemsResponse, the list handed to the adapter. Each
 * choice is reported to the host as an inner position that differs from the request code, and
 * onActivityCreated maps the stored position back.
 */
package com.android.wave_market.fragments.profilefragments.myposts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.MyPostAdapter;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.profiledata.oderdta.BoughtData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.BoughtItem;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;

import java.util.ArrayList;

import retrofit2.Call;

public class MyPosts extends Fragment implements View.OnClickListener
{
    private Context context;
    private String[] items = {"For Sale", "Bought", "Sold", "Inprocess", "Wanted"};
    private AppCompatTextView atvForSale, atvBought, atvSold, atvInprocess, atvWanted, atvNodata;
    private RecyclerView rvItems;
    private AppCompatTextView atvSpinner;
    private ConstraintLayout popup_element, ccProgressBar;
    /**
     * Created once in onCreate and never replaced; getItemsData clears and refills this same
     * object before each notifyDataSetChanged.
     */
    private ArrayList<BoughtItem> itemsResponse;
    private MyPostAdapter adapter;
    private ApiInterface api;
    /**
     * The request in flight, or null once a response has been handled; getItemsData, onPause and
     * onDestroy cancel it when it is set.
     */
    private Call<CommonResponse> call;
    private int selectedPosition = 0;

    private Spinner spinner1;
    private View view2, view3, view4;
    /**
     * Empty unless the arguments supply it; a non-blank value makes getItemsData load that user's
     * lists instead of the signed-in user's.
     */
    private  String otherUserToken="";
    /**
     * When true, the Bought, Sold and Inprocess options are hidden, and onActivityCreated always
     * opens For Sale.
     */
    private boolean fromOtherProfile;

    private Handler optionHandler;
    /**
     * Delay in milliseconds before setPostOption runs, the same length as the slide animations in
     * slideUp and slideDown.
     */
    private int HANDELR_DELAY = 300;
    private boolean setInnerProfileFragementsPosInterFace;
    /**
     * Request code for getItemsData: 0 For Sale, 1 Wanted, 2 Inprocess, 3 Sold, 4 Bought.
     */
    private int positionToSelect;
    /**
     * Host callback that records the inner position of a chosen list; it stays null when the host
     * is not a MainActivity or does not implement the interface.
     */
    private CommonUtils.GetInnerProfileFragementsPos getInnerProfileFragementsPos;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context = context;
        if (context instanceof MainActivity)
        {
            try
            {
                // If MainActivity does not implement the interface, the ClassCastException is
                // caught here and the field stays null, which onClick checks before each use.
                getInnerProfileFragementsPos = (CommonUtils.GetInnerProfileFragementsPos) context;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        itemsResponse = new ArrayList<>();


        // Created in onCreate on the main thread, so setPostOption runs there and may update
        // views.
        optionHandler = new Handler();

        if (getArguments() != null)
        {
            // The defaults keep the fragment on the signed-in user's lists when the arguments omit
            // these keys.
            otherUserToken = getArguments().getString("otherUserToken", "");
            fromOtherProfile = getArguments().getBoolean("fromOtherProfile", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.myposts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        atvSpinner = view.findViewById(R.id.atvSpinner);
        rvItems = view.findViewById(R.id.rvItems);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);

        popup_element = view.findViewById(R.id.popup_element);
        // The tag records whether the panel is open. onClick unboxes it as a Boolean, so it must
        // be set before any click, or unboxing null would throw a NullPointerException.
        popup_element.setTag(false);


        // Posted so it runs after layout, when getHeight returns the measured height; before
        // layout the height is 0 and the panel would not move off screen. A duration of 0 hides it
        // instantly.
        popup_element.post(new Runnable()
        {
            @Override
            public void run()
            {
                popup_element.animate().y(-popup_element.getHeight()).setDuration(0).start();
            }
        });


        atvForSale = view.findViewById(R.id.atvForSale);
        atvBought = view.findViewById(R.id.atvBought);
        atvSold = view.findViewById(R.id.atvSold);
        atvInprocess = view.findViewById(R.id.atvInprocess);
        atvWanted = view.findViewById(R.id.atvWanted);
        atvNodata = view.findViewById(R.id.atvNodata);
        view2 = view.findViewById(R.id.view2);
        view3 = view.findViewById(R.id.view3);
        view4 = view.findViewById(R.id.view4);

        // Another user's profile offers only For Sale and Wanted, so the other three options and
        // their separators are hidden.
        if (fromOtherProfile)
        {
            atvInprocess.setVisibility(View.GONE);
            atvBought.setVisibility(View.GONE);
            atvSold.setVisibility(View.GONE);

            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }
        else
        {
            atvInprocess.setVisibility(View.VISIBLE);
            atvBought.setVisibility(View.VISIBLE);
            atvSold.setVisibility(View.VISIBLE);

            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
            view4.setVisibility(View.VISIBLE);
        }



        //      Set Listeners
        atvSpinner.setOnClickListener(this);
        atvForSale.setOnClickListener(this);
        atvBought.setOnClickListener(this);
        atvSold.setOnClickListener(this);
        atvInprocess.setOnClickListener(this);
        atvWanted.setOnClickListener(this);
        // The list passed here is the itemsResponse object that getItemsData clears and refills in
        // place.
        adapter = new MyPostAdapter(this, itemsResponse, otherUserToken);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvItems.setLayoutManager(manager);
        rvItems.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // Any host other than ChatActivity is cast to MainActivity below, so the fragment only
        // works under one of those two activities.
        super.onActivityCreated(savedInstanceState);

        //Set text in profile from profile inner fragments repective to last position
        if (!(context instanceof ChatActivity))
        {
            // Coming from the order screen, or another user's profile (which has no Bought, Sold or
            // Inprocess list), always opens For Sale. Otherwise the stored inner position picks the list.
            if (!fromOtherProfile && !((MainActivity) context).isFromMYorder())
            {
                // Maps the host's stored inner position to a request code; both the label and the
                // code are set before the delayed load reads them.
                switch (((MainActivity) context).getLastSelectedInnerProfilefrag())
                {
                    case 0:
                        textToset = atvForSale.getText().toString();
                        positionToSelect = 0;
                        // removeCallbacks before postDelayed drops a run that is still pending, so
                        // at most one setPostOption is queued at a time.
                        optionHandler.removeCallbacks(setPostOption);
                        optionHandler.postDelayed(setPostOption, HANDELR_DELAY);
                        break;
                    // Stored position 1 maps to the Bought list, request code 4.
                    case 1:
                        textToset = atvBought.getText().toString();
                        positionToSelect = 4;
                        optionHandler.removeCallbacks(setPostOption);
                        optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

                        break;
                    // Stored position 2 (Sold) becomes request code 3.
                    case 2:
                        textToset = atvSold.getText().toString();
                        positionToSelect = 3;
                        optionHandler.removeCallbacks(setPostOption);
                        optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

                        break;
                    // Stored position 3 (Inprocess) becomes request code 2.
                    case 3:
                        textToset = atvInprocess.getText().toString();
                        positionToSelect = 2;
                        optionHandler.removeCallbacks(setPostOption);
                        optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

                        break;
                    // Stored position 4 (Wanted) becomes request code 1.
                    case 4:
                        textToset = atvWanted.getText().toString();
                        positionToSelect = 1;
                        optionHandler.removeCallbacks(setPostOption);
                        optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

                        break;
                    // Any stored value outside 0 to 4 opens For Sale.
                    default:
                        textToset = atvForSale.getText().toString();
                        positionToSelect = 0;
                        optionHandler.removeCallbacks(setPostOption);
                        optionHandler.postDelayed(setPostOption, HANDELR_DELAY);


                }
            }
            else
            {
                textToset = atvForSale.getText().toString();
                positionToSelect = 0;
                optionHandler.removeCallbacks(setPostOption);
                optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

            }
        }
        else
        {

            // A ChatActivity host always opens For Sale.
            textToset = atvForSale.getText().toString();
            positionToSelect = 0;
            optionHandler.removeCallbacks(setPostOption);
            optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

        }

    }

    /**
     * Label for the next setPostOption run; each choice writes it before posting.
     */
    private String textToset = "";
    /**
     * Reads textToset and positionToSelect when it runs, not when it is posted, so the last choice
     * made within the delay wins. For example, tapping Sold and then Wanted within 300 ms removes
     * the first post, and the single run loads request code 1.
     */
    private Runnable setPostOption = new Runnable()
    {
        @Override
        public void run()
        {

            atvSpinner.setText(textToset);
            getItemsData(positionToSelect);

        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.atvSpinner:
                // A tag of true means the panel is open, so a click on the label closes it;
                // otherwise the click opens it.
                if ((Boolean) popup_element.getTag())
                {
                    slideUp(popup_element);
                }
                else
                {
                    slideDown(popup_element);
                }
                break;

            case R.id.atvForSale:
                slideUp(popup_element);
                textToset = atvForSale.getText().toString();
                positionToSelect = 0;
                if (getInnerProfileFragementsPos != null)
                {
                    // Each option reports its inner position to the host, which differs from its
                    // request code except for For Sale; for example, Sold reports 2 and loads 3.
                    getInnerProfileFragementsPos.setInnerfragPos(0, false);
                }

                optionHandler.removeCallbacks(setPostOption);
                optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

                break;


            case R.id.atvBought:
                slideUp(popup_element);
                textToset = atvBought.getText().toString();
                positionToSelect = 4;
                if (getInnerProfileFragementsPos != null)
                {
                    getInnerProfileFragementsPos.setInnerfragPos(1, false);
                }

                optionHandler.removeCallbacks(setPostOption);
                optionHandler.postDelayed(setPostOption, HANDELR_DELAY);


                break;



            case R.id.atvSold:
                slideUp(popup_element);
                textToset = atvSold.getText().toString();
                positionToSelect = 3;
                if (getInnerProfileFragementsPos != null)
                {
                    getInnerProfileFragementsPos.setInnerfragPos(2, false);
                }

                optionHandler.removeCallbacks(setPostOption);
                optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

                break;

            case R.id.atvInprocess:
                slideUp(popup_element);
                textToset = atvInprocess.getText().toString();
                positionToSelect = 2;


                if (getInnerProfileFragementsPos != null)
                {
                    getInnerProfileFragementsPos.setInnerfragPos(3, false);
                }

                optionHandler.removeCallbacks(setPostOption);
                optionHandler.postDelayed(setPostOption, HANDELR_DELAY);

                break;

            case R.id.atvWanted:
                slideUp(popup_element);
                textToset = atvWanted.getText().toString();
                positionToSelect = 1;
                if (getInnerProfileFragementsPos != null)
                {
                    getInnerProfileFragementsPos.setInnerfragPos(4, false);
                }

                optionHandler.removeCallbacks(setPostOption);
                optionHandler.postDelayed(setPostOption, HANDELR_DELAY);


                break;
        }
    }

    /**
     * Loads the list for request code position, which must be 0 to 4: those are the only values
     * with an endpoint and the only ones this class passes. It hides the no-data text and shows
     * the progress bar; when the request ends it hides the bar and either fills itemsResponse or
     * clears it and shows a dialog.
     */
    public void getItemsData(final int position)
    {

        atvNodata.setVisibility(View.GONE);

        ccProgressBar.setVisibility(View.VISIBLE);


        // Cancelling keeps only the newest list request running when the user switches lists
        // quickly.
        if(call!=null) {
            call.cancel();
        }

        api = RestClient
                .getRetrofitBuilder()
                .create(ApiInterface.class);

        String token="";


        if (context instanceof ChatActivity)
        {

            // A token of only spaces is blank after trim, so "  " falls back to the user's own
            // token from the host.
            if (otherUserToken != null && !TextUtils.isEmpty(otherUserToken.trim()))
            {
                token=otherUserToken;
            }
            else
            {
                // ChatActivity reads the own token from its dataManager, while MainActivity reads
                // it from its presenter's data manager.
                token= ((ChatActivity) context).dataManager.getToken();
            }
        }
        else
        {

            if (otherUserToken != null && !TextUtils.isEmpty(otherUserToken.trim()))
            {
                token=otherUserToken;
            }
            else
            {
                token= ((MainActivity) context).mainPresenter.getDataManager().getToken();
            }

        }





        if (position == 0)
        {


             call = api.itemForSale(token);
        }
        else if (position == 4)
        {
             call = api.boughtItems(token);
        }
        else if (position == 3)
        {
             call = api.soldItems(token);
        }
        else if (position == 2)
        {
             call = api.inProcessItems(token);
        }
        else if (position == 1)
        {
             call = api.itemWanted(token);
        }

        call.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder())
        {
            @Override
            public void onSuccess(CommonResponse response)
            {
                ccProgressBar.setVisibility(View.GONE);


                // The status is compared as text, ignoring case.
                if (response.getStatusCode().equalsIgnoreCase("200"))
                {
                    // Cleared first, so a successful load never keeps items from the previous
                    // list.
                    itemsResponse.clear();

                    // Every list, not only Bought, is parsed as BoughtData.
                    BoughtData data = response.toResponseModel(BoughtData.class);

                    // Null data, null items and an empty list all take the empty branch, which
                    // shows the no-data text.
                    if (data != null && data.getItems() != null && data.getItems().size() > 0)
                    {
                        itemsResponse.addAll(data.getItems());
                        selectedPosition = position;

                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        atvNodata.setVisibility(View.VISIBLE);
                        itemsResponse.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Cleared after handling, so onPause and onDestroy find nothing to cancel.
                    call=null;
                }
                else
                {
                    itemsResponse.clear();
                    adapter.notifyDataSetChanged();
                    // The server message is shown in a dialog that only its OK button closes.
                    showDialog(context, response.getMessage());
                    atvNodata.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(ApiError e)
            {
                call=null;
                ccProgressBar.setVisibility(View.GONE);
                itemsResponse.clear();
                adapter.notifyDataSetChanged();
                showDialog(context ,e.getMessage());
            }

            @Override
            public void onFailure(Throwable e)
            {
                call=null;
                itemsResponse.clear();
                adapter.notifyDataSetChanged();

                // The dialog needs a context, and parseThrowableMessage belongs to the host, so
                // the message is skipped when no context was stored; the host's parser returns a
                // string resource id that getString resolves.
                if (context != null)
                {
                    if (context instanceof ChatActivity)
                    {
                        showDialog(getContext(), getString(((ChatActivity) context).parseThrowableMessage(e)));
                    }
                    else
                    {
                        showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(e)));
                    }
                }
                ccProgressBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the list request when the fragment leaves the foreground; the next choice or
        // restore through setPostOption starts a new one.
        if(call!=null) {
            call.cancel();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(call!=null) {
            call.cancel();
        }
    }

    public void slideUp(View view)
    {
        // Moves the panel up by its own height, so its bottom edge sits at its parent's top, and
        // marks it closed.
        view.animate().y(-view.getHeight()).setDuration(300).start();
        view.setTag(false);
    }


    public void slideDown(View view)
    {

        // Places the panel's top edge 10 pixels below atvSpinner's bottom edge and marks it open.
        view.animate().y(atvSpinner.getBottom() + 10).setDuration(300).start();
        view.setTag(true);
    }


    public void showDialog(Context context, String message)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View customLayout = getLayoutInflater().inflate(R.layout.simpledialoglayout, null);
        builder.setView(customLayout);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background means only the custom layout's own background is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // show() comes before the findViewById calls because the dialog's views exist only once it
        // has been shown; before that the lookups return null.
        alertDialog.show();
        // Back presses and outside touches do not close the dialog, which leaves the OK button as
        // the only way out.
        alertDialog.setCancelable(false);

        ((AppCompatTextView) alertDialog.findViewById(R.id.atvTextMessage)).setText(message);

        AppCompatTextView view = alertDialog.findViewById(R.id.abtOk);
        view.setText(context.getResources().getString(R.string.ok));

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();


            }
        });
    }
}
