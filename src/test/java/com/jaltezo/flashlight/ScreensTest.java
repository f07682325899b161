/*
 * Opens each screen as a user would, through MainActivity's more-functions dialog. It checks the
 * started intent's target class and extras, then builds that screen from the same intent.
 * colorAfter advances the main looper and reads the background colour of the single view the
 * screen put in its content frame. Colour checks therefore follow the 500 ms cycle of
 * AlarmActivity and its subclasses.
 */
package com.jaltezo.flashlight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private ActivityController<? extends Activity> controller;

    /** Presses a button of MainActivity's more-functions dialog, checks that it starts the screen and starts it. */
    private Intent press(int id, Class<? extends Activity> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.other).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Each press replaces controller, so later colorAfter calls read the newest screen.
        controller = Robolectric.buildActivity(screen, intent).setup();
        return intent;
    }

    private int colorAfter(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The cast holds because setBackgroundColor gives the view a ColorDrawable.
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void alarmAndAidFlashTheirColoursUntilPaused() {
        assertEquals(1, press(R.id.alarm, AlarmActivity.class).getIntExtra("style", 0));
        // Red is painted at 0 ms, blue comes on the tick at 500 ms, and red returns at 1000 ms.
        // While paused, 1500 ms more bring no change.
        assertEquals(Color.RED, colorAfter(0));
        assertEquals(Color.BLUE, colorAfter(500));
        assertEquals(Color.RED, colorAfter(500));
        controller.pause();
        assertEquals(Color.RED, colorAfter(1500));

        // Style 2's palette is red then white, so the first tick after 500 ms shows white.
        assertEquals(2, press(R.id.aid, AlarmActivity.class).getIntExtra("style", 0));
        assertEquals(Color.WHITE, colorAfter(500));
    }

    @Test
    public void ledScreenIsSteadyWhiteAtFullBrightness() {
        press(R.id.led2, LedActivity.class);
        // With a single colour, nextColor returns white on each of the three ticks.
        assertEquals(Color.WHITE, colorAfter(1500));
        WindowManager.LayoutParams window = controller.get().getWindow().getAttributes();
        assertEquals(1.0f, window.screenBrightness, 0f);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void ballroomAndLoveChangeColour() {
        press(R.id.ballroom, BallroomActivity.class);
        // Java evaluates the left argument first, so this compares the inherited first colour,
        // red, with the first random one.
        assertNotEquals(colorAfter(0), colorAfter(500));

        press(R.id.love, LoveActivity.class);
        // The palette starts at pink, and the first tick turns it red.
        assertEquals(0xFFFF80AB, colorAfter(0));
        assertEquals(Color.RED, colorAfter(500));
    }

    @Test
    public void helpShowsWhatEachButtonDoes() {
        press(R.id.help, HelpActivity.class);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(controller.get().getString(R.string.help_text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
