/*
 * Shows the users in a following or followers list as rows with a picture, name, recent-items text
 * and a follow button, and runs the follow and unfollow actions from those rows. A button tap
 * calls deleteFollower or insertFollower through Retrofit; a "200" status code updates the row's
 * model and label and refreshes the list. In the signed-in user's own following tab, an unfollowed
 * user's row is removed instead and the parent Profile's count goes down by one. After a follow
 * succeeds, getFcmTokens reads the followed user's Firestore "Users" document, and notification
 * sends one Volley push per stored device token, then saves a follow-notification MessageModel
 * through CommonUtils. Both network methods share the single call field, so starting one cancels a
 * request still in flight. The current user and auth token come from ChatActivity's dataManager or
 * MainActivity's mainPresenter, whichever hosts the fragment.
 */
package com.android.wave_market.adapters.profileadapters;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.wave_market.R;
import com.android.wave_market.activities.ChatActivity;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.fragments.homefragments.HomeBase;
import com.android.wave_market.fragments.notificationfragments.MsgAndNotificationBase;
import com.android.wave_market.fragments.notificationfragments.message_in_fcm_services.MySingleton;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.following.Following;
import com.android.wave_market.fragments.searchfragments.SearchBase;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.responsedata.UserModel;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.android.wave_market.models.responsedata.profiledata.following.FollowingUserData;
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

