package com.briravan.foodcart.connections;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.briravan.foodcart.NoInternetConnection;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.network.NetworkConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET and POST against the server. Each request returns the response text, or null
 * when the device is offline, the server cannot be reached or it answers with a non-2xx code.
 * The context may be an Activity, any other Context or null.
 */
public class ConnectionClass {

    private static final String TAG = "CONNECTION_CLASS";
    /**
     * Milliseconds, used for both connecting and each read. A slow server can hold a call for 30 s
     * or more before it gives null.
     */
    private static final int TIMEOUT = 15000;

    public String getRequest(Context context, String url) {
        return request(context, "GET", url, null);
    }

    /**
     * A null body is sent as an empty one.
     */
    public String postRequest(Context context, String url, String body) {
        return request(context, "POST", url, body);
    }

    /**
     * Posts the message as a short toast on the UI thread, so it is safe from a worker thread.
     */
    public void displayError(final Context context, final String message) {
        // A null context has nowhere to show a toast, so the message is dropped.
        if (context == null) {
            return;
        }
        // Toast needs a Looper thread. Posting to the main looper lets worker threads call this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String request(Context context, String method, String url, String body) {
        long startTime = LoggingWithTime.startTime();
        // Offline: an Activity gets the no-internet screen, which returns result 6 once the network
        // is back.
        if (context != null && !NetworkConnection.checkNetworkConnected(context)) {
            // Other contexts just get null with no screen. A null context skips the check and
            // attempts the request.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                // request runs on a worker thread, so the screen is opened from the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoInternetConnection.startActivity(activity);
                    }
                });
            }
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Callers append query values unencoded; a space would break the request line.
            connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            if (method.equals("POST")) {
                // Must be set before getOutputStream; the body is written before getResponseCode
                // sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                // Encoded as UTF-8 to match the charset named in Content-Type.
                out.write((body == null ? "" : body).getBytes("UTF-8"));
                out.close();
            }
            // Sends the request and reads the status. A 4xx/5xx would make getInputStream throw,
            // so the code is checked first.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                Log.e(TAG, method + " " + url + " answered " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            // Decoded only after all bytes are in, so a multi-byte character split across two
            // reads stays whole.
            return response.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, method + " " + url + " failed: " + e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                // In finally, so the connection is released on the non-2xx return and on errors as
                // well.
                connection.disconnect();
            }
            // Logged on every path, so failed requests show their duration too.
            LoggingWithTime.getRunDurnation(TAG, method + " " + url, startTime);
        }
    }
}
