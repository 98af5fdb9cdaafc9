/*
 * Drives GestureAccessibilityService under Robolectric through the overlay views it creates for
 * the top bar and the two top corners. Each test stores settings with start, which commits them
 * and then connects the service through Host. It then either sends touches with Host.gesture or
 * Host.touch, or calls the service's methods directly. The outcome is read back from Robolectric
 * shadows: global actions performed, system settings, audio and ringer state, started activities,
 * toasts and the window manager's view list. The views topView, leftView, rightView, dimView and
 * layoutWatchView are static fields of the service, reached through the static import, and are set
 * only after start has connected.
 */
package com.app.skillist.gesturebar.service;

import static android.accessibilityservice.AccessibilityService.*;
import static com.app.skillist.gesturebar.service.GestureAccessibilityService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.android.vending.billing.InAppStore;
import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The service times holds with System.currentTimeMillis: instrumenting its package puts that on
// Robolectric's clock, which Host.idle moves.
@Config(instrumentedPackages = "com.app.skillist.gesturebar.service")
public class GestureAccessibilityServiceTest {
    /**
     * The service connected by the latest start; every helper below reads its shadow, so each one
     * needs start to have run first.
     */
    GestureAccessibilityService gas;

    /** Stores the settings as the screens do (key, value pairs), then lets the system connect the service. */
    GestureAccessibilityService start(Object... kv) {
        // The settings must be committed before Host.connect, because the assertions that follow
        // each start expect views and actions to match these values straight after connecting.
        android.content.SharedPreferences.Editor e = Host.prefs().edit();
        // Arguments come in key, value pairs; an odd count makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            // Colour literals such as 0xff112233 are negative int values and autobox to Integer,
            // so they are stored with putInt; any value that is neither Boolean nor Integer is
            // cast to String and fails with ClassCastException if it is not one.
            if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) e.putInt(k, (Integer) v);
            else e.putString(k, (String) v);
        }
        // commit writes synchronously, unlike apply, so the values are already in place when the
        // service reads them during connect.
        e.commit();
        return gas = Host.connect();
    }

    List<Integer> globals() {
        // Global action ids in the order the service performed them; the list belongs to one
        // service instance, so it starts empty again after a reconnect.
        return shadowOf(gas).getGlobalActionsPerformed();
    }

    static int setting(String name) {
        // -1 is returned only when the setting was never written, which lets a test check that no
        // action touched it.
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), name, -1);
    }

    List<View> windows() {
        // The views the service has added through its window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(gas.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    Intent nextActivity() {
        // Pops the oldest started activity, or returns null when none is left, so each call
        // consumes exactly one launch.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        Host.disconnect();
        // Only the pro flag is cleared, so a test that does not store it runs unpaid.
        Host.prefs().edit().remove("additional_gesture").commit();
    }

    @Test
    public void barAndCornersAppearPerStartKeysWithColoursSizesPositions() {
        start("brightnessStart", true, "brightnessColor", 0xff112233, "brightnessBorderColor", 0xff445566,
                "brightnessBorderSize", 4, "brightnessHeight", 50, "brightnessWidth", 50, "brightnessPositionX", 75,
                "brightnessPositionY", 10, "cornerTopLeftStart", true, "cornerTopLeftColor", 0xff778899,
                "cornerTopLeftSize", 80, "cornerTopRightStart", false);
        // The right corner stays null because its start key is false, so no view was built for it.
        assertTrue(windows().containsAll(Arrays.asList(topView, leftView)));
        assertNull(rightView);
        // The bar's place comes from its layout params, read the same way from the corner views
        // below.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) topView.getLayoutParams();
        // 320 px wide screen: 50 % wide, x 75 is a quarter right of the centre
        assertEquals(Arrays.asList(50, 160, 80, 10, Gravity.TOP | Gravity.CENTER_HORIZONTAL),
                Arrays.asList(p.height, p.width, p.x, p.y, p.gravity));
        GradientDrawable bg = (GradientDrawable) topView.getBackground();
        assertEquals(0xff112233, shadowOf(bg).getLastSetColor());
        assertEquals(0xff445566, shadowOf(bg).getStrokeColor());
        assertEquals(4, shadowOf(bg).getStrokeWidth());
        p = (WindowManager.LayoutParams) leftView.getLayoutParams();
        assertEquals(Arrays.asList(80, 80, Gravity.TOP | Gravity.START), Arrays.asList(p.height, p.width, p.gravity));
        assertEquals(0xff778899, shadowOf((GradientDrawable) leftView.getBackground()).getLastSetColor());
        // Index 4 of a GradientDrawable's radii is the x radius of the bottom-right corner, which
        // is the inner corner of a top-left view.
        assertEquals(400f, ((GradientDrawable) leftView.getBackground()).getCornerRadii()[4], 0);

        Host.prefs().edit().putBoolean("cornerTopRightStart", true).putInt("cornerTopRightSize", 70).commit();
        // reloadGestures rereads the stored keys while the service keeps running, and the idle
        // lets a delayed add run before the check.
        gas.reloadGestures();
        Host.idle(600);
        assertTrue(windows().contains(rightView));
        p = (WindowManager.LayoutParams) rightView.getLayoutParams();
        // The corner size gives both width and height, and the right corner is anchored with END
        // instead of START.
        assertEquals(Arrays.asList(70, Gravity.TOP | Gravity.END), Arrays.asList(p.width, p.gravity));
    }

    @Test
    public void tapsAndSwipesRunTheStoredActions() {
        start("brightnessStart", true, "cornerTopLeftStart", true, "cornerTopRightStart", true,
                "Top Single Tap", 16, "Top Swipe Down", 23, "Top Swipe Left", 3, "Top Swipe Right", 2,
                "Top Left Single Tap", 21, "Top Left Swipe Down", 6, "Top Left Swipe Right", 1,
                "Top Right Single Tap", 22, "Top Right Swipe Down", 7, "Top Right Swipe Left", 8);
        // Music volume starts at 5, so the corner taps can be measured: the left tap raises it to
        // 6 and the right tap lowers it back to 5.
        AudioManager audio = (AudioManager) gas.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        WifiManager wifi = (WifiManager) gas.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is compared with its own starting state, so the check holds whether the shadow
        // begins with it on or off.
        boolean wifiOn = wifi.isWifiEnabled();
        // Host.gesture takes the view, the touch-down x and y, the move dx and dy, and how long
        // the finger stays down in ms; 0, 0, 0 is a plain tap.
        Host.gesture(topView, 160, 20, 0, 0, 0);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        Host.gesture(topView, 160, 20, 0, 80, 0);
        // Swipe down on the top bar writes ACCELEROMETER_ROTATION as 1.
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        Host.gesture(topView, 160, 20, -80, 0, 0);
        Host.gesture(topView, 160, 20, 80, 0, 0);
        Host.gesture(leftView, 20, 20, 0, 0, 0);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Host.gesture(leftView, 20, 20, 0, 80, 0);
        Host.gesture(leftView, 20, 20, 80, 0, 0);
        Host.gesture(rightView, 300, 20, 0, 0, 0);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Host.gesture(rightView, 300, 20, 0, 80, 0);
        Host.gesture(rightView, 300, 20, -80, 0, 0);
        // no action for swipe up, nor for a swipe away from the screen on a corner
        Host.gesture(topView, 160, 20, 0, -80, 0);
        Host.gesture(leftView, 20, 20, -80, 0, 0);
        Host.gesture(rightView, 300, 20, 80, 0, 0);
        // The stored ids 3, 2, 6, 1, 7 and 8, in gesture order, give these six actions; the swipe
        // up and the two outward corner swipes add nothing to the list.
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_NOTIFICATIONS,
                GLOBAL_ACTION_HOME, GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_POWER_DIALOG), globals());
    }

    @Test
    public void swipeDirectionFollowsTheLargerAxisBeyond40Pixels() {
        start("brightnessStart", true, "Top Single Tap", 1, "Top Swipe Down", 6, "Top Swipe Left", 3,
                "Top Swipe Right", 2);
        // The expected list traces these moves: below 40 px on both axes is a tap, as with (39,
        // -39); exactly 40 is a swipe; otherwise the larger axis decides. On a tie a downward move
        // counts as down, as with (-50, 50) and (50, 50), while an upward one counts as
        // horizontal: (50, -50) runs right and (-50, -50) runs left.
        int[][] moves = { { -30, 20 }, { 39, -39 }, { 40, 0 }, { 0, 40 }, { -40, 0 }, { -100, -30 }, { -20, -100 },
                { 50, 60 }, { 60, 50 }, { -50, 50 }, { 50, -50 }, { -50, -50 }, { 50, 50 } };
        for (int[] m : moves) Host.gesture(topView, 100, 10, m[0], m[1], 0);
        int h = GLOBAL_ACTION_HOME, d = GLOBAL_ACTION_NOTIFICATIONS, l = GLOBAL_ACTION_BACK, r = GLOBAL_ACTION_RECENTS;
        // (-20, -100) is a swipe up, which runs nothing
        assertEquals(Arrays.asList(h, h, r, d, l, l, d, r, d, r, l, d), globals());
    }

    @Test
    public void cornerHoldsRunLongPressAndWaitActionsOnlyWithPro() {
        Object[] settings = { "cornerTopLeftStart", true, "cornerTopRightStart", true, "Top Left Long Press", 1,
                "Top Left Swipe Down & Wait", 6, "Top Left Swipe Right & Wait", 2, "Top Right Long Press", 3,
                "Top Right Swipe Down & Wait", 8, "Top Right Swipe Left & Wait", 7 };
        // The same gestures run twice: first with a paid purchase, then with the flag false, when
        // the expected list is empty.
        for (boolean pro : new boolean[] { true, false }) {
            Host.prefs().edit().putBoolean("additional_gesture", pro).commit();
            // Ownership is recorded only in the pro round, so the flag and the store agree on
            // paid.
            if (pro) InAppStore.setOwnedForTest("additional_gesture", "order-1");
            start(settings);
            // default level 10: a move after 550 ms is a hold-and-swipe, a still finger holds at 700 ms
            Host.gesture(leftView, 20, 20, 0, 0, 700);
            Host.gesture(leftView, 20, 20, 0, 80, 600);
            Host.gesture(leftView, 20, 20, 80, 0, 600);
            // A 10, 10 move stays under the 40 px swipe limit, and the expected list gives the
            // right corner's long-press action (3, BACK) for it.
            Host.gesture(rightView, 300, 20, 10, 10, 600);
            Host.gesture(rightView, 300, 20, 0, 80, 600);
            Host.gesture(rightView, 300, 20, -80, 0, 600);
            assertEquals(pro ? Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_RECENTS,
                    GLOBAL_ACTION_BACK, GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_QUICK_SETTINGS)
                    : Arrays.asList(), globals());
            // Disconnecting lets the next round's start connect a new instance, so globals()
            // starts empty again.
            Host.disconnect();
        }
    }

    @Test
    public void holdTimingFollowsTheWaitTimeLevel() {
        Host.prefs().edit().putBoolean("additional_gesture", true).commit();
        InAppStore.setOwnedForTest("additional_gesture", "order-1");
        // level 2: holdDelay 350 ms, longHoldDelay 500 ms
        start("waitTimeLevel", 2, "brightnessStart", true, "cornerTopLeftStart", true, "Top Single Tap", 6,
                "Top Left Single Tap", 3, "Top Left Long Press", 1);
        // 349 ms is one short of the level-2 holdDelay, so lifting counts as a tap (action 3,
        // BACK). At 350 ms the lift runs the long-press action (1, HOME).
        Host.gesture(leftView, 20, 20, 0, 0, 349);
        Host.gesture(leftView, 20, 20, 0, 0, 350);
        Host.touch(leftView, MotionEvent.ACTION_DOWN, 20, 20);
        // At 499 ms the still finger has fired nothing; the extra 1 ms reaches longHoldDelay
        // (500), the long press fires HOME while the finger is still down, and the lift then adds
        // nothing.
        Host.idle(499);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME), globals());
        Host.idle(1);
        Host.touch(leftView, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_HOME), globals());
        // the top bar turns into the brightness slider at holdDelay, and then runs no action
        Host.gesture(topView, 64, 10, 0, 0, 349);
        // The 349 ms top tap ran action 6, the fourth entry; the 350 ms hold adds none because the
        // bar became the slider.
        assertEquals(4, globals().size());
        Host.gesture(topView, 64, 10, 0, 0, 350);
        assertEquals(4, globals().size());
        // x 64 is half of the 128 px bar, so 255 × 64 / 128 = 127.5, stored as 127.
        assertEquals(127, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void holdOnTopBarDragsBrightnessAndDimsBelowZeroWithExtendedRange() {
        start("brightnessStart", true, "Top Single Tap", 1);
        View top = topView; // 40 % of 320 = 128 px wide
        Host.touch(top, MotionEvent.ACTION_DOWN, 64, 10);
        // Holding past holdDelay turns the bar into the slider, which first switches brightness to
        // manual mode.
        Host.idle(600);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        Host.touch(top, MotionEvent.ACTION_MOVE, 32, 10);
        // 255 × 32 / 128 = 63.75, stored as 63.
        assertEquals(63, setting(Settings.System.SCREEN_BRIGHTNESS));
        Host.touch(top, MotionEvent.ACTION_MOVE, 500, 10);
        // x 500 is past the bar's end and is clamped to 255; x -5 below is clamped to 0.
        assertEquals(255, setting(Settings.System.SCREEN_BRIGHTNESS));
        Host.touch(top, MotionEvent.ACTION_MOVE, -5, 10);
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS));
        Host.touch(top, MotionEvent.ACTION_UP, -5, 10);
        // Without the extended range the value never goes below zero, so the dim overlay is never
        // added.
        assertFalse(windows().contains(dimView));

        // the brightness screen's software-level switch
        Host.prefs().edit().putBoolean("brightnessSoftwareLevel", true).commit();
        // Both the stored key and the service call are set, as the brightness screen's switch
        // does.
        gas.setExtendedBrightness(true);
        Host.touch(top, MotionEvent.ACTION_DOWN, 64, 10);
        Host.idle(600);
        Host.touch(top, MotionEvent.ACTION_MOVE, 0, 10);
        assertTrue(windows().contains(dimView));
        // With the extended range, the left end shows the dim overlay and the system brightness is
        // held at 0.
        assertEquals(0.7f, dimView.getAlpha(), 0.001f);
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS));
        Host.touch(top, MotionEvent.ACTION_MOVE, 16, 10);
        // Both alphas equal 0.007 per level below zero: 56 × 0.007 = 0.392, and the 0.7 at x 0
        // matches level -100.
        assertEquals(0.392f, dimView.getAlpha(), 0.001f); // level -56
        Host.touch(top, MotionEvent.ACTION_MOVE, 64, 10);
        assertFalse(windows().contains(dimView));
        // Once the level is back above zero the overlay is removed and the system value is written
        // again.
        assertEquals(77, setting(Settings.System.SCREEN_BRIGHTNESS));
        Host.touch(top, MotionEvent.ACTION_UP, 64, 10);
        // The stored tap action 1 never ran, because every touch here became a slider hold.
        assertTrue(globals().isEmpty());
    }

    @Test
    public void volumeStepsStopAtTheLimits() {
        start();
        AudioManager audio = (AudioManager) gas.getSystemService(Context.AUDIO_SERVICE);
        // Each row is start volume, action id and volume after; 15 is the top of the music stream
        // here.
        String max = gas.getString(R.string.volume_max), min = gas.getString(R.string.volume_min);
        // start volume, action, volume after (lowering from 1 the shadow keeps 1)
        int[][] steps = {
                { 13, 21, 14 }, { 14, 21, 15 }, { 15, 21, 15 }, { 2, 22, 1 }, { 1, 22, 1 }, { 0, 22, 0 },
                { 3, 28, 15 }, { 15, 28, 15 }, { 9, 29, 0 }, { 0, 29, 0 } };
        String[] toasts = { null, max, max, null, min, min, null, max, null, min };
        for (int i = 0; i < steps.length; i++) {
            // Resetting first makes getTextOfLatestToast return null when a step shows no toast.
            ShadowToast.reset();
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, steps[i][0], 0);
            // The second argument is null and the label names the slot the action belongs to.
            gas.performGestureAction(steps[i][1], null, "Top Single Tap");
            assertEquals(steps[i][2], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The limit toasts follow the table: 21 shows max when it reaches 15 (step 1) and at
            // 15 (step 2), but no min toast on 2 → 1 (step 3); the toast appears only at the
            // bottom, from 1 or 0.
            assertEquals("step " + i, toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // 44 always shows the new level
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        gas.performGestureAction(44, null, "Top Single Tap");
        // 44 raises the volume 5 → 6 and shows the action's own label with the new level.
        assertEquals(gas.getString(R.string.action21) + " : 6", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringerCyclesNormalAndVibrateOnlyWithPolicyAccess() {
        start();
        AudioManager audio = (AudioManager) gas.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager nm = (NotificationManager) gas.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without notification policy access, action 19 leaves the ringer unchanged and opens the
        // policy access screen instead.
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        gas.performGestureAction(19, null, "");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL };
        // With access, 19 goes from normal to vibrate and then back to normal.
        for (int mode : modes) {
            gas.performGestureAction(19, null, "");
            assertEquals(mode, audio.getRingerMode());
        }
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        gas.performGestureAction(41, null, "");
        // From silent, 41 sets the ringer to normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void withoutWriteSettingsRotationAndTopBarOpenThePermissionScreen() {
        start("brightnessStart", true, "cornerTopLeftStart", true, "Top Left Single Tap", 23);
        // MODE_ERRORED on OP_WRITE_SETTINGS stands for the write-settings permission being denied.
        shadowOf((AppOpsManager) gas.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), gas.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The corner tap stores rotation (23), and the top bar tap has no stored action; both
        // still open the write-settings screen for this package.
        for (View v : new View[] { leftView, topView }) {
            Host.gesture(v, 20, 20, 0, 0, 0);
            Intent i = nextActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, i.getAction());
            assertEquals("package:" + gas.getPackageName(), i.getDataString());
        }
        // -1 shows rotation was never written while the permission was missing.
        assertEquals(-1, setting(Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void launchesTheStoredAppAndUri() {
        start("brightnessStart", true, "Top Single Tap", 14, "Top Single Tap PackageName", "com.app.skillist.gesturebar",
                "Top Swipe Down", 15, "Top Swipe Down URI", "https://example.com/a", "Top Swipe Left", 14,
                "Top Swipe Left PackageName", "com.app.skillist.gesturebar",
                "Top Swipe Left ActivityName", "com.app.skillist.gesturebar.activity.BarLeftActivity", "Top Swipe Right", 24);
        Host.gesture(topView, 160, 20, 0, 0, 0);
        // With only a package name, action 14 starts that package's launch activity, here
        // MainActivity.
        assertEquals("com.app.skillist.gesturebar.activity.MainActivity", nextActivity().getComponent().getClassName());
        Host.gesture(topView, 160, 20, 0, 80, 0);
        Intent uri = nextActivity();
        // Action 15 opens the stored URI with ACTION_VIEW.
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "https://example.com/a"), Arrays.asList(uri.getAction(), uri.getDataString()));
        Host.gesture(topView, 160, 20, -80, 0, 0);
        // With an ActivityName, that exact activity starts instead of the launch one.
        assertEquals("com.app.skillist.gesturebar.activity.BarLeftActivity", nextActivity().getComponent().getClassName());
        Host.gesture(topView, 160, 20, 80, 0, 0); // a service starts the voice command in a new task
        Intent voice = nextActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VOICE_COMMAND, Intent.FLAG_ACTIVITY_NEW_TASK),
                Arrays.asList(voice.getAction(), voice.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void pauseHidesEveryViewWithNotificationAndTileAndBothResume() throws Exception {
        start("brightnessStart", true, "cornerTopLeftStart", true, "cornerTopRightStart", true, "bottomStart", true,
                "Top Single Tap", 27);
        View bottom = null;
        // Only bottomStart is on among GestureService's regions, so the last non-null view is the
        // bottom bar.
        for (GestureService.Region r : GestureService.instance.regions) if (r.view != null) bottom = r.view;
        View[] views = { topView, leftView, rightView, bottom };
        NotificationManager nm = (NotificationManager) gas.getSystemService(Context.NOTIFICATION_SERVICE);
        QuickSettingService tile = Robolectric.buildService(QuickSettingService.class).create().get();
        // The top tap runs action 27, which pauses; both rounds begin paused.
        Host.gesture(topView, 160, 20, 0, 0, 0);
        for (int round = 0; round < 2; round++) {
            for (View v : views) assertEquals(View.GONE, v.getVisibility());
            tile.onStartListening();
            // Tile state 1 is Tile.STATE_INACTIVE while paused, and 2 is STATE_ACTIVE once
            // resumed.
            assertEquals(1, tile.getQsTile().getState());
            android.app.Notification n = shadowOf(nm).getNotification(GestureSettingKeys.pauseNotificationId);
            if (round == 0) {
                // Sending the notification's PendingIntent resumes; idle(0) runs the work it posts
                // before the checks.
                n.contentIntent.send(); // the user taps the notification
                Host.idle(0);
            } else {
                tile.onClick();
            }
            // Resuming from either the notification or the tile cancels the pause notification.
            assertNull(shadowOf(nm).getNotification(GestureSettingKeys.pauseNotificationId));
            for (View v : views) assertEquals(View.VISIBLE, v.getVisibility());
            tile.onStartListening();
            assertEquals(2, tile.getQsTile().getState());
            // Clicking the tile pauses again, so round 1 starts paused and resumes through the
            // tile.
            if (round == 0) tile.onClick(); // a tile click pauses as well
        }
    }

    @Test
    public void markedViewsHideInsideWatchedAppsAndReturnElsewhere() {
        // The watched packages are separated by spaces; disableTopLCorner false keeps the left
        // corner out of the hiding.
        start("brightnessStart", true, "cornerTopLeftStart", true, "cornerTopRightStart", true,
                "disableApplication", "com.game.one com.game.two", "disableTopLCorner", false);
        View[] views = { topView, leftView, rightView };
        // Each row is package, window class and the visibilities of the top bar, left corner and
        // right corner (8 is View.GONE, 0 is View.VISIBLE).
        String[][] windows = { { "com.game.one", "com.game.one.Main", "8 0 8" }, // top and right marked
                { "com.other", "android.widget.Toast", "8 0 8" }, // widgets don't count
                { "com.other", "com.other.Main", "0 0 0" }, { "com.game.two", "com.game.two.Play", "8 0 8" } };
        // The rows run in order, so a row inherits the state left by the one before; the Toast row
        // keeps the game's hidden state.
        for (String[] w : windows) {
            AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            e.setPackageName(w[0]);
            e.setClassName(w[1]);
            gas.onAccessibilityEvent(e);
            String[] vis = w[2].split(" ");
            // The class name is the failure message, so a failure shows which window broke it.
            for (int i = 0; i < 3; i++) assertEquals(w[1], Integer.parseInt(vis[i]), views[i].getVisibility());
        }
    }

    @Test
    public void rotationRelaysTheTopBarAndTellsGestureService() {
        start("brightnessStart", true, "brightnessWidth", 50, "brightnessPositionX", 75, "brightnessHeight", 50);
        // Switching to landscape changes the reported screen; layoutWatchView's relayout at height
        // 320 triggers the new layout.
        RuntimeEnvironment.setQualifiers("+land");
        layoutWatchView.layout(0, 0, 0, 320);
        // 50 % of 470 is 235, and a quarter of 470 is 117.5, stored as 117.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) topView.getLayoutParams();
        // 50 % and a quarter of the 470 px landscape width; the height stays in pixels
        assertEquals(Arrays.asList(235, 117, 50), Arrays.asList(p.width, p.x, p.height));
        assertEquals(Arrays.asList(470, 320), Arrays.asList(GestureService.instance.screenWidth,
                GestureService.instance.screenHeight));
    }
}
