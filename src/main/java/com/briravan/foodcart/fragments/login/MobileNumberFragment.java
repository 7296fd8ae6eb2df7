/*
 * Collects a mobile number for the login flow, validates it against the chosen country, and sends
 * the user on to the next step. createFragment shows or reuses the fragment and stores an action
 * argument, which onActivityCreated reads to decide whether the skip link appears. Country
 * selection goes through MobileNumberUtil, and its change callback rebuilds the text watcher and
 * refills the field with the new prefix. Continue formats and validates the number, then
 * continueActions chooses registration, OTP or user details from the configured login type and,
 * for most types, an availability check. Skip cancels the activity.
 */
package com.briravan.foodcart.fragments.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.AvailabilityTaskV2;
import com.briravan.foodcart.asynctasks.UserRegistrationTask;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.MobileNumberUtil;
import com.briravan.foodcart.util.PhoneNumberWatcher;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class MobileNumberFragment extends Fragment implements View.OnClickListener {

    /**
     * Serves as the fragment tag for lookup and the back stack, and as the logging tag.
     */
    private final static String TAG ="GUEST_FRAGMENT";
    LoginActivity activity;
    private EditText et_mobile_no;
    private static final String ACTION = "ACTION";
    private String action;
    private TextView tv_country_prefix;
    private MobileNumberUtil mobileNumberUtil;
    View view;
    private PhoneNumberWatcher textWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LoginActivity, or this cast throws ClassCastException.
        activity = (LoginActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guest_reg, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        long startTime= LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);

        activity.hideToolbar();
        // Arguments are expected to be non-null, and createFragment always supplies a bundle; a
        // missing action counts as null and leaves the skip link shown.
        action = getArguments().getString(ACTION, null);
        tv_country_prefix = (TextView) view.findViewById(R.id.tv_country_prefix);
        et_mobile_no = (EditText) view.findViewById(R.id.tv_mobile_no);

        Button btn_continue = (Button) view.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this);

        // CHECKOUT_ACTION and LOGIN_ACTION hide the skip link, while any other action or none
        // shows it with the configured text.
        if (action != null && (action.equals("CHECKOUT_ACTION") || action.equals("LOGIN_ACTION"))) {
            view.findViewById(R.id.tv_skip).setVisibility(View.GONE);
        } else {
            TextView tv_skip = (TextView) view.findViewById(R.id.tv_skip);
            tv_skip.setText(ConfigSingleton.getConfigSingleton().getConfigUtil().getSkipText());
            tv_skip.setOnClickListener(this);
        }

        // On each country change the watcher is replaced before the field is refilled, so the new
        // prefix is written while the watcher for that country is attached.
        mobileNumberUtil = new MobileNumberUtil(activity, new MobileNumberUtil.CountryChangeListener() {
            @Override
            public void onCountryChange(String countryName, String countryPrefix) {
                addNewTextWatcher();
                resetMobileNumberViewAndCountry();
            }
        });

        // Makes the initial country selection with true, while a tap on the prefix calls it again
        // with false.
        mobileNumberUtil.selectCountry(true);
        tv_country_prefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumberUtil.selectCountry(false);
            }
        });

        // Whenever focus changes and the field is blank or only whitespace, the country prefix is
        // written back into it.
        et_mobile_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String mobileNumber = et_mobile_no.getText().toString();
                if (mobileNumber.trim().isEmpty()) {
                    resetMobileNumberViewAndCountry();
                }
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }


    @Override
    public void onClick(View v) {
        long startTime= LoggingWithTime.startTime();
        // Formatted once for both buttons; a skip tap also computes it but never uses it.
        String mobileNo = mobileNumberUtil.formatMobileNumber(String.valueOf(et_mobile_no.getText()));

        if (v.getId() == R.id.btn_continue) {
            if (mobileNo.equals("")) {
                Toast.makeText(activity, "Mobile number should not be empty", Toast.LENGTH_SHORT).show();
            } else {
                String raw = et_mobile_no.getText().toString();
                String countryCode = mobileNumberUtil.getCountryMobilePrefix();
                // Validity is judged from both the raw text and the formatted number; on failure
                // the field resets to the prefix and the early return skips the timing log.
                if (mobileNumberUtil.isValidMobileNumber(raw, mobileNo)) {
                    continueActions(mobileNo,countryCode);
                } else {
                    Toast.makeText(activity, "Please Enter valid mobile number.", Toast.LENGTH_SHORT).show();
                    resetMobileNumberViewAndCountry();
                    return;
                }
            }
        }
        // A separate check rather than an else, because the view id can match only one of the two
        // buttons.
        if (v.getId() == R.id.tv_skip) {
            activity.setResultCode(Activity.RESULT_CANCELED);
            activity.finishActivity();
        }
        LoggingWithTime.getRunDurnation(TAG, "onClick", startTime);
    }

    /**
     * Removing the previous watcher first means only one watcher, tied to the current prefix, ever
     * formats the field.
     */
    private void addNewTextWatcher() {
        if (textWatcher != null) {
            et_mobile_no.removeTextChangedListener(textWatcher);
        }

        textWatcher = new PhoneNumberWatcher(et_mobile_no, mobileNumberUtil.getCountryMobilePrefix(), false);
        et_mobile_no.addTextChangedListener(textWatcher);
    }

    private void resetMobileNumberViewAndCountry() {
        // When no country code is known yet, the field and prefix label are left untouched.
        if (mobileNumberUtil.getCountryCode() != null) {
            tv_country_prefix.setText(mobileNumberUtil.getCountryName());
            et_mobile_no.setGravity(Gravity.LEFT);
            et_mobile_no.setText(mobileNumberUtil.getCountryMobilePrefix());
            // Puts the cursor after the prefix so typing continues from there.
            et_mobile_no.setSelection(et_mobile_no.getText().length());
        }
    }


    private void continueActions(final String mobileNo,final String countryCode) {
        //TypesOfLogin//
        final ConfigUtil.LoginType login_type = ConfigSingleton.getConfigSingleton().getConfigUtil().getLoginType();
        // This type registers straight away with no availability check, and no country code is set
        // on the user.
        if (login_type == ConfigUtil.LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_PAYMENT) {
            User user = new User();
            user.setMobileNo(mobileNo);
            new UserRegistrationTask(activity, user, "", login_type, false).execute();
        } else {
            // Every other login type first asks whether the number is already registered, and the
            // anonymous subclass routes the user from the result.
            new AvailabilityTaskV2(activity, mobileNo, "", false,login_type, false,countryCode) {
                @Override
                protected void onPostExecute(final Boolean registered) {
                    super.onPostExecute(registered);
                    final boolean otp_enabled = ConfigSingleton.getConfigSingleton().getConfigUtil().isOTPEnabled();
                    // For example, with WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN and OTP enabled, a
                    // registered number opens OtpFragment; with OTP disabled it registers
                    // directly; any other type not named here does nothing.
                    if (registered) {
                        if (login_type == ConfigUtil.LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN || login_type == ConfigUtil.LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN) {
                            User user = new User();
                            user.setMobileNo(mobileNo);
                            user.setCountryCode(mobileNumberUtil.getCountryMobilePrefix());
                            if (otp_enabled) {
                                OtpFragment.createFragment(activity.getFragmentManager(), user,"", true);
                            } else {
                                new UserRegistrationTask(activity, user, "", login_type, false).execute();
                            }
                        } else if (login_type == ConfigUtil.LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_PAYMENT) {
                            User user = new User();
                            user.setMobileNo(mobileNo);
                            new UserRegistrationTask(activity, user, "", login_type, false).execute();

                        }
                    } else {
                        // An unregistered number under either password-less type opens
                        // UserDetailsFragment with the number, while
                        // WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN follows the same OTP-or-register
                        // path as a registered user.
                        if (login_type == ConfigUtil.LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN) {
                            UserDetailsFragment.createFragment(activity.getFragmentManager(), mobileNo);
                        } else if (login_type == ConfigUtil.LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_PAYMENT) {
                            UserDetailsFragment.createFragment(activity.getFragmentManager(), mobileNo);
                        } else if (login_type == ConfigUtil.LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN) {
                            User user = new User();
                            user.setMobileNo(mobileNo);
                            user.setCountryCode(mobileNumberUtil.getCountryMobilePrefix());
                            if (otp_enabled) {
                                OtpFragment.createFragment(activity.getFragmentManager(), user,"", true);
                            } else {
                                new UserRegistrationTask(activity, user, "", login_type, false).execute();
                            }
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * Reuses the tagged instance if one exists and puts the new action in its arguments each
     * time.
     */
    public static void createFragment(FragmentManager fragmentManager, String action) {
        long startTime= LoggingWithTime.startTime();
        // With a null manager nothing is shown and only the timing is logged.
        if (fragmentManager != null) {
            Fragment guestFragment = fragmentManager.findFragmentByTag(TAG);
            if (guestFragment == null) {
                guestFragment = new MobileNumberFragment();
                guestFragment.setArguments(new Bundle());
            }
            // A found fragment may still be active, where setArguments throws (before API 26), so
            // the action goes into the arguments it holds.
            Bundle args = guestFragment.getArguments();
            args.putString(ACTION, action);
            // If the fragment is already visible, only its stored action changes; no transaction
            // runs, so onActivityCreated does not repeat and the skip link keeps its current
            // state.
            if (!guestFragment.isVisible()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.login_signup_frame, guestFragment, TAG);
                // Adding the transaction to the back stack lets the back button return to the
                // previous screen.
                fragmentTransaction.addToBackStack(TAG);
                fragmentTransaction.commit();
                // Runs the replace immediately so the fragment is attached before this method
                // returns.
                fragmentManager.executePendingTransactions();
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }
}
