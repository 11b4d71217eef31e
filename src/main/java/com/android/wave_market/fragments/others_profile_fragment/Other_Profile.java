/*
 * Shows another user's profile, identified by the "authorId" argument, and lets the current user
 * follow or unfollow them. profieData() fills the name, follow state, follower and following
 * counts, rating and picture, while getFcmTokens() caches that user's push tokens, name and
 * picture from Firestore. The tabs swap a Following list (in one of two modes) or a MyPosts list
 * into the flContainer frame through the child fragment manager. The follow button flips the
 * shared `following` flag at once and calls deleteFollower or insertFollower, whose callbacks set
 * it back on failure and adjust the cached follower count. A confirmed follow calls
 * notification(), which pushes to each cached token and stores a follow record in Firebase; auth
 * tokens and user data come from the host, which must be ChatActivity or MainActivity.
 */
package com.android.wave_market.fragments.others_profile_fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.fragments.notificationfragments.message_in_fcm_services.MySingleton;
import com.android.wave_market.fragments.profilefragments.following.Following;
import com.android.wave_market.fragments.profilefragments.myposts.MyPosts;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.UserModel;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.android.wave_market.models.responsedata.profiledata.ProfileResponce;
import com.android.wave_market.networks.ApiError;
import com.android.wave_market.networks.CommonParams;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.ResponseResolver;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// this fragment is used for other user profile
public class Other_Profile extends Fragment implements View.OnClickListener {
    /**
     * Rebuilt by each request method before use, so it only holds the most recently created
     * service.
     */
    private ApiInterface api;
    private AppCompatTextView tvPageName;
    private View vBottomLine;
    private ConstraintLayout ccProgressBar;
    private AppCompatImageView ivbacktBt;
    private AppCompatImageView ivEdit,ivNotifyNum;
    /**
     * Last parsed profile payload; it stays null until a response with status code "200" arrives.
     */
    private ProfileResponce profileResponce;
    /**
     * Set in onAttach and used by every request, dialog and host lookup, so these methods assume
     * the fragment is attached.
     */
    private Context context;
    private FrameLayout vpProfile;
    private CircleImageView civProfilePic;
    private AppCompatTextView atvUserName, atvFollowingTab, atvFollowerTab, atvRatings, atvMyPostesTab, atvFollowBt;
    private AppCompatTextView atvFollowing, atvFollower;
    /**
     * True until the first profile response or failure is handled. It keeps the first load from
     * rebuilding the Following tab that onViewCreated has already placed.
     */
    private boolean fromThisPage = true;
    private String authorId; // id of the user whose profile is shown
    /**
     * Mirrors the server's follow status. onClick flips it before the request finishes, and the
     * request callbacks restore it when the call does not succeed.
     */
    private boolean following = false; // if current user  follow to otheruser
    /**
     * -1 means the follower count is not loaded yet; follow and unfollow skip the count update
     * while it stays -1.
     */
    private int count = -1; // follower count
    private RatingBar ratingBar;
    /**
     * Filled asynchronously by getFcmTokens. While it is still null, notification() sends no push
     * but still saves the Firebase record.
     */
    private ArrayList<Token> fcmtokesAuthor;
    /**
     * Reused scratch list for building the chat key; notification() clears it each time.
     */
    private ArrayList<String> ids;
    private String recieverPic;
    private String receiverName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments authorId stays null. onActivityCreated passes it to
            // Integer.parseInt, so it must hold a plain decimal integer string.
            authorId = getArguments().getString("authorId");
        }
        ids=new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.other_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        tvPageName = view.findViewById(R.id.pagename);
        ivbacktBt = view.findViewById(R.id.menu_icon);
        ratingBar=view.findViewById(R.id.ratingBar);
        // Reuses the shared toolbar's menu icon as a back arrow for this page.
        ivbacktBt.setImageDrawable(getResources().getDrawable(R.mipmap.back, null));
        ivbacktBt.setOnClickListener(new View.OnClickListener() { // on back button click this fragment
            @Override
            public void onClick(View v) {
                // Back is delegated to the host activity; any other host type does nothing here.
                try {
                    if(context instanceof ChatActivity){
                        ((ChatActivity) context).onBackPressed();
                    }
                    else if(context instanceof MainActivity){
                        ((MainActivity) context).onBackPressed();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        tvPageName.setText(getResources().getString(R.string.profile));
        ivEdit = view.findViewById(R.id.bar_end_icon);
        // Editing is hidden because this page shows someone else's profile; the drawable is set
        // anyway, but the icon stays gone.
        ivEdit.setVisibility(View.GONE);
        ivEdit.setImageDrawable(context.getDrawable(R.mipmap.edit));
        civProfilePic = view.findViewById(R.id.civProfilePic);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        vpProfile = view.findViewById(R.id.flContainer);
        atvFollowingTab = view.findViewById(R.id.atvFollowingTab);
        atvFollower = view.findViewById(R.id.atvFollower);
        atvFollowing = view.findViewById(R.id.atvFollowing);
        atvRatings = view.findViewById(R.id.atvRatings);
        // Following is the default tab, which matches the fragment placed just below. profieData
        // also checks isSelected() on the tabs when it decides which list to rebuild.
        atvFollowingTab.setSelected(true);
        Bundle args = new Bundle();
        args.putString("userId", authorId);
        // The Following tab always passes true and the Follower tab passes false, so this flag
        // tells the same Following fragment which of the author's two lists to load.
        args.putBoolean("following", true);
        args.putBoolean("fromTab",true);
        Following following = new Following();
        following.setArguments(args);
        // The default list is placed before the profile request runs, so the frame is never empty
        // on first display.
        replaceFragment(following);
        atvFollowerTab = view.findViewById(R.id.atvFollowerTab);
        atvMyPostesTab = view.findViewById(R.id.atvMyPostsTab);
        atvFollowBt = view.findViewById(R.id.atvFollowBt);
        atvUserName = view.findViewById(R.id.atvUserName);
        atvFollowingTab.setOnClickListener(this);
        atvMyPostesTab.setOnClickListener(this);
        atvFollowBt.setOnClickListener(this);
        atvFollowerTab.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both calls need the views and context that are already set by this point. The token
        // lookup runs alongside the profile request because its results are only needed after a
        // later successful follow.
        profieData();
        // The id is parsed to an int here, and getFcmTokens turns it back into a string document
        // id; for example "42" becomes 42 and then "42".
        getFcmTokens(Integer.parseInt(authorId));
    }

    @Override
    public void onClick(View v) {
        // Each tab branch builds a new fragment and sets the three selected states so that exactly
        // one tab is marked selected.
        switch (v.getId()) {
            case R.id.atvFollowingTab:
                Bundle args2 = new Bundle();
                args2.putString("userId", authorId);
                args2.putBoolean("following", true);
                args2.putBoolean("fromTab",true);
                Following following1 = new Following();
                following1.setArguments(args2);
                replaceFragment(following1);
                atvFollowingTab.setSelected(true);
                atvFollowerTab.setSelected(false);
                atvMyPostesTab.setSelected(false);
                break;
            case R.id.atvFollowerTab:
                atvFollowerTab.setSelected(true);
                atvFollowingTab.setSelected(false);
                atvMyPostesTab.setSelected(false);
                Bundle bundle = new Bundle();
                bundle.putString("userId", authorId);
                bundle.putBoolean("following", false);
                bundle.putBoolean("fromTab",true);
                Following following = new Following();
                following.setArguments(bundle);
                replaceFragment(following);
                break;
            case R.id.atvMyPostsTab:
                MyPosts mpFragment = new MyPosts();
                Bundle bundle3 = new Bundle();
                bundle3.putString("otherUserToken", authorId);
                bundle3.putBoolean("fromOtherProfile", true);
                mpFragment.setArguments(bundle3);
                replaceFragment(mpFragment);
                atvMyPostesTab.setSelected(true);
                atvFollowingTab.setSelected(false);
                atvFollowerTab.setSelected(false);
                break;
            case R.id.atvFollowBt:
                // A second tap before the response arrives issues the opposite call, because the
                // flag has already been flipped.
                if (this.following == true) {
                    deleteFollower(authorId);
                    this.following = false;
                } else if (this.following == false) {
                    insertFollower(authorId);
                    this.following = true;
                }
                break;
        }
    }

    // delete user from follower list i.e. if current
    // user following some user and he/she clicks on following button.
    // then that user will be removed from follower list
    private void deleteFollower(String follower_id) {
        // The progress overlay stays visible until one of the three callbacks hides it.
        ccProgressBar.setVisibility(View.VISIBLE);
        // Stays an empty string when the host is neither ChatActivity nor MainActivity.
        String token="";
        if(context instanceof ChatActivity){
          token=  ((ChatActivity) context).dataManager.getToken();
        }
        else if(context instanceof MainActivity){
            token=  ((MainActivity) context).mainPresenter.token();
        }
        CommonParams params = new CommonParams.Builder()
                .add("follower_id", follower_id)
                .build();
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.deleteFollower(token,params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ccProgressBar.setVisibility(View.GONE);
                // The status code arrives as a string. On success a loaded count of 10 becomes 9
                // and shows "9 Followers".
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    if (count != -1) {
                        int count1 = count - 1;
                        atvFollower.setText(String.valueOf(count1) + " Followers");
                        count = count1;
                    }
                    atvFollowBt.setText("FOLLOW");
                    following = false;
                } else {
                    Log.d("commonresponse error", commonResponse.getMessage());
                    // onClick already set the flag to false, so a non-200 reply puts it back to
                    // true.
                    following = true;
                }
            }

            @Override
            public void onError(ApiError apiError) {
                following = true;
                ccProgressBar.setVisibility(View.GONE);
                Log.d("delete follo user error", apiError.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable) {
                following = true;
                ccProgressBar.setVisibility(View.GONE);
                if(context instanceof MainActivity){
                    // Only the failure path shows a dialog, using the host's message resource for
                    // the throwable; the error path just logs.
                    showDialog(context,getString(((MainActivity)context).parseThrowableMessage(throwable)));

                }
                else if(context instanceof ChatActivity){
                    showDialog(context,getString(((ChatActivity)context).parseThrowableMessage(throwable)));

                }
                Log.d("delete follo user_excep", throwable.getMessage());
            }
        });
    }

    // in this method current user starts following the profile user
    private void insertFollower(String follower_id) {
        // Shown until a callback hides it, covering the whole follow request.
        ccProgressBar.setVisibility(View.VISIBLE);
        CommonParams params = new CommonParams.Builder()
                .add("follower_id", follower_id)
                .build();
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        String token="";
        if(context instanceof ChatActivity){
            token= ((ChatActivity) context).dataManager.getToken();
        }
        else if(context instanceof MainActivity){
            token= ((MainActivity) context).mainPresenter.token();
        }
        api.insertFollower(token,params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                ccProgressBar.setVisibility(View.GONE);
                // On success a loaded count of 10 becomes 11 and the button switches to
                // "FOLLOWING".
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    if (count != -1) {
                        int count1 = count + 1;
                        atvFollower.setText(String.valueOf(count1) + " Followers");
                        count = count1;
                    }
                    atvFollowBt.setText("FOLLOWING");
                    // The current user's own profile from the host supplies the name used in the
                    // push message.
                    UserModel userModel=null;
                    if(context instanceof ChatActivity){
                        userModel=  ((ChatActivity) context).dataManager.getuserdata();
                    }
                    else if(context instanceof MainActivity){
                        userModel=  ((MainActivity) context).mainPresenter.getuserData();
                    }
                    // Builds a text such as "Jane Doe has started following you", and the
                    // notification is sent only after the server confirms the follow.
                    notification(userModel.getFirstName()+" "+userModel.getLastName()+" has started following you");
                    following = true;
                } else {
                    Log.d("commonresponse error", commonResponse.getMessage());
                    following = false;
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // onClick already set the flag to true, so an API error sets it back and shows the
                // server message.
                following = false;
                showDialog(context,apiError.getMessage());
                ccProgressBar.setVisibility(View.GONE);
                Log.d("insert follo user error", apiError.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable) {
                following = false;
                ccProgressBar.setVisibility(View.GONE);
                Log.d("insert follo user_excep", throwable.getMessage());
            }
        });
    }

    /**
     * Swaps tab content inside this fragment's own flContainer using the child manager. Each swap
     * is added to the back stack. commitAllowingStateLoss lets profieData call this from a network
     * callback even after the state has been saved.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.flContainer, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    // getting user_profile fcm tokens to fire notification to this user.
    private void getFcmTokens(int reciever) {
        // Converting through Double leaves the integer unchanged, so 42 becomes the document id
        // "42" in the "Users" collection.
        String reciverUserId=String.valueOf(Double.valueOf(reciever).intValue());
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference docRef = db.collection("Users").document(reciverUserId);
        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {
                // toObject returns null when the document does not exist; in that case the token
                // list, name and picture keep their previous values.
                FcmToken token = snapshot.toObject(FcmToken.class);
                if (token != null) {
                    fcmtokesAuthor = token.getFcmTokens();
                    receiverName=token.getUserName();
                    recieverPic=token.getProfileUrl();
                }
            }
        });
    }

    // geting data from server with the help of auth_id(user_id)
    public void profieData() {
        // Shown here and hidden in each callback; a success callback that returns early at the
        // guard leaves it visible.
        ccProgressBar.setVisibility(View.VISIBLE);
        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        String token="";
        if(context instanceof ChatActivity){
            token= ((ChatActivity) context).dataManager.getToken();
        }
        else if(context instanceof MainActivity){
            token= ((MainActivity) context).mainPresenter.token();
        }
        api.profileData(token, authorId).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // Returns early only when there is no activity and the fragment is not added, so
                // the view updates below are skipped then.
                if(getActivity()==null && !isAdded()){
                    return;
                }
                ccProgressBar.setVisibility(View.GONE);
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    profileResponce = commonResponse.toResponseModel(ProfileResponce.class);
                    // Both names must be non-empty to show the full name; otherwise the label
                    // reads "N/A".
                    if(!TextUtils.isEmpty(profileResponce.getFirstName()) && !TextUtils.isEmpty(profileResponce.getLastName())){
                        atvUserName.setText(profileResponce.getFirstName() + " " + profileResponce.getLastName());
                    }else{
                        atvUserName.setText("N/A");
                    }
                    // A status other than 0 or 1 leaves both the button text and the follow flag
                    // unchanged.
                    if (profileResponce != null && profileResponce.getStatus() == 1) { // if 1 means user following to the clicked user otherwise not
                        atvFollowBt.setText("FOLLOWING");
                        following = true;
                    } else if (profileResponce != null && profileResponce.getStatus() == 0) {
                        atvFollowBt.setText("FOLLOW");
                        following = false;
                    }
                    if (!TextUtils.isEmpty(profileResponce.getFollowers_count())) {
                        // The count arrives as a numeric string and may be decimal, so "12.0" is
                        // stored and shown as 12. It seeds the count that follow and unfollow
                        // adjust.
                        count = Double.valueOf(profileResponce.getFollowers_count()).intValue();
                        atvFollower.setText(String.valueOf(Double.valueOf(profileResponce.getFollowers_count()).intValue()) + " Followers");
                    } else {
                        count = 0;
                        atvFollower.setText("0 Followers");
                    }
                    // The following count is only shown, not cached, because neither follow action
                    // here changes it.
                    if (!TextUtils.isEmpty(profileResponce.getFollowings_count())) {
                        atvFollowing.setText(String.valueOf(Double.valueOf(profileResponce.getFollowings_count()).intValue()) + " Following");
                    } else {
                        atvFollowing.setText("0 Following");
                    }
                    if(profileResponce.getUser_rating()!=null)
                    {
                        atvRatings.setText(profileResponce.getUser_rating());
                    }
                    else {
                        atvRatings.setText("0");
                    }
                    // The rating string is parsed as a float for the bar, for example "4.5" gives
                    // 4.5 stars, and a null rating gives 0.
                    ratingBar.setRating(profileResponce.getUser_rating() != null ? Float.parseFloat(profileResponce.getUser_rating()) : 0f);

                    // A placeholder is shown while the image loads or when there is no image URL.
                    Glide.with(context).load(profileResponce.getProfileImage()).apply(new RequestOptions().placeholder(R.mipmap.top_img_dummy)).into(civProfilePic);
                    // On responses after the first, the selected list tab is rebuilt so the list
                    // matches the new counts; the MyPosts tab is not rebuilt.
                    if(fromThisPage == false) {
                        if (atvFollowingTab.isSelected() == true) {
                            Bundle args2 = new Bundle();
                            args2.putString("userId", authorId);
                            args2.putBoolean("following", true);
                            args2.putBoolean("fromTab",true);
                            Following following1 = new Following();
                            following1.setArguments(args2);
                            replaceFragment(following1);
                        }
                        else if (atvFollowerTab.isSelected()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", authorId);
                            bundle.putBoolean("following", false);
                            bundle.putBoolean("fromTab",true);
                            Following following = new Following();
                            following.setArguments(bundle);
                            replaceFragment(following);
                        }
                    }
                    // Set after a successful response so that any later profile load refreshes the
                    // selected list.
                    fromThisPage = false;
                } else {
                    showDialog(context,commonResponse.getMessage());
                }
            }

            @Override
            public void onError(ApiError apiError) {
                ccProgressBar.setVisibility(View.GONE);
                // Errors and failures also end the first load, so the next successful load
                // rebuilds the selected tab.
                fromThisPage = false;
            }

            @Override
            public void onFailure(Throwable throwable) {
                ccProgressBar.setVisibility(View.GONE);
                fromThisPage = false;
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onViewCreated, so the context is available for the
        // drawable lookup and for all requests.
        this.context = context;
    }

    /**
     * Shows a non-cancelable dialog with the message; only the OK button dismisses it.
     */
    public void showDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.simpledialoglayout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AppCompatTextView tvMsg = dialog.findViewById(R.id.atvTextMessage);
        tvMsg.setText(msg);
        AppCompatTextView buttonOk = dialog.findViewById(R.id.abtOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    //notification is to fire
    public void notification(String msz) {
        // The sender id comes from the host; it stays empty for any other host type.
        String currentUserId="";
        if(context instanceof ChatActivity){
            currentUserId= ((ChatActivity) context).dataManager.getuserdata().getId();
        }
        else if(context instanceof MainActivity){
            currentUserId= ((MainActivity) context).mainPresenter.getuserData().getId();
        }
        ids.clear();
        // Normalizing through Double turns both "42" and "42.0" into "42", so the key parts are
        // plain integers.
        ids.add(String.valueOf(Double.valueOf(authorId).intValue()));
        ids.add(String.valueOf(currentUserId));

        // Sorting numerically in ascending order gives the same pair order whichever user follows
        // the other; for example ids 42 and 7 give the chat key "7_42_1".
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String so1, String so2) {
                if (Long.parseLong(so1) >= Long.parseLong(so2)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        System.out.println(ids);
        String chatKey=ids.get(0)+"_"+ids.get(1)+"_"+"1";
        // Sends one push per cached device token; with no tokens the loop is skipped, but the
        // Firebase record below is still saved.
        if (fcmtokesAuthor != null && fcmtokesAuthor.size() > 0) {
            for (int r = 0; r < fcmtokesAuthor.size(); r++) {
                String fcmToken = fcmtokesAuthor.get(r).getFcmToken();
                // The data payload carries the chat key, sender id, notification type and message
                // text for the receiving app to read.
                JSONObject dataJson = new JSONObject();
                try {
                    dataJson.put("chatId", chatKey);
                    dataJson.put("sentBy", currentUserId);
                    dataJson.put("typeNotification",Constants.FOLLOWNOTIFICATION);
                    dataJson.put("message", msz);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The visible notification block uses the app name as its title and the message as
                // its body.
                JSONObject dataJson1 = new JSONObject();
                try {
                    dataJson1.put("title", String.valueOf(context.getResources().getString(R.string.app_name)));
                    dataJson1.put("body", msz);
                    dataJson1.put("icon", getResources().getDrawable(R.mipmap.ic_launcher, null));
                    dataJson1.put("priority", "normal");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject body = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    data.put("click_action", MainActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Each request targets a single device token from the author's list.
                    body.put("to", fcmToken);
                    body.put("use to", "/topics/all");
                    body.put("data", dataJson);
                    body.put("notification", dataJson1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // JsonObjectRequest with a body is sent as a POST to the push endpoint. The
                // response is only logged, and errors are ignored.
                JsonObjectRequest request = new JsonObjectRequest(Constants.PUSH_URL, body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("onResponse", "" + response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String, String> params = new HashMap<String, String>();
                        // The auth header comes from the application's data manager, not from the
                        // host activity used elsewhere.
                        params.put("token", ((MvpApp) context.getApplicationContext()).getDataManager().getToken());
                        params.put("Content-Type", "application/json");
                        return params;
                    }
                };
                // Queued on the app-wide request queue singleton, which sends it asynchronously.
                MySingleton.getInstance(context).addToRequestQueue(request);
            }
        }
        // Fetched again from the host to fill the sender fields of the stored notification.
        UserModel userModel=null;
        if(context instanceof ChatActivity){
            userModel = ((ChatActivity) context).dataManager.getuserdata();
        }
        else if(context instanceof MainActivity){
            userModel = ((MainActivity) context).mainPresenter.getuserData();
        }

        MessageModel model=new MessageModel();
        // The created and updated times are epoch seconds, while the order below uses
        // milliseconds.
        model.setCreatedAt(System.currentTimeMillis() / 1000);
        model.setUpdatedAt(System.currentTimeMillis() / 1000);
        model.setLayoutType(1);
        model.setSenderPicUrl(userModel.getImage());
        model.setOrder(System.currentTimeMillis());
        model.setSenderId(userModel.getId());
        model.setSenderName(userModel.getFirstName()+" "+userModel.getLastName());
        // Records the notification type, the followed user (authorId) and the follower (the
        // current user) for the stored notification.
        HashMap<String, Object> notifyData = new HashMap<>();
        notifyData.put(Constants.followNotificationMAp_notificationType,Constants.FOLLOWNOTIFICATION);
        notifyData.put(Constants.followNotificationMAp_following,authorId);
        notifyData.put(Constants.followNotificationMAp_follower,userModel.getId());
        model.setFollowNotification(notifyData);
        // Receiver name and picture come from the Firestore lookup and stay null if it has not
        // finished or found no document.
        model.setRecieverPicUrl(recieverPic);
        model.setRecieverName(receiverName);
        model.setRecieverId(authorId);
        model.setText(msz);
        // Saved under the followed user's id with the current user as sender; skipped only when
        // authorId is null.
        if(authorId!=null){
            CommonUtils.saveNotificationdatatofirebase(model,authorId,String.valueOf(userModel.getId()), Constants.FOLLOWNOTIFICATION,context,null);
        }
    }

}
