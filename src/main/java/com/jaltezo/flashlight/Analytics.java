package com.jaltezo.flashlight;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's events. No analytics service is reachable, so each event goes to the log.
 */
public class Analytics {
    private static Analytics mInstance = null;

    public static synchronized Analytics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Analytics();
        }
        return mInstance;
    }

    public void _sendEvent(String category, String action, String label) {
        Log.i("Analytics", category + " " + action + " " + label);
    }
}
