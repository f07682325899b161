package com.jaltezo.flashlight;

import android.graphics.Color;

/**
 * The whole screen as a steady white light at full brightness.
 */
public class LedActivity extends AlarmActivity {
    @Override
    protected int[] colors() {
        return new int[]{Color.WHITE};
    }
}
