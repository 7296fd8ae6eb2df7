/*
 * Runs a sign-up call off the main thread behind a modal progress dialog, saves the returned user
 * locally, and on success registers this device's Firebase instance and closes the login screen.
 * The constructor's fields feed doInBackground, whose result reaches onPostExecute on the UI
 * thread, where the dialog created in onPreExecute is dismissed whatever the outcome.
 */
package com.briravan.foodcart.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ConfigUtil;

public class UserRegistrationTask extends AsyncTask<String, Void, User> {

    private LoginActivity activity;
    private User          user;
    private ConfigUtil.LoginType loginType;
    private boolean       verify;
    private String        otp;
    private ProgressDialog progress_dialog;

    public UserRegistrationTask(LoginActivity activity,
                                User user, String otp, ConfigUtil.LoginType loginType, boolean verify) {
        this.activity  = activity;
        this.user      = user;
        this.loginType = loginType;
        this.verify    = verify;
        this.otp       = otp;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress_dialog = ProgressDialog.show(activity, "", "Please wait for a moment...");
        progress_dialog.show();
    }

    @Override
    protected User doInBackground(String... params) {
        user = com.briravan.foodcart.connections.UserConnections
                .signUp(activity, user, otp, loginType, verify);
        // Only a non-null user from the server is stored; on failure nothing is saved and null is
        // passed on to onPostExecute.
        if(user != null){
            UserStorage.putUser(activity, user);
        }

        return user;
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);
        // The dialog is dismissed before the branch, so a failed sign-up also leaves the screen
        // usable.
        if(progress_dialog.isShowing()){
            progress_dialog.dismiss();
        }

        // A null user means sign-up failed, so the login screen stays open and no result code is
        // set.
        if(user != null) {
            Firebase firebase = new Firebase();
            // The UUID is read from local storage after doInBackground has stored the user.
            firebase.setUUID(UserStorage.getUUID(activity));
            firebase.setOsType("ANDROID");
            firebase.setCreatedDate(FirebaseInstanceId.getInstance().getCreationTime());
            firebase.setFireBaseInstanceId(FirebaseInstanceId.getInstance().getToken());
            firebase.setUserId(user.getUserAccountId());

            FirebaseTask task = new FirebaseTask(activity,firebase);
            task.execute();

            // The result code is set before finishing so that the caller receives RESULT_LOGIN.
            activity.setResultCode(LoginActivity.RESULT_LOGIN);
            activity.finishActivity();
        }
    }

}
