/*
 * Shows the notifications one sender has left for the signed-in user, read live from Firestore
 * under Notification/{current user id}/users/{senderId}/notifications, newest first. onAttach
 * keeps the host context and requires it to implement LatestUserDetails. onCreate reads the
 * sender's id, name, picture and list position from the arguments and, when an id is present,
 * fetches that sender's profile from Users. The profile fetch hands the fresh name and picture to
 * the host, keeps them for later rows and writes them onto the sender's document. onViewCreated
 * sets up the title bar and registers the snapshot listener, whose added documents pass through
 * addNotification into the shared list; onDestroyView removes that listener.
 */
package com.android.wave_market.fragments.notificationfragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.notificationadapter.NotificationAdapter;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.notificationtabdata.NotificationFireBaseModel;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import javax.annotation.Nullable;

public class Notifications extends Fragment {

    private View vBottomLine;
    private AppCompatTextView tvPageName;
    private AppCompatImageView ivBackBt, ivTopMsg;
    private RecyclerView rvNotificationList;
    private NotificationAdapter notificationAdapter;
    private ArrayList<NotificationFireBaseModel> notifications;
    private Context context;

    /**
     * Host activity, cast in onAttach; receives the sender's latest name and picture together with
     * the position from the arguments.
     */
    public LatestUserDetails mCallback;
    private String userPic;
    private String userName;
    private String senderId;
    /**
     * Read from the "position" argument and passed back unchanged through setNotificationUserData.
     */
    private int position;
    /**
     * Set only after the Users fetch succeeds; while null, addNotification falls back to the
     * userPic and userName taken from the arguments, so rows built before the fetch returns show
     * those values.
     */
    private String updatedUserPic;
    private String updatedUserName;
    /**
     * Registered in onViewCreated and removed in onDestroyView, so each created view gets its own
     * listener.
     */
    private ListenerRegistration notificationListener;
    public interface LatestUserDetails {
        void setNotificationUserData(String userName, String userPic , int position);

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A host that does not implement LatestUserDetails fails here with a
            // ClassCastException naming the context.
            mCallback = (LatestUserDetails) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TextClicked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifications = new ArrayList<>();
        // Argument keys read here: "userId", "position", "userName" and "userImage".
        if(getArguments() != null){
            senderId = getArguments().getString("userId");
            position= getArguments().getInt("position");
            userName = getArguments().getString("userName");
            userPic = getArguments().getString("userImage");
        }

        // The profile fetch needs the sender's id; without one the argument name and picture are
        // used for every row.
        if(senderId!= null)
        getUserDetails(senderId);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPageName = view.findViewById(R.id.pagename);
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        tvPageName.setText(getResources().getString(R.string.notifications));

