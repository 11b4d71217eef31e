/*
 * Shows a one-to-one chat stored in Firestore and lets the signed-in user send text and image
 * messages in it. onCreate reads the intent extras to work out the chat document id under "Chat",
 * the other participant's id and an optional item id, then starts loading that user's push tokens
 * and profile and attaches a snapshot listener. The listener turns each added message document
 * into a MessageModel in messageModelArrayList, which backs ChatAdapter. Sending writes a new
 * document to the chat's message subcollection; once that write succeeds, a push request goes to
 * each of the other user's tokens and the chat document's last-message summary is updated. Images
 * go through ImageChooser and Firebase Storage, with a local placeholder shown until the download
 * URL is known. A receiver registered in onResume and removed in onPause shows incoming
 * "fireNotification" broadcasts in a dialog that can route to MainActivity.
 */
package com.android.wave_market.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.wave_market.R;
import com.android.wave_market.adapters.chat_activity_adapters.ChatAdapter;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.fragments.notificationfragments.message_in_fcm_services.MySingleton;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.MessageModel;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.android.wave_market.utils.CommonUtils;
import com.android.wave_market.utils.Constants;
import com.android.wave_market.utils.KeyBoardListenerEditText;
import com.android.wave_market.utils.camerautils.ImageChooser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.JsonSyntaxException;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ImageChooser.OnImageSelectListener so that the picker calls loadImage and
 * croppedImage here after onActivityResult and onRequestPermissionsResult pass their results on to
 * imageChooser.
 */
public class ChatActivity extends BaseActivity implements ImageChooser.OnImageSelectListener {
    public AppCompatTextView tvPageName;
    public FrameLayout flOtherProfile;
    private AppCompatImageView ivBackBt;
    private AppCompatImageView ivCart;
    /**
     * Supplies the signed-in user (getuserdata) for ids, names and pictures, and the request token
     * placed in the push-notification headers.
     */
    public DataManager dataManager;

    private RecyclerView recyclerView;
    private KeyBoardListenerEditText messageEdtTxt;
    private AppCompatImageView aivSendMessage;
    private AppCompatImageView aivAddImage;
    private String authorName;
    private String authorPic;
    private FirebaseFirestore db;
    private ListenerRegistration messagesListener;
    private ChatAdapter chatAdapter;
    /**
     * Backing list shared with chatAdapter. addMessage keeps it sorted by order, and every change
     * to it is followed by notifyDataSetChanged so the RecyclerView stays in step.
     */
    private ArrayList<MessageModel> messageModelArrayList;
    private String TAG = "TAG";
    private View vBottomLine;
    private ImageButton backbtn;
    private StorageReference storageReference;
    private FirebaseStorage storage;
    private ImageChooser imageChooser;
    /**
     * Last picked or cropped image file; uploadImage does nothing while this is null.
     */
    private File selectedFile = null;
    /**
     * Main-thread handler that onKeyBoardHide uses to post runnableHideKeyBoard with a delay.
     */
    private Handler handler = new Handler();
    /**
     * A new instance is created and registered in each onResume, and onPause unregisters that same
     * instance.
     */
    private ReceiverFiredNotfication receiverFiredNotfication;
    private String senderId, senderPicUrl, senderName;

    /**
     * Returns the Firestore document id of the open chat, as worked out in onCreate or set through
     * setChatGroupid.
     */
    public String getChatGroupid() {
        return chatGroupid;
    }

    public void setChatGroupid(String chatGroupid) {
        this.chatGroupid = chatGroupid;
    }

    /**
     * Document id under the "Chat" collection. It stays empty when the activity starts without
     * extras, and in that case loadMessageFromFireBase attaches no listener. Chats opened from an
     * author are keyed "smallerId_largerId_1".
     */
    private String chatGroupid = "";
    private String chatId = "chatId";
    private RelativeLayout container;
    public String dataTitle;
    private ConstraintLayout ccProgressBar;
    /**
     * Signed-in user's numeric id, written as senderId on every outgoing message and used as a key
     * in the chat document's user maps.
     */
    private int userid;
    private LinearLayout llChatBox;
    /**
     * Holds exactly the two participant ids, sorted numerically so that both users build the same
     * chatGroupid.
     */
    private ArrayList<String> ids;
    /**
     * Chat type read from the extras; UpdateData overwrites it when a broadcast carries a "type"
     * extra.
     */
    private int type;
    public String sentBy;
    public String notificationType;
    public String dataMessage;
    public String order_id;
    public String itemData;
    public String notificationChatId;
    /**
     * Id of the other participant. getFcmTokens, notification and itemExistCheck all depend on it.
     */
    public int authorId;
    /**
     * Set only on the path where the chat is opened from an author. While it is null,
     * itemExistCheck returns before it writes any item marker.
     */
    private Long itemId = null;
    private ImageView ivSend;
    private ImageView selectImage;
    public String title = "";
    /**
     * Push tokens of the other participant, filled asynchronously by getFcmTokens. notification
     * sends nothing while this is null or empty.
     */
    private ArrayList<Token> fcmtokesAuthor;
    private ArrayList<Items> items = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters: the chat id and user fields must be set from the
        // extras before the adapter is built and loadMessageFromFireBase attaches its listener,
        // because the listener's callbacks use all of them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.messagebox);

        // Keeps the window out of fullscreen and in adjust-resize mode so that the layout shrinks
        // when the keyboard opens. The global layout listener further down measures exactly that
        // shrinkage.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        dataManager = ((MvpApp) getApplication()).getDataManager();

        db = FirebaseFirestore.getInstance();
        ids = new ArrayList<>();

