/*
 * Sends the user's new password to the server in the background behind a modal wait dialog. On
 * success it saves the same User object to local storage from the UI thread.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class PasswordSetTask extends AsyncTask<String,Integer,Boolean>{

    private static final String TAG = "PASSWORD_SET_ASYNC";
    User user;
    Activity activity;
    ProgressDialog dialog_waiting;


    public PasswordSetTask(Activity activity, User user)
    {
        this.activity=activity;
        this.user = user;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created before the request starts, so onPostExecute can dismiss it without a null check.
        dialog_waiting = ProgressDialog.show(activity,"Please wait...","Confirming your password");
        dialog_waiting.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        long startTime = LoggingWithTime.startTime();
        boolean result = UserConnections.setUserPassword(activity,user);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        long startTime = LoggingWithTime.startTime();
        super.onPostExecute(aBoolean);
        if (dialog_waiting.isShowing()) {
            dialog_waiting.dismiss();
        }
        // Local storage is updated only when the server call returned true; a false or null result
        // leaves the stored user untouched, so a failed change does not overwrite the saved copy.
        if (aBoolean != null && aBoolean) {
            UserStorage.putUser(activity, user);
        }
        LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
    }
}
