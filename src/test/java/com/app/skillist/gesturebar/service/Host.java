package com.app.skillist.gesturebar.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.InAppStore;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Does the host's part for tests: connects the services as Android would, and sends touches. */
public final class Host {
    private Host() {
    }

    /** The app's settings, as the screens store them. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(GestureSettingKeys.settingsPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Creates and connects GestureAccessibilityService with overlays allowed, creates the
     * GestureService it starts, and lets the delayed view additions run.
     */
    public static GestureAccessibilityService connect() {
        ShadowSettings.setCanDrawOverlays(true);
        GestureAccessibilityService gas = Robolectric.buildService(GestureAccessibilityService.class).create().get();
        gas.onServiceConnected();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GestureService.class, started).create().startCommand(0, 1);
        idle(600);
        return gas;
    }

    /**
     * Ends both services and clears the static state they keep between tests in one JVM (call it
     * from an @After method).
     */
    public static void disconnect() {
        if (GestureService.instance != null) GestureService.instance.onDestroy();
        if (GestureAccessibilityService.context != null) ((GestureAccessibilityService) GestureAccessibilityService.context).onDestroy();
        GestureAccessibilityService.topView = null;
        GestureAccessibilityService.leftView = null;
        GestureAccessibilityService.rightView = null;
        GestureAccessibilityService.layoutWatchView = null;
        GestureAccessibilityService.notificationShown = false;
        GestureAccessibilityService.allHidden = false;
        GestureAccessibilityService.inWatchedApp = false;
        GestureAccessibilityService.topHidden = false;
        GestureAccessibilityService.leftHidden = false;
        GestureAccessibilityService.rightHidden = false;
        GestureAccessibilityService.fadeState = false;
        GestureAccessibilityService.leftHoldTriggered = false;
        GestureAccessibilityService.rightHoldTriggered = false;
        GestureAccessibilityService.dimAttached = false;
        GestureService.instance = null;
        InAppStore.setOwnedForTest(GestureSettingKeys.additionalGestureKey, null);
    }

    /** Runs the main looper's tasks due in the next ms milliseconds. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends one touch event at raw screen position (x, y) to the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A whole gesture: down at (x, y), after holdMs a move and up at (x + dx, y + dy). */
    public static void gesture(View view, float x, float y, float dx, float dy, long holdMs) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        idle(holdMs);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }
}
