/*
 * Reports this device's messaging token to the server whenever it is refreshed. onCreate loads the
 * stored user and the application context, which sendRegistrationToServer later uses;
 * onTokenRefresh reads the current token and passes it on. That method queues a registration
 * record built from the instance's creation time, current token, stored UUID and OS type, plus the
 * account id for a non-guest user. When the stored user's token differs from the refreshed one, it
 * also queues an update of the user record carrying the new token.
 */
package com.briravan.foodcart.services;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.briravan.foodcart.asynctasks.FirebaseTask;
import com.briravan.foodcart.asynctasks.UpdateUserTask;
import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.SmackClientUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FIREBASE_ID_SERVICE";
    private static final String TRACKING_ACTION = "com.briravan.TRACKING_ACTION";


    SmackClientUtil smackClientUtil;
    User user;
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        long start = LoggingWithTime.startTime();
        user = UserStorage.getUser(this);
        context = getApplicationContext();
        LoggingWithTime.getRunDurnation(TAG,"onCreate",start);
    }

    @Override
    public void onTokenRefresh() {
        long start = LoggingWithTime.startTime();
        // Stays null if reading the token throws; sendRegistrationToServer still runs, sending the
        // registration but skipping the user update.
        String refreshedToken = null;
        try {
            refreshedToken = getFirebaseId();
            Log.d("FirebaseInstanceID", "Refreshed token: " + refreshedToken);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FirebaseInstanceID", "Refreshed token: " + e);
        }
        LoggingWithTime.getRunDurnation(TAG,"onTokenRefresh",start);
        sendRegistrationToServer(refreshedToken);
    }

    public void sendRegistrationToServer(final String tokenId) {
        long start = LoggingWithTime.startTime();
        Firebase fb = new Firebase();
        try {
            fb.setCreatedDate(FirebaseInstanceId.getInstance().getCreationTime());
            // The record reads the token from FirebaseInstanceId again rather than using tokenId.
            fb.setFireBaseInstanceId(FirebaseInstanceId.getInstance().getToken());
            fb.setUUID(UserStorage.getUUID(context));
            fb.setOsType("ANDROID");
            // With no stored user, or a guest user, the record is sent without a user id.
            if (user != null && !user.isGuest()) {
                fb.setUserId(user.getUserAccountId());
            }
            FirebaseTask task = new FirebaseTask(context, fb);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs only for a known user and a non-null token that differs from the stored one, so an
        // unchanged token sends no user update.
        if (user != null && tokenId != null && !tokenId.equals(user.getFireBaseInstanceId())) {
            try {
                // The record sent must carry the new token, or it would put the old one back.
                user.setFireBaseInstanceId(tokenId);
                UpdateUserTask userTask = new UpdateUserTask(null, user) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            // Server accepted the new token
                            MyFireBaseInstanceIDService.this.user.setFireBaseInstanceId(tokenId);
                        }
                    }
                };
                userTask.execute();
            } catch (Exception e) {
                Log.d("FailureUpdatingFirebase", "Error while updating the Firebase Instance Id to the Server");
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"sendRegistrationToServer",start);
    }

    /**
     * Returns the current token, or null if one has not been generated yet.
     */
    public String getFirebaseId() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
