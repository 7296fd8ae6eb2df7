package com.briravan.foodcart.util.logging;

import android.util.Log;

/**
 * Logs how long a method ran, measured from the value startTime() returned at its start.
 */
public class LoggingWithTime {

    public static long startTime() {
        return System.currentTimeMillis();
    }

    public static void getRunDurnation(String tag, String methodName, long startTime) {
        // Logged at debug level as now minus startTime. For example, a start of 1500 read at 1620
        // gives 120 ms.
        Log.d(tag, methodName + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
