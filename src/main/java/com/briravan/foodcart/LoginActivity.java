/*
 * Hosts the sign-in related screens in one activity, choosing the first fragment from the PARAM
 * extra: login, sign-up, settings, mobile-number entry or OTP verification. The static start
 * helpers launch it for a result under LOGIN_REQUEST_CODE, always putting PARAM and, except for
 * OTP, ACTION. Fragments report an outcome through setResultCode and then call finishActivity. A
 * caller marked "SPLASH_ACTION" is forwarded to the home screen for the stored user's role; any
 * other caller gets the result code back together with the ACTION extra. Back presses pop the
 * fragment back stack first and only act on the activity when one entry remains.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.login.LoginFragment;
import com.briravan.foodcart.fragments.login.MobileNumberFragment;
import com.briravan.foodcart.fragments.login.OtpFragment;
import com.briravan.foodcart.fragments.login.SettingsFragment;
import com.briravan.foodcart.fragments.login.SignUpFragment;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class LoginActivity extends BackNavigation {
    /**
     * Intent extra key whose value picks the opening screen; LOGIN, SIGN_UP, SETTINGS,
     * WITHOUT_PASSWORD and OTP are the values onCreate recognises.
     */
    public static final String PARAM = "PARAM";
    public static final String LOGIN = "LOGIN";
    private static final String WITHOUT_PASSWORD = "WITHOUT_PASSWORD";
    public static final String SIGN_UP = "SIGN_UP";
    public static final String SETTINGS = "SETTINGS";
    /**
     * Intent extra key for the caller's purpose; it is handed to MobileNumberFragment and echoed
     * back in the result intent, and the value "SPLASH_ACTION" changes how finishing and back
     * presses behave.
     */
    public static final String ACTION = "ACTION";
    /**
     * Result codes 301 to 305 are returned to the caller through finishActivity; MainActivity
     * compares against RESULT_LOGIN and RESULT_LOGOUT_STEWARD.
     */
    public static final int RESULT_LOGIN = 302;
    private static final String OTP = "OTP";
    private static final String TAG = "LOGIN_ACTIVITY";
    public static final int LOGIN_REQUEST_CODE = 300;
    public static final int RESULT_LOGOUT = 301;
    public static final int RESULT_OTP_SUCCESS = 303;
    public static final int RESULT_OTP_FAILURE = 304;
    public static final int RESULT_LOGOUT_STEWARD = 305;
    /**
     * Copied from the launching intent in onCreate; stays null when the launcher put no ACTION, as
     * startOtpActivity does.
     */
    private String action;
    /**
     * Written by fragments via setResultCode; if none does, finishActivity returns 0, the value of
     * RESULT_CANCELED.
     */
    private int resultCode = 0;
    /**
     * Set by the first root-level back press from a splash launch and cleared again 2000 ms later
     * by a posted Runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = LoggingWithTime.startTime();
        setContentView(R.layout.activity_login_signup);
        String type = getIntent().getStringExtra(PARAM);
        action = getIntent().getStringExtra(ACTION);
        // A missing PARAM opens the login screen, so a bare intent still shows something; a PARAM
        // matching no branch adds no fragment.
        if (type == null || type.equals(LOGIN)) {
            LoginFragment.createFragment(getFragmentManager());
            hideToolbar();
        } else if (type.equals(SIGN_UP)) {
            SignUpFragment.createFragment(getFragmentManager());
            hideToolbar();
        } else if (type.equals(SETTINGS)) {
            SettingsFragment.createFragment(getFragmentManager());
            initToolBar(ConfigSingleton.getConfigSingleton().getConfigUtil().getUserProfileTitle());
        } else if (type.equals(WITHOUT_PASSWORD)) {
            // No toolbar call here, so the toolbar stays as the layout and base class leave it.
            MobileNumberFragment.createFragment(getFragmentManager(), action);
        } else if (type.equals(OTP)) {
            // Reads the stored user, so this screen expects a user to have been saved before
            // startOtpActivity is called. The OTP is sent to that number as the screen opens.
            OtpFragment.createFragment(getFragmentManager(), UserStorage.getUser(this), "REGISTRATION", true);
            initToolBar("Verify Mobile Number");
        }
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    /**
     * Only read by finishActivity's non-splash path; a splash launch ignores it.
     */
    public void setResultCode(int restultCode) {
        this.resultCode = restultCode;
    }

    /**
     * Ends the screen in one of two ways, depending on whether the caller was the splash flow.
     */
    public void finishActivity() {
        if (action != null && action.equals("SPLASH_ACTION")) {
            User user = UserStorage.getUser(this);
            // Steward and self dine-in users go to StewardActivity; every other role, and the case
            // of no stored user, goes to MainActivity.
            if (user != null && (user.getUserRole().equals(UserRoles.STEWARD.name()) || user.getUserRole().equals(UserRoles.SELFDINEIN.name()))) {
                startActivity(new Intent(this, StewardActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            super.finish();
            overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
        } else {
            Intent intent = new Intent();
            intent.putExtra(ACTION, action);
            // The OTP screen's verified number is the OTP check that its caller waits for.
            setResult(OTP.equals(getIntent().getStringExtra(PARAM)) && resultCode == RESULT_LOGIN ? RESULT_OTP_SUCCESS : resultCode, intent);
            super.finish();
            overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        long startTime = LoggingWithTime.startTime();
        // NoInternetConnection always closes with this code, so the fragment named by the top
        // back-stack entry is detached and reattached in one transaction to rebuild it. This
        // expects at least one back-stack entry whose name is also that fragment's tag.
        if (resultCode == NoInternetConnection.NO_INTERNET_CODE) {
            FragmentManager.BackStackEntry topEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragment = getFragmentManager().findFragmentByTag(topEntry.getName());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.detach(fragment);
            transaction.attach(fragment);
            transaction.commit();
        }
        LoggingWithTime.getRunDurnation(TAG, "onActivityResult", startTime);
    }

    /**
     * Hides the toolbar's image and description, tints the back icon white and routes its click
     * through onBackPressed, so the toolbar's back follows the same rules as the hardware button.
     * A null title leaves the layout's text in place.
     */
    public void initToolBar(String str_title) {
        long startTime = LoggingWithTime.startTime();
        toolbar.findViewById(R.id.ll_img).setVisibility(View.GONE);
        toolbar.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        LinearLayout ll_back = (LinearLayout) toolbar.findViewById(R.id.ll_back);
        ImageView iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
        ImageUtil.changeImageColorToWhite(this, iv_back);
        if (str_title != null)
            tv_title.setText(str_title);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "initToolBar", startTime);
    }

    @Override
    public void onBackPressed() {
        // A count of one means only the first screen remains, so it is treated as the root instead
        // of being popped.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            if (action != null && action.equals("SPLASH_ACTION")) {
                if (doubleBackToExitPressedOnce) {
                    // finishAffinity needs API 16 (Jelly Bean); older devices end the process
                    // instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        System.exit(0);
                    }
                } else {
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "To exit, Click on the " + "\"Back Button\"" + " again", Toast.LENGTH_SHORT).show();
                    // The second press must come within 2000 ms, or the flag resets and the toast
                    // is shown again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce=false;
                        }
                    }, 2000);
                }
            } else {
                // A non-splash caller at the root gets the result, including the 0 default when no
                // fragment set one.
                finishActivity();
            }
        }
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Each launcher puts PARAM and ACTION, starts for a result under LOGIN_REQUEST_CODE and slides
     * the screen in from the bottom. The Fragment overloads start through the fragment, so the
     * result reaches that fragment's onActivityResult.
     */
    public static void startGuestLoginActivity(Activity context, String action) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM, WITHOUT_PASSWORD);
        intent.putExtra(ACTION, action);
        context.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        context.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startLoginActivity", startTime);
    }

    public static void startGuestLoginActivity(Fragment fragment, Context context,String action) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM, WITHOUT_PASSWORD);
        intent.putExtra(ACTION, action);
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        fragment.getActivity().overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startLoginActivity", startTime);
    }

    public static void startLoginActivity(Activity context, String action) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM, LOGIN);
        intent.putExtra(ACTION, action);
        context.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        context.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startLoginActivity", startTime);
    }

    public static void startLoginActivity(Fragment fragment,Context context, String action) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM, LOGIN);
        intent.putExtra(ACTION, action);
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        fragment.getActivity().overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startLoginActivity", startTime);
    }

    public static void startSignUpActivity(Activity context, String action) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM, SIGN_UP);
        intent.putExtra(ACTION, action);
        context.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        context.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startSignUpActivity", startTime);
    }

    public static void startSettingsActivity(Activity context, String action) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM, SETTINGS);
        intent.putExtra(ACTION, action);
        context.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        context.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startSettingsActivity", startTime);
    }
    public static void startSettingsActivity(Fragment fragment, Activity context, String action) {
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PARAM, SETTINGS);
        intent.putExtra(ACTION, action);
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        fragment.getActivity().overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startSettingsActivity", startTime);
    }

    /**
     * Puts no ACTION, so action is null and finishActivity always returns a result to the
     * fragment, mapping RESULT_LOGIN to RESULT_OTP_SUCCESS.
     */
    public static void startOtpActivity(Activity activity, Fragment fragment){
        long startTime = LoggingWithTime.startTime();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(PARAM, OTP);
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        fragment.getActivity().overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
        LoggingWithTime.getRunDurnation(TAG, "startLoginActivity", startTime);
    }
}
