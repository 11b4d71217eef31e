/*
 * Lists the user's chat conversations from the Firestore "Chat" collection and keeps the list
 * live. onViewCreated builds ChatListAdapter over chatIds and calls getChatList, which registers
 * one snapshot listener. When the fragment was opened with item arguments, that listener matches
 * chats for the first item; otherwise it matches chats for the current user. Each snapshot change
 * is applied to chatIds through addChatMember, isItemExsistInList and removeItemFromPosition,
 * after which the adapter is notified. chatIds is kept sorted by each message's "order" value,
 * highest first, and the registration is removed in onDestroyView.
 */
package com.android.wave_market.fragments.homefragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;
import com.android.wave_market.R;
import com.android.wave_market.activities.MainActivity;
import com.android.wave_market.adapters.messageadapters.ChatListAdapter;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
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

public class MessageChatRoom extends Fragment {

    private AppCompatImageView ivTopMsg;
    private AppCompatTextView tvPageName;
    private AppCompatImageView ivBackBt;
    private View vBottomLine;
    private Context context;
    private RecyclerView rvChatList;
    private ArrayList<Items> items = new ArrayList<>();
    private ChatListAdapter chatListAdapter;
    private ConstraintLayout ccProgressBar;
    private FirebaseFirestore db;
    /**
     * Rows given to the adapter; the snapshot callbacks add, replace, remove and re-sort entries
     * here.
     */
    private ArrayList<ChatGroupModel> chatIds = new ArrayList<ChatGroupModel>();
    /**
     * Result slot for isItemExsistInList, read right after that call in the MODIFIED branches; -1
     * means not found.
     */
    private int documentPostion = -1;
    /**
     * Records which of the two queries getChatList registered.
     */
    private boolean fromItemPage = false;
    /**
     * Kept so onDestroyView can stop Firestore updates once the views are gone.
     */
    private ListenerRegistration chatListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = FirebaseFirestore.getInstance();
        if (getArguments() != null) {
            // May be null when the key is missing, and getChatList then uses the user query.
            items = (ArrayList<Items>) getArguments().getSerializable("itemModel");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_chat_room, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ccProgressBar = view.findViewById(R.id.ccProgressBar);
        tvPageName = view.findViewById(R.id.pagename);
        vBottomLine = view.findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        tvPageName.setText(getResources().getString(R.string.Chats));
        ivTopMsg = view.findViewById(R.id.bar_end_icon);
        ivTopMsg.setVisibility(View.GONE);
        ivBackBt = view.findViewById(R.id.menu_icon);
        ivBackBt.setImageDrawable(context.getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((MainActivity) context).onBackPressed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        rvChatList = view.findViewById(R.id.rvChatList);
        chatListAdapter = new ChatListAdapter(this, chatIds, ((MainActivity) context).mainPresenter
                .getuserData().getId(), items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvChatList.setLayoutManager(linearLayoutManager);
        rvChatList.setAdapter(chatListAdapter);
        // Passes the same items field that the item branch of getChatList reads its item id from.
        getChatList(items);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null only when getChatList never registered a listener; removing it stops callbacks that
        // would touch the destroyed views.
        if (chatListener != null) {
            chatListener.remove();
        }
    }


    public void getChatList(ArrayList<Items> list) {
        // Shown until the first listener event arrives.
        ccProgressBar.setVisibility(View.VISIBLE);
        // The listener's first snapshot reports every matching chat as added, so the list starts
        // empty again when the view is recreated.
        chatIds.clear();
        // Non-empty item arguments select chats about that item; otherwise all chats of the
        // signed-in user are listed.
        if (list != null && list.size() > 0) {
            fromItemPage = true;
            // Matches chats whose itemExists map holds this item id with the string value "true";
            // item id 15 gives the field path itemExists.15, and a stored boolean true would not
            // match the string.
            chatListener = db.collection("Chat")
                    .whereEqualTo("itemExists." + items.get(0).getItem_id(), "true").
                    addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                            // Hidden on every event, including errors, so a failed listen does not
                            // leave the spinner showing.
                            ccProgressBar.setVisibility(View.GONE);
                            if (e != null) {
                                Log.e(VolleyLog.TAG, "Listen failed.", e);
                                return;
                            }
                            if (snapshots == null) {
                                return;
                            }

                            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                switch (dc.getType()) {
                                    case ADDED:
                                        addChatMember(dc.getDocument().getData(), -1);
                                        break;
                                    case MODIFIED:
                                        Log.d(VolleyLog.TAG, "Modified city: " + dc.getDocument().getData());
                                        // Looks up the changed chat by id; an entry already in the
                                        // list is replaced in place, and otherwise the chat is
                                        // appended as new.
                                        isItemExsistInList(dc.getDocument().getData());
                                        if (documentPostion != -1) {
                                            addChatMember(dc.getDocument().getData(), documentPostion);
                                        } else {
                                            addChatMember(dc.getDocument().getData(), -1);
                                        }
                                        break;
                                    case REMOVED:
                                        Log.d(VolleyLog.TAG, "Removed city: " + dc.getDocument().getData());
                                        removeItemFromPosition(dc.getDocument().getData());
                                        break;
                                }
                            }
                            // One full refresh after all changes in the snapshot have been
                            // applied.
                            chatListAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            fromItemPage = false;
            // Integer.parseInt throws NumberFormatException for a non-numeric id and normalizes a
            // padded one, so "042" gives the field path userExists.42.
            chatListener = db.collection("Chat")
                    .whereEqualTo("userExists." + Integer.parseInt(((MainActivity) context).mainPresenter
                            .getuserData().getId()), "true").

                    addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                            {
                                if (e != null) {
                                    ccProgressBar.setVisibility(View.GONE);
                                    Log.e(VolleyLog.TAG, "Listen failed.", e);
                                    return;
                                }
                                if (snapshots == null) {
                                    ccProgressBar.setVisibility(View.GONE);
                                    return;
                                }
                                // The progress bar is hidden on every snapshot, including a
                                // first one with no chats.
                                ccProgressBar.setVisibility(View.GONE);
                                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                    switch (dc.getType()) {
                                        case ADDED:
                                            addChatMember(dc.getDocument().getData(), -1);
                                            break;
                                        case MODIFIED:
                                            Log.d(VolleyLog.TAG, "Modified city: " + dc.getDocument().getData());
                                            isItemExsistInList(dc.getDocument().getData());
                                            if (documentPostion != -1) {
                                                addChatMember(dc.getDocument().getData(), documentPostion);
                                            } else {
                                                addChatMember(dc.getDocument().getData(), -1);
                                            }
                                            break;
                                        case REMOVED:
                                            Log.d(VolleyLog.TAG, "Removed city: " + dc.getDocument().getData());
                                            removeItemFromPosition(dc.getDocument().getData());
                                            break;
                                    }
                                }
                                chatListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Removes every entry whose chatId matches, ignoring case. After one removal it calls itself
     * to rescan from the start, and it stops once no entry matches. With [A, B, A] and id A, the
     * first call removes index 0 and the recursive call removes the second A.
     */
    public void removeItemFromPosition(Map<String, Object> chatObject) {
        for (int i = 0; i < chatIds.size(); i++) {
            String chatId = (String) chatObject.get("chatId");
            if (chatId.equalsIgnoreCase(chatIds.get(i).getChatId())) {
                chatIds.remove(i);
                removeItemFromPosition(chatObject);
                break;
            }
        }
    }

    /**
     * Builds a ChatGroupModel from a Firestore document map and either appends it (position -1) or
     * replaces the entry at position, then re-sorts chatIds. Each field is read in its own try, so
     * one field of an unexpected type falls back to its default instead of discarding the row: ""
     * for the id, 0 for createdAt and null for the maps.
     */
    public void addChatMember(Map<String, Object> chatObject, int position) {
        try {
            String chatId = "";
            try {
                chatId = (String) chatObject.get(Constants.chatId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            long createdAt = 0;
            try {
                // The cast unboxes a Long; a number stored as another type, such as a Double,
                // raises ClassCastException and createdAt stays 0.
                createdAt = (long) chatObject.get(Constants.createdAt);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            HashMap message = null;
            try {
                message = (HashMap) chatObject.get("message");
            } catch (Exception exception) {
                exception.printStackTrace();
            }


            HashMap user1 = null;
            try {
                user1 = (HashMap) chatObject.get("user1");
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            HashMap user2 = null;
            try {
                user2 = (HashMap) chatObject.get("user2");
            } catch (Exception exception) {
                exception.printStackTrace();
            }


            ChatGroupModel chatGroupModel = new ChatGroupModel();
            chatGroupModel.setMessage(message);
            chatGroupModel.setChatId(chatId);
            chatGroupModel.setCreatedAt(createdAt);
            chatGroupModel.setUser1(user1);
            chatGroupModel.setUser2(user2);

            // A chat whose latest message has empty text, empty fileURL and empty itemSelling and
            // followNotification maps is left out. If any of these four keys is missing, the chat
            // is still shown.
            if (message != null && message.get("text") != null
                    && TextUtils.isEmpty((String) message.get("text"))
                    && message.get("fileURL") != null
                    && TextUtils.isEmpty((String) message.get("fileURL"))
                    && message.get("itemSelling") != null
                    && ((HashMap) message.get("itemSelling")).size() == 0
                    && message.get("followNotification") != null &&
                    ((HashMap) message.get("followNotification")).size() == 0) {
                System.out.println("NOT ADDED");
            } else {
                if (position == -1) {
                    chatIds.add(chatGroupModel);
                    try {
                        Collections.sort(chatIds, new Comparator<ChatGroupModel>() {
                            @Override
                            public int compare(ChatGroupModel lhs, ChatGroupModel rhs) {
                                // Sorts by the message's "order" value, highest first, so with
                                // orders 3 and 7 the chat with 7 comes first. A missing message or
                                // order raises an exception that is caught, and the new entry then
                                // stays in the list.
                                return (Long) lhs.getMessage().get("order") <= (Long) rhs.getMessage().get("order") ? 1 : -1;
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // Replacing keeps the list size unchanged; the replaced entry may move when
                    // the list is re-sorted.
                    chatIds.set(position, chatGroupModel);
                    try {
                        Collections.sort(chatIds, new Comparator<ChatGroupModel>() {
                            @Override
                            public int compare(ChatGroupModel lhs, ChatGroupModel rhs) {
                                return (Long) lhs.getMessage().get("order") <= (Long) rhs.getMessage().get("order") ? 1 : -1;
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a message dialog that the back key cannot cancel; only the OK button dismisses it.
     */
    public void showDialog(Context context, String message) {
        Dialog simpleSuccessDialog = new Dialog(context, R.style.Theme_Dialog);
        simpleSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        simpleSuccessDialog.setCancelable(false);
        if (simpleSuccessDialog.getWindow() != null) {
            // A transparent window background, so only the dialog layout's own background is
            // visible.
            simpleSuccessDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        simpleSuccessDialog.setContentView(R.layout.simpledialoglayout);
        AppCompatTextView atvText = simpleSuccessDialog.findViewById(R.id.atvTextMessage);
        atvText.setText(message);
        AppCompatTextView abtOk = simpleSuccessDialog.findViewById(R.id.abtOk);
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleSuccessDialog.dismiss();
            }
        });
        simpleSuccessDialog.show();
    }

    // Sets documentPostion to the index of the chat with the same id, or -1 if it is not in the list.
    public void isItemExsistInList(Map<String, Object> chatObject) {
        documentPostion = -1;
        for (int i = 0; i < chatIds.size(); i++) {
            // Ids are compared ignoring case, the same way removeItemFromPosition compares them.
            String chatId = (String) chatObject.get("chatId");
            if (chatId.equalsIgnoreCase(chatIds.get(i).getChatId())) {
                documentPostion = i;
                return;
            }
        }
    }

    public ChatListAdapter getChatListAdapter() {
        return chatListAdapter;
    }

    public void setChatListAdapter(ChatListAdapter chatListAdapter) {
        this.chatListAdapter = chatListAdapter;
    }
}
