/*
 * Shows the details of one posted item, loaded from the server by the id in the fragment
 * arguments, and offers actions on it: unpublishing for the owner, messaging, and opening the
 * author's profile. onAttach stores the host context, onViewCreated binds views and listeners, and
 * onActivityCreated starts getItemsOfCatagory. Its success callback fills the image pager, pager
 * dots, price, author, title, description and available-time rows, then updateUI chooses between
 * the delete button and a disabled-item notice. The fragment runs inside either ChatActivity or
 * MainActivity, and most handlers branch on which; under MainActivity, navigation goes through the
 * parent container's replaceFragment. The cart held by MainActivity's presenter is read to
 * preselect the time row stored for this item.
 */
package com.android.wave_market.fragments.profilefragments.myposts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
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
import com.android.wave_market.adapters.profileadapters.ProfileItemDiscriptionPagerAdapter;
import com.android.wave_market.fragments.filterfragment.FilterFragment;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.homefragments.MessageChatRoom;
import com.android.wave_market.fragments.homefragments.MyCart;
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
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Must be attached to a ChatActivity or a MainActivity: many paths test for ChatActivity and
 * otherwise cast the context straight to MainActivity, so any other host throws ClassCastException
 * there.
 */
public class Profile_ItemDiscription extends Fragment {

	private ConstraintLayout ccAddToCart, ccFiltersTopBt, ccProgressBar;
	Fragment fragment;
	/**
	 * Read from the arguments in onActivityCreated; when true, only the time row whose index came
	 * from the cart is preselected, otherwise the first row is.
	 */
	boolean isEditable;
	private ApiInterface api;
	private AppCompatTextView itemPriceTitle, atvDiscription, atvAvailability, atvCartItemNumber, atvTitle, atvPostedBy, atvItemPrice, atvAuthorName, atvDiscriptionText, tvPageName, atvDisableitemText, atvReviewsCount;
	private AppCompatImageView ivBackBt, ivCart, aivMessageBt, aivlikeBt, aivCartImage, ivNotifyNum;
	private AppCompatTextView atvCategoryTitle;
	private ViewPager discripImages;
	private ProfileItemDiscriptionPagerAdapter itemDiscriptionPagerAdapter;
	private LinearLayout llPagerDots;
	private LinearLayout llAvailableTimes;
	private RadioButton rbTimeCheck;
	private Context context;
	private OnAddtoCartItemListener onAddtoCartItemListener;
	private FirebaseFirestore db;
	private RatingBar ratingBar;
	/**
	 * Optional argument, compared with the hosting ChatActivity's authorId when the message button
	 * is tapped there; null or empty counts as absent.
	 */
	private String otherUserToken;
	private View vBottomLine;
	private boolean folowing = false;
	/**
	 * Replaced by the server's list in getItemsOfCatagory; element 0 supplies the images, author
	 * id and quantity that the handlers and updateUI read, so they check for an empty list first.
	 */
	private ArrayList<Items> items = new ArrayList<>();
	private ArrayList<Available> availables = new ArrayList<>();
	private ArrayList<Images> images = new ArrayList<>();
	/**
	 * One dot per image URL, built by setupPagerIndidcatorDots; index 0 is highlighted after each
	 * load.
	 */
	private ImageView[] ivArrayDotsPager;
	private Long item_id;
	private AppCompatButton abtBuyNow, abtAddToCart, abtDeleteBt;
	private AppCompatTextView atvAvailabeTimeTxt;

