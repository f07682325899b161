package com.jaltezo.flashlight;

import android.graphics.Color;

/**
 * The screen pulses between pink and red.
 */
public class LoveActivity extends AlarmActivity {
    @Override
    protected int[] colors() {
        return new int[]{0xFFFF80AB, Color.RED};
    }
}
