/*
 * Runs the login, sign-up, profile and OTP flows of LoginActivity and UserConnections against the
 * local FoodServer under Robolectric. A plain host activity built in setUp starts each login
 * screen through LoginActivity's start methods, and follow builds the screen from the intent the
 * host recorded. config loads the server's config.json, sets the login type and country, and hands
 * it to ConfigSingleton before each flow, since the screens branch on that type. OTPs are read
 * back from the server's debug endpoint, and waitFor pumps the main looper with short sleeps so
 * background connection work can finish.
 */
package com.briravan.foodcart.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.briravan.foodcart.LoginActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.connections.UserConnections;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ConfigUtil.LoginType;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.FoodServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Starts every LoginActivity and serves as the context for all UserStorage reads and writes.
     */
    private Activity host;

    @Before
    public void setUp() {
        FoodServer.ensureStarted();
        FoodServer.reset();
        // Stored user details are cleared after the host exists because UserStorage needs it as
        // context.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        UserStorage.clearUserDetails(host);
    }

    /** J4: a new number registers with details and the issued OTP, then signs in again by OTP. */
    @Test
    public void registerWithMobileAndOtpThenSignInAgain() throws Exception {
        config(LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN);
        LoginActivity login = guestLogin("LOGIN_ACTION");
        continueWith(login, "9812345678");
        waitFor(() -> login.findViewById(R.id.f_name) != null);
        type(login, R.id.f_name, "Ravi Kumar");
        type(login, R.id.email_id, "ravi@example.com");
        ((CheckBox) login.findViewById(R.id.cb1)).setChecked(true);
        String otp = otp("9812345678");
        // A code that cannot match: 111111 when the issued OTP is 000000, otherwise 000000.
        type(login, R.id.ed_otp, otp.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.sign_up).performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.ed_otp, otp);
        login.findViewById(R.id.sign_up).performClick();
        waitFor(login::isFinishing);
        // The screen finishes with RESULT_LOGIN for its starter to read.
        assertEquals(LoginActivity.RESULT_LOGIN, shadowOf(login).getResultCode());
        User user = UserStorage.getUser(host);
        assertEquals("Ravi Kumar", user.getFullName());

        UserStorage.clearUserDetails(host);
        LoginActivity again = guestLogin("LOGIN_ACTION");
        continueWith(again, "9812345678");
        // A number already registered goes straight to OTP entry, announced by this toast, instead
        // of the details form.
        waitFor(() -> ShadowToast.showedToast("Enter OTP sent to your mobile number."));
        type(again, R.id.tv_otp_no, otp("9812345678"));
        again.findViewById(R.id.btn_otp).performClick();
        waitFor(again::isFinishing);
        assertEquals(user.getUserAccountId(), UserStorage.getUser(host).getUserAccountId());
    }

    /** J5: sign up with OTP and a password, log out, a wrong password is refused, the right one signs in. */
    @Test
    public void signUpSetPasswordLogOutAndSignInWithIt() throws Exception {
        config(LoginType.WITH_PASSWORD);
        LoginActivity.startLoginActivity(host, "LOGIN_ACTION");
        LoginActivity signUp = follow();
        signUp.findViewById(R.id.tv_sign_up).performClick();
        // Idles so the sign-up form is in place before its fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(signUp, R.id.tv_mobile_no, "+91 9823456789");
        type(signUp, R.id.f_name, "Meera Iyer");
        type(signUp, R.id.email_id, "meera@example.com");
        ((CheckBox) signUp.findViewById(R.id.cb1)).setChecked(true);
        signUp.findViewById(R.id.sign_up).performClick();
        waitFor(() -> ShadowToast.showedToast("Enter OTP sent to your mobile number."));
        // The mobile number is typed with its +91 prefix but looked up at the debug endpoint by
        // the ten digits alone.
        type(signUp, R.id.tv_otp_no, otp("9823456789"));
        signUp.findViewById(R.id.btn_otp).performClick();
        waitFor(() -> signUp.findViewById(R.id.ed_password) != null);
        type(signUp, R.id.ed_password, "secret77");
        type(signUp, R.id.ed_re_enter_password, "secret77");
        signUp.findViewById(R.id.btn_register).performClick();
        waitFor(signUp::isFinishing);
        String id = UserStorage.getUser(host).getUserAccountId();

        LoginActivity.startSettingsActivity(host, "SETTINGS_ACTION");
        LoginActivity settings = follow();
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout sets its result and clears the stored user without any wait.
        assertEquals(LoginActivity.RESULT_LOGOUT, shadowOf(settings).getResultCode());
        assertNull(UserStorage.getUser(host));

        LoginActivity.startLoginActivity(host, "LOGIN_ACTION");
        LoginActivity login = follow();
        type(login, R.id.tv_mobile_no, "+91 9823456789");
        type(login, R.id.ed_password, "wrong99");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        type(login, R.id.ed_password, "secret77");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(LoginActivity.RESULT_LOGIN, shadowOf(login).getResultCode());
        assertEquals(id, UserStorage.getUser(host).getUserAccountId());
    }

    /** J6: the profile shows the stored user and saves an edited name on the server. */
    @Test
    public void profileShowsAndSavesAnEditedName() throws Exception {
        config(LoginType.WITH_PASSWORD);
        // Seeds the stored user through a direct login, skipping the screen; the profile below
        // reads that user back.
        UserStorage.putUser(host, UserConnections.login(host, "9000000001", "+91", "customer1"));
        LoginActivity.startSettingsActivity(host, "SETTINGS_ACTION");
        LoginActivity settings = follow();
        assertEquals("+91 9000000001", ((TextView) settings.findViewById(R.id.tv_mobile_no)).getText().toString());
        assertEquals("Asha Rao", ((EditText) settings.findViewById(R.id.f_name)).getText().toString());
        type(settings, R.id.f_name, "Asha Menon");
        settings.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Profile saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha Menon", UserStorage.getUser(host).getFullName());
        // A fresh server login returns the new name, showing the save reached the server and not
        // only local storage.
        assertEquals("Asha Menon", UserConnections.login(host, "9000000001", "+91", "customer1").getFullName());
    }

    /** A steward's login from the start lands in StewardActivity with the permissions stored. */
    @Test
    public void stewardLoginLandsInStewardActivity() throws Exception {
        config(LoginType.WITH_PASSWORD);
        // Started with SPLASH_ACTION, a steward's login goes on to StewardActivity instead of only
        // returning a result.
        LoginActivity.startLoginActivity(host, "SPLASH_ACTION");
        LoginActivity login = follow();
        type(login, R.id.tv_mobile_no, "+91 9000000002");
        type(login, R.id.ed_password, "steward1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(StewardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, UserStorage.getOrderProductUserConfig(host).size());
        assertNotNull(UserStorage.getAuthenticationToken(host));
        // Setting the config to null reads back as an empty collection, not null.
        UserStorage.setOrderProductUserConfig(host, null);
        assertTrue("cleared", UserStorage.getOrderProductUserConfig(host).isEmpty());
    }

    /** MobileNumberFragment's branches for a new number, and the skip link. */
    @Test
    public void loginTypesBranchForANewNumber() throws Exception {
        // In this type a new number signs in at once as a guest, and LOGIN_ACTION shows no skip
        // link.
        config(LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_PAYMENT);
        LoginActivity direct = guestLogin("LOGIN_ACTION");
        assertEquals(View.GONE, direct.findViewById(R.id.tv_skip).getVisibility());
        continueWith(direct, "9845678901");
        waitFor(direct::isFinishing);
        assertTrue(UserStorage.getUser(host).isGuest());

        config(LoginType.WITHOUT_PASSWORD_VERIFY_OTP_AT_PAYMENT);
        LoginActivity details = guestLogin("LOGIN_ACTION");
        continueWith(details, "9856789012");
        // This type asks for details but keeps the OTP field hidden.
        waitFor(() -> details.findViewById(R.id.tl_otp) != null);
        assertEquals(View.GONE, details.findViewById(R.id.tl_otp).getVisibility());

        config(LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN);
        LoginActivity otp = guestLogin("LOGIN_ACTION");
        continueWith(otp, "9867890123");
        waitFor(() -> otp.findViewById(R.id.tv_otp_no) != null);

        // Only a HOME_ACTION start is skipped here; skipping finishes with RESULT_CANCELED.
        LoginActivity skip = guestLogin("HOME_ACTION");
        skip.findViewById(R.id.tv_skip).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(skip).getResultCode());
        assertTrue(skip.isFinishing());
    }

    /** An OTP is 6 digits, a resend replaces it, and it works once. */
    @Test
    public void otpIsReplacedOnResendAndUsedOnce() throws Exception {
        config(LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN);
        assertTrue(UserConnections.checkUserRegistered(host, "d1", "9878901234", "", false, LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN, true, "+91"));
        String first = otp("9878901234");
        // Differs from the first call only in its fifth argument and issues a new OTP that
        // replaces the first.
        UserConnections.checkUserRegistered(host, "d1", "9878901234", "", true, LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN, true, "+91");
        String second = otp("9878901234");
        assertTrue(second.matches("\\d{6}"));
        // The two codes can match by chance, so the old one is only tried when it differs; the new
        // one signs up once and its reuse is refused.
        if (!first.equals(second)) {
            assertNull(signUp("9878901234", first));
        }
        assertNotNull(signUp("9878901234", second));
        assertNull(signUp("9878901234", second));
    }

    /** A password needs a fresh OTP check and six characters; only its hash signs in. */
    @Test
    public void passwordNeedsAnOtpCheckAndSixCharacters() throws Exception {
        config(LoginType.WITH_PASSWORD);
        User customer = UserConnections.login(host, "9000000001", "+91", "customer1");
        customer.setPassword("newpass1");
        // Setting a password with no OTP check first is refused.
        assertFalse(UserConnections.setUserPassword(host, customer));

        UserConnections.checkUserRegistered(host, "d1", "9000000001", "", false, LoginType.WITH_PASSWORD, true, "+91");
        User verified = UserConnections.OtpSignUp(host, customer, otp("9000000001"));
        // Five characters are refused and eight accepted; a second change on the same check is
        // refused too.
        verified.setPassword("short");
        assertFalse(UserConnections.setUserPassword(host, verified));
        verified.setPassword("newpass1");
        assertTrue(UserConnections.setUserPassword(host, verified));
        verified.setPassword("again12");
        assertFalse(UserConnections.setUserPassword(host, verified));

        // The old password no longer signs in; only the new one does.
        assertNull(UserConnections.login(host, "9000000001", "+91", "customer1"));
        assertEquals("U100", UserConnections.login(host, "9000000001", "+91", "newpass1").getUserAccountId());
    }

    private User signUp(String mobileNo, String otp) {
        User user = new User();
        user.setMobileNo(mobileNo);
        // Returns null when the server refuses the OTP.
        return UserConnections.signUp(host, user, otp, LoginType.WITHOUT_DETAILS_VERIFY_OTP_AT_LOGIN, true);
    }

    /** The server's config with this login type and India as the only country. */
    private void config(LoginType loginType) throws Exception {
        // The path is relative to the working directory; only the in-memory copy is changed.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8));
        config.getJSONObject("loginconfig").put("login_type", loginType.name()).put("supported_countries", "IN");
        ConfigSingleton.getConfigSingleton().initConfigUtil(host, config);
    }

    private LoginActivity guestLogin(String action) {
        LoginActivity.startGuestLoginActivity(host, action);
        return follow();
    }

    /** The login screen that the host started last. */
    private LoginActivity follow() {
        // Each call takes the next recorded start, so follow always builds the screen started most
        // recently.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void continueWith(LoginActivity login, String mobileNo) {
        // Adds the +91 prefix, matching India as the one supported country.
        type(login, R.id.tv_mobile_no, "+91 " + mobileNo);
        login.findViewById(R.id.btn_continue).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The last OTP the server's SMS stand-in sent to the number. */
    private static String otp(String mobileNo) throws Exception {
        try (InputStream in = new URL(FoodServer.BASE + "/debug/otp?mobileno=" + mobileNo).openStream()) {
            // The body is a JSON string, so stripping quotes leaves the digits.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"", "");
        }
    }

    /** Runs the main looper while the tasks' background threads work, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds by failing the timed-out assertion; each pass idles the main
        // looper, then sleeps 50 ms for background threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