	/**
	 * Index of the checked available-time row, -1 meaning none. ItemsCartData may set it from the
	 * cart before the rows are built, and each row's click handler updates it.
	 */
	private int lastSelaectedrbTimeCheck = -1;
	/**
	 * Set by getItemFromId to the cart index of the first matching entry.
	 */
	private int itemPositionInList = -1;
	private MyCartData myCartData;
	private boolean showDeleteButton = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			otherUserToken = getArguments().getString("otherUserToken");
		}
		db = FirebaseFirestore.getInstance();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_itemdiscription, container, false);
	}

	/**
	 * Only binds views and listeners; the data is loaded later from onActivityCreated. It uses the
	 * context field, which onAttach sets earlier in the fragment lifecycle.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ccProgressBar = view.findViewById(R.id.ccProgressBar);
		tvPageName = view.findViewById(R.id.pagename);
		tvPageName.setText(getResources().getString(R.string.itemdiscription));
		vBottomLine = view.findViewById(R.id.vBottomLine);
		vBottomLine.setVisibility(View.VISIBLE);

		ccAddToCart = view.findViewById(R.id.ccAddToCart);
		// The cart shortcut, header cart icon and cart badge are hidden on this screen.
		ccAddToCart.setVisibility(View.GONE);
		aivCartImage = view.findViewById(R.id.aivCartImage);
		ivCart = view.findViewById(R.id.bar_end_icon);
		ivCart.setVisibility(View.GONE);
		aivCartImage.setVisibility(View.GONE);

		atvCartItemNumber = view.findViewById(R.id.atvCartItemNumber);
		atvDisableitemText = view.findViewById(R.id.atvDisableitemText);
		atvCartItemNumber.setVisibility(View.GONE);

		atvCategoryTitle = view.findViewById(R.id.atvCategoryTitle);
		// Under ChatActivity this tap acts as back. Under MainActivity it opens the author's
		// Other_Profile through the parent container. It does nothing when the author is the
		// signed-in user (ids compared ignoring case), when items is empty, or when the parent is
		// not SearchBase, HomeBase or ProfileBase.
		atvCategoryTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof ChatActivity) {
					((ChatActivity) context).onBackPressed();

				} else {
					if (items != null && items.size() > 0) {
						if (items.get(0).getAuthor_id().equalsIgnoreCase(((MainActivity) context).mainPresenter.getuserData().getId())) {

						} else {
							Other_Profile other_profile = new Other_Profile();
							Bundle bundle = new Bundle();
							bundle.putString("authorId", items.get(0).getAuthor_id());
							other_profile.setArguments(bundle);
							if (getParentFragment() instanceof SearchBase) {

								((SearchBase) getParentFragment()).replaceFragment(other_profile, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							} else if (getParentFragment() instanceof HomeBase) {
								((HomeBase) getParentFragment()).replaceFragment(other_profile, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							} else if (getParentFragment() instanceof ProfileBase) {

								((ProfileBase) getParentFragment()).replaceFragment(other_profile, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							}
						}

					}

				}
			}
		});


		atvPostedBy = view.findViewById(R.id.atvPostedBy);
		// Same behaviour as the category title tap, so the underlined author name also leads to
		// the author's profile.
		atvPostedBy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof ChatActivity) {
					((ChatActivity) context).onBackPressed();

				} else {
					if (items != null && items.size() > 0) {
						if (items.get(0).getAuthor_id().equalsIgnoreCase(((MainActivity) context).mainPresenter.getuserData().getId())) {

						} else {
							Other_Profile other_profile = new Other_Profile();
							Bundle bundle = new Bundle();
							bundle.putString("authorId", items.get(0).getAuthor_id());
							other_profile.setArguments(bundle);
							if (getParentFragment() instanceof SearchBase) {

								((SearchBase) getParentFragment()).replaceFragment(other_profile, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							} else if (getParentFragment() instanceof HomeBase) {
								((HomeBase) getParentFragment()).replaceFragment(other_profile, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							} else if (getParentFragment() instanceof ProfileBase) {

								((ProfileBase) getParentFragment()).replaceFragment(other_profile, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							}
						}

					}

				}
			}
		});

		itemPriceTitle = view.findViewById(R.id.itemPriceTitle);

		atvDiscription = view.findViewById(R.id.atvDiscription);
		atvAvailability = view.findViewById(R.id.atvAvailability);
		atvAvailability.setVisibility(View.GONE);

		// Navigation goes through whichever of the four parent containers holds this fragment,
		// with the same slide animations as the other handlers; any other parent makes the tap a
		// no-op.
		ccAddToCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getParentFragment() instanceof SearchBase) {

					((SearchBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

				} else if (getParentFragment() instanceof HomeBase) {
					((HomeBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

				} else if (getParentFragment() instanceof ProfileBase) {

					((ProfileBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

				} else if (getParentFragment() instanceof MsgAndNotificationBase) {
					((MsgAndNotificationBase) getParentFragment()).replaceFragment(new MyCart(), R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

				}

			}
		});
		ccFiltersTopBt = view.findViewById(R.id.ccFiltersTopBt);
		// The filter button starts hidden; when tapped it opens FilterFragment through the parent
		// container in the same way.
		ccFiltersTopBt.setVisibility(View.GONE);
		ccFiltersTopBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getParentFragment() instanceof SearchBase) {

					((SearchBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

				} else if (getParentFragment() instanceof HomeBase) {
					((HomeBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

				} else if (getParentFragment() instanceof ProfileBase) {

					((ProfileBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

				} else if (getParentFragment() instanceof MsgAndNotificationBase) {

					((MsgAndNotificationBase) getParentFragment()).replaceFragment(new FilterFragment(), R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

				}
			}
		});

		ivBackBt = view.findViewById(R.id.menu_icon);
		// Needs the context field set in onAttach; Context.getDrawable(int) requires API 21 or
		// higher.
		ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
		// Delegates to the host activity's back handling; exceptions from it are printed, not
		// propagated.
		ivBackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (context instanceof ChatActivity) {
					try {

						((ChatActivity) context).onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						((MainActivity) context).onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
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
		abtDeleteBt = view.findViewById(R.id.abtDeleteBt);
		// The delete button is made visible only by updateUI after a successful load, which needs
		// item_id from the arguments.
		abtDeleteBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unPublishitem(item_id);

			}
		});
		aivMessageBt = view.findViewById(R.id.aivMessageBt);
		// Inside ChatActivity: when otherUserToken is set and differs from the current chat's
		// authorId, a new ChatActivity for the item's author is started and this one finished;
		// otherwise the manual back stack is cleared.
		aivMessageBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (context instanceof ChatActivity) {

					if (!TextUtils.isEmpty(otherUserToken) && !String.valueOf(((ChatActivity) context).authorId).equalsIgnoreCase(otherUserToken)) {
						if (items == null || items.isEmpty()) {
							showDialog(getContext(), getResources().getString(R.string.noItemData));
							return;
						}
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("authorId", items.get(0).getAuthor_id());
						intent.putExtra("authorName", items.get(0).getAuthor());
						intent.putExtra("itemId", items.get(0).getItem_id());
						intent.putExtra("notificationData", false);
						intent.putExtra("fromChatGroup", false);
						startActivity(intent);
						((ChatActivity) context).finish();
					} else {
						((ChatActivity) context).clearManualBackStack();
					}

				} else {
					// Under MainActivity the item's owner gets MessageChatRoom with the whole
					// items list as its argument, while anyone else gets a ChatActivity opened for
					// the author and item; an empty list shows the no-data dialog.
					if (items != null && items.size() > 0) {

						if (((MainActivity) context).mainPresenter.getuserData().getId().equalsIgnoreCase(String.valueOf(items.get(0).getAuthor_id()))) {

							MessageChatRoom messageChatRoom = new MessageChatRoom();
							Bundle bundle = new Bundle();
							bundle.putSerializable("itemModel", items);
							messageChatRoom.setArguments(bundle);
							if (getParentFragment() instanceof SearchBase) {

								((SearchBase) getParentFragment()).replaceFragment(messageChatRoom, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							} else if (getParentFragment() instanceof HomeBase) {
								((HomeBase) getParentFragment()).replaceFragment(messageChatRoom, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							} else if (getParentFragment() instanceof ProfileBase) {

								((ProfileBase) getParentFragment()).replaceFragment(messageChatRoom, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

							} else if (getParentFragment() instanceof MsgAndNotificationBase) {

								((MsgAndNotificationBase) getParentFragment()).replaceFragment(messageChatRoom, R.anim.slide_in_right,
										R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);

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
						showDialog(getContext(), getResources().getString(R.string.noItemData));
					}
				}

			}
		});

	}

	/**
	 * Posts item_id with the MainActivity presenter token, so it depends on a MainActivity host.
	 * The progress overlay is shown first and hidden in each of the three callbacks; status "200"
	 * leaves the screen through back navigation, and any other status or error shows its message
	 * in a dialog.
	 */
	private void unPublishitem(long itemId) {
		ccProgressBar.setVisibility(View.VISIBLE);
		CommonParams params = new CommonParams.Builder()
				.add("item_id", String.valueOf(itemId))
				.build();
		api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

		api.unPublish(((MainActivity) context).mainPresenter.token(), params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
			@Override
			public void onSuccess(CommonResponse commonResponse) {

				ccProgressBar.setVisibility(View.GONE);
				if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
					((MainActivity) context).onBackPressed();

				} else {
					showDialog(context, commonResponse.getMessage());
				}

			}

			@Override
			public void onError(ApiError apiError) {
				ccProgressBar.setVisibility(View.GONE);
				showDialog(context, apiError.getMessage());


			}

			@Override
			public void onFailure(Throwable t) {
				ccProgressBar.setVisibility(View.GONE);
				// parseThrowableMessage returns a string resource id, resolved here with
				// getString.
				showDialog(context, getString(((MainActivity) context).parseThrowableMessage(t)));

			}
		});

	}


	/**
	 * Keeps only the most recently attached child fragment.
	 */
	@Override
	public void onAttachFragment(@NonNull Fragment childFragment) {
		super.onAttachFragment(childFragment);
		fragment = childFragment;
	}

	/**
	 * Loading starts only when arguments exist; getLong returns 0 for a missing "item_id" key and
	 * getBoolean returns false for a missing "isEditable".
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			isEditable = getArguments().getBoolean("isEditable");
			item_id = getArguments().getLong("item_id");
			ccProgressBar.setVisibility(View.VISIBLE);
			getItemsOfCatagory(item_id);

		}
	}


	/**
	 * The cast throws ClassCastException when the host does not implement OnAddtoCartItemListener;
	 * it is caught, leaving the listener null. The context is stored either way and later cast to
	 * ChatActivity or MainActivity.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {

			onAddtoCartItemListener = (OnAddtoCartItemListener) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.context = context;
	}

	/**
	 * Fetches item details by id with the token from whichever activity hosts the fragment, then
	 * fills the screen in the success callback. Every callback hides the progress overlay first.
	 */
	private void getItemsOfCatagory(Long id) {
		api = RestClient.getRetrofitBuilder().create(ApiInterface.class);

		String token = context instanceof ChatActivity ? ((ChatActivity) context).dataManager.getToken() : ((MainActivity) context).mainPresenter.getDataManager().getToken();

		api.itemsdetails(id, token).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
			@Override
			public void onSuccess(CommonResponse commonResponse) {
				ccProgressBar.setVisibility(View.GONE);
				if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
					try {
						if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
							ItemDetailsResponce itemsResponce = commonResponse.toResponseModel(ItemDetailsResponce.class);
							items = itemsResponce.getItems();
							// isAdded keeps the callback from touching views and resources if the
							// fragment was detached while the request was in flight.
							if (items != null && isAdded()) {


								// Images come from item 0, before sorting, as one comma-separated
								// string; for example "a.jpg,b.jpg" gives two pager pages and two
								// dots, with the first dot highlighted.
								String item_all_images = items.get(0).getItem_all_images();
								String[] imageArry = item_all_images.split(",");
								itemDiscriptionPagerAdapter = new ProfileItemDiscriptionPagerAdapter(Profile_ItemDiscription.this, imageArry, item_all_images);
								discripImages.setAdapter(itemDiscriptionPagerAdapter);
								setupPagerIndidcatorDots(imageArry);

								ivArrayDotsPager[0].setImageResource(R.drawable.select_dot_viewpager);

								// Sorts ascending by item_id. The loop below writes the same views
								// on each pass, so the texts end up showing the item with the
								// highest id.
								Collections.sort(items, new Comparator<Items>() {
									@Override
									public int compare(Items o1, Items o2) {
										if (o1.getItem_id() >= o2.getItem_id()) {
											return 1;
										} else {
											return -1;
										}
									}
								});


								for (int i = 0; i < items.size(); i++) {
									try {
										// Looks the item up in the cart to preset
										// lastSelaectedrbTimeCheck before the time rows are built;
										// it casts to MainActivity, so under ChatActivity it
										// throws and this catch keeps the loop going.
										ItemsCartData(items.get(i).getItem_id());
									} catch (Exception e) {
										e.printStackTrace();
									}

									// The price string is parsed as a Float and shown with two
									// decimals, so "12.5" becomes "$12.50"; null or empty shows
									// "$0". A non-numeric price throws NumberFormatException,
									// which the outer catch takes, skipping the rest of this
									// callback.
									if (items.get(i).getPrice() != null && !TextUtils.isEmpty(items.get(i).getPrice())) {
										Float price = Float.valueOf(items.get(i).getPrice());
										atvItemPrice.setText("$" + String.format("%.02f", price));
									} else {
										atvItemPrice.setText("$0");

									}

									// The author name is lower-cased and underlined along its
									// whole length with ColoredUnderlineSpan; a null or blank
									// author shows "N/A", underlined over its 3 characters.
									if (items.get(i).getAuthor() != null && !TextUtils.isEmpty(items.get(i).getAuthor().trim())) {
										String author = items.get(i).getAuthor().toLowerCase();
										Spannable spanText = new SpannableString(author);
										spanText.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, items.get(i).getAuthor().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										atvPostedBy.setText(spanText, TextView.BufferType.SPANNABLE);
									} else {
										Spannable spanText = new SpannableString("N/A");
										spanText.setSpan(new ColoredUnderlineSpan(getResources().getColor(R.color.underLineColor)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										atvPostedBy.setText(spanText, TextView.BufferType.SPANNABLE);
									}
									// Html.fromHtml renders a bold black "Title : " label before
									// the lower-cased item name.
									atvTitle.setText(Html.fromHtml("<font color='#000000' ><b>Title : </b></font><font>" + items.get(i).getName().toLowerCase() + "</font>"));
									atvDiscriptionText.setText(items.get(i).getItem_description());


								}

							}
							// Runs even when items is null or the fragment is detached; updateUI
							// checks for null and emptiness itself.
							updateUI(items);

							availables = itemsResponce.getAvailables();

							// Rows are appended to llAvailableTimes without clearing it first.
							if (availables != null && isAdded()) {
								// Sorted ascending by id; row index i, stored as the radio
								// button's tag, is the position in this sorted list.
								Collections.sort(availables, new Comparator<Available>() {
									@Override
									public int compare(Available o1, Available o2) {
										if (o1.getId() >= o2.getId()) {
											return 1;
										} else {
											return -1;
										}
									}
								});

								for (int i = 0; i < availables.size(); i++) {
									View view = getLayoutInflater().inflate(R.layout.available_times_layout, llAvailableTimes, false);
									atvAvailabeTimeTxt = view.findViewById(R.id.atvAvailabeTimeTxt);
									rbTimeCheck = view.findViewById(R.id.rbTimeCheck);
									rbTimeCheck.setTag(i);

									// Editable mode checks only the row whose index ItemsCartData
									// found in the cart, or none if it stayed -1; otherwise row 0
									// is checked and recorded as the selection.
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


									// Manual single choice across rows in separate layouts:
									// uncheck the llAvailableTimes child at the previous index,
									// then check the tapped one. For example, with row 0 checked,
									// tapping row 2 unchecks child 0, stores 2 and checks child 2.
									// This relies on child position equalling the tag and reuses
									// the shared rbTimeCheck field.
									rbTimeCheck.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if (lastSelaectedrbTimeCheck != -1) {
												final View childAt1 = llAvailableTimes.getChildAt(lastSelaectedrbTimeCheck);
												rbTimeCheck = childAt1.findViewById(R.id.rbTimeCheck);
												rbTimeCheck.setChecked(false);
											}

											lastSelaectedrbTimeCheck = (Integer) view.getTag();

											final View childAt = llAvailableTimes.getChildAt(lastSelaectedrbTimeCheck);
											rbTimeCheck = childAt.findViewById(R.id.rbTimeCheck);
											rbTimeCheck.setChecked(true);
										}
									});

									atvAvailabeTimeTxt.setText(availables.get(i).getText());

									llAvailableTimes.addView(view);
								}

							}

						} else {
							showDialog(getContext(), commonResponse.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showDialog(getContext(), commonResponse.getMessage());

				}
			}

			@Override
			public void onError(ApiError apiError) {
				ccProgressBar.setVisibility(View.GONE);

				showDialog(getContext(), apiError.getMessage());

			}

			// The host check picks which activity's parseThrowableMessage turns the throwable into
			// a string resource id.
			@Override
			public void onFailure(Throwable t) {
				ccProgressBar.setVisibility(View.GONE);
				if (context instanceof ChatActivity) {
					showDialog(getContext(), getString(((ChatActivity) context).parseThrowableMessage(t)));

				} else {
					showDialog(getContext(), getString(((MainActivity) context).parseThrowableMessage(t)));

				}
			}
		});

	}

	/**
	 * Chooses between the delete button and the disabled-item notice from item 0. Under
	 * ChatActivity the delete button is always hidden and the notice shows only when the quantity
	 * is the string "0". Under MainActivity the author (ids compared ignoring case) gets the
	 * delete button and no notice, and anyone else gets the quantity rule.
	 */
	private void updateUI(ArrayList<Items> items) {

		if (items != null && items.size() > 0) {
			if (context instanceof ChatActivity) {
				if (items.get(0).getItem_quantity().equalsIgnoreCase("0")) {
					abtDeleteBt.setVisibility(View.GONE);
					atvDisableitemText.setVisibility(View.VISIBLE);
				} else {
					abtDeleteBt.setVisibility(View.GONE);
					atvDisableitemText.setVisibility(View.GONE);
				}
			} else {
				if (items.get(0).getAuthor_id().equalsIgnoreCase(((MainActivity) context).mainPresenter.getuserData().getId())) {
					abtDeleteBt.setVisibility(View.VISIBLE);
					atvDisableitemText.setVisibility(View.GONE);
				} else {
					if (items.get(0).getItem_quantity().equalsIgnoreCase("0")) {
						abtDeleteBt.setVisibility(View.GONE);
						atvDisableitemText.setVisibility(View.VISIBLE);
					} else {
						abtDeleteBt.setVisibility(View.GONE);
						atvDisableitemText.setVisibility(View.GONE);
					}
				}
			}

		}
	}


	/**
	 * Inner, non-static class, because updateDrawState reads a method name from the enclosing
	 * fragment's resources.
	 */
	final class ColoredUnderlineSpan extends CharacterStyle implements UpdateAppearance {

		private ColoredUnderlineSpan(int color) {
			mColor = color;
		}

		private final int mColor;

		@Override
		public void updateDrawState(TextPaint tp) {
			// Coloured underline via reflection; falls back to a plain underline
			try {

				// Looks up a public TextPaint method taking (int, float) whose name comes from a
				// string resource and invokes it with the stored colour and 3.0f. A missing
				// method, a failed invoke, or getResources throwing on a detached fragment all
				// land in the catch.
				Method method = TextPaint.class.getMethod(getResources().getString(R.string.textMethod), new Class[]{int.class, float.class});
				method.invoke(tp, new Object[]{mColor,
						3.0f});
			} catch (Exception e) {
				tp.setUnderlineText(true);
			}
		}
	}

	/**
	 * Adds one unselected dot per URL to llPagerDots with 5-pixel side margins and brings the
	 * strip in front; the caller then highlights dot 0. A dot tap only sets full opacity and does
	 * not change the page.
	 */
	private void setupPagerIndidcatorDots(String[] imageUrls) {
		ivArrayDotsPager = new ImageView[imageUrls.length];

		for (int i = 0; i < ivArrayDotsPager.length; i++) {
			ivArrayDotsPager[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			ivArrayDotsPager[i].setLayoutParams(params);
			ivArrayDotsPager[i].setImageResource(R.drawable.unselected_dot_viewpager);
			ivArrayDotsPager[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setAlpha(1f);
				}
			});

			llPagerDots.addView(ivArrayDotsPager[i]);
			llPagerDots.bringToFront();

		}

	}

	/**
	 * Obtained from the host activity in onAttach.
	 */
	public interface OnAddtoCartItemListener {
		void onAddItem(MyCartData myCartData);
	}


	/**
	 * Scans the presenter's cart for entries with a matching item id; there is no break, so the
	 * last match sets lastSelaectedrbTimeCheck from its stored position, cast to int. No match
	 * leaves the value unchanged.
	 */
	public void ItemsCartData(long itemId) {
		if (((MainActivity) context).mainPresenter.myCartData() != null && ((MainActivity) context).mainPresenter.myCartData().size() != 0) {
			for (int i = 0; i < ((MainActivity) context).mainPresenter.myCartData().size(); i++) {

				if (itemId == ((MainActivity) context).mainPresenter.myCartData().get(i).getItems().getItem_id()) {
					lastSelaectedrbTimeCheck = (int) ((MainActivity) context).mainPresenter.myCartData().get(i).getItemPositionInList();
				}
			}
		}

	}

	/**
	 * Returns true at the first cart entry with this id and stores its index in
	 * itemPositionInList. A null cart or a non-MainActivity host throws inside the try and yields
	 * false, as does finding no match.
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
	 * Builds a new dialog on each call. It is not cancelable, so back presses and outside taps
	 * leave it open and only the OK view dismisses it; the transparent window background lets the
	 * layout's own background show.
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
		((AppCompatTextView) dialog.findViewById(R.id.abtOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
