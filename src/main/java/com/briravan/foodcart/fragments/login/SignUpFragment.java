/*
 * Gathers a mobile number, name and e-mail for a new account, validates them locally and asks the
 * server whether the number is already registered. The country picker works as on the login
 * screen: each change replaces the number field's PhoneNumberWatcher and resets the field to the
 * new prefix. The entered data travels on to the next screen as a User that has not been saved
 * yet, carrying the country prefix chosen at tap time. If the number is already registered, the
 * user only gets a toast and stays here. createFragment places the screen in login_signup_frame on
 * the back stack.
 */
package com.briravan.foodcart.fragments.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.TermsAndConditions;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.AvailabilityTaskV2;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.MobileNumberUtil;
import com.briravan.foodcart.util.PhoneNumberWatcher;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Sign-up for the password login: mobile number, name, e-mail and the terms. A number not yet
 * registered goes on to the OTP screen when OTP is enabled, else straight to setting a password.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SIGN_UP_FRAGMENT";
    private LoginActivity activity;
    private View view;
    private EditText et_mobile_no, et_full_name, et_email_id;
    private TextView tv_country_prefix;
    private CheckBox cb_terms;
    private MobileNumberUtil mobileNumberUtil;
    /**
     * Kept so that a country change can detach the previous watcher before attaching a new one.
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
        view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        activity.hideToolbar();
        tv_country_prefix = (TextView) view.findViewById(R.id.tv_country_prefix);
        et_mobile_no = (EditText) view.findViewById(R.id.tv_mobile_no);
        et_full_name = (EditText) view.findViewById(R.id.f_name);
        et_email_id = (EditText) view.findViewById(R.id.email_id);
        cb_terms = (CheckBox) view.findViewById(R.id.cb1);
        view.findViewById(R.id.sign_up).setOnClickListener(this);
        // Tapping the terms text opens the terms screen; agreeing is done on the separate check
        // box.
        view.findViewById(R.id.cb_text).setOnClickListener(this);
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        tv_country_prefix.setOnClickListener(this);
        // Built after the views are bound, since its callback updates et_mobile_no and
        // tv_country_prefix.
        mobileNumberUtil = new MobileNumberUtil(activity, new MobileNumberUtil.CountryChangeListener() {
            @Override
            public void onCountryChange(String countryName, String countryPrefix) {
                if (textWatcher != null) {
                    et_mobile_no.removeTextChangedListener(textWatcher);
                }
                textWatcher = new PhoneNumberWatcher(et_mobile_no, countryPrefix, false);
                et_mobile_no.addTextChangedListener(textWatcher);
                tv_country_prefix.setText(countryName);
                et_mobile_no.setText(countryPrefix);
            }
        });
        mobileNumberUtil.selectCountry(true);
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_up) {
            checkUserAndSignUp();
        } else if (v.getId() == R.id.cb_text) {
            TermsAndConditions.startTermsActivity(activity);
        } else if (v.getId() == R.id.tv_login) {
            // Goes through LoginFragment.createFragment, which reuses the tagged login instance
            // when there is one.
            LoginFragment.createFragment(getFragmentManager());
        } else if (v.getId() == R.id.tv_country_prefix) {
            mobileNumberUtil.selectCountry(false);
        }
    }

    private void checkUserAndSignUp() {
        String raw = et_mobile_no.getText().toString();
        // Formatted once and reused for the emptiness check, the validity check and the User.
        final String mobileNo = mobileNumberUtil.formatMobileNumber(raw);
        String full_name = et_full_name.getText().toString().trim();
        String email = et_email_id.getText().toString().trim();
        // The checks run in a fixed order and stop at the first failure: empty fields, number
        // validity, e-mail pattern, then the terms box. For example, a filled form with the box
        // unticked reports only the terms.
        if (full_name.isEmpty() || email.isEmpty() || mobileNo.isEmpty()) {
            Toast.makeText(activity, "Please fill all mandatory fields...", Toast.LENGTH_SHORT).show();
        } else if (!mobileNumberUtil.isValidMobileNumber(raw, mobileNo)) {
            Toast.makeText(activity, "Please Enter valid mobile number.", Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(activity, "Please Enter valid email id", Toast.LENGTH_SHORT).show();
        } else if (!cb_terms.isChecked()) {
            Toast.makeText(activity, "Please Agree the terms and conditions", Toast.LENGTH_SHORT).show();
        } else {
            final User user = new User();
            user.setMobileNo(mobileNo);
            // The prefix is read now, so the country chosen when the button was tapped goes with
            // the user.
            user.setCountryCode(mobileNumberUtil.getCountryMobilePrefix());
            user.setFullName(full_name);
            user.setEmailId(email);
            // The config is read once and captured for the callback, which decides between OTP and
            // password from it.
            final ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
            new AvailabilityTaskV2(activity, mobileNo, "", false, configUtil.getLoginType(), false, user.getCountryCode()) {
                @Override
                protected void onPostExecute(Boolean registered) {
                    super.onPostExecute(registered);
                    // A true result means the number already exists; the user stays on this screen
                    // and can switch to login.
                    if (registered) {
                        Toast.makeText(activity, "This mobile number is already registered, please log in", Toast.LENGTH_SHORT).show();
                    } else if (configUtil.isOTPEnabled()) {
                        // Both follow-up screens receive the same User built above.
                        OtpFragment.createFragment(activity.getFragmentManager(), user, "", true);
                    } else {
                        PasswordSetFragment.createFragment(activity.getFragmentManager(), user);
                    }
                }
            }.execute();
        }
    }

    public static void createFragment(FragmentManager fragmentManager) {
        long startTime = LoggingWithTime.startTime();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new SignUpFragment();
            }
            // An instance that is already visible is left as it is, so repeated taps commit
            // nothing.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.login_signup_frame, fragment, TAG);
                transaction.addToBackStack(TAG);
                transaction.commit();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
