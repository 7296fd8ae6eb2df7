/*
 * Turns each incoming data message into a system notification. A message carrying an order id is
 * first rebroadcast, with its order status, to this app on the steward screen's action. The
 * notification takes its title and body from the data map, and optionally an image downloaded from
 * the icon URL. Tapping it opens the activity class named by click_action or, failing that,
 * MainActivity. Every message is posted under notification id 1, so a new one replaces the one
 * before. onCreate loads the stored user into a field.
 */
package com.briravan.foodcart.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FIREBASE_MSG_SERVICE";

    User user;

    @Override
    public void onCreate() {
        super.onCreate();
        user = UserStorage.getUser(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        long start = LoggingWithTime.startTime();
        if (remoteMessage.getData().get(StewardActivity.ORDER_ID) != null) {
            // An order update also refreshes the steward screen while it is open.
            sendBroadcast(new Intent(StewardActivity.ORDER_NOTIFICATION_ACTION).setPackage(getPackageName())
                    .putExtra(StewardActivity.ORDER_ID, remoteMessage.getData().get(StewardActivity.ORDER_ID))
                    .putExtra(StewardActivity.ORDER_STATUS, remoteMessage.getData().get(StewardActivity.ORDER_STATUS)));
        }
        try {
            Intent intent;

            Class clickActionClass = null;
            if (remoteMessage.getData() != null && remoteMessage.getData().get("click_action") != null) {
                try {
                    // click_action must be a fully qualified class name; an unknown name leaves
                    // clickActionClass null, so the tap falls back to MainActivity.
                    clickActionClass = Class.forName(remoteMessage.getData().get("click_action"));
                } catch (ClassNotFoundException e) {
                    Log.v(TAG, "Click action class not found");
                }
            }

            if (clickActionClass != null) {
                intent = new Intent(this, clickActionClass);
            } else {
                intent = new Intent(this, MainActivity.class);
            }

            // CLEAR_TOP: if the target activity is already in the task, the activities above it
            // are closed and it receives the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 is shared by every message; FLAG_ONE_SHOT lets the pending intent be
            // sent only once.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.vendor_icon)
                    .setContentTitle(remoteMessage.getData().get("title"))
                    .setContentText(remoteMessage.getData().get("body"))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            // The icon is downloaded synchronously on the thread delivering the message; a failed
            // download yields a null image.
            if (remoteMessage.getData().get("icon") != null) {
                Log.d(TAG, "data icon not null");
                Log.d(TAG, remoteMessage.getData().get("icon"));
                Bitmap image = getBitmapfromUrl(remoteMessage.getData().get("icon"));
                notificationBuilder.setLargeIcon(image);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // With the fixed id 1, posting again replaces the notification already shown instead
            // of adding another.
            notificationManager.notify(1, notificationBuilder.build());
        } catch (NullPointerException e) {
            Log.v("FirebaseService", "Encountered null when displaying notification");
        }
        LoggingWithTime.getRunDurnation(TAG,"onMessageReceived",start);
    }

    /**
     * Opens the URL, decodes the response body into a bitmap and returns it. A malformed URL, a
     * network error or any other exception returns null, and BitmapFactory also gives null for
     * data it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
