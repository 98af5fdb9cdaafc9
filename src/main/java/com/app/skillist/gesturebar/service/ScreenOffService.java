/*
 * Darkens the screen by saving the system screen-off timeout, writing one second in its place and
 * covering the display with a ScreenOffLayout window. Three paths lead to restore: a key event
 * forwarded by the layout, the ACTION_SCREEN_OFF broadcast, and onDestroy. The restored flag makes
 * only the first of them act. That call writes the saved timeout back, unregisters the receiver,
 * removes the window and stops the service.
 */
package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.app.skillist.gesturebar.etc.ScreenOffLayout;

/**
 * Covers the screen with ScreenOffLayout and sets the screen-off timeout to one second, so the
 * screen goes dark. A key press or the screen turning off puts the old timeout back and stops.
 */
public class ScreenOffService extends Service implements ScreenOffLayout.KeyEventCallback {
    /**
     * Read in onCreate, 30000 ms when the setting is absent; restore writes it back.
     */
    int oldTimeout;
    /**
     * Guards restore, so the onDestroy that follows stopSelf does not unregister the receiver or
     * remove the view a second time.
     */
    boolean restored;
    ScreenOffLayout screenOffLayout;
    WindowManager windowManager;

    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restore();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Read before the write below, or the saved value would be the service's own 1000 ms.
            oldTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
            // If this or any later step throws, the rest of the try is skipped; restore's try
            // blocks then absorb the failures from undoing steps that never ran.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1000);
            screenOffLayout = new ScreenOffLayout(this);
            // The layout hands key events to onKeyEvent, so any key ends the service.
            screenOffLayout.setKeyEventCallback(this);
            // Full screen, focusable so the layout receives the keys
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(screenOffLayout, params);
            // Once the one-second timeout turns the screen off, this receiver puts the old timeout
            // back, so it is in force again after waking.
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        restore();
    }

    void restore() {
        if (restored) return;
        restored = true;
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, oldTimeout);
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try, so the window is still removed when the settings write or the unregister
        // failed.
        try {
            windowManager.removeView(screenOffLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Leads to onDestroy, whose restore call returns at once because restored is already true.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Covers a service stopped from outside before any key or screen-off event arrived.
        restore();
        super.onDestroy();
    }
}