        // Three entry paths fill the chat fields. If there are no extras at all, chatGroupid stays
        // empty and no messages are loaded.
        if (getIntent().getExtras() != null) {
            // Neither flag is set, so the chat was opened from an author. The extras carry
            // authorId as a string, authorName and itemId, and the chat id is built from the two
            // user ids.
            if ((getIntent().getBooleanExtra("notificationData", false) == false) && (getIntent().getBooleanExtra("fromChatGroup", false) == false)) {
                // Integer.parseInt throws NumberFormatException when the "authorId" extra is
                // missing or is not a plain integer string.
                authorId = Integer.parseInt(getIntent().getExtras().getString("authorId"));
                authorName = getIntent().getExtras().getString("authorName");
                // Bundle.getLong returns 0 when the key is absent, so on this path itemId is 0
                // rather than null.
                itemId = getIntent().getExtras().getLong("itemId");
                getFcmTokens(authorId);
                ids.add(String.valueOf(Double.valueOf(authorId).intValue()));
                // getId() is a string. Parsing it through Double accepts forms such as "42.0",
                // which becomes "42", so the id in chatGroupid has no decimal part.
                ids.add(String.valueOf(Double.valueOf(dataManager.getuserdata().getId()).intValue()));
                userid = Double.valueOf(dataManager.getuserdata().getId()).intValue();

                // Compares the ids as numbers rather than as text. With ids "105" and "27", text
                // order would put "105" first, while this comparator gives "27_105_1", the same
                // key whichever user opens the chat.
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

                // Example: user 27 chatting with author 105 gives "27_105_1".
                chatGroupid = ids.get(0) + "_" + ids.get(1) + "_1";
            } else if (getIntent().getBooleanExtra("fromChatGroup", false) && !getIntent().getBooleanExtra("notificationData", false)) {

                authorPic = getIntent().getExtras().getString("authorPic");
                userid = Double.valueOf(dataManager.getuserdata().getId()).intValue();
                chatGroupid = getIntent().getExtras().getString("chatId");
                type = getIntent().getExtras().getInt("type");
                // Integer.valueOf needs a plain integer string here, whereas the notification
                // branch below also accepts decimal forms such as "12.0".
                authorId = Integer.valueOf(getIntent().getExtras().getString("sentBy"));
                getFcmTokens(authorId);

            } else {

                userid = Double.valueOf(dataManager.getuserdata().getId()).intValue();
                chatGroupid = getIntent().getExtras().getString("chatId");
                type = getIntent().getExtras().getInt("type");
                // Double.valueOf followed by intValue turns a "sentBy" value such as "12.0" into
                // 12.
                authorId = Double.valueOf(getIntent().getExtras().getString("sentBy")).intValue();
                getFcmTokens(authorId);


            }
        }
        ccProgressBar = findViewById(R.id.ccProgressBar);
        container = findViewById(R.id.container);
        vBottomLine = findViewById(R.id.vBottomLine);
        vBottomLine.setVisibility(View.VISIBLE);
        tvPageName = findViewById(R.id.pagename);
        flOtherProfile = findViewById(R.id.flOtherProfile);
        tvPageName.setText(getResources().getString(R.string.messages));
        ivBackBt = findViewById(R.id.menu_icon);
        ivBackBt.setImageDrawable(getDrawable(R.mipmap.back));
        ivBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ivCart = findViewById(R.id.bar_end_icon);
        ivCart.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        ivSend = findViewById(R.id.ivSend);
        selectImage = findViewById(R.id.selectImage);
        messageEdtTxt = findViewById(R.id.messagetextET);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageModelArrayList = new ArrayList<>();
        // Crop is enabled, so the picker delivers the cropped file to croppedImage, and that is
        // where the upload starts.
        imageChooser = new ImageChooser(new ImageChooser.Builder(this).setCropEnabled(true, false));


