/*
 * Shows an OTP entry screen for the user passed in through the arguments and can request an OTP as
 * soon as the screen starts. It checks that the entered code has six characters, then verifies it
 * in one of two ways. For password login, or when no login type is set, the inner SignUpTask
 * verifies it and on success opens PasswordSetFragment. Otherwise UserRegistrationTask verifies
 * it. createFragment must fill the arguments (user, OTP type, send flag) before onActivityCreated
 * reads them. Both the first send and the resend link go through sendOtp, which runs
 * AvailabilityTaskV2 and shows a toast when it reports success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.AvailabilityTaskV2;
import com.briravan.foodcart.asynctasks.UserRegistrationTask;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.ConfigUtil;

/**
 * This class handles OTP verification process. It displays OTP screen and
 * verifies it using SignUpTask or UserRegistrationTask.
 */
public class OtpFragment extends Fragment {
    /**
     * Fragment tag, used both to find an existing instance and to label the replace transaction in
     * createFragment.
     */
    private static final String TAG = "OTP_FRAGMENT";
    /**
     * Argument keys written by createFragment and read back in onActivityCreated, so both sides
     * must use the same constants.
     */
    private static final String REGISTER_USER = "REGISTER_USER";
    private static final String OTP_TYPE = "OTP_TYPE";
    private static final String SEND_OTP = "SEND_OTP";
    // Declaration of instance variables.
    private View view;
    /**
     * Taken from the arguments; sendOtp reads its mobile number and country code, so it must be
     * present whenever an OTP is sent or resent.
     */
    private User user;
    /**
     * Set in onCreate by casting the host, so this fragment can only be hosted by LoginActivity or
     * a ClassCastException follows.
     */
    private LoginActivity activity;
    private EditText ed_otp_head;
    /**
     * Written on each submit click before a task starts, and read later by SignUpTask on its
     * background thread.
     */
    private String otp_no;
    private TextView otp_info;
    private ImageView img_otp;
    private TextView tv_resend;
    private String str_otp_type;
    /**
     * Read once in onActivityCreated; it picks the verification path on submit and the guard
     * inside SignUpTask.
     */
    private ConfigUtil.LoginType loginType;

    public OtpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LoginActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.otp_sighnup, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Captured once here for the submit branch; sendOtp reads its own fresh copy from the same
        // config each time it runs.
        loginType = ConfigSingleton.getConfigSingleton().getConfigUtil().getLoginType();
        // Arguments must have been set, as createFragment does, or the reads below fail on a null
        // bundle.
        Bundle bnd_arguments = getArguments();
        // A missing type falls back to an empty string, which is passed unchanged to
        // AvailabilityTaskV2.
        str_otp_type = bnd_arguments.getString(OTP_TYPE, "");
        boolean send_otp = bnd_arguments.getBoolean(SEND_OTP, false);
        user = bnd_arguments.getParcelable(REGISTER_USER);
        otp_info = (TextView) view.findViewById(R.id.otp_info);
        ed_otp_head = (EditText) view.findViewById(R.id.tv_otp_no);
        Button btn_submit = (Button) view.findViewById(R.id.btn_otp);
        img_otp = (ImageView) view.findViewById(R.id.otp_img);
        tv_resend = (TextView) view.findViewById(R.id.tv_resend);

        // The first send passes resend as false; the resend link below passes true.
        if (send_otp)
            sendOtp(str_otp_type, false);

        //if user click on Submit button
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time and kept in a field so SignUpTask can use the same value.
                otp_no = ed_otp_head.getText().toString();
                //if otp is not equal to empty
                if (!otp_no.equals("")) {
                    //if otp length is not equal to 6
                    if (otp_no.length() != 6) {
                        // Only the length is tested, so for example a five-character entry such as
                        // 12345 gets this toast, while any six-character entry goes on to
                        // verification.
                        Toast.makeText(activity, "OTP must be 6 digits", Toast.LENGTH_SHORT).show();
                    } else {
                        // If login is password based (or not configured) the SignUpTask
                        // is initiated, else a new UserRegistrationTask is initiated
                        if (loginType == ConfigUtil.LoginType.WITH_PASSWORD || loginType == null) {
                            //asynctask with signup task
                            new SignUpTask().execute();
                        } else {
                            // Non-password login verifies and registers in one step, so no
                            // password screen follows on this path.
                            new UserRegistrationTask(activity, user, otp_no, loginType, true).execute();
                        }
                    }
                    //if otp is empty
                } else {
                    Toast.makeText(activity, "OTP can't be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //if User click on Resend button
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOtp(str_otp_type, true);
            }
        });
    }


    /**
     * Asks AvailabilityTaskV2 to send an OTP to the user's number. The anonymous subclass calls
     * super first and then shows the toast only when the task reports true; on false it adds
     * nothing.
     */
    public void sendOtp(String otpType, boolean resend) {
        ConfigUtil.LoginType loginType = ConfigSingleton.getConfigSingleton().getConfigUtil().getLoginType();
        new AvailabilityTaskV2(activity, user.getMobileNo(), otpType, resend, loginType, true, user.getCountryCode()) {
            @Override
            protected void onPostExecute(Boolean otpSent) {
                super.onPostExecute(otpSent);
                if (otpSent) {
                    Toast.makeText(activity,
                            "Enter OTP sent to your mobile number.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * SignUpTask verifies the entered OTP for password based sign up
     * and then opens the PasswordSetFragment.
     */
    private class SignUpTask extends AsyncTask<String, Integer, User> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; because it is cancelable, the
         * user may already have closed it.
         */
        ProgressDialog dialog_waiting;

        @Override
        protected void onPreExecute() {
            //Display the dialog while verifying the OTP
            dialog_waiting = ProgressDialog.show(activity, "", " Verifying...", true);
            dialog_waiting.setCancelable(true);
        }

        @Override
        protected User doInBackground(String... params) {
            // Repeats the submit-time branch test; a null return makes onPostExecute do nothing
            // beyond closing the dialog.
            if (loginType != ConfigUtil.LoginType.WITH_PASSWORD && loginType != null)
                return null;

            // Runs the network verification off the UI thread with the user and the OTP stored at
            // click time.
            return
                    UserConnections.OtpSignUp
                            (activity, user, otp_no);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(User usr_result_user) {
            // Dismiss the dialog
            if (dialog_waiting.isShowing()) {
                dialog_waiting.dismiss();
            }

            //if user is not null
            if (usr_result_user != null) {
                // Only a non-null verified user moves on to setting a password; a null result
                // leaves the OTP screen as it is, with no message.
                PasswordSetFragment.createFragment(getFragmentManager(), usr_result_user);
            }
        }
    }

    //Statically creating fragment
    public static void createFragment(FragmentManager manager, User user, String otpType, boolean send_otp) {
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new OtpFragment();
                // A new instance gets an empty bundle here so the getArguments call below is not
                // null.
                fragment.setArguments(new Bundle());
            }
            // A found fragment may still be active, where setArguments throws (before API 26), so
            // the new values go into the arguments it holds.
            Bundle args = fragment.getArguments();
            args.putParcelable(REGISTER_USER, user);
            args.putString(OTP_TYPE, otpType);
            args.putBoolean(SEND_OTP, send_otp);

            // If the fragment is already visible, no transaction is made, and the updated
            // arguments are read only when onActivityCreated next runs.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = manager.beginTransaction();
                // Replaces the frame's content without adding to the back stack, unlike
                // PasswordSetFragment.createFragment.
                transaction.replace(R.id.login_signup_frame, fragment, TAG);
                transaction.commit();
            }
        }
    }
}
