package com.briravan.foodcart.connections;

import android.app.Activity;
import android.content.Context;

import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.FeedBack;
import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.ConfigUtil;

import java.util.List;

/**
 * Placeholder: only the members its callers use, until its own issue writes it.
 */
public class UserConnections extends Connections {

    public static Boolean checkUserRegistered(Activity activity, String uuid, String mobileNo, String otpType, boolean resend,
                                              ConfigUtil.LoginType loginType, boolean sendOtp, String countryCode) {
        throw new UnsupportedOperationException();
    }

    public static Boolean checkUserRegisteredWithoutOTP(Activity activity, String mobileNo, String countryCode) {
        throw new UnsupportedOperationException();
    }

    public static User OtpSignUp(Activity activity, User user, String otp) {
        throw new UnsupportedOperationException();
    }

    public static User signUp(Activity activity, User user, String otp, ConfigUtil.LoginType loginType, boolean verify) {
        throw new UnsupportedOperationException();
    }

    public static boolean setUserPassword(Activity activity, User user) {
        throw new UnsupportedOperationException();
    }

    public static Boolean updateFireBaseDetails(Context context, Firebase firebase) {
        throw new UnsupportedOperationException();
    }

    public static Boolean stewardLogout(Activity activity, String userId) {
        throw new UnsupportedOperationException();
    }

    public static boolean submitFeedback(Activity activity, String orderId, FeedBack feedBack) {
        throw new UnsupportedOperationException();
    }

    public static List<AddressLog> getAddressLogList(Activity activity, String userAccountId) {
        throw new UnsupportedOperationException();
    }
}
