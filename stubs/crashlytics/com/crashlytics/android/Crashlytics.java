package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service's SDK, which is not served: it keeps the calls the app
 * makes, writes what would be reported to the Android log and sends nothing anywhere.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    /**
     * Ends the app as a forced crash does.
     */
    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
