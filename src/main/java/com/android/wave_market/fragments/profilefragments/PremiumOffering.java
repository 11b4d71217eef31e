/*
 * Shows the membership tiers a user can redeem points for, one tier per ViewPager page, with the
 * user's point balance in the header and the selected tier's features listed below. The balance
 * arrives as the "points" argument. onActivityCreated fetches the tiers using the MainActivity
 * presenter token, fills the pager and draws the features for pagePosition. Arrow buttons and
 * swipes both move the pager, and onPageSelected keeps pagePosition in step and redraws the
 * features. Upgrading asks for confirmation, posts the selected tier's id, and on success
 * subtracts that tier's points from the local balance.
 */
package com.android.wave_market.fragments.profilefragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.PointsAdapter;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.profiledata.premiumdata.MemberShipData;
import com.android.wave_market.models.responsedata.profiledata.premiumdata.MemberShipsDataList;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

import java.util.ArrayList;

import retrofit2.Call;

public class PremiumOffering extends Fragment  {

    private View vBottomLine;
    private AppCompatImageView ivclose;
    private AppCompatImageView ivBack;
    private AppCompatTextView atvTopPoints;

    private Context context;
    private ViewPager vpPoints;
    /**
     * Starts empty, so the click handlers see size 0 until getPointsData replaces it with the
     * server list; the adapter, setFeatures and the dialogs all read this field.
     */
    private ArrayList<MemberShipData> memberShipData = new ArrayList<>();
    private ApiInterface api;
    private ConstraintLayout ccProgressBar;
    private AppCompatTextView atvPageName;
    private LinearLayout llfeatures;
    /**
     * Raw balance string from the arguments, parsed through Double, so a value such as "150.0" is
     * accepted. A successful upgrade overwrites it with the reduced balance.
     */
    private String points;
    private AppCompatButton abtUpgardeToPremium;
    private AppCompatImageView abtLeftScroll, abtRightScroll;
    /**
     * Index of the tier last reported by onPageSelected. The upgrade button and the confirmation
     * dialog read the tier at this index, so it has to follow the visible page.
     */
    private int pagePosition=0;
    /**
     * Mark a page change as coming from an arrow click, whose handler has already set the arrow
     * icons. onPageSelected skips its own repaint for that direction and then clears both flags.
     */
    private boolean rightArrowClick=false,leftArrowClick=false;
    private AppCompatTextView  atvPoints;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public PremiumOffering(){ }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is later cast to MainActivity for the token, back navigation and error
        // text, so this screen expects MainActivity as its host.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // If the key is absent, points stays null and the header shows "0 pts".
            points = getArguments().getString("points");

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.premiumoffering, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vBottomLine=view.findViewById(R.id.vBottomLine);
        ccProgressBar=view.findViewById(R.id.ccProgressBar);
        vBottomLine.setVisibility(View.VISIBLE);

        abtUpgardeToPremium=view.findViewById(R.id.abtUpgardeToPremium);
        atvPageName=view.findViewById(R.id.pagename);
        llfeatures=view.findViewById(R.id.llfeatures);
        atvPageName.setText(getResources().getString(R.string.pemiumoffering));

        ivclose=view.findViewById(R.id.bar_end_icon);
        // Hides the toolbar's end icon; this screen uses only the back icon.
        ivclose.setVisibility(View.GONE);

        ivBack=view.findViewById(R.id.menu_icon);
        vpPoints =view.findViewById(R.id.vpPoints);
        atvTopPoints=view.findViewById(R.id.atvTopPoints);
        atvTopPoints.setVisibility(View.VISIBLE);
        // The balance is parsed as a Double and truncated, so "150.75" shows as 150. The string
        // must be numeric for this parse to succeed.
        if(points!=null && !TextUtils.isEmpty(points)){
            int points=Double.valueOf(this.points).intValue();
            // Html.fromHtml renders the number at normal size followed by a smaller "pts" suffix.
            atvTopPoints.setText(Html.fromHtml("<font>"+points+"</font><small>pts</small>"));
        }else {
            atvTopPoints.setText("0 pts");
        }



        abtRightScroll=view.findViewById(R.id.abtRightScroll);
        abtLeftScroll=view.findViewById(R.id.abtLeftScroll);

