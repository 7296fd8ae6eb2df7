/*
 * Has the user enter a password twice, checks it, and builds a new User carrying the copied
 * details and the new password. When OTP is enabled in config, PasswordSetTask updates the
 * password. Otherwise the inner SignUpTask registers the user. On success both paths store a user
 * with UserStorage, set RESULT_LOGIN on LoginActivity and finish it. An eye icon toggles masking
 * of the re-enter field only. createFragment passes the user in through the arguments and pushes
 * the screen onto the back stack.
 */
package com.briravan.foodcart.fragments.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.PasswordSetTask;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;

/**
 * This class lets the user set a password and then completes the
 * password update or the sign up.
 */
public class PasswordSetFragment extends Fragment {
    /**
     * Tag used to find an existing instance and to label the replace transaction.
     */
    private static final String TAG = "PASSWORD_SET_FRAGMENT";
    /**
     * Argument key shared by createFragment and onActivityCreated.
     */
    private static final String PASSWORD_USER = "PASSWORD_USER";
    private View view;
    private LoginActivity activity;
    /**
     * Bound in onCreateView, which runs before onActivityCreated attaches the listeners that use
     * them.
     */
    private Button btn_submit;
    private EditText ed_password;
    private EditText ed_re_enter_password;
    ImageView img_password_eye;
    /**
     * Click counter for the eye icon: it starts odd (masked), and each click adds one. For
     * example, the first click makes it 2, which shows plain text, and the second makes it 3,
     * which masks it again.
     */
    int count = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_password_set, container, false);
        ed_password = (EditText) view.findViewById(R.id.ed_password);
        ed_re_enter_password = (EditText) view.findViewById(R.id.ed_re_enter_password);
        btn_submit = (Button) view.findViewById(R.id.btn_register);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting requires the host to be LoginActivity; the tasks later call its setResultCode
        // and finishActivity.
        activity = (LoginActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bnd_arguments = getArguments();
        final User usr_user = bnd_arguments.getParcelable(PASSWORD_USER);
        // Without a user there is nothing to update or register, so the screen warns and goes back
        // without attaching any listeners.
        if (usr_user == null) {
            Toast.makeText(activity, "Please enter valid details of user!!", Toast.LENGTH_LONG).show();
            activity.onBackPressed();
        } else {
            img_password_eye = (ImageView) view.findViewById(R.id.login_eye_img_passwd);
            img_password_eye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    count++;
                    if (count % 2 == 0) {
                        img_password_eye.setImageResource(R.drawable.eye_visibility_off_icon);
                        // A null transformation shows the text plainly; ed_password itself stays
                        // masked whatever the state.
                        ed_re_enter_password.setTransformationMethod(null);
                    } else {
                        img_password_eye.setImageResource(R.drawable.eye_visibility_icon);
                        ed_re_enter_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Moves the cursor to the end of the text after the transformation changes.
                    ed_re_enter_password.setSelection(ed_re_enter_password.getText().length());
                }
            });
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both entries are trimmed, so surrounding spaces do not count: for example, "
                    // abc12  " has length 5 and fails the six-character check.
                    String str_password = ed_password.getText().toString().trim();
                    String str_re_enter_password = ed_re_enter_password.getText().toString().trim();

                    // Length is checked before emptiness, so an empty password gets the
                    // six-character message rather than the empty one.
                    if (str_password.length() >= 6) {
                        if (!str_password.equals("") && !str_re_enter_password.equals("")) {
                            if (str_password.equals(str_re_enter_password)) {
                                // A new User gets the copied details and the new password; the
                                // account id is copied only when it is not null.
                                User user = new User();
                                if (usr_user.getUserAccountId() != null){
                                    user.setUserAccountId(usr_user.getUserAccountId());
                                }
                                user.setFullName(usr_user.getFullName());
                                user.setUserRole(usr_user.getUserRole());
                                user.setMobileNo(usr_user.getMobileNo());
                                user.setFireBaseInstanceId(usr_user.getFireBaseInstanceId());
                                user.setEmailId(usr_user.getEmailId());
                                user.setPassword(str_password);
                                user.setCountryCode(usr_user.getCountryCode());
                                // The OTP setting picks between updating an existing account's
                                // password and registering a new one.
                                if (ConfigSingleton.getConfigSingleton().getConfigUtil().isOTPEnabled()){
                                    // On a true result the new password is written into the
                                    // original argument user, and that user, not the copy, is
                                    // stored.
                                    PasswordSetTask updateUserTask = new PasswordSetTask(activity, user) {
                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);
                                            if (result){
                                                usr_user.setPassword(str_password);
                                                UserStorage.putUser(activity, usr_user);
                                                // The result code is set before the activity
                                                // finishes so that the caller receives RESULT_LOGIN.
                                                activity.setResultCode(LoginActivity.RESULT_LOGIN);
                                                activity.finishActivity();
                                            }
                                        }
                                    };
                                    updateUserTask.execute();
                                } else
                                    new SignUpTask(user).execute();
                            } else {
                                Toast.makeText(activity, "Please enter the same Password as above", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "Please enter password", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "Password must contain at least six characters", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Registers the copied user through UserConnections.signUp off the UI thread and, on success,
     * stores the user the server returns.
     */
    private class SignUpTask extends AsyncTask<String, Integer, User> {
        ProgressDialog dialog_waiting;
        User user;

        SignUpTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            //Display the dialog while registering
            dialog_waiting = ProgressDialog.show(activity, "", " Registering...", true);
            dialog_waiting.setCancelable(true);
        }

        @Override
        protected User doInBackground(String... params) {

            // The login type is read from config at call time, on the background thread.
            return UserConnections.signUp
                    (activity, user, "", ConfigSingleton.getConfigSingleton().getConfigUtil().getLoginType(), false);
        }

        @Override
        protected void onPostExecute(User usr_result_user) {

            // Dismiss the dialog
            if (dialog_waiting.isShowing()) {
                dialog_waiting.dismiss();
            }

            //if user is not null
            if (usr_result_user != null) {
                // Stores the user returned by signUp, not the locally built copy.
                UserStorage.putUser(activity, usr_result_user);
                activity.setResultCode(LoginActivity.RESULT_LOGIN);
                activity.finishActivity();
            } else {
                // On a null result the screen stays open, so the user can submit again.
                Toast.makeText(activity, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Statically creating fragment
    public static void createFragment(FragmentManager manager, User user) {
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PasswordSetFragment();
            }
            // A fresh bundle replaces any earlier arguments, so only the latest user is read.
            Bundle args = new Bundle();
            args.putParcelable(PASSWORD_USER, user);
            fragment.setArguments(args);

            // A visible fragment gets no new transaction and keeps the listeners built from its
            // earlier arguments.
            if (!fragment.isVisible()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.login_signup_frame, fragment, TAG);
                // Adding to the back stack lets Back undo this replace and restore what the frame
                // showed before, such as the OTP screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
}
