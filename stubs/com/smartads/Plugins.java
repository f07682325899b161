// Stand-in for the smartads ad service, which can't be had here: it shows no ads, and every call does nothing.
package com.smartads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.smartads.ads.AdBannerType;

public class Plugins {
    public static void onCreate(Activity activity) {
    }

    public static void init(Activity activity) {
    }

    public static void adRequestBanner(Activity activity, AdBannerType type) {
    }

    public static void adRequestNgs(Activity activity) {
    }

    public static void setBannerPosition(Activity activity, RelativeLayout.LayoutParams params) {
    }

    public static void showGameAd(Activity activity, int type) {
    }

    public static void onResume(Activity activity, String page) {
    }

    public static void onPause(Activity activity, String page) {
    }

    public static void onDestroy(Activity activity) {
    }
}
