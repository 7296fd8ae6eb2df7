/*
 * Collects a new user's full name, email and, depending on configuration, an OTP, checks them in a
 * fixed order and starts a background registration for the mobile number it was opened with.
 * createFragment puts that number into the arguments and shows the fragment in the login frame.
 * onActivityCreated reads the number and the login type, decides whether the OTP field shows, and
 * routes the sign-up button and the terms text to onClick. onClick sends sign-up to
 * checkUserAndRegister, which builds a User and runs UserRegistrationTask only when every check
 * passes.
 */
package com.briravan.foodcart.fragments.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.TermsAndConditions;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.UserRegistrationTask;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class UserDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Serves as both the log tag and the fragment and back-stack tag, so createFragment's
     * findFragmentByTag finds the instance it added earlier.
     */
    private static final String TAG = "SIGN_UP";
    /**
     * Argument key shared by createFragment, which writes the number, and onActivityCreated, which
     * reads it.
     */
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    private EditText et_otp_number, et_full_name, et_email_id;
    private CheckBox cb_terms;
    /**
     * Cast in onCreate, so the fragment must be hosted by a LoginActivity; it is used for the
     * toolbar, the toasts and the registration task.
     */
    private LoginActivity activity;
    private View view;
    /**
     * Stays null when the arguments carry no number, because onActivityCreated reads it with a
     * null default.
     */
    private String mobileNo;
    /**
     * Read once in onActivityCreated; it decides whether the OTP field is shown and is handed
     * unchanged to the registration task.
     */
    private ConfigUtil.LoginType loginType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LoginActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated and checkUserAndRegister look up child views
        // from it later.
        view = inflater.inflate(R.layout.fragment_user_details, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        activity.hideToolbar();
        // The arguments are non-null when the fragment comes from createFragment, which always
        // gives it a Bundle.
        mobileNo=getArguments().getString(MOBILE_NUMBER,null);
        loginType = ConfigSingleton.getConfigSingleton().getConfigUtil().getLoginType();
        // The OTP field is hidden when OTP is disabled or verification is deferred to payment; the
        // field is still read later, as an empty string if untouched.
        if(!ConfigSingleton.getConfigSingleton().getConfigUtil().isOTPEnabled() || loginType == ConfigUtil.LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_PAYMENT) {
            view.findViewById(R.id.tl_otp).setVisibility(View.GONE);
        }
        et_full_name = (EditText) view.findViewById(R.id.f_name);
        et_otp_number = (EditText) view.findViewById(R.id.ed_otp);
        et_email_id = (EditText) view.findViewById(R.id.email_id);
        TextView cb_text = (TextView) view.findViewById(R.id.cb_text);
        cb_terms = (CheckBox) view.findViewById(R.id.cb1);
        Button btn_sign_up = (Button) view.findViewById(R.id.sign_up);
        btn_sign_up.setOnClickListener(this);
        cb_text.setOnClickListener(this);
        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }

    @Override
    public void onClick(View v) {
        long startTime = LoggingWithTime.startTime();
        // Separate ifs rather than else-if; a click carries one id, so at most one branch runs.
        if (v.getId() == R.id.sign_up) {
            checkUserAndRegister();
        }
        if (v.getId() == R.id.ll_sign_up_login) {
            LoginFragment.createFragment(getFragmentManager());
        }
        if (v.getId() == R.id.cb_text) {
            startActivity(new Intent(activity, TermsAndConditions.class));
        }
        LoggingWithTime.getRunDurnation(TAG,"onClick",startTime);
    }

    private void checkUserAndRegister() {
        long startTime = LoggingWithTime.startTime();
        String full_name = et_full_name.getText().toString().trim();
        String email = et_email_id.getText().toString().trim();
        String otp = et_otp_number.getText().toString().trim();

        if (!(full_name.isEmpty()) && (String.valueOf(full_name.charAt(0))).equals(" ")) {
            Toast.makeText(activity, "Full name should not start with a space ...", Toast.LENGTH_SHORT).show();
        } else if (full_name.equals("") || email.equals("") || mobileNo.equals("")) {
            Toast.makeText(activity, "Please fill all mandatory fields...", Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(activity, "Please Enter valid email id", Toast.LENGTH_SHORT).show();
        } else if (!cb_terms.isChecked()) {
            Toast.makeText(activity, "Please Agree the terms and conditions", Toast.LENGTH_SHORT).show();
        } else if (view.findViewById(R.id.tl_otp).getVisibility() == View.VISIBLE && otp.length() != 6) {
            Toast.makeText(activity, "Please enter valid OTP", Toast.LENGTH_SHORT).show();
        } else {
            User user = new User();
            user.setMobileNo(mobileNo);
            user.setEmailId(email);
            user.setFullName(full_name);
            // The OTP is passed even when its field is hidden, as the trimmed text of the
            // untouched field.
            UserRegistrationTask sendUserRegistration = new UserRegistrationTask(
                    activity, user, otp, loginType, false);
            // Runs asynchronously; the result is handled inside the task, not in this fragment.
            sendUserRegistration.execute();
            LoggingWithTime.getRunDurnation(TAG, "checkUserAndRegister",startTime);
        }
    }

    /**
     * Reuses an instance already registered under TAG, so repeated calls do not stack duplicate
     * fragments.
     */
    public static void createFragment(FragmentManager fm, String mobile_number) {
        long startTime = LoggingWithTime.startTime();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new UserDetailsFragment();
                fragment.setArguments(new Bundle());
            }
            // A found fragment may still be active, where setArguments throws (before API 26), so
            // the number goes into the arguments it holds.
            Bundle data=fragment.getArguments();
            data.putString(MOBILE_NUMBER,mobile_number);
            // An already visible instance only has its arguments updated; mobileNo is read in
            // onActivityCreated, so the screen on show keeps its old number.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out,
                        R.animator.fragment_fade_in, R.animator.fragment_right_exit);
                // The four animations cover enter, exit, pop-enter and pop-exit, and the
                // back-stack entry lets Back return to the previous login screen.
                transaction.replace(R.id.login_signup_frame, fragment, TAG);
                transaction.addToBackStack(TAG);
                transaction.commit();
            }
        }
        LoggingWithTime.getRunDurnation(TAG,"createFragment",startTime);
    }
}
