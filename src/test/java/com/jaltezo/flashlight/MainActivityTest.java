/*
 * Drives MainActivity under Robolectric and checks its torch, gear levels, screen brightness,
 * click sound, dialogs, analytics log lines and teardown. start() sets whether the device reports
 * a camera flash before the activity is built, so each test picks the torch path or the screen
 * path. Helpers read private fields by name and ask shadows for the torch mode, played sounds and
 * the level image. Timing is checked by advancing the main looper in fixed steps of virtual time.
 * Tests that expect the app to exit install NoExit, and the @After hook removes it.
 */
package com.jaltezo.flashlight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** A camera that another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Any RuntimeException from open() makes the camera unavailable; the test that uses
            // this shadow checks only the alert and the screen light that follow.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Turns System.exit into an exception, so that the test JVM lives on. */
    private static class NoExit extends SecurityManager {
        /**
         * Allowing every other permission check lets the rest of the test run normally under this
         * manager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The exception unwinds out of the call that tried to exit, which is what assertThrows
            // catches.
            throw new SecurityException("exit " + status);
        }
    }

    private void start(boolean flash) {
        // Set before buildActivity so that the activity's setup sees whether a flash exists.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work posted within the first 200 ms, so state that startup schedules is in place
        // before any assertion.
        idle(200);
    }

    private void idle(long ms) {
        // idleFor runs tasks due within that span of virtual time without really waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private Camera camera() {
        // The field is read by name, so renaming it breaks these tests only when they run.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    private boolean torch() {
        // equals on the constant gives false for any other mode, including null.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(camera().getParameters().getFlashMode());
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private boolean clicked() {
        SoundPool pool = ReflectionHelpers.getField(activity, "mSoundPool");
        boolean played = shadowOf(pool).wasResourcePlayed(R.raw.btnclick);
        // Clearing makes each call report only the clicks played since the previous call.
        shadowOf(pool).clearPlayed();
        return played;
    }

    /** Drags across the gear by dx pixels, as a finger would. */
    private void turnGear(float dx) {
        View gear = activity.findViewById(R.id.topGear);
        long now = SystemClock.uptimeMillis();
        gear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 80, 0));
        // A single move carries the whole dx, so GearView sees it at once: 40 px is one step and
        // 400 px is ten.
        gear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 80, 0));
        gear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 80, 0));
    }

    /** How long each of the next count flashes of the torch lasts, in ms, skipping the one under way. */
    private List<Long> flashes(int count) {
        List<Long> lengths = new ArrayList<>();
        long since = -1;
        boolean was = torch();
        // Sampling every 100 ms for at most 30 s of looper time makes the lengths multiples of 100
        // and ends with a short list when the light stops changing.
        for (long t = 0; lengths.size() < count && t < 30000; t += 100) {
            idle(100);
            boolean now = torch();
            if (now && !was) {
                since = t;
            } else if (!now && was && since >= 0) {
                // Example: on at t=300 and off at t=1300 records 1000.
                lengths.add(t - since);
            }
            was = now;
        }
        return lengths;
    }

    private int levelShown() {
        // Gives the drawable resource id the background was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.level_img).getBackground()).getCreatedFromResId();
    }

    private boolean backKey() {
        // The result says whether the down event was consumed; the up event completes the key
        // press.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return handled;
    }

    @After
    public void allowExit() {
        // Removing the manager keeps a NoExit set by one test from reaching later tests or the
        // runner's own exit.
        System.setSecurityManager(null);
    }

    @Test
    public void startKeepsScreenOnAtFullBrightnessWithTheTorchAndSoundOn() {
        start(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1.0f, brightness(), 0f);
        assertTrue(activity.findViewById(R.id.on_off).isSelected());
        assertTrue(torch());
        assertTrue(activity.findViewById(R.id.sound).isSelected());
        // The click was already played during startup, with sound selected from the start.
        assertTrue(clicked());
    }

    @Test
    public void switchTurnsTheTorchOrWithoutFlashTheLedPanel() {
        start(true);
        click(R.id.on_off);
        assertFalse(torch());
        click(R.id.on_off);
        assertTrue(torch());

        // Builds a new activity with no flash feature, which shows the LED panel in place of the
        // torch.
        start(false);
        assertEquals(View.VISIBLE, visibility(R.id.LedLayout));
        click(R.id.on_off);
        assertEquals(View.GONE, visibility(R.id.LedLayout));
    }

    @Test
    public void gearGivesSteadyBlinkingAndSosLight() {
        start(true);
        // GearView starts at level 1: +40 px brings it to 2, shown as level_1. +400 px is ten
        // steps, clamped at 10 and shown as level_9. -360 px brings it back to 1, shown as level_0
        // with a steady light. -40 px reaches 0, which shows the SOS image.
        turnGear(40);
        assertEquals(Arrays.asList(1000L, 1000L), flashes(2));
        assertEquals(R.drawable.level_1, levelShown());
        turnGear(400);
        assertEquals(Arrays.asList(200L, 200L), flashes(2));
        assertEquals(R.drawable.level_9, levelShown());

        turnGear(-360);
        assertEquals(R.drawable.level_0, levelShown());
        assertEquals(Arrays.asList(), flashes(1));
        assertTrue(torch());

        turnGear(-40);
        assertEquals(R.drawable.level_s, levelShown());
        // The pattern uses 500 ms shorts and 1000 ms longs. Because the flash under way is
        // skipped, only two shorts come before the three longs.
        assertEquals(Arrays.asList(500L, 500L, 1000L, 1000L, 1000L, 500L, 500L, 500L), flashes(8));

        click(R.id.on_off);
        turnGear(80);
        // With the switch off, turning the gear starts no flashing and leaves the torch off.
        assertEquals(Arrays.asList(), flashes(1));
        assertFalse(torch());
    }

    @Test
    public void soundButtonTurnsTheClickOffAndOn() {
        start(true);
        // Discards the startup click so the checks below see only new ones.
        clicked();
        click(R.id.sound);
        assertFalse(activity.findViewById(R.id.sound).isSelected());
        click(R.id.on_off);
        assertFalse(clicked());
        click(R.id.sound);
        // Turning sound back on plays a click for that press itself.
        assertTrue(clicked());
        click(R.id.on_off);
        assertTrue(clicked());
    }

    @Test
    public void ledPanelOpensAtFullBrightnessAndCloses() {
        // 102 of the 0..255 system range is 0.4, the brightness the window returns to when the
        // panel closes.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_brightness", 102);
        start(true);
        click(R.id.led);
        assertEquals(View.VISIBLE, visibility(R.id.LedLayout));
        assertEquals(1.0f, brightness(), 0f);
        click(R.id.ledClose);
        assertEquals(View.GONE, visibility(R.id.LedLayout));
        assertEquals(0.4f, brightness(), 0f);
    }

    @Test
    public void moreFunctionsDialogOpensOverItsBackgroundAndCancels() {
        start(true);
        click(R.id.other);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.led2));
        assertEquals(View.VISIBLE, visibility(R.id.other_bg));
        dialog.cancel();
        // Runs the cancel handling posted to the main looper, so the background is hidden before
        // the check.
        idle(0);
        assertEquals(View.GONE, visibility(R.id.other_bg));
    }

    @Test
    public void buttonPressesAreSentToAnalytics() {
        start(true);
        click(R.id.other);
        ShadowDialog.getLatestDialog().findViewById(R.id.help).performClick();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.add(item.msg);
        }
        // Each press logs its category, action and label joined by spaces, in the order of the
        // presses.
        assertEquals(Arrays.asList("InApp AppPlayAction other function btn click",
                "InApp AppPlayAction help btn click"), events);
    }

    @Test
    public void firstBackKeyShowsTheRatingDialogOnceAndLaterOnesLeave() {
        start(true);
        assertTrue(backKey());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checks only that an animation is set on the head view, not which one.
        assertNotNull(dialog.findViewById(R.id.head).getAnimation());
        dialog.findViewById(R.id.rating).performClick();
        assertFalse(dialog.isShowing());
        // The shadow records the started intent instead of launching it.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.jaltezo.flashlight", market.getDataString());

        Camera camera = camera();
        System.setSecurityManager(new NoExit());
        // The second back press leads to an exit, which NoExit turns into a SecurityException. The
        // camera release and finishing are checked after it.
        assertThrows(SecurityException.class, this::backKey);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingWithNoStoreToastsNotFound() {
        start(true);
        // With this set, starting an activity that no app can handle throws, so rating takes the
        // no-store path and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        backKey();
        ShadowDialog.getLatestDialog().findViewById(R.id.rating).performClick();
        assertEquals(activity.getString(R.string.not_found_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dislikeLeavesTheApp() {
        start(true);
        backKey();
        System.setSecurityManager(new NoExit());
        assertThrows(SecurityException.class,
                () -> ShadowDialog.getLatestDialog().findViewById(R.id.dislike).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraInUseIsToldAndTheScreenIsTheLight() {
        // BusyCamera makes opening the camera fail, so the activity shows the in-use alert and
        // lights the screen view instead.
        start(true);
        assertEquals(activity.getString(R.string.camera_useing),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, visibility(R.id.screen_flash));
        click(R.id.on_off);
        assertEquals(View.GONE, visibility(R.id.screen_flash));
    }

    @Test
    public void pauseStopsBlinkingResumeRelightsAndDestroyReleases() {
        start(true);
        turnGear(40);
        // The torch is dark at 2 s, and it stays dark through 3 s of paused time, which shows that
        // blinking no longer runs.
        idle(2000);
        assertFalse(torch());
        controller.pause();
        idle(3000);
        assertFalse(torch());
        controller.resume();
        idle(200);
        assertTrue(torch());

        Camera camera = camera();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
