/*
 * Full-screen notice shown when a network check fails. startActivity opens it for a result under
 * NO_INTERNET_CODE, and onCreate sets that same code as the result straight away, so the caller
 * receives 6 however the screen closes. LoginActivity and MainActivity respond to that code by
 * rebuilding their top fragment. The message text comes from NetworkConnection's static flags. Try
 * Again closes the screen only once a fresh check passes; a back press while still offline goes to
 * the home screen and ends the process.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.network.NetworkConnection;

public class NoInternetConnection extends AppCompatActivity {
    private static final String TAG = "NO_INTERNET_ACTIVITY";
    public static final int NO_INTERNET_CODE = 6;

    public static void startActivity(Activity context) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(context, NoInternetConnection.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivityForResult(intent, NO_INTERNET_CODE);
        LoggingWithTime.getRunDurnation(TAG, "startActivity", startTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = LoggingWithTime.startTime();
        setContentView(R.layout.activity_no_internet_connection);
        // Set before any exit path, so finish, back and process exit all leave the caller's
        // onActivityResult with NO_INTERNET_CODE.
        setResult(NO_INTERNET_CODE);
        TextView no_network = (TextView) findViewById(R.id.tv_no_internet);
        Button btn_try_again = (Button) findViewById(R.id.btn_try_again);
        if (!NetworkConnection.network_status && no_network != null) {
            no_network.setText("No Internet Connection !!!");
        }
        // The slow-network message is checked second, so when both conditions hold it replaces the
        // offline text.
        if (NetworkConnection.slow_network_status && NetworkConnection.reachable && no_network != null) {
            no_network.setText("You Are ON A Slow Network !!!");
        }
        btn_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the check still fails the click does nothing and the screen stays.
                if (NetworkConnection.checkNetworkConnected(NoInternetConnection.this))
                    finish();
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    @Override
    public void onBackPressed() {
        long startTime = LoggingWithTime.startTime();
        // Offline: send the user to the home screen, finish, then end the process. Online: an
        // ordinary back, which still returns code 6.
        if (!NetworkConnection.checkNetworkConnected(this)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            System.exit(0);
        } else {
            super.onBackPressed();
        }
        LoggingWithTime.getRunDurnation(TAG, "onBackPressed", startTime);
    }
}
