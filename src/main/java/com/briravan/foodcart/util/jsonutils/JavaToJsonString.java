/*
 * Serialises app objects to JSON text through one shared Jackson ObjectMapper. Each method hands
 * its argument straight to writeValueAsString, so field names and shapes come from the DTO classes
 * and Jackson's bean rules. Most methods pass Jackson's IOException on to the caller, while the
 * user-config list turns that failure into a log entry.
 */
package com.briravan.foodcart.util.jsonutils;

import android.util.Log;

import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.Category;
import com.briravan.foodcart.dto.FeedBack;
import com.briravan.foodcart.dto.Firebase;
import com.briravan.foodcart.dto.Reservation;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.dto.UserConfig;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * Turns the app's objects into the JSON strings that are stored and sent to the server.
 */
public class JavaToJsonString {

    private static final String TAG = "JAVA_TO_JSON";
    /**
     * One mapper serves every call, and writing with it keeps no per-call state, so the methods
     * can be called in any order.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public String convertCategories(List<Category> categories) throws IOException {
        return mapper.writeValueAsString(categories);
    }

    public String convert_addresslog(AddressLog addressLog) throws IOException {
        return mapper.writeValueAsString(addressLog);
    }

    public String convert_dineInpojo(Reservation reservation) throws IOException {
        return mapper.writeValueAsString(reservation);
    }

    public String convert_firebase_pojo(Firebase firebase) throws IOException {
        return mapper.writeValueAsString(firebase);
    }

    public String convert_feedback_pojo(FeedBack feedBack) throws IOException {
        return mapper.writeValueAsString(feedBack);
    }

    public String convert_userpojo(User user) throws IOException {
        return mapper.writeValueAsString(user);
    }

    /**
     * Returns null when the list cannot be written.
     */
    public String convert_userCONFIGpojo(List<UserConfig> userConfigs) {
        try {
            return mapper.writeValueAsString(userConfigs);
        } catch (IOException e) {
            // The exception is logged under JAVA_TO_JSON, so a caller that only sees null can find
            // the cause in the log.
            Log.e(TAG, "Error while converting user config to json", e);
            return null;
        }
    }
}
