/*
 * Keeps one boolean in a private preferences file. isFirst reads it with true as the default, so
 * it reports true until setFirst stores false.
 */
package com.jaltezo.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across starts, whether the rating dialog was shown.
 */
public class ShardUtils {
    private static final String NAME = "flashlight";
    private static final String FIRST = "first";

    public static boolean isFirst(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(FIRST, true);
    }

    public static void setFirst(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(FIRST, false).apply();
    }
}