        ivTopMsg = view.findViewById(R.id.bar_end_icon);
        ivTopMsg.setVisibility(View.GONE);
        ivBackBt = view.findViewById(R.id.menu_icon);
        // The menu icon is reused as a back button; the click casts the context to MainActivity,
        // and any exception from that is caught and printed.
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((MainActivity)context).onBackPressed();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        // Registered after the views exist; the query path uses senderId from the arguments.
        getNotificationDataFromFireBase();


    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops Firestore callbacks once the view is gone.
        notificationListener.remove();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //listens for this sender's notifications in Firestore, newest first
    private void getNotificationDataFromFireBase() {

        // A new listener's first snapshot reports every existing document as ADDED, so the list is
        // emptied first to avoid duplicate rows when the view is created again.
        if(notifications!=null && notifications.size()>0)
            notifications.clear();


        notificationListener = FirebaseFirestore.getInstance().collection("Notification")
                .document(((MainActivity)context).mainPresenter.getuserData().getId()).collection("users")
                .document(senderId).collection("notifications").orderBy("time", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.e("Message Notifi -->", "Listen failed.", e);
                    return;
                }

                if (snapshots == null) return;

                // Only ADDED changes reach the list; MODIFIED and REMOVED are only logged, so
                // edits or deletions in Firestore leave displayed rows unchanged.
                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                    switch (dc.getType()) {
                        case ADDED:
                            {
                                addNotification(dc.getDocument().getData(), dc.getDocument().getReference());
                            }
                            break;

                        case MODIFIED:
                            Log.d("Message Notifi -->", "Modified city: " + dc.getDocument().getData());
                            break;
                        case REMOVED:
                            Log.d("Message Notifi -->", "Removed city: " + dc.getDocument().getData());
                            break;
                    }
                    // The adapter is notified once per change, and only if one has been assigned.
                    if (notificationAdapter != null)
                        notificationAdapter.notifyDataSetChanged();
                }

            }
        });
    }



    /**
     * Each field is read in its own try block, so a value of the wrong type leaves that field at
     * its default while the others still load; a missing key yields null. Sender name and image
     * come from the fragment's fields, not from the document.
     */
    public void addNotification(Map<String, Object> data, DocumentReference documentReference) {

        String boughtById = "";
        try {
            boughtById = (String) data.get("boughtById");

        }catch (Exception e){
            e.printStackTrace();
        }

        String chatId = "";
        try {
            chatId = (String) data.get("chatId");

        }catch (Exception e){
            e.printStackTrace();
        }

        String followById = "";
        try {
            followById = (String) data.get("followById");

        }catch (Exception e){
            e.printStackTrace();
        }

        String id = "";
        try {
            id = (String) data.get("id");

        }catch (Exception e){
            e.printStackTrace();
        }
        String senderImage = "";
        try {

            senderImage = updatedUserPic!= null ? updatedUserPic: userPic ;


        }catch (Exception e){
            e.printStackTrace();
        }

        String message = "";
        try {
            message = (String) data.get("message");
        }catch (Exception e){
            e.printStackTrace();
        }

        String notificationId = "";
        try {
            notificationId = (String) data.get("notificationId");

        }catch (Exception e){
            e.printStackTrace();
        }

        String notificationType = "";
        try {
            notificationType = (String) data.get("notificationType");

        }catch (Exception e){
            e.printStackTrace();
        }


        String senderId = "";
        try {
            senderId = (String) data.get("senderId");

        }catch (Exception e){
            e.printStackTrace();
        }

        String senderName = "";
        try {
            senderName =  updatedUserName!= null ? updatedUserName: userName ;
        }catch (Exception e){
            e.printStackTrace();
        }

        String itemId = "";
        try {
            itemId = (String) data.get("itemId");

        }catch (Exception e){
            e.printStackTrace();
        }


        String orderId = "";
        try {
            orderId = (String) data.get("orderId");

        }catch (Exception e){
            e.printStackTrace();
        }

        String items = "";
        try {
            items = (String) data.get("items");

        }catch (Exception e){
            e.printStackTrace();
        }
        // Stays -1 when "type" is missing (null throws NullPointerException) or not numeric.
        int type = -1;
        try {
            // Firestore returns whole numbers as Long
            type = ((Number) data.get("type")).intValue();


        }catch (Exception e){
            e.printStackTrace();
        }

        // Stays 0 when "time" is missing or not a Long, which places that row at the end of the
        // newest-first order.
        long time = 0l;
        try {
            time =  (long) data.get("time");
        } catch (Exception e){
            e.printStackTrace();
        }


        NotificationFireBaseModel fireBaseModel = new NotificationFireBaseModel();

        fireBaseModel.setBoughtById(boughtById);
        fireBaseModel.setChatId(chatId);
        fireBaseModel.setFollowById(followById);
        fireBaseModel.setId(id);
        fireBaseModel.setNotificationId(notificationId);
        fireBaseModel.setNotificationType(notificationType);
        fireBaseModel.setMessage(message);
        fireBaseModel.setImage(senderImage);
        fireBaseModel.setSenderId(senderId);
        fireBaseModel.setTime(time);
        fireBaseModel.setSenderName(senderName);
        fireBaseModel.setOrderId(orderId);
        fireBaseModel.setItemId(itemId);
        fireBaseModel.setItems(items);
        fireBaseModel.setType(type);


        // The whole list is re-sorted after every insert; with times 300 and 100 present, adding
        // 200 gives 300, 200, 100.
        notifications.add(fireBaseModel);

        Collections.sort(notifications, new Comparator<NotificationFireBaseModel>() {
            @Override
            public int compare(NotificationFireBaseModel s1, NotificationFireBaseModel s2) {
                return s1.getTime() >= s2.getTime() ? -1 : 1;
            }
        });
    }
    /**
     * Only success is handled; on failure, or when the document does not exist (toObject returns
     * null), nothing changes and the argument values stay in use.
     */
    public  void getUserDetails(String id){
        FirebaseFirestore.getInstance().collection("Users").document(id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                FcmToken model = documentSnapshot.toObject(FcmToken.class);
                if(model!=null)
                {   mCallback.setNotificationUserData(model.getUserName() ,model.getProfileUrl(), position);
                     updatedUserName = model.getUserName();
                     updatedUserPic =  model.getProfileUrl();
                    updateUserDetailsOnFirebase(model.getProfileUrl(), model.getUserName());
                    }


            }
        });
    }

    /**
     * update changes only senderImage and senderName on the sender's document under the current
     * user, and fails if that document does not exist; only success is logged.
     */
    private void updateUserDetailsOnFirebase(String url, String userName){
        FirebaseFirestore.getInstance().collection("Notification")
                .document(((MainActivity)context).mainPresenter.getuserData().getId()).collection("users")
                .document(senderId).update("senderImage", url, "senderName", userName).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d("sucess", "SuccefullyUpdated");

            }
        });

    }


}
