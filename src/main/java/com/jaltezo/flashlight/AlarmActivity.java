/*
 * Fills the window with one plain view and steps its background through a colour array every 500
 * ms while the activity is in the foreground. onCreate keeps the screen on at full brightness and
 * paints the first colour. onResume posts a Runnable that reposts itself, and onPause removes it.
 * Subclasses change the palette by overriding colors() or the sequence by overriding nextColor().
 */
package com.jaltezo.flashlight;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * Flashes the whole screen at full brightness, taking the next colour every 500 ms while shown.
 * Style 1 (alarm) gives red and blue, style 2 (first aid) red and white.
 */
public class AlarmActivity extends AppCompatActivity {
    private View screen;
    private int[] colors;
    private int mIndex = 0;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
        screen = new View(this);
        setContentView(screen);
        colors = colors();
        screen.setBackgroundColor(colors[0]);
    }

    protected int[] colors() {
        if (getIntent().getIntExtra("style", 1) == 2) {
            return new int[]{Color.RED, Color.WHITE};
        }
        return new int[]{Color.RED, Color.BLUE};
    }

    protected int nextColor() {
        // Wraps round: with two colours the index goes 1, 0, 1, and with one colour it stays 0.
        mIndex = (mIndex + 1) % colors.length;
        return colors[mIndex];
    }

    Runnable mRunnable = new Runnable() {
        public void run() {
            screen.setBackgroundColor(nextColor());
            // Reposting keeps the cycle going until onPause removes the callback.
            mHandler.postDelayed(mRunnable, 500);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(mRunnable, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }
}
