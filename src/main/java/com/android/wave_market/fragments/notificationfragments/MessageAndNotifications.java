/*
 * Shows the signed-in user's chat list and keeps it live with a Firestore snapshot listener on the
 * "Chat" collection. getChatList registers the listener. Each snapshot's document changes are
 * turned into ChatGroupModel entries in chatIds by addChatMember, replaced in place when
 * isItemExsistInList finds the chatId, or dropped by removeItemFromPosition, and the adapter is
 * redrawn once per snapshot. chatIds lives from onCreate and so outlasts the view, while the
 * listener is tied to the view and is removed in onDestroyView.
 */
package com.android.wave_market.fragments.notificationfragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.notificationadapter.NotificationAdapter;
import com.android.wave_market.models.responsedata.dashboarddata.message.ChatGroupModel;
import com.android.wave_market.utils.Constants;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class MessageAndNotifications extends Fragment {

    public static String TAG = MessageAndNotifications.class.getName();

    private RecyclerView rvNotificationList;

    private AppCompatTextView tvPageName;

    private AppCompatImageView ivBackBt;
    private AppCompatImageView ivTopMsg;
    private View vBottomLine;
    private Context context;
    private ConstraintLayout ccProgressBar;
    private  NotificationAdapter notificationAdapter;
    /**
     * Backing list for the adapter, kept sorted by each message's "order" value, highest first.
     */
    private ArrayList<ChatGroupModel> chatIds;
    private ArrayList<Integer> removablepositions;
    /**
     * Written by isItemExsistInList and read straight after it in the MODIFIED case; holds an
     * index into chatIds, or -1.
     */
    private int documentPostion = -1;
    /**
     * Set in getChatList and removed in onDestroyView, so snapshot events stop once the view and
     * its widgets are gone.
     */
    private ListenerRegistration chatListener;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatIds = new ArrayList<>();
        removablepositions = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messageandnotifications,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPageName = view.findViewById(R.id.pagename);
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        tvPageName.setText(getResources().getString(R.string.msgandnotifi));
        ivTopMsg = view.findViewById(R.id.bar_end_icon);
        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        ivTopMsg.setImageDrawable(context.getDrawable(R.mipmap.sendmsg));
        ivTopMsg.setVisibility(View.VISIBLE);
        rvNotificationList = view.findViewById(R.id.rvChatList);
        // The adapter gets the current user's id from the activity's presenter; here and in
        // getChatList the context must be MainActivity, and onAttach must already have run.
        notificationAdapter = new NotificationAdapter(this,chatIds,((MainActivity)(context)).mainPresenter.getuserData().getId());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvNotificationList.setLayoutManager(linearLayoutManager);
        rvNotificationList.setAdapter(notificationAdapter);
        getChatList();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chatListener.remove();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    public void getChatList() {

        // Clears entries left from an earlier view, because a new listener first reports every
        // matching document as ADDED; without this each chat would be listed twice after the view
        // is recreated.
        if (chatIds!=null && chatIds.size()>0)
        {
            chatIds.clear();
        }

        // The progress view stays up until the first callback, which hides it whether that
        // callback carries data or an error.
        ccProgressBar.setVisibility(View.VISIBLE);
        // Matches chats whose userExists map holds the string "true" under the user's id; the id
        // goes through Double to int, so an id of 42.0 gives the field path userExists.42.
        chatListener = FirebaseFirestore.getInstance().collection("Chat").whereEqualTo("userExists." + Double.valueOf(((MainActivity)(context)).mainPresenter.getuserData().getId()).intValue(), "true").addSnapshotListener(new
               EventListener<QuerySnapshot>() {

                   @Override
                   public void onEvent(@Nullable QuerySnapshot snapshots,
                                       @Nullable FirebaseFirestoreException e) {
                       ccProgressBar.setVisibility(View.GONE);
                       // On a listen error the list is not changed and the adapter is not
                       // notified.
                       if (e != null) {
                           Log.e(TAG, "Listen failed.", e);
                           return;
                       }

                       if (snapshots == null) {
                           return;
                       }
                       // Only the changes since the previous snapshot are applied, so chatIds is
                       // updated step by step rather than rebuilt.
                       for (DocumentChange dc : snapshots.getDocumentChanges()) {
                           switch (dc.getType()) {
                               case ADDED:
                                   addChatMember(dc.getDocument().getData(),-1);
                                   break;
                               case MODIFIED:
                                   Log.d(TAG, "Modified city: " + dc.getDocument().getData());
                                   // A modified chat is looked up first: a known chat is replaced
                                   // at its index, and an unknown one is appended, for example a
                                   // chat that addChatMember skipped as empty when it was added.
                                   isItemExsistInList(dc.getDocument().getData());
                                   if (documentPostion != -1)
                                   {
                                       addChatMember(dc.getDocument().getData(),documentPostion);
                                   } else
                                       addChatMember(dc.getDocument().getData(),-1);
                                   break;
                               case REMOVED:
                                   Log.d(TAG, "Removed city: " + dc.getDocument().getData());
                                   removeItemFromPosition(dc.getDocument().getData());

                                   break;
                           }
                       }

                       // Redraws once per snapshot, after all of its changes are applied.
                       notificationAdapter.notifyDataSetChanged();
                   }
               }
        );

    }

    /**
     * Compares chatIds ignoring case; after a removal it calls itself and scans again from the
     * start, so every entry with that chatId is removed, and it stops when a full scan finds no
     * match.
     */
    public void removeItemFromPosition(Map<String, Object> docData) {

        for (int i = 0; i <chatIds.size() ; i++) {
            if (((String) docData.get("chatId")).equalsIgnoreCase(chatIds.get(i).getChatId())){
                chatIds.remove(i);
                removeItemFromPosition(docData);
                break;
            }
        }

    }

    /**
     * Builds one ChatGroupModel from a Chat document and either appends it (pos -1) or replaces
     * the entry at pos, then sorts again; the outer catch stops any failure from reaching the
     * snapshot listener.
     */
    public void addChatMember(Map<String, Object> map,int pos) {
        try {
            String chatId = "";
            // Each field is read in its own try, so a value of the wrong type, or a missing
            // createdAt, leaves only that value at its starting default while the rest of the
            // entry is still built.
            try{
                chatId = (String) map.get(Constants.chatId);
            }catch (Exception e){
                e.printStackTrace();
            }
            long createdAt = 0;
            try {
                createdAt = (long) map.get(Constants.createdAt);
            }catch (Exception e){
                e.printStackTrace();
            }
            HashMap<String, Object> message = null;
            try {
                message = (HashMap<String, Object>) map.get("message");
            }catch (Exception e){
                e.printStackTrace();
            }
            HashMap<String, Object> user1 = null;
            try {
                user1 = (HashMap<String, Object>) map.get("user1");
            }catch (Exception e){
                e.printStackTrace();
            }
            HashMap<String, Object> user2 = null;
            try {
                user2 = (HashMap<String, Object>) map.get("user2");
            }catch (Exception e){
                e.printStackTrace();
            }

            ChatGroupModel chatGroupModel = new ChatGroupModel();
            chatGroupModel.setMessage(message);
            chatGroupModel.setChatId(chatId);
            chatGroupModel.setCreatedAt(createdAt);
            chatGroupModel.setUser1(user1);
            chatGroupModel.setUser2(user2);
            // A chat is skipped only when its message has text and fileURL both present and empty,
            // and itemSelling and followNotification both present as empty maps; if message is
            // null or any of those four keys is missing, the chat is kept.
            if (null!=message && null!= message.get("text") &&
                    TextUtils.isEmpty((CharSequence)message.get("text")) &&
                    null !=message.get("fileURL") &&
                    TextUtils.isEmpty((CharSequence)message.get("fileURL")) &&
                    null!=message.get("itemSelling") &&
                    ((HashMap<String, Object>)message.get("itemSelling")).size()==0 &&
                    null!=message.get("followNotification") &&
                    ((HashMap<String, Object>)message.get("followNotification")).size()==0)
            {
                System.out.println("NOT ADDED");
            } else {
                if (pos == -1)
                {
                    chatIds.add(chatGroupModel);
                    try {
                        // Sorts by message "order", highest first: o1 with order 5 against o2 with
                        // order 9 returns 1, so o2 comes first. If a message or its order is
                        // missing, the cast throws, the exception is printed and this sort is
                        // abandoned.
                        Collections.sort(chatIds, new Comparator<ChatGroupModel>() {
                            @Override
                            public int compare(ChatGroupModel o1, ChatGroupModel o2) {
                                return (long) o1.getMessage().get("order") <= (long) o2.getMessage().get("order") ? 1 : -1;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                {
                    // pos comes from isItemExsistInList for the same document change, so it is the
                    // index of the entry with this chatId.
                    chatIds.set(pos,chatGroupModel);
                    try {
                        Collections.sort(chatIds, new Comparator<ChatGroupModel>() {
                            @Override
                            public int compare(ChatGroupModel o1, ChatGroupModel o2) {
                                return (long) o1.getMessage().get("order") <= (long) o2.getMessage().get("order") ? 1 : -1;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the first entry whose chatId matches the document's, ignoring case, and leaves its
     * index in documentPostion instead of returning it.
     */
    public void isItemExsistInList(Map<String, Object> docData) {

        // -1 when the chat is not in the list
        documentPostion = -1;
        for (int i = 0; i <chatIds.size() ; i++) {
            if (((String) docData.get("chatId")).equalsIgnoreCase(chatIds.get(i).getChatId())){
                documentPostion = i;
                break;
            }
        }
    }

    public NotificationAdapter getNotificationAdapter() {
        return notificationAdapter;
    }

    public void setNotificationAdapter(NotificationAdapter notificationAdapter) {
        this.notificationAdapter = notificationAdapter;
    }
}
