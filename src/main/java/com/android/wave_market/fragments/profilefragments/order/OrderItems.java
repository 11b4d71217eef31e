/*
 * Shows the items of a single order together with its formatted total, and can prompt the user to
 * rate. onCreate reads orderId, ratingUser and showRatingDialog from the arguments. onViewCreated
 * binds the toolbar and list views, and onActivityCreated sends the order-items request with the
 * activity's token. A "200" response fills the amount text and a new OrderItemsAdapter. If the
 * prompt was requested, a Yes/No dialog follows; Yes opens RatingFragment through a ProfileBase
 * parent.
 */
package com.android.wave_market.fragments.profilefragments.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.profileadapters.OrderItemsAdapter;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.ratingfragment.RatingFragment;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.profiledata.oderdta.OrderitemsData;
import com.android.wave_market.models.responsedata.profiledata.oderdta.PlacedOrderData;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;

import java.util.ArrayList;

public class OrderItems extends Fragment  {
  private Context context;
  private AppCompatTextView tvPageName;
  private AppCompatImageView ivCart;
  private AppCompatImageView ivBackBt;
  private RecyclerView orderItems;
  private View vBottomLine;
  /**
   * Holds the mapped body of the last "200" response; the rating prompt reads the first item's
   * user name from it.
   */
  PlacedOrderData placedOrderData;
  private OrderItemsAdapter orderItemsAdapter;
  private String orderId;
  private ArrayList<OrderitemsData> items;
  private ConstraintLayout ccProgressBar;
  private ApiInterface api;
  private AppCompatTextView atvItemsAmount;
  private String totalPrice;
  private String paidStatus;
  private String ratingUser;
  /**
   * Set from the arguments and cleared in showDialog, so a later reload of the data on the same
   * instance does not ask again.
   */
  private boolean showRatingDialog;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.context = context;

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When no arguments are supplied, orderId stays null, ratingUser stays null and
    // showRatingDialog stays false.
    if(getArguments() != null){
      orderId = getArguments().getString("orderId");
      // Falls back to an empty string when the key is missing, and that value is what gets
      // forwarded as order_user_id.
      ratingUser = getArguments().getString("ratingUser", "");
      showRatingDialog = getArguments().getBoolean("showRatingDialog", false);
    }else{
      items = new ArrayList<>();
    }

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.orderitems_layout, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    tvPageName = view.findViewById(R.id.pagename);
    tvPageName.setText(getResources().getString(R.string.orderItems));
    vBottomLine = view.findViewById(R.id.vBottomLine);
    vBottomLine.setVisibility(View.VISIBLE);
    ccProgressBar = view.findViewById(R.id.ccProgressBar);
    ivCart = view.findViewById(R.id.bar_end_icon);
    // The shared toolbar's end icon is hidden, and its menu icon is reused as a back arrow.
    ivCart.setVisibility(View.GONE);
    ivBackBt = view.findViewById(R.id.menu_icon);
    orderItems = view.findViewById(R.id.orderItems);
    atvItemsAmount = view.findViewById(R.id.atvItemsAmount);
    ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
    ivBackBt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      // Back navigation is handed to MainActivity; any exception thrown there is printed and not
      // rethrown.
      try {
        ((MainActivity) context).onBackPressed();
      }catch (Exception e){
        e.printStackTrace();
      }
      }
    });
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The request starts here, after onViewCreated has bound ccProgressBar and the list views that
    // getOrderData and its callbacks touch.
    getOrderData();

  }

