package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK: the two calls the app makes only write a log line. The
 * served SDK (com.umeng.umsdk:common) cannot run on the JVM that the tests use, because its
 * classes lack the stack map frames that the bytecode verifier needs.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onProfileSignIn(String userId) {
        Log.i(TAG, "onProfileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "onProfileSignOff");
    }
}
