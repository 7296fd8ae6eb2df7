/*
 * Logs a steward out through UserConnections on a background thread while a modal logout dialog is
 * shown, and returns the boolean that call reports.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.briravan.foodcart.connections.UserConnections;

public class StewardLogoutTask extends AsyncTask<String, Boolean,Boolean>{

    String userId;
    Activity activity;
    ProgressDialog progressDialog;

    public StewardLogoutTask(String userId,Activity activity)
    {
        this.userId=userId;
        this.activity=activity;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created before the request starts, so onPostExecute can dismiss it without a null check.
        progressDialog = ProgressDialog.show(activity,"Logout","Logout.....");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return UserConnections.stewardLogout(activity, userId);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The dialog is dismissed whatever the result; the caller acts only on success.
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
}
