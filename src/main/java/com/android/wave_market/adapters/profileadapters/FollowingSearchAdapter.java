/*
 * Shows a searchable list of users with a follow toggle on each row and notifies a user when the
 * current user follows them. Each row's label comes from the item's status. A tap on the label
 * calls the unfollow or follow endpoint, and on success the item and the list are updated. After a
 * successful follow, getFcmTokens loads the followed user's Firestore record into shared fields.
 * notification then reads those fields to push one message per device token and to store a follow
 * notification in Firebase. userDataList is the list that is displayed, while arraylist keeps the
 * full set that both filters search.
 */
package com.android.wave_market.adapters.profileadapters;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.fragments.notificationfragments.message_in_fcm_services.MySingleton;
import com.android.wave_market.fragments.others_profile_fragment.Other_Profile;
import com.android.wave_market.fragments.profilefragments.ProfileBase;
import com.android.wave_market.fragments.profilefragments.following.FollowingSearch;
import com.android.wave_market.interfaces.ApiInterface;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowingSearchAdapter extends RecyclerView.Adapter<FollowingSearchAdapter.ViewHolder> implements Filterable {
    /**
     * Hosting fragment; supplies the Context for inflating rows and for Glide, its resources, the
     * MainActivity that holds the session, and the parent fragment used for navigation.
     */
    private FollowingSearch context;
    /**
     * List the rows are bound from; filter() clears and refills it in place, while getFilter()
     * replaces it with the filter result object.
     */
    public ArrayList<FollowingUserData> userDataList = null;
    private ViewHolder holder;


    private ApiInterface api;

    private boolean following = false;
    /**
     * Scratch pair of user ids, rebuilt by notification on each call to form the chat id.
     */
    private ArrayList<String> ids;
    /**
     * Device tokens, picture and name of the followed user, written by getFcmTokens before it
     * calls notification, which reads them.
     */
    private ArrayList<Token> fcmtokesAuthor;
    private String receiverName;
    private String recieverPic;
    /**
     * Full, unfiltered list that both filters search; it starts as the same object as userDataList
     * and is copied away from it the first time filter() runs.
     */
    public ArrayList<FollowingUserData> arraylist;

    public FollowingSearchAdapter(FollowingSearch context, ArrayList<FollowingUserData> userDataList) {
        this.context = context;
        this.userDataList = userDataList;
        // Because both fields share one reference, arraylist has to be detached before
        // userDataList is cleared, which filter() does.
        this.arraylist = userDataList;
        ids = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context.getContext()).inflate(R.layout.following_member, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        this.holder = holder;

        // Status 1 sets the following flag, which the label click reads to choose between unfollow
        // and follow; any other status counts as not following.
        if (userDataList.get(position).getStatus() == 1) {
            holder.atvFollowBt.setText("FOLLOWING");
            userDataList.get(position).setFollowing(true);
        } else {
            holder.atvFollowBt.setText("FOLLOW");
            userDataList.get(position).setFollowing(false);
        }

        // The placeholder shows while the image loads.
        Glide.with(context)
                .load(userDataList.get(position).getImage() )
                .apply(new RequestOptions().placeholder(R.mipmap.top_img_dummy))
                .into(holder.aivFollowing);

        // A null, empty or whitespace-only name is shown as N/A.
        if (userDataList.get(position).getName() != null && !TextUtils.isEmpty(userDataList.get(position).getName().trim())) {
            holder.atvFollowingName.setText(userDataList.get(position).getName());
        } else
            holder.atvFollowingName.setText("N/A");


        // Passes the row's item and holder so the callback can update that item and its label once
        // the server replies.
        holder.atvFollowBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(userDataList.get(position).isFollowing())
                    deleteFollower(String.valueOf(userDataList.get(position).getUserId()), userDataList.get(position), holder);
                else
                    insertFollower(String.valueOf(userDataList.get(position).getUserId()), userDataList.get(position), holder);
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Other_Profile other_profile = new Other_Profile();
                Bundle bundle = new Bundle();
                // The user id is passed as a string under authorId; navigation happens only when
                // the hosting fragment's parent is a ProfileBase, otherwise the tap does nothing.
                bundle.putString("authorId", String.valueOf(userDataList.get(position).getUserId()));
                other_profile.setArguments(bundle);
                if (context.getParentFragment() instanceof ProfileBase) {

                    ((ProfileBase) context.getParentFragment()).replaceFragment(other_profile,
                            R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_left);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return userDataList == null ? 0 : userDataList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView aivFollowing;
        AppCompatTextView atvFollowingName, atvDiscription, atvFollowBt;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            aivFollowing = itemView.findViewById(R.id.aivFollowing);
            atvFollowingName = itemView.findViewById(R.id.atvFollowingName);
            atvDiscription = itemView.findViewById(R.id.atvDiscription);
            atvFollowBt = itemView.findViewById(R.id.atvFollowBt);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The displayed list becomes the result object itself, so for an empty query it is
                // the arraylist reference.
                userDataList = (ArrayList<FollowingUserData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<FollowingUserData> FilteredArrList = new ArrayList<>();

                // Taken only when arraylist is null; the currently displayed list is then copied
                // and used as the full set.
                if (arraylist == null) {
                    arraylist = new ArrayList<>(userDataList); // saves the original data in arraylist
                }


                // A null or empty query returns the whole list.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = arraylist.size();
                    results.values = arraylist;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < arraylist.size(); i++) {
                        // Case-insensitive prefix match on the name: the query "Jo" matches "john"
                        // and "Joan" but not "Mojo". Items with a null name never match.
                        if (arraylist.get(i).getName() != null
                                && arraylist.get(i).getName().toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(arraylist.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }


    private void deleteFollower(String follower_id, FollowingUserData followingUser, ViewHolder holder) {

        // The target user's id is sent as follower_id, together with the session token from
        // MainActivity's presenter.
        CommonParams params = new CommonParams.Builder()
                .add("follower_id", follower_id)
                .build();

        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.deleteFollower(((MainActivity) context.getContext()).mainPresenter.token(),params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // Only a 200 status code switches the item to not following; setting the status to
                // 0 keeps the FOLLOW label on the next bind.
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    holder.atvFollowBt.setText("FOLLOW");
                    System.out.println(holder.getAdapterPosition() + "");
                    followingUser.setFollowing(false);
                    followingUser.setStatus(0);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ApiError apiError) {
                Log.d("delete follo user error", apiError.getMessage());

            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d("delete follo user_excep", String.valueOf(throwable.getMessage()));

            }
        });


    }

    private void insertFollower(String follower_id, FollowingUserData followingUser, ViewHolder holder) {

        CommonParams params = new CommonParams.Builder()
                .add("follower_id", follower_id)
                .build();

        api = RestClient.getRetrofitBuilder().create(ApiInterface.class);
        api.insertFollower(((MainActivity) context.getContext()).mainPresenter.token(),params.getMap()).enqueue(new ResponseResolver<CommonResponse>(RestClient.getRetrofitBuilder()) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // On 200 the item becomes following with status 1 and the followed user is
                // notified; the list is redrawn for any success response, not only for 200.
                if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
                    holder.atvFollowBt.setText("FOLLOWING");
                    followingUser.setFollowing(true);
                    followingUser.setStatus(1);
                    // follower_id is the string form of the item's user id, so parsing it gives
                    // that same integer back.
                    getFcmTokens(Integer.parseInt(follower_id));

                }
                notifyDataSetChanged();

            }

            @Override
            public void onError(ApiError apiError) {
                Log.d("insert follo user error", apiError.getMessage());

            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d("insert follo user_excep", String.valueOf(throwable.getMessage()));

            }
        });


    }

    private void getFcmTokens(int id) {

        // Converting to double and back leaves an int unchanged, so 42 becomes "42".
        String authorid = String.valueOf((int) Double.valueOf(id).doubleValue());

        // Reads the followed user's document from the Users collection, keyed by that id; only the
        // success path is handled.
        FirebaseFirestore.getInstance().collection("Users").document(authorid)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken token =
                        documentSnapshot.toObject(com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken.class);

                // If the document does not exist, toObject returns null and neither a push nor a
                // stored notification is sent.
                if (token != null) {
                    // These fields must be set before notification runs, because it reads them.
                    fcmtokesAuthor = token.getFcmTokens();
                    recieverPic = token.getProfileUrl();
                    receiverName = token.getUserName();


                    // The message is the current user's first and last name followed by "has
                    // started following you"; the document id is passed as the recipient id.
                    notification(((MainActivity) context.getContext()).mainPresenter.getuserData().getFirstName() +
                                    " " + ((MainActivity) context.getContext()).mainPresenter.getuserData().getLastName() + " has started following you",
                            authorid);

                }

            }
        });
    }

    public void notification(String msg, String authorid) {
        // The list is cleared first so that each call holds exactly the two ids.
        ids.clear();
        ids.add(String.valueOf((int) Double.valueOf(authorid).doubleValue()));
        ids.add(String.valueOf(((MainActivity) context.getContext()).mainPresenter.getuserData().getId()));
        // Sorts numerically rather than as text so the pair gives the same chat id whichever user
        // follows. For followed id 42 and own id 7 the order is 7, 42 and the chat id is 7_42_1; a
        // text sort would put "42" first.
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (Long.parseLong(o1) >= Long.parseLong(o2)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        System.out.println(ids);
        String chatId = ids.get(0) + "_" + ids.get(1) + "_1";

        // One push request is built and queued for each device token. With no tokens the push step
        // is skipped, but the notification is still stored below.
        if (fcmtokesAuthor != null && fcmtokesAuthor.size() > 0) {
            for (int i = 0; i < fcmtokesAuthor.size(); i++) {

                // The data block carries the chat id, the sender id, the follow notification type
                // and the message text.
                JSONObject message = new JSONObject();
                try {
                    message.put("chatId", chatId);
                    message.put("sentBy", ((MainActivity) context.getContext()).mainPresenter.getuserData().getId());
                    message.put("typeNotification", Constants.FOLLOWNOTIFICATION);
                    message.put("message", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject notification = new JSONObject();
                try {
                    notification.put("title", context.getResources().getString(R.string.app_name));
                    notification.put("body", msg);
                    notification.put("icon", context.getContext().getResources().getDrawable(R.mipmap.ic_launcher, null));
                    notification.put("priority", "normal");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                JSONObject pushNotificationObject = new JSONObject();
                JSONObject intentObject = new JSONObject();

                try {
                    intentObject.put("click_action", MainActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Each request is addressed to a single device token.
                    pushNotificationObject.put("to", fcmtokesAuthor.get(i).getFcmToken());
                    pushNotificationObject.put("use to", "/topics/all");
                    pushNotificationObject.put("data", message);
                    pushNotificationObject.put("notification", notification);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Session token from the app's data manager, sent as the token header of every
                // push request.
                String sessionToken = ((MvpApp) context.getContext().getApplicationContext()).getDataManager().getToken();

                JsonObjectRequest request = new JsonObjectRequest(Constants.PUSH_URL, pushNotificationObject, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("onResponse", "" + response.toString());

                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("token", sessionToken);
                        headers.put("Content-Type", "application/json");
                        return headers;
                    }
                };


                // Requests go through the shared Volley queue and complete asynchronously; only a
                // response is logged.
                MySingleton.getInstance(context.getContext()).addToRequestQueue(request);

            }
        }


        com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel model = new
                com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel();
        // Created and updated times are in seconds, while the order key uses milliseconds.
        model.setCreatedAt(System.currentTimeMillis() / 1000);
        model.setUpdatedAt(System.currentTimeMillis() / 1000);
        model.setLayoutType(1);
        model.setSenderPicUrl(((MainActivity) context.getContext()).mainPresenter.getuserData().getImage());
        model.setOrder(System.currentTimeMillis());
        model.setSenderId(((MainActivity) context.getContext()).mainPresenter.getuserData().getId());
        model.setSenderName(((MainActivity) context.getContext()).mainPresenter.getuserData().getFirstName() +
                " " + ((MainActivity) context.getContext()).mainPresenter.getuserData().getLastName());
        // A name or picture missing from the Firestore record is stored as an empty string.
        model.setRecieverName(receiverName == null ? "" : receiverName);
        model.setRecieverPicUrl(recieverPic == null ? "" : recieverPic);
        model.setRecieverId(authorid);
        model.setText(msg);
        // Records the notification type and who follows whom: following holds the followed user's
        // id and follower holds the current user's id.
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.followNotificationMAp_notificationType, Constants.FOLLOWNOTIFICATION);
        map.put(Constants.followNotificationMAp_following, authorid);
        map.put(Constants.followNotificationMAp_follower, ((MainActivity) context.getContext()).mainPresenter.getuserData().getId());


        model.setFollowNotification(map);

        if (authorid != null) {
            // Stores the model for the followed user, with the current user's id as sender, under
            // the follow notification type.
            CommonUtils.saveNotificationdatatofirebase(model, authorid, String.valueOf(((MainActivity) context.getContext()).mainPresenter.getuserData().getId()),
                    Constants.FOLLOWNOTIFICATION, context.getContext(), null);

        }

    }


    /**
     * Filters in place. Unlike getFilter, this matches the query anywhere in the name after
     * lower-casing with the default locale, so "an" matches both "Joan" and "Andy".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // keep the full list intact when it is the same list that gets cleared below
        if (arraylist == userDataList) {
            arraylist = new ArrayList<>(userDataList);
        }
        // The same list object is cleared and refilled; an empty query puts back every row from
        // arraylist.
        userDataList.clear();
        if (charText.length() == 0) {
            userDataList.addAll(arraylist);
        } else {
            for (FollowingUserData wp : arraylist) {
                if (wp.getName() != null && wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    userDataList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
