/*
 * Robolectric tests for the small services that a top-bar tap starts through
 * GestureAccessibilityService: the control center, screen off, immersive mode and lock screen,
 * plus the quick-settings tile. Each test stores the tap's action number, connects through Host
 * and taps the top bar. It then takes the service the app asked to start off ShadowApplication's
 * queue and creates it by hand. Overlays are checked in the window manager shadow's list of added
 * views, and tearDown clears static instances that would otherwise outlive a test.
 */
package com.app.skillist.gesturebar.service;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The control center, immersive mode, screen off, lock screen and the tile, as the service starts them. */
@RunWith(RobolectricTestRunner.class)
public class SmallServicesTest {
    GestureAccessibilityService gas;
    /**
     * Records the intents passed to startService, stopService and startActivity; each getNext call
     * takes the oldest off its queue, so a test reads them in order.
     */
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Connects the service with one action on the top bar's tap, which tap() runs. */
    void start(int tapAction) {
        // The number under "Top Single Tap" picks what a single tap on the top bar runs; 47 opens
        // the control center and 58 immersive mode.
        Host.prefs().edit().putBoolean("brightnessStart", true).putInt("Top Single Tap", tapAction).commit();
        gas = Host.connect();
    }

    void tap() {
        // Zero offset and zero hold put down, move and up at one point (160, 20), which the bar
        // takes as a single tap.
        Host.gesture(GestureAccessibilityService.topView, 160, 20, 0, 0, 0);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(gas.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The service the app asked to start, created as Android would. */
    <T extends android.app.Service> ServiceController<T> started(Class<T> type) {
        Intent i = app.getNextStartedService();
        // Fails when the next queued start is for another service. create runs onCreate but not
        // onStartCommand, so the checks that follow see only what onCreate set up.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildService(type, i).create();
    }

    ControlCenterService openControlCenter() {
        start(47);
        tap();
        return started(ControlCenterService.class).get();
    }

    String text(ControlCenterService cc, int id) {
        return ((TextView) cc.controlView.findViewById(id)).getText().toString();
    }

    String state(int label, boolean on) {
        // The exact text a control button shows: its label, a colon and a space, then the on or
        // off string.
        return gas.getString(label) + ": " + gas.getString(on ? R.string.control_on : R.string.control_off);
    }

    void denyWriteSettings() {
        // MODE_ERRORED for OP_WRITE_SETTINGS takes away the app's right to change system settings.
        shadowOf((AppOpsManager) gas.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), gas.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    @After
    public void tearDown() {
        // Host.disconnect does not reset these, so a stale instance would carry one test's service
        // into the next.
        Host.disconnect();
        ControlCenterService.instance = null;
        ImmersiveModeService.instance = null;
    }

    @Test
    public void controlCenterButtonsRunTheirActionsAndShowTheNewState() {
        ControlCenterService cc = openControlCenter();
        View panel = cc.controlView;
        assertTrue(windows().contains(panel));
        int[][] buttons = { { R.id.control_wifi, R.string.control_wifi }, { R.id.control_bluetooth, R.string.control_bluetooth },
                { R.id.control_sync, R.string.control_sync }, { R.id.control_rotation, R.string.control_rotation } };
        for (int[] b : buttons) {
            // The starting state depends on the emulated device, so it is read from the label; the
            // next line fails if the label is neither the on nor the off text.
            boolean on = text(cc, b[0]).equals(state(b[1], true));
            assertEquals(state(b[1], on), text(cc, b[0]));
            panel.findViewById(b[0]).performClick();
            assertEquals(state(b[1], !on), text(cc, b[0]));
        }
        // One click flipped rotation, and the stored value now reads 1, so auto-rotate was off at
        // the start.
        assertEquals(1, Settings.System.getInt(gas.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        panel.findViewById(R.id.control_close).performClick();
        assertFalse(windows().contains(panel));
        assertTrue(shadowOf(cc).isStoppedBySelf());
    }

    @Test
    public void screenOffLowersTheTimeoutUntilAKeyOrTheScreenGoesOff() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        ControlCenterService cc = openControlCenter();
        cc.controlView.findViewById(R.id.control_screen_off).performClick();
        assertTrue(shadowOf(gas).getGlobalActionsPerformed().contains(GLOBAL_ACTION_HOME));
        assertTrue(shadowOf(cc).isStoppedBySelf());
        ScreenOffService off = started(ScreenOffService.class).get();
        for (int round = 0; round < 2; round++) {
            // While screenOffLayout is shown, the timeout stays at 1000 ms instead of the 60000
            // set above.
            assertEquals(1000, Settings.System.getInt(off.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
            assertTrue(windows().contains(off.screenOffLayout));
            if (round == 0) {
                // Round 0 ends the wait with a key press on the layout, round 1 with the system's
                // screen-off broadcast; both must restore 60000, remove the layout and stop the
                // service.
                off.screenOffLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            } else {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                // The broadcast reaches its receiver through the main looper, so the queued
                // delivery has to run before the checks.
                Host.idle(0);
            }
            assertEquals(60000, Settings.System.getInt(off.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
            assertFalse(windows().contains(off.screenOffLayout));
            assertTrue(shadowOf(off).isStoppedBySelf());
            // Round 1 needs a fresh ScreenOffService, created without an intent, because the
            // previous one stopped itself.
            off = Robolectric.buildService(ScreenOffService.class).create().get();
        }

        // without write settings the permission screen opens instead
        cc = Robolectric.buildService(ControlCenterService.class).create().get();
        // Permission is taken away after the panel is built, so the check happens on the click,
        // not when the service is created.
        denyWriteSettings();
        cc.controlView.findViewById(R.id.control_screen_off).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, app.getNextStartedActivity().getAction());
        // The queue is empty because started() already took the earlier ScreenOffService start, so
        // nothing new was asked for.
        assertNull(app.getNextStartedService());
        assertTrue(shadowOf(cc).isStoppedBySelf());
    }

    @Test
    public void immersiveModeStartsAndStopsOnAction58() {
        start(58);
        tap();
        ServiceController<ImmersiveModeService> immersive = started(ImmersiveModeService.class);
        View overlay = immersive.get().immersiveView;
        assertTrue(windows().contains(overlay));
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                overlay.getSystemUiVisibility());
        tap();
        // Robolectric only records the stop request, so destroy runs onDestroy by hand; that must
        // remove the overlay and clear the static instance.
        assertEquals(ImmersiveModeService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        immersive.destroy();
        assertFalse(windows().contains(overlay));
        assertNull(ImmersiveModeService.instance);
    }

    @Test
    public void lockScreenLocksOnlyWhileTheDeviceAdminIsActive() {
        start(10);
        KeyguardManager keyguard = (KeyguardManager) gas.getSystemService(Context.KEYGUARD_SERVICE);
        tap();
        // Without an active device admin, the tap shows the permission toast and the keyguard
        // stays unlocked.
        assertEquals(gas.getString(R.string.permission_device_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(keyguard.isKeyguardLocked());
        // Making ForceLockReceiver the active admin is what lets the same tap lock the device.
        shadowOf((DevicePolicyManager) gas.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(gas, ForceLockReceiver.class));
        tap();
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void tileClickWithoutTheServiceOpensAccessibilitySettings() {
        // Host.connect is not called here, so the accessibility service is not running when the
        // tile is clicked.
        QuickSettingService tile = Robolectric.buildService(QuickSettingService.class).create().get();
        tile.onClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, app.getNextStartedActivity().getAction());
    }
}
