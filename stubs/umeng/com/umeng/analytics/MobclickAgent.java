package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, which cannot be had here: the two calls the app makes
 * only write a log line.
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
