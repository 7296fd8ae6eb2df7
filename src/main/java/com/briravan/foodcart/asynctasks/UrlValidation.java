/*
 * Checks in the background whether a URL answers a HEAD request with 200 OK, and returns true only
 * in that case.
 */
package com.briravan.foodcart.asynctasks;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlValidation extends AsyncTask<String,Boolean,Boolean> {
    private static final String TAG = "URL-VALIDATIONS_ASYNC";

    @Override
    protected Boolean doInBackground(String... params) {
        boolean valid = false;
        try {
            // Only the first argument is used; calling execute with none throws inside the try,
            // and so does a malformed URL or an I/O error, so each of these returns false.
            String url=params[0];
            // Redirects are turned off for this connection only, so a 3xx counts as invalid.
            HttpURLConnection con =
                    (HttpURLConnection) new URL(url).openConnection();
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            valid= (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }
}