        // The send button trims the typed text and ignores it if nothing is left, so messages made
        // only of spaces are not sent.
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userMsg = messageEdtTxt.getText().toString().trim();
                if (!TextUtils.isEmpty(userMsg)) {
                    // createdAt is in whole seconds; sendMessage multiplies it by 1000 for the
                    // order field, so createdAt 1000 gives order 1000000.
                    long createdAt = (System.currentTimeMillis() / 1000L);
                    // Type 0 is a text message with no file URL. Position -1 tells sendMessage
                    // that there is no placeholder row to remove.
                    sendMessage(userMsg, 0, "", -1, createdAt);
                }
            }
        });

        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.selectImage(ChatActivity.this,-1);
            }
        });

        messageEdtTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Treats the keyboard's search or done action, or an Enter key-down, as a send
                // request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String userMsg = messageEdtTxt.getText().toString().trim();
                    if (!TextUtils.isEmpty(userMsg)) {
                        long createdAt = (System.currentTimeMillis() / 1000L);
                        Log.d("message Created AT--->", String.valueOf(createdAt));
                        sendMessage(userMsg, 0, "", -1, createdAt);

                    }
                    // The action counts as handled even when the text is empty, so the keyboard
                    // does not go on to its default behaviour for that key.
                    handled = true;
                }
                return handled;
            }
        });

        storage = FirebaseStorage.getInstance();

        storageReference = storage.getReference();
        // The adapter shares messageModelArrayList by reference and also receives the signed-in
        // user's id.
        chatAdapter = new ChatAdapter(messageModelArrayList, ChatActivity.this, dataManager.getuserdata().getId());
        recyclerView.setAdapter(chatAdapter);
        // Called only after the adapter is attached, because the snapshot callback notifies
        // chatAdapter and scrolls recyclerView.
        loadMessageFromFireBase();

        try {
            // Detects the keyboard by comparing the root view height with the visible frame. With
            // a root height of 2000 and a visible bottom of 1200, the keypad height is 800, which
            // is above 2000 × 0.15 = 300, so the list scrolls to the last message.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    container.getWindowVisibleDisplayFrame(rect);
                    int screenheight = container.getRootView().getHeight();
                    int keypadheight = screenheight - rect.bottom;
                    Log.d(TAG, "keypadHeight = " + keypadheight);

                    // keyboard is shown: keep the latest message visible
                    if (keypadheight > screenheight * 0.15) {
                        // The size check prevents a scroll to index -1 when the list is empty.
                        if (messageModelArrayList != null && messageModelArrayList.size() > 0) {
                            recyclerView.smoothScrollToPosition(messageModelArrayList.size() - 1);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stores false for this chat id in CommonUtils.readCountChats and saves the whole map
        // under the signed-in user's id.
        CommonUtils.readCountChats.put(chatGroupid, false);
        CommonUtils.saveMyReadStatus(dataManager.getuserdata().getId(), CommonUtils.readCountChats);

    }

    /**
     * Clears the input's focus, then removes any pending runnableHideKeyBoard before posting it
     * again, so repeated calls leave just one run, 500 ms after the last call.
     */
    public void onKeyBoardHide() {
        messageEdtTxt.clearFocus();
        handler.removeCallbacks(runnableHideKeyBoard);
        handler.postDelayed(runnableHideKeyBoard, 500);
    }


    private Runnable runnableHideKeyBoard = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onResume() {
        // Registers for the "fireNotification" action while the activity is in the foreground. A
        // failure here is only printed.
        super.onResume();
        // CHECK FOR CHAT NOTIFICATIONS
        try {
            receiverFiredNotfication = new ReceiverFiredNotfication();
            IntentFilter intentFilter = new IntentFilter("fireNotification");
            registerReceiver(receiverFiredNotfication, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters the instance created in the latest onResume, which keeps registration and
        // removal paired across pause and resume cycles.
        unregisterReceiver(receiverFiredNotfication);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Removes the Firestore snapshot listener so that its callbacks no longer touch the list
        // and views of a destroyed activity.
        super.onDestroy();
        if (messagesListener != null) {
            messagesListener.remove();
        }
    }

    /**
     * Reads the Users/<id> document asynchronously and maps it to FcmToken. On success it fills
     * the push tokens, the author's name and picture, and the page title. Until then authorName
     * and authorPic can still be null, and sendMessage and itemExistCheck fall back to empty
     * strings. A failed read is not handled, so those fields keep their earlier values.
     */
    private void getFcmTokens(int authorId) {

        FirebaseFirestore.getInstance().collection("Users").document(String.valueOf(Double.valueOf(authorId).intValue())).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                FcmToken fcmToken = documentSnapshot.toObject(FcmToken.class);
                if (fcmToken != null) {
                    fcmtokesAuthor = fcmToken.getFcmTokens();
                    authorName = fcmToken.getUserName();
                    authorPic = fcmToken.getProfileUrl();
                    tvPageName.setText(authorName);
                }
            }
        });

    }

    private void sendMessage(String userMsg, int messageType, String imageUrl, int position, long createdAt) {
        // The input is cleared as soon as the send starts, not when the write succeeds; image
        // messages pass an empty text anyway.
        messageEdtTxt.setText("");

        CollectionReference chatRef =
                db.collection("Chat").document(chatGroupid).collection(Constants.messageNode);
        DocumentReference documentReference = chatRef.document();
        String messageDocRefId = documentReference.getId();

        MessageModel msgClass = new MessageModel();
        msgClass.setSenderName(dataManager.getuserdata().getFirstName() + " " + dataManager.getuserdata().getLastName());
        msgClass.setText(userMsg);
        msgClass.setSenderId(String.valueOf(userid));
        msgClass.setChatId(chatGroupid);
        msgClass.setCreatedAt(createdAt);
        msgClass.setUpdatedAt(System.currentTimeMillis() / 1000L);
        msgClass.setType(messageType);
        msgClass.setLayoutType(0);
        msgClass.setStatus(0);
        msgClass.setId(messageDocRefId);
        msgClass.setFileURL(imageUrl);
        // Converts the seconds-based createdAt to milliseconds for sorting. It is the field both
        // the snapshot query and addMessage order by.
        msgClass.setOrder(createdAt * 1000L);
        msgClass.setItemId(String.valueOf(itemId == null ? "" : itemId));
        msgClass.setSenderPicUrl(dataManager.getuserdata().getImage());

        // Receiver fields fall back to empty strings while getFcmTokens has not yet returned the
        // author's profile.
        msgClass.setRecieverName(authorName == null ? "" : authorName);
        msgClass.setRecieverPicUrl(authorPic == null ? "" : authorPic);
        // For image messages, this removes the local placeholder row at the given index. The
        // stored message comes back through the snapshot listener as an ADDED change and takes its
        // place.
        if (position != -1) {
            messageModelArrayList.remove(position);
            chatAdapter.notifyDataSetChanged();
        }
        //Adding document to database
        documentReference.set(msgClass).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "");
                // Runs only after the message is stored. It first sends the push requests, then
                // updates the chat document's last-message summary. A failed write only logs the
                // error, so neither step happens.
                notification(userMsg, chatGroupid, imageUrl);

                updateChatIdData(msgClass.getCreatedAt(), msgClass.getFileURL(), msgClass.getText(), chatGroupid, msgClass.getOrder());

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, e.toString());
            }
        });
    }

    /**
     * Replaces the chat document's last-message map with the new file URL, text and order using
     * update(). Firestore's update fails when the document does not exist; itemExistCheck is the
     * code that creates it. Only success is logged.
     */
    private void updateChatIdData(long createdAt, String fileURLset, String usermsg, String chatId, long order) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(Constants.messagemap_fileURL, fileURLset);
        hashMap.put(Constants.messagemap_text, usermsg);
        hashMap.put(Constants.messagemap_order, order);

        db.collection("Chat").document(chatId).update(Constants.commonHashMapChat_message, hashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d("Document feild updated", "--> Successfully");
            }
        });


    }

    /**
     * Converts one raw message document into a MessageModel and inserts it in order. Numeric
     * fields are cast to long because Firestore returns whole numbers as Long; a missing numeric
     * field unboxes null and throws NullPointerException.
     */
    public void addMessage(Map<String, Object> map, DocumentReference documentReference) {
        String userName = "";
        String userPic = "";
        String rUserName = "";
        String rUserPic = "";
        long order = (long) map.get(Constants.order);
        long status = (long) map.get(Constants.status);
        String id = (String) map.get(Constants.id);
        String text = (String) map.get(Constants.text);
        String senderId = (String) map.get(Constants.senderId);

        String chatId = (String) map.get(Constants.chatId);
        long type = (long) map.get(Constants.type);
        long layoutType = (long) map.get(Constants.layoutType);
        long updatedAt = (long) map.get(Constants.updatedAt);
        String imageUrl = (String) map.get(Constants.imageUrl);
        long createdAt = (long) map.get(Constants.createdAt);

        // The sender's name is the signed-in user's full name when the sender is that user.
        // Otherwise it is the loaded authorName or, if that is not available yet, the name stored
        // in the document.
        userName = senderId.trim().equalsIgnoreCase(dataManager.getuserdata().getId().trim()) ? (dataManager.getuserdata().getFirstName() + " " + dataManager.getuserdata().getLastName()) : ((authorName != null && !TextUtils.isEmpty(authorName)) ? authorName : (String) map.get(Constants.USER_NAME));
        userPic = senderId.trim().equalsIgnoreCase(dataManager.getuserdata().getId().trim()) ? dataManager.getuserdata().getImage() : ((authorPic != null && !TextUtils.isEmpty(authorPic)) ? authorPic : (String) map.get(Constants.senderPicUrl));
        // The receiver fields are the mirror image: when someone else sent the message the
        // receiver is the signed-in user; otherwise the author's name and picture are used,
        // falling back to the stored receiver fields.
        rUserName = !senderId.trim().equalsIgnoreCase(dataManager.getuserdata().getId().trim()) ? (dataManager.getuserdata().getFirstName() + " " + dataManager.getuserdata().getLastName()) : ((authorName != null && !TextUtils.isEmpty(authorName)) ? authorName : (String) map.get(Constants.recieverName));
        rUserPic = !senderId.trim().equalsIgnoreCase(dataManager.getuserdata().getId().trim()) ? dataManager.getuserdata().getImage() : ((authorPic != null && !TextUtils.isEmpty(authorPic)) ? authorPic : (String) map.get(Constants.recieverPicUrl));

        // These stay null when the message document has no such nested field.
        HashMap<String, Object> followNotificationMap = (HashMap<String, Object>) map.get(Constants.messagemap_followNotification);
        HashMap<String, Object> itemSelling = (HashMap<String, Object>) map.get(Constants.messagemap_itemSelling);

        MessageModel msgClass = new MessageModel();
        msgClass.setCreatedAt(createdAt);
        msgClass.setUpdatedAt(updatedAt);
        msgClass.setStatus((int) status);
        msgClass.setOrder(order);
        msgClass.setSenderId(senderId);
        msgClass.setId(id);
        msgClass.setText(text);
        msgClass.setSenderPicUrl(userPic);
        msgClass.setChatId(chatId);
        msgClass.setType((int) type);
        msgClass.setLayoutType((int) layoutType);
        msgClass.setFileURL(imageUrl);
        msgClass.setSenderName(userName);
        // Messages that come from Firestore already carry a remote URL, so they are marked as
        // loaded. This differs from the upload placeholder, which is marked as not loaded.
        msgClass.setImageLoaded(true);
        msgClass.setItemId(String.valueOf(itemId) == null ? "" : String.valueOf(itemId));
        msgClass.setItemSelling(itemSelling);
        msgClass.setFollowNotification(followNotificationMap);
        msgClass.setRecieverPicUrl(rUserPic);
        msgClass.setRecieverName(rUserName);
        messageModelArrayList.add(msgClass);

        // Re-sorts after each insert so that upload placeholders, whose order is the current time
        // in milliseconds, and stored messages, whose order is seconds × 1000, interleave by time.
        // For example 5000123 sorts after 5000000.
        Collections.sort(messageModelArrayList, new Comparator<MessageModel>() {
            @Override
            public int compare(MessageModel o1, MessageModel o2) {
                if (o1.getOrder() >= o2.getOrder()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Removes every entry whose id equals the removed document's id, ignoring case. After each
     * match it removes that entry, calls itself to scan again from index 0, and breaks out of its
     * own loop. With two entries sharing the id "abc", two calls remove one each and a third finds
     * none.
     */
    public void removeItemFromPosition(Map<String, Object> map) {

        for (int i = 0; i < messageModelArrayList.size(); i++) {
            if (((String) map.get(Constants.id)).equalsIgnoreCase(messageModelArrayList.get(i).getId())) {
                messageModelArrayList.remove(i);
                removeItemFromPosition(map);
                break;
            }
        }

    }


    public void loadMessageFromFireBase() {
        // With no chat id, nothing is queried and the progress bar is not shown.
        if (TextUtils.isEmpty(chatGroupid)) {
        } else {
            ccProgressBar.setVisibility(View.VISIBLE);
            final CollectionReference docRef =
                    db.collection("Chat").document(chatGroupid).collection(Constants.messageNode);
            // The first callback delivers every existing message as an ADDED change in ascending
            // order; later callbacks carry only the changes since then. The registration is kept
            // so that onDestroy can remove it.
            messagesListener = docRef.orderBy(Constants.order, Query.Direction.ASCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException error) {
                    if (error != null) {
                        Log.e(TAG, "Listen failed.", error);
                        // On error the callback returns without hiding the progress bar.
                        return;
                    }

                    // Runs whenever the list is still empty when a snapshot arrives, as on the
                    // first one, so the chat document's metadata is checked before or alongside
                    // the first messages.
                    if (messageModelArrayList.size() == 0) {
                        itemExistCheck();
                    }

                    // A batch of more than one change is handled in the AsyncTask's onPostExecute,
                    // which runs on the main thread after an empty doInBackground. A single change
                    // is handled straight away. Both branches do the same work: apply the changes,
                    // notify the adapter once, hide the progress bar and jump to the last row.
                    if (queryDocumentSnapshots.getDocumentChanges().size() > 1) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                for (DocumentChange dc : queryDocumentSnapshots.getDocumentChanges()) {
                                    switch (dc.getType()) {
                                        case ADDED:
                                            addMessage(dc.getDocument().getData(), dc.getDocument().getReference());
                                            break;
                                        // Modified documents are only logged; the row already
                                        // shown keeps its earlier contents.
                                        case MODIFIED:
                                            Log.d(TAG, "Modified city: " + dc.getDocument().getData());
                                            break;
                                        case REMOVED:
                                            Log.d(TAG, "Removed city: " + dc.getDocument().getData());
                                            removeItemFromPosition(dc.getDocument().getData());

                                            break;

                                    }
                                }
                                // One notifyDataSetChanged for the whole batch, made after all
                                // changes have been applied to the list.
                                chatAdapter.notifyDataSetChanged();
                                ccProgressBar.setVisibility(View.GONE);
                                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                return null;
                            }
                        }.execute();
                    } else {

                        for (DocumentChange dc : queryDocumentSnapshots.getDocumentChanges()) {
                            switch (dc.getType()) {
                                case ADDED:
                                    addMessage(dc.getDocument().getData(), dc.getDocument().getReference());
                                    break;
                                case MODIFIED:
                                    Log.d(TAG, "Modified city: " + dc.getDocument().getData());
                                    break;
                                case REMOVED:
                                    Log.d(TAG, "Removed city: " + dc.getDocument().getData());
                                    removeItemFromPosition(dc.getDocument().getData());

                                    break;

                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                        ccProgressBar.setVisibility(View.GONE);
                        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the chooser, which then calls loadImage or croppedImage on this
        // activity.
        imageChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the same -1 request value that the select-image button passes to selectImage.
        imageChooser.onRequestPermissionsResult(requestCode, permissions, grantResults, -1);
    }

    @Override
    public void loadImage(List<ChosenImage> images) {
        // Keeps the original path of the first chosen image. With cropping on, the upload starts
        // from croppedImage, not from here.
        selectedFile = new File(images.get(0).getOriginalPath());
        Log.e("loadImage" , "Value ?? " +selectedFile.getAbsolutePath());

    }

    @Override
    public void croppedImage(File mCroppedImage) {
        selectedFile =mCroppedImage;
        Log.e("mCroppedImage" , "Value ?? " +mCroppedImage);
        // Passes the current list size, which is the index the placeholder will take when
        // uploadImage appends it.
        uploadImage(messageModelArrayList.size(), (System.currentTimeMillis() / 1000L));
    }

    /**
     * Shows a placeholder row at once with the local file path, an empty id and imageLoaded false.
     * It uploads the file to the Storage root under "WaveExchange" plus the current milliseconds,
     * fetches its download URL, and then sends a type-1 message through sendMessage, which removes
     * the placeholder.
     */
    private void uploadImage(int position, long createdAt) {
        if (selectedFile != null) {
            Log.d("Image Created AT--->", String.valueOf(createdAt));
            String name = "WaveExchange" + System.currentTimeMillis();

            Uri uri = Uri.fromFile(selectedFile);
            StorageReference ref = storageReference.child(name);
            MessageModel msgClass = new MessageModel();
            msgClass.setSenderName(dataManager.getuserdata().getFirstName() + " " + dataManager.getuserdata().getLastName());
            msgClass.setText("");
            msgClass.setSenderId(String.valueOf(userid));
            msgClass.setChatId(chatGroupid);
            msgClass.setCreatedAt(System.currentTimeMillis() / 1000L);
            msgClass.setUpdatedAt(System.currentTimeMillis() / 1000L);
            msgClass.setType(1);
            msgClass.setStatus(0);
            msgClass.setId("");
            msgClass.setFileURL(selectedFile.getAbsolutePath());
            // Order is set to the full current time in milliseconds, so the placeholder sorts
            // among the stored messages by time.
            msgClass.setOrder(System.currentTimeMillis());
            msgClass.setImageLoaded(false);
            msgClass.setSenderPicUrl(dataManager.getuserdata().getImage());

            messageModelArrayList.add(msgClass);
            chatAdapter.notifyDataSetChanged();
            // position equals the placeholder's index, because it was the list size just before
            // the add.
            recyclerView.smoothScrollToPosition(position);

            // A failed upload or download URL takes the placeholder out again and says why.
            OnFailureListener uploadFailed = new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    messageModelArrayList.remove(msgClass);
                    chatAdapter.notifyDataSetChanged();
                    showDialog(ChatActivity.this, e.getMessage());
                }
            };
            // Two asynchronous steps run in sequence: putFile, then getDownloadUrl. Both share
            // uploadFailed, so a failure at either step removes the placeholder and shows the
            // error.
            ref.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Log.d(TAG, "onSuccess: uri= " + uri.toString());
                            // Looks up the placeholder's current index at this point, since the
                            // list may have changed during the upload. If it is no longer found,
                            // indexOf gives -1 and sendMessage removes nothing.
                            sendMessage("", 1, uri.toString(), messageModelArrayList.indexOf(msgClass), createdAt);
                        }
                    }).addOnFailureListener(uploadFailed);

                }
            }).addOnFailureListener(uploadFailed);

        }


    }


    /**
     * For each of the other user's tokens, builds a JSON body with "to", "data" and "notification"
     * parts and posts it with Volley to Constants.PUSH_URL, with the app's token in the headers.
     * Error responses are ignored. After the loop it records the read state whether or not any
     * request was sent.
     */
    public void notification(String message, String chatId, String imageUrl) {

        HashMap<String, String> notification = new HashMap<>();
        if (fcmtokesAuthor != null && fcmtokesAuthor.size() > 0) {
            for (int i = 0; i < fcmtokesAuthor.size(); i++) {
                JSONObject dataJson = new JSONObject();
                try {
                    // Image messages have empty text, so the data payload carries a fixed "Sent
                    // you an image." line. The notification body below still uses the raw message
                    // text.
                    if (TextUtils.isEmpty(imageUrl)) {
                        dataJson.put("message", message);
                    } else {
                        dataJson.put("message", "Sent you an image.");

                    }
                    dataJson.put("item", "");
                    // The data payload names this chat and the signed-in user as sender. These are
                    // the values read back as "chatId" and "sentBy" when a notification opens the
                    // chat.
                    dataJson.put("sentBy", userid);
                    dataJson.put("chatId", chatId);
                    dataJson.put("type", 1);
                    dataJson.put("typeNotification", Constants.CHATNOTIFICATION);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject notificationJson = new JSONObject();
                try {
                    notificationJson.put("title", "You got a new message from " + dataManager.getuserdata().getFirstName() + " " + dataManager.getuserdata().getLastName());
                    notificationJson.put("body", message);
                    notificationJson.put("icon", getResources().getDrawable(R.mipmap.ic_launcher, null));
                    notificationJson.put("priority", "normal");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject clickAction = new JSONObject();
                try {
                    clickAction.put("click_action", MainActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                JSONObject json1 = new JSONObject();
                try {
                    json1.put("to", fcmtokesAuthor.get(i).getFcmToken());
                    json1.put("use to", "/topics/all");
                    json1.put("data", dataJson);
                    json1.put("notification", notificationJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each token gets its own request object, so each queued request has a body
                // addressed to one token.
                JsonObjectRequest jsonObject = new JsonObjectRequest(Constants.PUSH_URL, json1, new Response.Listener<JSONObject>() {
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

                        HashMap<String, String> stringStringHashMap = new HashMap<>();
                        stringStringHashMap.put("token", dataManager.getToken());
                        stringStringHashMap.put("Content-Type", "application/json");
                        return stringStringHashMap;
                    }
                };
                // Queues the request through MySingleton with this activity as the context.
                MySingleton.getInstance(this).addToRequestQueue(jsonObject);
            }
        }
        // Stores false for this chat in the shared map, then calls saveOtherReadStatus with the
        // author's id and the chat id.
        CommonUtils.readCountChats.put(chatId, false);
        CommonUtils.saveOtherReadStatus(String.valueOf(authorId), chatGroupid);

    }

    /**
     * Shows a dialog that cannot be cancelled; only its OK button dismisses it. uploadImage uses
     * it to report upload failures.
     */
    public void showDialog(final Context context, String message) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.simpledialoglayout);
        AppCompatTextView aivTextMessage = dialog.findViewById(R.id.atvTextMessage);
        aivTextMessage.setText(message);
        AppCompatTextView abtOk = dialog.findViewById(R.id.abtOk);
        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Makes sure Chat/<chatGroupid> carries its metadata: the two user maps, the item and user
     * existence maps, the last-message summary and the chat id. It does nothing if the read fails,
     * if the document exists and itemId is null, or if the document already marks this item.
     * Otherwise it writes the whole document with set().
     */
    public void itemExistCheck() {

        Log.e("I AM IN itemExistCheck", "I AM IN itemExistCheck");
        db.collection("Chat").document(chatGroupid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document != null && document.exists()) {
                        if (itemId == null) {
                            return;
                        }
                        // Reads a nested key named after itemId inside the map field named by
                        // Constants.commonHashMapChat_itemExists; dotted paths reach into maps in
                        // Firestore.
                        Object field = document.get(Constants.commonHashMapChat_itemExists + "." + String.valueOf(itemId));
                        if (field != null) {
                            Log.d(TAG, "your field exist");
                        } else {
                            HashMap<String, Object> mainMessageHash = (HashMap<String, Object>) document.get(Constants.commonHashMapChat_message);

                            if (mainMessageHash != null) {
                                // An existing summary keeps its text and file URL and only gets a
                                // new order of the current milliseconds. A missing summary is
                                // created empty.
                                mainMessageHash.put(Constants.messagemap_order, System.currentTimeMillis());
                            } else {
                                mainMessageHash = new HashMap<>();
                                mainMessageHash.put(Constants.messagemap_order, System.currentTimeMillis());
                                mainMessageHash.put(Constants.messagemap_fileURL, "");
                                mainMessageHash.put(Constants.messagemap_text, "");
                            }


                            // user2 is the signed-in user and user1 is the other participant.
                            // Existing maps are kept as they are, and only missing ones are built
                            // from local data.
                            HashMap<String, Object> user2Hash = (HashMap<String, Object>) document.get(Constants.commonHashMapChat_user2);

                            if (user2Hash != null) {
                            } else {
                                user2Hash = new HashMap<>();
                                user2Hash.put(Constants.userMAps_profilePic, dataManager.getuserdata().getImage());
                                user2Hash.put(Constants.userMAps_name, dataManager.getuserdata().getFirstName() + " " + dataManager.getuserdata().getLastName());
                                user2Hash.put(Constants.userMAps_id, String.valueOf(userid));
                            }

                            HashMap<String, Object> user1Hash = (HashMap<String, Object>) document.get(Constants.commonHashMapChat_user1);

                            if (user1Hash != null) {
                            } else {
                                user1Hash = new HashMap<>();
                                user1Hash.put(Constants.userMAps_profilePic, authorPic == null ? "" : authorPic);
                                user1Hash.put(Constants.userMAps_name, authorName != null ? authorName : "");
                                user1Hash.put(Constants.userMAps_id, String.valueOf(Double.valueOf(authorId).intValue()));
                            }

                            HashMap<String, Object> itemExistHash = (HashMap<String, Object>) document.get(Constants.commonHashMapChat_itemExists);

                            if (itemExistHash != null) {
                                // Adds this item's key to whatever item keys are already stored,
                                // so earlier items stay marked.
                                itemExistHash.put(String.valueOf(itemId), "true");

                            } else {
                                itemExistHash = new HashMap<>();
                                itemExistHash.put(String.valueOf(itemId), "true");

                            }


                            // The user existence map is rebuilt from the two ids each time and
                            // replaces any stored version.
                            HashMap<String, Object> userExistHash = new HashMap<>();
                            userExistHash.put(String.valueOf(userid), "true");
                            userExistHash.put(String.valueOf(Double.valueOf(authorId).intValue()), "true");

                            final HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put(Constants.commonHashMapChat_itemExists, itemExistHash);
                            hashMap.put(Constants.commonHashMapChat_userExists, userExistHash);
                            hashMap.put(Constants.commonHashMapChat_createdAt, System.currentTimeMillis());
                            hashMap.put(Constants.commonHashMapChat_message, mainMessageHash);
                            hashMap.put(Constants.commonHashMapChat_chatId, chatGroupid);
                            hashMap.put(Constants.commonHashMapChat_user1, user1Hash);
                            hashMap.put(Constants.commonHashMapChat_user2, user2Hash);

                            // set() without merge replaces the whole document, which is why every
                            // existing field that should survive is read back and written again.
                            db.collection("Chat").document(chatGroupid).set(hashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d(TAG, "Document itemExist successfully written!");
                                }
                            })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.w(TAG, "Error writing document", e);
                                        }
                                    });
                        }

                    } else {
                        // No document yet: creates one with the same layout, using an empty
                        // summary and user maps built from local data.
                        final HashMap<String, Object> mainMessageHash = new HashMap<>();
                        mainMessageHash.put(Constants.messagemap_order, System.currentTimeMillis());
                        mainMessageHash.put(Constants.messagemap_fileURL, "");
                        mainMessageHash.put(Constants.messagemap_text, "");


                        final HashMap<String, Object> user2Hash = new HashMap<>();
                        user2Hash.put(Constants.userMAps_profilePic, dataManager.getuserdata().getImage());
                        user2Hash.put(Constants.userMAps_name, dataManager.getuserdata().getFirstName() + " " + dataManager.getuserdata().getLastName());
                        user2Hash.put(Constants.userMAps_id, String.valueOf(userid));

                        final HashMap<String, Object> user1Hash = new HashMap<>();
                        user1Hash.put(Constants.userMAps_profilePic, authorPic == null ? "" : authorPic);
                        user1Hash.put(Constants.userMAps_name, authorName != null ? authorName : "");
                        user1Hash.put(Constants.userMAps_id, String.valueOf(Double.valueOf(authorId).intValue()));


                        final HashMap<String, Object> itemExistHash = new HashMap<>();
                        itemExistHash.put(String.valueOf(itemId), "true");

                        HashMap<String, Object> userExistHash = new HashMap<>();
                        userExistHash.put(String.valueOf(userid), "true");
                        userExistHash.put(String.valueOf(Double.valueOf(authorId).intValue()), "true");

                        final HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put(Constants.commonHashMapChat_itemExists, itemExistHash);
                        hashMap.put(Constants.commonHashMapChat_userExists, userExistHash);
                        hashMap.put(Constants.commonHashMapChat_createdAt, System.currentTimeMillis());
                        hashMap.put(Constants.commonHashMapChat_message, mainMessageHash);
                        hashMap.put(Constants.commonHashMapChat_user1, user1Hash);
                        hashMap.put(Constants.commonHashMapChat_user2, user2Hash);
                        hashMap.put(Constants.commonHashMapChat_chatId, chatGroupid);
                        db.collection("Chat").document(chatGroupid).set(hashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d(TAG, "Document itemExist successfully written!");
                            }
                        })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.w(TAG, "Error writing document", e);
                                    }
                                });
                    }
                }
            }
        });


    }

    /**
     * Copies the notification extras that are present into the matching fields. Keys that are
     * absent leave the earlier values in place, so fields from a previous broadcast can carry
     * over. type is guarded by containsKey because getInt would return 0 for a missing key.
     */
    private void UpdateData(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getExtras().getString("message") != null) {
                dataMessage = intent.getExtras().getString("message");
            }
            if (intent.getExtras().getString("order_id") != null) {
                order_id = intent.getExtras().getString("order_id");
            }
            if (intent.getExtras().getString("chatId") != null) {
                notificationChatId = intent.getExtras().getString("chatId");
            }
            if (intent.getExtras().containsKey("type")) {
                type = intent.getExtras().getInt("type");
            }
            if (intent.getExtras().getString("sentBy") != null) {
                sentBy = intent.getExtras().getString("sentBy");
            }
            if (intent.getExtras().getString("typeNotification") != null) {
                notificationType = intent.getExtras().getString("typeNotification");
            }
            if (intent.getExtras().getString("item") != null) {
                itemData = intent.getExtras().getString("item");
            }
            if (intent.getExtras().getString("title") != null) {
                title = intent.getExtras().getString("title");
            }


        }
    }

    /**
     * Shows a custom dialog that cannot be cancelled, with the notification's title and message.
     * Cancel only closes it; OK routes to MainActivity according to the notification type.
     */
    public void showBroadcastDialog(final Context context, String message, String diaoglTitle, Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate
                (R.layout.broadcast_layout, null);
        builder.setView(layout);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable
                (new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        alertDialog.setCancelable(false);

        // The views are looked up after show(), once the custom layout is attached to the dialog
        // window.
        AppCompatTextView aivTextMessage = alertDialog.findViewById(R.id.atvTextMessage);
        AppCompatTextView aivTextMessageTitle = alertDialog.findViewById(R.id.atvTitle);
        aivTextMessageTitle.setText(diaoglTitle);
        aivTextMessage.setText(message);


        AppCompatTextView abtOk = alertDialog.findViewById(R.id.abtOk);
        AppCompatTextView abtCancel = alertDialog.findViewById(R.id.abtCancel);
        abtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        abtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false for the notification's chat id in the shared map and saves it under
                // the signed-in user's id before leaving.
                CommonUtils.readCountChats.put(notificationChatId, false);
                CommonUtils.saveMyReadStatus(dataManager.getuserdata().getId(), CommonUtils.readCountChats);

                UpdateData(intent);
                // From here on, intent refers to this new MainActivity intent; the line above
                // passed in the broadcast's intent.
                final Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                if (notificationType != null) {
                    // Chat notifications clear the task and start MainActivity fresh, which also
                    // removes this activity, so no finish() call is needed. Order notifications
                    // (cancel, buyer cancel, confirm, purchased) pass order_id, and follow
                    // notifications pass the item; both call finish(). Other types start nothing,
                    // and the dialog is still dismissed.
                    if (notificationType.equalsIgnoreCase(Constants.CHATNOTIFICATION)) {
                        intent.putExtra("message", dataMessage);
                        intent.putExtra("chatId", notificationChatId);
                        intent.putExtra("type", type);
                        intent.putExtra("sentBy", sentBy);
                        intent.putExtra("typeNotification", notificationType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (notificationType.equalsIgnoreCase(Constants.CANCELNOTIFICATION) ||
                            notificationType.equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION) ||
                            notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION) ||
                            notificationType.equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)) {

                        intent.putExtra("message", dataMessage);
                        intent.putExtra("sentBy", sentBy);
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("typeNotification", notificationType);
                        startActivity(intent);
                        finish();
                    } else if (notificationType.equalsIgnoreCase(Constants.FOLLOWNOTIFICATION)) {

                        intent.putExtra("message", dataMessage);
                        intent.putExtra("item", itemData);
                        intent.putExtra("sentBy", sentBy);
                        intent.putExtra("typeNotification", notificationType);
                        startActivity(intent);
                        finish();
                    }

                }
                alertDialog.dismiss();


            }

        });

    }

    /**
     * Puts the fragment into flOtherProfile and adds it to the back stack, using the fragment's
     * simple class name as both the tag and the back-stack name. commitAllowingStateLoss lets the
     * commit go ahead even after the state has been saved, in which case the change can be lost
     * when the activity is recreated.
     */
    public void replaceFragment(Fragment fragment, int enterAnimation, int exitAnimation, int popEnter, int popExit) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnimation, exitAnimation, popEnter, popExit);
        transaction.replace(R.id.flOtherProfile, fragment, fragment.getClass().getSimpleName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();


    }

    /**
     * Maps a failure to a string resource by checking the exception type in order: unknown host,
     * socket timeout, connection refused, then JSON syntax; any other type gets the generic
     * message.
     */
    @Override
    public int parseThrowableMessage(Throwable t) {
        if (t instanceof UnknownHostException) {
            return R.string.error_bad_connection_try_again;
        } else if (t instanceof SocketTimeoutException) {
            return R.string.error_remote_server_failed;
        } else if (t instanceof ConnectException) {
            return R.string.no_internet_connection;
        } else if (t instanceof JsonSyntaxException) {
            return R.string.error_paring;
        } else {
            return R.string.error_unexpected_error;
        }
    }

    /**
     * Reads the back-stack count once, then pops that many entries synchronously, one at a time.
     */
    public void clearManualBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private class ReceiverFiredNotfication extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Updates the notification fields from the broadcast's extras first, so that the
            // dialog shows the new message and title.
            UpdateData(intent);
            // show the received notification in a dialog
            showBroadcastDialog(ChatActivity.this, dataMessage, title, intent);
        }
    }


}