private void getOrderData(){

  // The spinner is shown before the call; each of the three callbacks hides it again.
  ccProgressBar.setVisibility(View.VISIBLE);
  api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
  CommonParams params = new CommonParams.Builder()
          .add("order_id",orderId)
          .build();

  // The request body is a map with the single key order_id, and the auth token comes from the
  // activity's presenter.
  api.orderItemsDetail(((MainActivity) context).mainPresenter.token(),params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
    @Override
    public void onSuccess(CommonResponse response) {
      ccProgressBar.setVisibility(View.GONE);
      // The status is compared as a string, ignoring case. Any other status is only logged, which
      // leaves the list and the amount unset.
      if(response.getStatusCode().equalsIgnoreCase("200")){
        Log.d("orderResponse","succeed");
        placedOrderData =  response.toResponseModel(PlacedOrderData.class);
        totalPrice = placedOrderData.getPrice();
        items = placedOrderData.getOrderitemsData();
        paidStatus = placedOrderData.getPayment_status();
        // Formats the total to two decimals: "12.5" becomes Float 12.5 and then "$12.50". A null
        // or empty price shows "$0".
        if(totalPrice != null && !TextUtils.isEmpty(totalPrice)){
          Float price = Float.valueOf(totalPrice);
          atvItemsAmount.setText("$"+String.format("%.02f", price));
        }else{
          atvItemsAmount.setText("$0");
        }
       // The adapter receives the order's payment status along with the items and this fragment.
       orderItemsAdapter = new OrderItemsAdapter(OrderItems.this,items,paidStatus);
       RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
       orderItems.setLayoutManager(layoutManager);
       orderItems.setAdapter(orderItemsAdapter);
       // The prompt names the user of the first item in the response.
       if(showRatingDialog){
         showDialog(context,"Would you like to rate "+placedOrderData.getOrderitemsData().get(0).getUser_fullName()+" now?",orderId,ratingUser);
       }
      }else{
        Log.d("CommonResponse error",response.getMessage());
      }
    }

    @Override
    public void onError(ApiError e) {
      ccProgressBar.setVisibility(View.GONE);
      Log.d("error",e.getMessage());

    }

    @Override
    public void onFailure(Throwable e) {
      // getString needs an attached fragment, so the callback returns early once the fragment is
      // detached.
      if (!isAdded()) return;
      ccProgressBar.setVisibility(View.GONE);
      Log.d("Throwable",getString(((MainActivity) context).parseThrowableMessage(e)));

    }
  });
}

  /**
   * The builder uses the fragment's stored context, and the orderId and ratingUser passed in are
   * what the Yes button forwards to RatingFragment.
   */
  public void showDialog(Context context,String message,String orderId,String ratingUser) {
    // Cleared first, so the prompt is treated as shown even if the user answers No.
    showRatingDialog=false;
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    final View customLayout = getLayoutInflater().inflate(R.layout.logoutdialoglayout, null);
    builder.setView(customLayout);
    AlertDialog dialog = builder.create();
    if(dialog.getWindow()!=null){
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    // The dialog is shown before the lookups below, because the custom layout's views are found
    // through the dialog.
    dialog.show();
    // With cancelling disabled, the user has to close the dialog with Yes or No.
    dialog.setCancelable(false);
    AppCompatTextView  tvCommanMessage = dialog.findViewById(R.id.atvTextMessage);
    tvCommanMessage.setText(message);
    AppCompatTextView  atvYes = dialog.findViewById(R.id.abtYes);
    atvYes.setText("Yes");
    AppCompatTextView  abtNo = dialog.findViewById(R.id.abtNo);
    abtNo.setText("No");
    atvYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RatingFragment fragment = new RatingFragment();
        Bundle bundle = new Bundle( );
        bundle.putString("orderId", orderId);
        bundle.putString("order_user_id", ratingUser);
        // False marks this rating as coming from the buyer's order-items screen.
        bundle.putBoolean("fromSellerTobuyer", false);
        fragment.setArguments(bundle);
        // Navigation happens only when the parent is a ProfileBase; otherwise Yes just dismisses
        // the dialog.
        if (OrderItems.this.getParentFragment() instanceof ProfileBase) {
          ((ProfileBase ) OrderItems.this.getParentFragment()).replaceFragment( fragment, R.anim.slide_in_right,
                  R.anim.slide_out_left,R.anim.slide_out_right, R.anim.slide_in_left);

        }
         dialog.dismiss();
      }
    });
    abtNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }

}