import retrofit2.Call;

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.ViewHolder> {
    /**
     * Hosting Following fragment, used for inflating rows, Glide, finding the activity for user
     * and token lookups, finding the parent fragment for navigation, and reading resources.
     */
    private Following context;
    /**
     * Holds the reference the caller passed in, not a copy, so rows removed in deleteFollower also
     * disappear from the caller's list.
     */
    private ArrayList<FollowingUserData> userDataList;
    private boolean following=false;
    private ApiInterface api;
    /**
     * The one follow or unfollow request in flight; set to null when a callback finishes so the
     * next tap has nothing to cancel.
     */
    private Call<CommonResponse> call;
    /**
     * True when the list is a following tab; with other_userId it decides how the button is
     * labelled and what a tap does.
     */
    private boolean followingTab=false;
    private ViewHolder holder;
    /**
     * Token list, receiver picture and receiver name are filled by getFcmTokens from the Firestore
     * document and then read by notification; they keep the values from the most recent lookup.
     */
    private ArrayList<Token> fcmtokesAuthor;
    private String recieverPic;
    private String receiverName;
    /**
     * Scratch list reused by notification to sort the two user ids; it is cleared at the start of
     * each call.
     */
    private ArrayList<String> ids;
    /**
     * Id of the user whose list is shown; when it equals the signed-in user's id, the list is the
     * user's own.
     */
    private String other_userId;

    public FollowingAdapter(Following context, ArrayList<FollowingUserData> userDataList,boolean followingTab,String other_userId) {
        this.context=context;
        this.userDataList=userDataList;
        this.followingTab=followingTab;
        this.other_userId=other_userId;
        ids=new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view= LayoutInflater.from(context.getContext()).inflate(R.layout.following_member,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        this.holder=holder;
        // The signed-in user comes from whichever activity hosts the fragment; under any other
        // activity it stays null.
        UserModel userModel = null;
        if (context.getActivity() instanceof ChatActivity) {
            userModel = ((ChatActivity) context.getActivity()).dataManager.getuserdata();
        } else if (context.getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context.getActivity();
            userModel = mainActivity.mainPresenter.getuserData();
        }

        // The numeric row id is turned into a string so it can be compared with the current user's
        // string id; the user's own row hides the button and takes no row clicks.
        if(String.valueOf(userDataList.get(position).getUserId()).equalsIgnoreCase(userModel.getId())) {
            holder.atvFollowBt.setVisibility(View.GONE);
            holder.itemView.setEnabled(false);
        } else {
            holder.atvFollowBt.setVisibility(View.VISIBLE);
            holder.itemView.setEnabled(true);
        }
        // In the signed-in user's own following tab this block is skipped, so the button keeps
        // whatever text the view already has and the isFollowing flag is not reset from status.
        if (!followingTab || !other_userId.equalsIgnoreCase(userModel.getId())) {
            // Status 1 means the current user follows this person; the isFollowing flag set here
            // is what the button's click handler reads.
            if (userDataList.get(position).getStatus()==1) {
                holder.atvFollowBt.setText("FOLLOWING");
                userDataList.get(position).setFollowing(true);
            } else {
                holder.atvFollowBt.setText("FOLLOW");
                userDataList.get(position).setFollowing(false);
            }
        }

        Glide.with(context).load(userDataList.get(position).getImage()).apply(new RequestOptions().placeholder(R.mipmap.top_img_dummy)).into(holder.aivFollowing);
        holder.atvDiscription.setText(userDataList.get(position).getRecent_items());
        holder.atvFollowingName.setText(userDataList.get(position).getName());

        // Final copy so the anonymous click listener can capture the user model.
        final UserModel finalUserModel = userModel;
        holder.atvFollowBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside a following tab, and in another user's following tab, the button toggles
                // on isFollowing; in the user's own following tab every tap unfollows.
                if (!followingTab) {
                    if (userDataList.get(position).isFollowing()) {
                        deleteFollower(String.valueOf(userDataList.get(position).getUserId()),userDataList.get(position),holder);
                     } else {
                        insertFollower(String.valueOf(userDataList.get(position).getUserId()),userDataList.get(position),holder);
                    }
                } else {
                    if (other_userId.equalsIgnoreCase(finalUserModel.getId())) {
                        deleteFollower(String.valueOf(userDataList.get(position).getUserId()),userDataList.get(position),holder);
                    } else {
                          if (userDataList.get(position).isFollowing()) {
                            deleteFollower(String.valueOf(userDataList.get(position).getUserId()),userDataList.get(position),holder);
                         } else {
                              insertFollower(String.valueOf(userDataList.get(position).getUserId()),userDataList.get(position),holder);
                        }
                    }
                }
            }
        });

        // A row tap opens Other_Profile for that user; the "authorId" argument is the numeric id
        // as a string.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 Other_Profile profile=new Other_Profile();
                Bundle bundle=new Bundle();
                bundle.putString("authorId", String.valueOf(userDataList.get(position).getUserId()));
                profile.setArguments(bundle);
                // The fragment that performs the transaction depends on where this list is nested;
                // if no branch matches, the tap does nothing.
                if(context.getParentFragment() instanceof Profile){
                    Profile parentProfile= (Profile) context.getParentFragment();
                    if (parentProfile.getParentFragment() instanceof ProfileBase) {
                        ProfileBase profileBase=(ProfileBase)parentProfile.getParentFragment();
                        profileBase.replaceFragment(profile,R.anim.slide_in_right,R.anim.slide_out_left,R.anim.slide_out_right,R.anim.slide_in_left);
                    }
                }
                else if (context.getParentFragment() instanceof Other_Profile) {
                    Other_Profile other_profile = (Other_Profile) context.getParentFragment();
                    if (context.getActivity() instanceof MainActivity) {
                        if (other_profile.getParentFragment() instanceof HomeBase) {
                            HomeBase homeBase = (HomeBase) other_profile.getParentFragment();
                            homeBase.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (other_profile.getParentFragment() instanceof SearchBase) {
                            SearchBase searchBase = (SearchBase) other_profile.getParentFragment();
                            searchBase.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (other_profile.getParentFragment() instanceof ProfileBase) {
                            ProfileBase profileBase = (ProfileBase) other_profile.getParentFragment();
                            profileBase.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        } else if (other_profile.getParentFragment() instanceof MsgAndNotificationBase) {
                            MsgAndNotificationBase msgAndNotificationBase = (MsgAndNotificationBase) other_profile.getParentFragment();
                            msgAndNotificationBase.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    } else if (context.getActivity() instanceof ChatActivity) {
                        ChatActivity chatActivity = (ChatActivity) context.getActivity();
                        chatActivity.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                    }

                } else if (context.getParentFragment() instanceof HomeBase) {
                    HomeBase innerHomeFragment = (HomeBase) context.getParentFragment();
                    innerHomeFragment.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (context.getParentFragment() instanceof MsgAndNotificationBase) {
                    MsgAndNotificationBase innerMsgAndNotificationBase = (MsgAndNotificationBase) context.getParentFragment();
                    innerMsgAndNotificationBase.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (context.getParentFragment() instanceof ProfileBase) {
                    ProfileBase innerProfileFragment = (ProfileBase) context.getParentFragment();
                    innerProfileFragment.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                } else if (context.getParentFragment() instanceof SearchBase) {
                    SearchBase innerSearchFragment = (SearchBase) context.getParentFragment();
                    innerSearchFragment.replaceFragment(profile, R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return userDataList.size();
    }

    /**
     * Caches the four row views so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        CircleImageView aivFollowing;
        AppCompatTextView atvFollowingName;
        AppCompatTextView atvDiscription;
        AppCompatTextView atvFollowBt;
        ViewHolder(View itemView) {
            super(itemView);
            aivFollowing=itemView.findViewById(R.id.aivFollowing);
            atvFollowingName=itemView.findViewById(R.id.atvFollowingName);
            atvDiscription=itemView.findViewById(R.id.atvDiscription);
            atvFollowBt=itemView.findViewById(R.id.atvFollowBt);
        }
    }

    /**
     * Unfollows follower_id on the server and, on success, either relabels the row or removes it
     * from the user's own following list.
     */
    private void deleteFollower(String follower_id,final FollowingUserData followingUser, final ViewHolder holder) {
            // Cancelling the previous request means only the latest tap's response updates the UI.
            if (call != null) {
                call.cancel();
            }
            CommonParams commonParams = new CommonParams.Builder()
                    .add("follower_id", follower_id)
                    .build();
            api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
            String token="";
            if (context.getActivity() instanceof ChatActivity) {
                token = ((ChatActivity) context.getActivity()).dataManager.getToken();
            } else if (context.getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) context.getActivity();
                token = mainActivity.mainPresenter.token();
            }
            // The token goes in as the first argument and follower_id as the form map.
            call = api.deleteFollower(token,commonParams.getMap());
            call.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                @Override
                public void onSuccess(CommonResponse commonResponse) {
                    // Only status code "200" changes the UI; with any other code the list is not
                    // refreshed and the call field is left as it is.
                    if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                        if (!followingTab) {
                            holder.atvFollowBt.setText("FOLLOW");
                            System.out.println("" + holder.getAdapterPosition());
                            followingUser.setFollowing(false);
                            followingUser.setStatus(0);
                        } else {
                            UserModel userModel = null;
                            if (context.getActivity() instanceof ChatActivity) {
                                userModel = ((ChatActivity) context.getActivity()).dataManager.getuserdata();
                            } else if (context.getActivity() instanceof MainActivity) {
                                userModel = ((MainActivity) context.getActivity()).mainPresenter.getuserData();
                             }

                            // Own following list: find the row whose id matches, decrement the
                            // parent Profile's count and remove the row, so 5 followed users
                            // become 4.
                            if (other_userId.equalsIgnoreCase(userModel.getId())) {
                                for (int i = 0; i < userDataList.size(); i++) {
                                    // follower_id was built with String.valueOf from the int id,
                                    // so parsing it back gives the same number for the comparison.
                                    if (userDataList.get(i).getUserId() == Integer.parseInt(follower_id)) {
                                        if(context.getParentFragment() instanceof Profile) {
                                            // A count of -1 is left as it is, and the label is not
                                            // rewritten.
                                            if (((Profile) context.getParentFragment()).getCount() != -1) {
                                                int count = ((Profile) context.getParentFragment()).getCount() - 1;
                                                ((Profile) context.getParentFragment()).setfollowingText(count);
                                                ((Profile) context.getParentFragment()).setCount(count);
                                            }
                                        }
                                        // Breaking right after the removal means the loop never
                                        // reads a shifted index.
                                        userDataList.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                // In another user's following tab the row stays and only switches
                                // to FOLLOW, the same as outside a following tab.
                                holder.atvFollowBt.setText("FOLLOW");
                                System.out.println("" + holder.getAdapterPosition());
                                followingUser.setFollowing(false);
                                followingUser.setStatus(0);
                            }
                        }
                        // Redraws every row, which also closes the gap left by a removed entry.
                        notifyDataSetChanged();
                        call=null;
                    }
                }
                @Override
                public void onError(ApiError apiError) {
                    Log.d("delete follo user error",apiError.getMessage());
                    call=null;
                }
                @Override
                public void onFailure(Throwable throwable) {
                Log.d("delete follo user_excep",String.valueOf(throwable.getMessage()));
                    call=null;
                }
            });

    }

    /**
     * Follows follower_id on the server; on success it marks the row as following and starts the
     * follow notification.
     */
    private void insertFollower(String follower_id,final FollowingUserData followingUser, final ViewHolder holder) {
            if (call != null) {
                call.cancel();
            }
            CommonParams commonParams = new CommonParams.Builder()
                    .add("follower_id", follower_id)
                    .build();
            api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
            String token="";
            if (context.getActivity() instanceof ChatActivity) {
                token = ((ChatActivity) context.getActivity()).dataManager.getToken();
            } else if (context.getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) context.getActivity();
                token = mainActivity.mainPresenter.token();
             }
            call = api.insertFollower(token,commonParams.getMap());
            call.enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
                @Override
                public void onSuccess(CommonResponse commonResponse) {
                    // The row is marked both ways, flag and status 1, so a later rebind shows
                    // FOLLOWING and the next tap unfollows.
                    if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                        holder.atvFollowBt.setText("FOLLOWING");
                        followingUser.setFollowing(true);
                        followingUser.setStatus(1);
                        // The notification chain runs only after a "200" follow response.
                        getFcmTokens(Integer.parseInt(follower_id));
                    }
                    // Refresh runs for any successful response, whatever its status code.
                    notifyDataSetChanged();
                    call=null;
                }
                @Override
                public void onError(ApiError apiError) {
                    Log.d("insert follo user error",apiError.getMessage());
                    call=null;
                }
                @Override
                public void onFailure(Throwable throwable) {
                Log.d("insert follo user_excep",String.valueOf(throwable.getMessage()));
                    call=null;
                }
            });
    }

    private void getFcmTokens(int id) {
       // Round trip through double leaves the digits unchanged, so id 42 gives document "42".
       final String authorid = String.valueOf(((Double) (double) id).intValue());
            FirebaseFirestore.getInstance().collection("Users").document(authorid)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(@NonNull DocumentSnapshot documentSnapshot) {
                            // The Firestore callback can arrive after the fragment is detached;
                            // getActivity and getResources later need it attached.
                            if (!context.isAdded()) return;
                            // toObject returns null when the user document does not exist, so no
                            // notification is sent for that user.
                            FcmToken fcmTokens = documentSnapshot.toObject(FcmToken.class);
                            if (fcmTokens != null) {
                                // Kept in fields because notification reads them instead of taking
                                // them as arguments.
                                fcmtokesAuthor = fcmTokens.getFcmTokens();
                                recieverPic=fcmTokens.getProfileUrl();
                                receiverName=fcmTokens.getUserName();
                                UserModel userModel = null;
                                if (context.getActivity() instanceof ChatActivity) {
                                    userModel = ((ChatActivity) context.getActivity()).dataManager.getuserdata();
                                } else if (context.getActivity() instanceof MainActivity) {
                                    MainActivity mainActivity = (MainActivity) context.getActivity();
                                    userModel = mainActivity.mainPresenter.getuserData();
                                }
                                // Message body is the follower's full name followed by a fixed
                                // sentence, also used as the saved notification text.
                                notification(userModel.getFirstName() +" "+userModel.getLastName()+ " has started following you", authorid,userModel);
                            }
                        }
                    });

    }

    /**
     * Sends the follow push to each device token of the followed user, then saves the notification
     * record to Firestore for receiverUid.
     */
    public void notification(String body, String receiverUid,UserModel userModel) {
        ids.clear();
        // receiverUid is parsed as a double and cut to an int, so "42" and "42.0" both become
        // "42".
        ids.add(String.valueOf(((Double) Double.parseDouble(receiverUid)).intValue()));
        ids.add(String.valueOf(userModel.getId()));
        // Numeric ascending sort makes the pair order the same whoever sends: ids 57 and 42 give
        // "42_57"; the comparator returns 1 when lhs is greater or equal, otherwise -1.
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Long.parseLong(lhs) >= Long.parseLong(rhs) ? 1 : -1;
            }
        });

        System.out.println(ids);

        // Combined id is the two sorted ids with a trailing 1, such as "42_57_1", sent as chatId
        // in the data payload.
        String combinedId = ids.get(0) + "_" + ids.get(1) + "_" + 1;


        // One push request per stored token; with no tokens, no push is sent but the record below
        // is still saved.
        if (fcmtokesAuthor != null && fcmtokesAuthor.size() > 0) {
            for (int i = 0; i < fcmtokesAuthor.size(); i++) {
                // Data payload carries the chat id, sender id, notification type and body for the
                // receiving app to read.
                JSONObject dataPayload = new JSONObject();
                try {
                    dataPayload.put("chatId", combinedId);
                    dataPayload.put("sentBy", userModel.getId());
                    dataPayload.put("typeNotification", Constants.FOLLOWNOTIFICATION);
                    dataPayload.put("message", body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Notification payload holds the display fields: app name as title, the body, icon
                // and priority.
                JSONObject notificationPayload = new JSONObject();
                try {
                    notificationPayload.put("title", String.valueOf(context.getResources().getString(R.string.app_name)));
                    notificationPayload.put("body", body);
                    notificationPayload.put("icon", context.getResources().getDrawable(R.mipmap.ic_launcher, null));
                    notificationPayload.put("priority", "normal");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject payload = new JSONObject();
                JSONObject intentService = new JSONObject();
                try {
                    intentService.put("click_action", MainActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // "to" targets the single device token of this loop pass.
                    payload.put("to", fcmtokesAuthor.get(i).getFcmToken());
                    payload.put("use to", "/topics/all");
                    payload.put("data", dataPayload);
                    payload.put("notification", notificationPayload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With a non-null JSON body, Volley's JsonObjectRequest sends a POST to
                // Constants.PUSH_URL.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Constants.PUSH_URL,
                        payload,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("onResponse", "" + response.toString());
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("token", ((MvpApp) context.getContext().getApplicationContext()).getDataManager().getToken());
                        headers.put("Content-Type", "application/json");
                        return headers;
                    }
                };
                // Queued on the app-wide Volley queue, so the request outlives this adapter call.
                MySingleton.getInstance(context.getContext()).addToRequestQueue(jsonObjectRequest);
             }
        }

        // Creation and update times are seconds while order is milliseconds, so 12345678 ms is
        // stored as 12345 and 12345678 respectively.
        MessageModel messageModel = new MessageModel();
        messageModel.setCreatedAt(System.currentTimeMillis() / 1000); // Time in seconds
        messageModel.setUpdatedAt(System.currentTimeMillis() / 1000); // Time in seconds
        messageModel.setLayoutType(1);
        messageModel.setSenderPicUrl(userModel.getImage());
        messageModel.setOrder(System.currentTimeMillis());
        messageModel.setSenderId(userModel.getId());
        messageModel.setSenderName(userModel.getFirstName()+" "+userModel.getLastName());
        // Receiver name and picture fall back to empty strings when the Firestore document lacked
        // them.
        messageModel.setRecieverName(receiverName==null?"":receiverName);
        messageModel.setRecieverPicUrl(recieverPic==null?"":recieverPic);
        messageModel.setRecieverId(receiverUid);
        messageModel.setText(body);

        // Map records the type plus who is followed (receiverUid) and who follows (current user),
        // stored on the message.
        HashMap<String, Object> followNotification = new HashMap<>();
        followNotification.put(Constants.followNotificationMAp_notificationType,Constants.FOLLOWNOTIFICATION);
        followNotification.put(Constants.followNotificationMAp_following,receiverUid);
        followNotification.put(Constants.followNotificationMAp_follower,userModel.getId());
        messageModel.setFollowNotification(followNotification);

        if (receiverUid != null) {
            // Saved under the receiver and sender ids with the follow type; the last argument is
            // passed as null.
            CommonUtils.saveNotificationdatatofirebase(messageModel, receiverUid,String.valueOf(userModel.getId()), Constants.FOLLOWNOTIFICATION, context.getContext(),null);
        }
    }


}
