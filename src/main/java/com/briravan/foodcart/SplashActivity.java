package com.briravan.foodcart;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.connections.AppCacheConnections;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.ConfigStorage;
import com.briravan.foodcart.storage.StoreStorage;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import org.json.JSONObject;

import java.util.List;

/**
 * Launcher screen. It loads the stores, and the config when the stored one is stale, from the
 * app cache call, then opens the stored user's home: the steward screen for steward and
 * self-dine-in users, the mobile-number sign-in when no user is stored and the login type is
 * password-less, the catalogue (which starts with store picking) for everyone else. When the
 * call gives nothing, its error or the forced-update dialog is already showing and the screen
 * stays.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SPLASH_ACTIVITY";
    /**
     * Never null: empty when the package has no version name or its lookup fails.
     */
    public static String version_no = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version_no = versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version_no = "";
        }
        ((TextView) findViewById(R.id.tv_splash_version)).setText(version_no);
        // Generates the device id on the first start.
        UserStorage.getUUID(this);
        loadAppCache();
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    /**
     * Back from the no-internet screen (result 6): the network is there again, so fetch again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == NoInternetConnection.NO_INTERNET_CODE) {
            loadAppCache();
        }
    }

    private void loadAppCache() {
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                // The stored config version is sent with the call. result[0] is the store list; a
                // second element, the new config, comes only when the stored version is stale.
                Object[] result = AppCacheConnections.getAllDetailsOfApp(SplashActivity.this, ConfigStorage.getVersion(SplashActivity.this));
                if (result != null) {
                    // Stores and config are saved off the UI thread before onPostExecute uses
                    // them.
                    StoreStorage.putAllStores(SplashActivity.this, (List<Store>) result[0]);
                    if (result.length > 1) {
                        ConfigStorage.storeConfig(SplashActivity.this, (JSONObject) result[1]);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                // A screen that finished in the meantime does not open home again.
                if (result != null && !isFinishing()) {
                    if (result.length > 1) {
                        // Without a new config, the singleton keeps the config it already holds.
                        ConfigSingleton.getConfigSingleton().initConfigUtil(SplashActivity.this, (JSONObject) result[1]);
                    }
                    openHome();
                }
            }
        }.execute();
    }

    private void openHome() {
        User user = UserStorage.getUser(this);
        if (user != null && (UserRoles.STEWARD.name().equals(user.getUserRole()) || UserRoles.SELFDINEIN.name().equals(user.getUserRole()))) {
            startActivity(new Intent(this, StewardActivity.class));
        } else if (user == null && ConfigSingleton.getConfigSingleton().getConfigUtil().getLoginType() != ConfigUtil.LoginType.WITH_PASSWORD) {
            // The password-less login types ask for the mobile number first; its skip goes on as a guest.
            LoginActivity.startGuestLoginActivity(this, "SPLASH_ACTION");
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Splash leaves the back stack, so back from home does not return to it.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
