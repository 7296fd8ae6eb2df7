package com.briravan.foodcart.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Saves the user's profile (name, e-mail, device token) on the server. The context may be null
 * (the token service); the result is never null, and the caller's onPostExecute acts on it.
 */
public class UpdateUserTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "UPDATE_USER_TASK";
    private Context context;
    private User user;

    public UpdateUserTask(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    /**
     * There is no onPreExecute or dialog, because with a null context there is no screen to show
     * one on.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        long startTime = LoggingWithTime.startTime();
        // The context is passed through as given, so it may be null here.
        Boolean result = UserConnections.updateUser(context, user);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return result;
    }
}
