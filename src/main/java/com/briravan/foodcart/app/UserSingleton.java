/*
 * Keeps a process-wide cached list of the user's address logs. initInstance replaces the instance,
 * and until it runs getUserSingleton returns null.
 */
package com.briravan.foodcart.app;

import android.app.Activity;

import com.briravan.foodcart.dto.AddressLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserSingleton {
    private static UserSingleton userSingleton;
    private static WeakReference<Activity> activity;
    private List<AddressLog> addressList = null;

    private UserSingleton(){
    }

    public static void initInstance(){
        userSingleton = new UserSingleton();
    }

    public void clearAddressList(){
        if(addressList != null){
            addressList = null;
        }
    }

    /**
     * Records the calling activity as a weak reference on every call, replacing the previous one,
     * before returning the shared instance.
     */
    public static UserSingleton getUserSingleton(Activity currentActivity){
        activity = new WeakReference<>(currentActivity);
        return userSingleton;
    }

    public List<AddressLog> getAddressList(){
        return addressList ;
    }

    public void setAddressList(List<AddressLog> addressLogs){
        this.addressList = addressLogs;
    }
}