        // Steps back one page only when data exists and the pager is past page 0. Example with 3
        // tiers on page 1: the click moves to page 0, so left turns inactive and right active.
        // With no data, or already on page 0, it only greys the left icon.
        abtLeftScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               leftArrowClick=true;
                if(memberShipData!=null && memberShipData.size()>0 && vpPoints.getCurrentItem()>0){

                    vpPoints.setCurrentItem(vpPoints.getCurrentItem()-1);

                    if(vpPoints.getCurrentItem()==0){
                        abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow,null));
                        abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow_active,null));
                    }else{
                        abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow_active,null));
                        abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow_active,null));
                    }
                }else{
                    abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow,null));
                }

            }
        });

        // Steps forward one page and greys the right icon once the last index is reached. Example
        // with 3 tiers on page 1: the click moves to page 2, which equals size-1, so right turns
        // inactive and left stays active.
        abtRightScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightArrowClick=true;
                if(memberShipData!=null && memberShipData.size()>0 && vpPoints.getCurrentItem()<memberShipData.size()){
                    vpPoints.setCurrentItem(vpPoints.getCurrentItem()+1);
                    if(vpPoints.getCurrentItem()==memberShipData.size()-1){
                        abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow_active,null));
                        abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow,null));

                    }else{
                        abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow_active,null));
                        abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow_active,null));
                    }
                }else {
                    abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow,null));
                }

            }
        });


        ivBack.setImageDrawable(getResources().getDrawable(R.mipmap.back));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host is not MainActivity, the cast throws, the exception is only printed,
                // and back does nothing.
                try {
                    ((MainActivity) context).onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });



        abtUpgardeToPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing until tiers have loaded. The prompt quotes the point cost of the
                // tier at pagePosition.
                if(memberShipData!=null && memberShipData.size()>0) {
                    showConfirmationDialog(getContext(), "Would you like to \n Redeem "+memberShipData.get(pagePosition).getMembership_points()+" points to \n Go Premium ?");
                }

            }


        });
        vpPoints.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Compares the previous pagePosition with the new position to find the swipe
                // direction. For example, going from 2 to 1 takes this backward branch. A branch
                // is skipped when the matching arrow flag shows that a click already set the
                // icons.
                if(pagePosition > position && !leftArrowClick){
                    if(memberShipData!=null && memberShipData.size()>0 && vpPoints.getCurrentItem()>0){

                        if(vpPoints.getCurrentItem()==0){
                            abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow,null));
                            abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow_active,null));
                        }else{
                            abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow_active,null));
                            abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow_active,null));
                        }
                    }else{
                        abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow,null));
                        abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow_active,null));
                    }

                }

                else if(pagePosition < position && !rightArrowClick){
                    if(memberShipData!=null && memberShipData.size()>0 && vpPoints.getCurrentItem()<memberShipData.size()){

                        if(vpPoints.getCurrentItem()==memberShipData.size()-1){
                            abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow_active,null));
                            abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow,null));

                        }else{
                            abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow_active,null));
                            abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow_active,null));
                        }
                    }else {
                        abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow,null));
                    }

                }


                // The features are drawn for the new position before pagePosition is updated.
                // setFeatures takes the index as a parameter, so it does not depend on the field.
                setFeatures(position);
                pagePosition=position;


                // Both flags are reset, so the next swipe repaints the arrows even after an arrow
                // click.
                leftArrowClick=false;
                rightArrowClick=false;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getPointsData shows ccProgressBar and fills views looked up in onViewCreated, so it has
        // to run after the view exists.
        getPointsData();
    }


    /**
     * Rebuilds the feature list for the tier at position. It clears the container, splits the
     * description on a literal "++", and inflates one bulleted, trimmed row per piece. Example:
     * "Ad free ++ Priority support" gives two rows, "Ad free" and "Priority support". An empty
     * description leaves the container empty. The position must be a valid index into
     * memberShipData.
     */
    private void setFeatures(int position){
        if (memberShipData!=null && memberShipData.size()>0){
            llfeatures.removeAllViews();
            String features=memberShipData.get(position).getMembership_description();
            if(!TextUtils.isEmpty(memberShipData.get(position).getMembership_description())){
                String[] fetures=features.split("\\+\\+");
                for(String feature:fetures){
                    View view=getLayoutInflater().inflate(R.layout.feature_layout,llfeatures,false);
                    AppCompatTextView atvFeature=view.findViewById(R.id.atvFeature);
                    atvFeature.setText(feature.trim());
                    atvFeature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_black_24dp,0,0,0);
                    llfeatures.addView(view);
                }
            }

        }

    }


    private void getPointsData(){
        // The progress overlay is shown until one of the three callbacks hides it.
        ccProgressBar.setVisibility(View.VISIBLE);

        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        Call<CommonResponse> commonResponseCall = api.memberData(((MainActivity) context).mainPresenter.token());
        commonResponseCall.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess( CommonResponse response) {
                // The reply can arrive after the fragment has been detached, when its views and
                // context are no longer usable, so the callback returns early.
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                // The status code is compared as a string; any other value shows the server
                // message instead of loading tiers.
                if (response.getStatusCode().equalsIgnoreCase("200")) {
                    MemberShipsDataList responseModel=response.toResponseModel(MemberShipsDataList.class);
                    // Replaces the list reference itself, so the click handlers, which read this
                    // field, see the loaded tiers.
                    memberShipData=responseModel.getMemberships();

                    PointsAdapter adapter = new PointsAdapter(context, memberShipData);
                    vpPoints.setAdapter(adapter);
                    // Draws the features for the current page (0 on first load) directly, instead
                    // of waiting for a page change.
                    setFeatures(pagePosition);
                   // With exactly one tier, there is no page to move to, so both arrows are greyed
                   // and disabled. Otherwise the pager starts on the first page, with only the
                   // right arrow active and both enabled.
                   if(memberShipData!=null && memberShipData.size()>0 && memberShipData.size()==1){
                       abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow,null));
                       abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow,null));

                       abtLeftScroll.setEnabled(false);
                       abtRightScroll.setEnabled(false);
                   }else{
                       abtLeftScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.left_arrow,null));
                       abtRightScroll.setImageDrawable(context.getResources().getDrawable(R.mipmap.right_arrow_active,null));

                       abtLeftScroll.setEnabled(true);
                       abtRightScroll.setEnabled(true);
                   }

                } else {
                    showDialog(context,response.getMessage());
                }
            }

            @Override
            public void onError(ApiError e) {
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                showDialog(context,e.getMessage());

                Log.d("error",e.getMessage());
            }

            @Override
            public void onFailure(Throwable e) {
                if (!isAdded()) return;
                ccProgressBar.setVisibility(View.GONE);
                // MainActivity maps the throwable to a string resource id, which is resolved here
                // for both the dialog and the log.
                showDialog(context,getString(((MainActivity)context).parseThrowableMessage(e)));
                Log.d("Throwable",getString(((MainActivity)context).parseThrowableMessage(e)));

            }


        });

    }


    /***
     * API call to upgrade premium membership.
     * @param id
     */
    private void upgradeToPremium(String id,String upgradePoints){
        // Sends the chosen tier's id as "membership_id" in a form map, together with the presenter
        // token.
        ccProgressBar.setVisibility(View.VISIBLE);

        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        CommonParams params = new CommonParams.Builder()
                .add("membership_id",id)
                .build();
        Call<CommonResponse> commonResponseCall = api.upgradeMemberShip(((MainActivity) context).mainPresenter.token(),params.getMap());
        commonResponseCall.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse response) {
                ccProgressBar.setVisibility(View.GONE);
                if (response.getStatusCode().equalsIgnoreCase("200")){
                    showDialog(context,response.getMessage());
                    // The local balance is updated only when both strings are non-empty. The
                    // current balance is truncated through Double and the cost is parsed as a
                    // Long. Example: "500.0" minus "200" gives 300. That value is stored back into
                    // points, so a second upgrade subtracts from 300.
                    if(!TextUtils.isEmpty(points) && !TextUtils.isEmpty(upgradePoints)){
                        Long upgradePoint=Double.valueOf(points).longValue()-Long.valueOf(upgradePoints);
                        points=String.valueOf(upgradePoint);
                        atvTopPoints.setText(Html.fromHtml("<font>" + upgradePoint + "</font><small>pts</small>"));

                    }

                }else{
                    showDialog(context,response.getMessage());
                }
            }

            @Override
            public void onError(ApiError e) {
                ccProgressBar.setVisibility(View.GONE);
                showDialog(context,e.getMessage());
                Log.d("error",e.getMessage());
            }

            @Override
            public void onFailure(Throwable e) {
                ccProgressBar.setVisibility(View.GONE);
                showDialog(context,getString(((MainActivity)context).parseThrowableMessage(e)));
                Log.d("Throwable",getString(((MainActivity)context).parseThrowableMessage(e)));
            }
        });

    }
    /**
     * Shows a one-button message box from a custom layout. It cannot be cancelled, so only OK
     * closes it. The text views are looked up after show(), once the dialog has installed its
     * content view.
     */
    public void showDialog(Context context, String message) {
        AlertDialog.Builder alertDialog =  new AlertDialog.Builder(context);
        alertDialog.setView(getLayoutInflater().inflate(R.layout.simpledialoglayout, null));
        AlertDialog alerDialog = alertDialog.create();

        alerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alerDialog.show();
        alerDialog.setCancelable(false);

        AppCompatTextView  atvTextMessage = alerDialog.findViewById(R.id.atvTextMessage);
        atvTextMessage.setText(message);

        AppCompatTextView abtOk = alerDialog.findViewById(R.id.abtOk);
        abtOk.setText(context.getResources().getString(R.string.ok));
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alerDialog.dismiss();

            }
        });


    }

    /**
     * Shows a Yes/No prompt that cannot be cancelled. requestWindowFeature is called before
     * setContentView, as Android requires. Yes starts the upgrade for the tier at pagePosition,
     * and No just closes the dialog.
     */
    public void showConfirmationDialog(Context context, String message) {
        Dialog dialog=new Dialog(context,R.style.Theme_Dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.upgradepremiumdialog);


        AppCompatTextView  abtYes = dialog.findViewById(R.id.abtYes);
        AppCompatTextView abtNo = dialog.findViewById(R.id.abtNo);
        AppCompatTextView atvPremiumMsg=dialog.findViewById(R.id.atvPremiumMsg);
        atvPremiumMsg.setText(message);


        abtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // pagePosition is read when Yes is clicked, so it uses the tier selected at that
                // moment.
                upgradeToPremium(memberShipData.get(pagePosition).getMembership_id(),memberShipData.get(pagePosition).getMembership_points());
                dialog.dismiss();
            }
        });

        abtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }







}
