/*
 * Shows and edits the stored user's profile and handles log out. onActivityCreated reads the user
 * from UserStorage into a field that both saving and logout rely on; when no user is stored, the
 * activity closes before any view is bound. Saving sends a fresh User with only the id, name and
 * e-mail, and changes the stored copy only after the server task reports success. Logout clears
 * local user, token, address and cart state, then finishes the activity with a result code that
 * tells customers apart from staff.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.UserSingleton;
import com.briravan.foodcart.asynctasks.StewardLogoutTask;
import com.briravan.foodcart.asynctasks.UpdateUserTask;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * The stored user's profile: the mobile number, an editable name and e-mail, and log out. Staff
 * are logged out on the server too and leave with RESULT_LOGOUT_STEWARD, customers with
 * RESULT_LOGOUT.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SETTINGS_FRAGMENT";
    private LoginActivity activity;
    private View view;
    private EditText et_full_name, et_email_id;
    /**
     * Loaded in onActivityCreated; edited in place after a successful save so that the stored copy
     * and the screen agree.
     */
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LoginActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityCreated(savedInstanceState);
        user = UserStorage.getUser(activity);
        // Returns early so that no views are bound and no listeners are set while the activity
        // closes.
        if (user == null) {
            activity.finishActivity();
            return;
        }
        et_full_name = (EditText) view.findViewById(R.id.f_name);
        et_email_id = (EditText) view.findViewById(R.id.email_id);
        ((TextView) view.findViewById(R.id.tv_mobile_no)).setText(
                (user.getCountryCode() == null ? "" : user.getCountryCode() + " ") + user.getMobileNo());
        et_full_name.setText(user.getFullName());
        et_email_id.setText(user.getEmailId());
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            saveProfile();
        } else if (v.getId() == R.id.btn_logout) {
            // Only the CUSTOMER role logs out locally at once; every other role, a missing one
            // included, first has the server log the staff account out.
            if (UserRoles.CUSTOMER.name().equals(user.getUserRole())) {
                logout(LoginActivity.RESULT_LOGOUT);
            } else {
                new StewardLogoutTask(user.getUserAccountId(), activity) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // If the server logout fails, local state is kept and the staff member
                        // stays logged in.
                        if (result) {
                            logout(LoginActivity.RESULT_LOGOUT_STEWARD);
                        }
                    }
                }.execute();
            }
        }
    }

    private void saveProfile() {
        final String full_name = et_full_name.getText().toString().trim();
        final String email = et_email_id.getText().toString().trim();
        // Both fields are required after trimming; a blank name or e-mail stops here, before the
        // e-mail format check.
        if (full_name.isEmpty() || email.isEmpty()) {
            Toast.makeText(activity, "Please fill all mandatory fields...", Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(activity, "Please Enter valid email id", Toast.LENGTH_SHORT).show();
        } else {
            // A new User carrying only the account id, name and e-mail is sent, not the stored
            // user.
            final User changed = new User();
            changed.setUserAccountId(user.getUserAccountId());
            changed.setFullName(full_name);
            changed.setEmailId(email);
            new UpdateUserTask(activity, changed) {
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        // The local user changes only after success and is then persisted, so a
                        // failed save leaves storage untouched.
                        user.setFullName(full_name);
                        user.setEmailId(email);
                        UserStorage.putUser(activity, user);
                        Toast.makeText(activity, "Profile saved", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Forgets the user, the token, the saved addresses and the cart, then closes with the code.
     */
    private void logout(int resultCode) {
        // Storage and singletons are cleared before the result is set and the activity finishes,
        // so whatever receives the result finds no user, token or cart left.
        UserStorage.clearUserDetails(activity);
        UserStorage.clearAuthenticationToken(activity);
        UserSingleton.getUserSingleton(activity).clearAddressList();
        CartSingleton.getCartSingleton(activity).clearCart();
        activity.setResultCode(resultCode);
        activity.finishActivity();
    }

    public static void createFragment(FragmentManager fragmentManager) {
        long startTime = LoggingWithTime.startTime();
        if (fragmentManager != null) {
            // Reuses the tagged instance and skips the transaction when that instance is already
            // visible.
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new SettingsFragment();
            }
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
