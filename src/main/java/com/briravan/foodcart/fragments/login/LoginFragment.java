/*
 * Collects a mobile number and password, checks them locally, then logs in on a background task.
 * That task stores the returned user, registers the device's push token for it and closes
 * LoginActivity with RESULT_LOGIN. onCreate must run before onActivityCreated binds the views,
 * because the click handlers, the task and the MobileNumberUtil callback all use the activity it
 * caches. Each country choice makes the picker's callback swap the number field's
 * PhoneNumberWatcher and reset the field to the chosen prefix. createFragment puts the screen into
 * login_signup_frame on the back stack.
 */
package com.briravan.foodcart.fragments.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.FirebaseTask;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.MobileNumberUtil;
import com.briravan.foodcart.util.PhoneNumberWatcher;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Login with mobile number and password, for customers of the WITH_PASSWORD login type and for
 * staff; staff permissions are stored with the login. Its link leads to sign-up when the config
 * enables it.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LOGIN_FRAGMENT";
    /**
     * The hosting activity, cast in onCreate; a host of any other class throws ClassCastException
     * there.
     */
    private LoginActivity activity;
    private View view;
    private EditText et_mobile_no, et_password;
    private TextView tv_country_prefix;
    private MobileNumberUtil mobileNumberUtil;
    /**
     * The single watcher on et_mobile_no, kept so that a country change can detach it before
     * attaching the next one.
     */
    private PhoneNumberWatcher textWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LoginActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        activity.hideToolbar();
        tv_country_prefix = (TextView) view.findViewById(R.id.tv_country_prefix);
        et_mobile_no = (EditText) view.findViewById(R.id.tv_mobile_no);
        et_password = (EditText) view.findViewById(R.id.ed_password);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        View tv_sign_up = view.findViewById(R.id.tv_sign_up);
        // Sign-up is reachable only when the config enables it; otherwise the link is hidden and
        // never gets a listener.
        if (ConfigSingleton.getConfigSingleton().getConfigUtil().isSignUpEnabled()) {
            tv_sign_up.setOnClickListener(this);
        } else {
            tv_sign_up.setVisibility(View.GONE);
        }
        // Built after the views are bound, since its callback writes to et_mobile_no and
        // tv_country_prefix.
        mobileNumberUtil = new MobileNumberUtil(activity, new MobileNumberUtil.CountryChangeListener() {
            @Override
            public void onCountryChange(String countryName, String countryPrefix) {
                // Removing the old watcher first keeps only one PhoneNumberWatcher on the field;
                // without this, each country change would stack another watcher that formats with
                // a stale prefix.
                if (textWatcher != null) {
                    et_mobile_no.removeTextChangedListener(textWatcher);
                }
                textWatcher = new PhoneNumberWatcher(et_mobile_no, countryPrefix, false);
                et_mobile_no.addTextChangedListener(textWatcher);
                tv_country_prefix.setText(countryName);
                // Set after the new watcher is attached, so the field restarts at the chosen
                // prefix under that watcher.
                et_mobile_no.setText(countryPrefix);
            }
        });
        mobileNumberUtil.selectCountry(true);
        tv_country_prefix.setOnClickListener(this);
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sign_up) {
            SignUpFragment.createFragment(getFragmentManager());
        } else if (v.getId() == R.id.tv_country_prefix) {
            mobileNumberUtil.selectCountry(false);
        } else if (v.getId() == R.id.btn_login) {
            String raw = et_mobile_no.getText().toString();
            // Both the raw text and the formatted number go to the validity check; only the
            // formatted number is sent to the login.
            String mobileNo = mobileNumberUtil.formatMobileNumber(raw);
            String password = et_password.getText().toString().trim();
            if (!mobileNumberUtil.isValidMobileNumber(raw, mobileNo)) {
                Toast.makeText(activity, "Please Enter valid mobile number.", Toast.LENGTH_SHORT).show();
            } else if (password.length() < 6) {
                Toast.makeText(activity, "Password must contain at least six characters", Toast.LENGTH_SHORT).show();
            } else {
                // The country prefix is read at click time, so it belongs to whichever country was
                // picked last.
                new LoginTask(mobileNo, mobileNumberUtil.getCountryMobilePrefix(), password).execute();
            }
        }
    }

    /**
     * On success the user is stored and the login screen closes with RESULT_LOGIN.
     */
    private class LoginTask extends AsyncTask<Void, Void, User> {
        private final String mobileNo, countryCode, password;
        private ProgressDialog dialog_waiting;

        LoginTask(String mobileNo, String countryCode, String password) {
            this.mobileNo = mobileNo;
            this.countryCode = countryCode;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            dialog_waiting = ProgressDialog.show(activity, "", " Logging in...", true);
        }

        @Override
        protected User doInBackground(Void... params) {
            // Runs off the UI thread; the user is stored here, before onPostExecute, so the stored
            // copy is already in place when the result is handled.
            User user = UserConnections.login(activity, mobileNo, countryCode, password);
            if (user != null) {
                UserStorage.putUser(activity, user);
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            // The dialog is dismissed on both outcomes; a null user (a failed login) leaves the
            // screen open, and nothing else is shown here.
            if (dialog_waiting.isShowing()) {
                dialog_waiting.dismiss();
            }
            if (user != null) {
                // The device's push token is tied to the user, as after a registration.
                Firebase firebase = new Firebase();
                firebase.setUUID(UserStorage.getUUID(activity));
                firebase.setOsType("ANDROID");
                firebase.setCreatedDate(FirebaseInstanceId.getInstance().getCreationTime());
                firebase.setFireBaseInstanceId(FirebaseInstanceId.getInstance().getToken());
                firebase.setUserId(user.getUserAccountId());
                // The token registration runs as its own task and is not awaited; the activity
                // finishes right after starting it.
                new FirebaseTask(activity, firebase).execute();
                activity.setResultCode(LoginActivity.RESULT_LOGIN);
                activity.finishActivity();
            }
        }
    }

    public static void createFragment(FragmentManager fragmentManager) {
        long startTime = LoggingWithTime.startTime();
        if (fragmentManager != null) {
            // An existing instance under TAG is reused; if it is already visible nothing is
            // committed, so a repeated tap doesn't replace the screen with itself.
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new LoginFragment();
            }
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.login_signup_frame, fragment, TAG);
                // Added to the back stack under TAG, so the back key returns to the previous
                // screen in the frame.
                transaction.addToBackStack(TAG);
                transaction.commit();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
