/*
 * Submits feedback for one order in the background and reports the outcome to the user with a
 * short toast. Both the network call and the UI step after it are timed under this class's tag.
 */
package com.briravan.foodcart.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.FeedBack;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class SubmitFeedback extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = "SUBMIT_FEEDBACK";
    Activity activity;
    String order_id;
    FeedBack feedBack;
    public SubmitFeedback(Activity activity,String order_id, FeedBack feedBack)
    {
        this.activity = activity;
        this.feedBack=feedBack;
        this.order_id = order_id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
    @Override
    protected Boolean doInBackground(String... params) {
        // Any String arguments passed to execute are ignored; the order ID and feedback come from
        // the constructor.
        long startTime = LoggingWithTime.startTime();
        boolean result = UserConnections.submitFeedback(activity,order_id,feedBack);
        LoggingWithTime.getRunDurnation(TAG, "doInBackground", startTime);
        return result;
    }
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        long startTime = LoggingWithTime.startTime();
        super.onPostExecute(aBoolean);
        // Only an explicit true shows the success toast; false or null both show the retry
        // message, so a failed submission is never reported as submitted.
        if (aBoolean != null && aBoolean) {
            Toast.makeText(activity, "Feedback submitted!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Unsuccessfull!!! Please try again...!!!", Toast.LENGTH_SHORT).show();
        }
        LoggingWithTime.getRunDurnation(TAG, "onPostExecute", startTime);
    }
}
