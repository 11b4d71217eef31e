/*
 * Receives Firebase Cloud Messaging messages, copies the data payload and notification title into
 * fields, and routes on typeNotification to one of three builders. Each builder posts a system
 * notification on the channel created in onCreate, whose tap opens SplashActivity with the payload
 * as extras, and then sends a "fireNotification" broadcast limited to this package with the same
 * values. Every branch posts only when BaseActivity.getCurrentActivity(chatId) returns null.
 */
package com.android.wave_market.fragments.notificationfragments.message_in_fcm_services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.wave_market.R;
import com.android.wave_market.activities.BaseActivity;
import com.android.wave_market.activities.SplashActivity;
import com.android.wave_market.application.MvpApp;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.utils.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These fields are reassigned only when a message carries the matching payload, so a message
     * without data or without a notification part keeps the previous message's values.
     */
    String notificationTitle = null, notificationBody = null;
    private DataManager dataManager;

    private String item, type;
    private String sentBy, message, chatId,order_id;
    private String notificationType;

    @Override
    public void onCreate() {
        dataManager = ((MvpApp) getApplication()).getDataManager();
        // API 26+ shows no notification without a channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new android.app.NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG,"Remote message: " +remoteMessage.getData());
        Log.d(TAG,"Remote body: " +remoteMessage.getNotification());

        System.out.println("Remote message"+remoteMessage.getData());
        System.out.println("Remote body"+remoteMessage.getNotification());

        // Missing keys become null; "typeNotification" selects the branch below.
        if (remoteMessage.getData().size() > 0) {
            item = remoteMessage.getData().get("item");
            sentBy = remoteMessage.getData().get("sentBy");
            type = remoteMessage.getData().get("type");
            message = remoteMessage.getData().get("message");
            chatId = remoteMessage.getData().get("chatId");
            order_id = remoteMessage.getData().get("order_id");
            notificationType = remoteMessage.getData().get("typeNotification");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            notificationTitle = remoteMessage.getNotification().getTitle();
            notificationBody = remoteMessage.getNotification().getBody();



        }

        if(notificationType!=null){
            if(notificationType.equalsIgnoreCase(Constants.CHATNOTIFICATION)){
                // type must be a numeric string here; null or non-numeric makes parseInt throw.
                if(chatId!= null && BaseActivity.getCurrentActivity(chatId)==null)
                    sendChatNotification(item, chatId, Integer.parseInt(type), message, sentBy, notificationTitle,notificationType);
            }
            else if(notificationType.equalsIgnoreCase(Constants.FOLLOWNOTIFICATION)){
                // Follow notifications pass a single space as the item and -1 as the type.
                if(chatId!= null && BaseActivity.getCurrentActivity(chatId)==null)
                    sendOtherNotification( " ", chatId, -1, message, sentBy, notificationTitle,notificationType);
            }
           else if((chatId!= null && notificationType.equalsIgnoreCase(Constants.CANCELNOTIFICATION))
            || notificationType.equalsIgnoreCase(Constants.BUYERCANCELNOTIFICATION)
            || notificationType.equalsIgnoreCase(Constants.CONFIRMNOTIFICATION)
            || notificationType.equalsIgnoreCase(Constants.PURCHASEDNOTIFICATION)
            ){
                if( BaseActivity.getCurrentActivity(chatId)==null)
                sendOtherNotificationOrder( order_id, chatId, -1, message, sentBy, notificationTitle,notificationType);
            }


        }

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendChatNotification(String item, String chatId, int type, String message,
                                      String sentBy, String notificationTitle, String  notificationType) {

        Log.d(TAG, "Message item: " + item);
        Log.d(TAG, "Message chatId: " + chatId);
        Log.d(TAG, "Message type: " + type);
        Log.d(TAG, "Message message: " + message);
        Log.d(TAG, "Message sentBy: " + sentBy);
        Log.d(TAG, "Message notificationType: " + notificationType);
        Log.d(TAG, "Message notificationTitle: " + notificationTitle);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("message",message);
        intent.putExtra("item",item);
        intent.putExtra("chatId",chatId);
        intent.putExtra("type",type);
        intent.putExtra("sentBy",sentBy);
        intent.putExtra("typeNotification",notificationType);
        // NEW_TASK is needed to start an activity from a service; with CLEAR_TASK the existing
        // task is cleared so SplashActivity starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Extras do not make intents distinct, so each alert gets its own action; with a shared
        // intent, FLAG_UPDATE_CURRENT would hand every alert the newest extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // chatId is non-null here because the caller checks it; its hash groups the request code
        // by chat.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, chatId.hashCode() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id TAG matches the channel created in onCreate, which API 26+ requires.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, TAG)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);



        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setContentIntent(pendingIntent);
        // The id comes from the current time in milliseconds, cast to int, so each message posts a
        // separate notification instead of replacing the previous one.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());

        // setPackage confines the broadcast to receivers in this app; it repeats the intent's
        // extras and adds the title.
        Intent broadcast = new Intent("fireNotification" );
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("message",message);
        broadcast.putExtra("item",item);
        broadcast.putExtra("chatId",chatId);
        broadcast.putExtra("type",type);
        broadcast.putExtra("sentBy",sentBy);
        broadcast.putExtra("title",notificationTitle);
        broadcast.putExtra("typeNotification",notificationType);
        sendBroadcast(broadcast);


    }
    /**
     * Same flow as the chat builder, but the notification and broadcast title is the app name
     * rather than the payload title.
     */
    private void sendOtherNotification(String item, String chatId, int type, String message,
                                      String sentBy, String notificationTitle, String  notificationType) {

        Log.d(TAG, "Message item: " + item);
        Log.d(TAG, "Message chatId: " + chatId);
        Log.d(TAG, "Message type: " + type);
        Log.d(TAG, "Message message: " + message);
        Log.d(TAG, "Message sentBy: " + sentBy);
        Log.d(TAG, "Message sentBy: " + notificationType);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("message",message);
        intent.putExtra("item",item);
        intent.putExtra("chatId",chatId);
        intent.putExtra("type",type);
        intent.putExtra("sentBy",sentBy);
        intent.putExtra("typeNotification",notificationType);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, chatId.hashCode() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, TAG)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());

        Intent broadcast = new Intent("fireNotification" );
        broadcast.setAction("fireNotification");
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("message",message);
        broadcast.putExtra("item",item);
        broadcast.putExtra("chatId",chatId);
        broadcast.putExtra("type",type);
        broadcast.putExtra("sentBy",sentBy);
        broadcast.putExtra("title",getResources().getString(R.string.app_name));
        broadcast.putExtra("typeNotification",notificationType);
        sendBroadcast(broadcast);


    }
    /**
     * Order variant: the item parameter holds the order id and is sent under "order_id", and the
     * request code is fixed at 0, so only the millisecond action keeps each PendingIntent
     * separate.
     */
    private void sendOtherNotificationOrder(String item, String chatId, int type, String message,
                                       String sentBy, String notificationTitle, String  notificationType) {

        Log.d(TAG, "Message item: " + item);
        Log.d(TAG, "Message chatId: " + chatId);
        Log.d(TAG, "Message type: " + type);
        Log.d(TAG, "Message message: " + message);
        Log.d(TAG, "Message sentBy: " + sentBy);
        Log.d(TAG, "Message sentBy: " + notificationType);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("message",message);
        intent.putExtra("order_id",item);
        intent.putExtra("chatId",chatId);
        intent.putExtra("type",type);
        intent.putExtra("sentBy",sentBy);
        intent.putExtra("typeNotification",notificationType);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, TAG)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setContentIntent(pendingIntent);
        // As in the other builders, a time-based id keeps every order notification visible side by
        // side.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());

        Intent broadcast = new Intent("fireNotification" );
        broadcast.putExtra("message",message);
        broadcast.putExtra("order_id",item);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("chatId",chatId);
        broadcast.putExtra("type",type);
        broadcast.putExtra("sentBy",sentBy);
        broadcast.putExtra("title",getResources().getString(R.string.app_name));
        broadcast.putExtra("typeNotification",notificationType);
        sendBroadcast(broadcast);


    }

}
