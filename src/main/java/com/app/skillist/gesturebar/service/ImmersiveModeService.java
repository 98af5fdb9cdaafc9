/*
 * Hides the status and navigation bars for as long as the service lives, by adding a zero-size
 * overlay window whose view carries the hide-navigation, fullscreen and sticky immersive flags.
 * onCreate builds and adds that view and publishes the service in the static instance field.
 * onDestroy removes the view and clears both fields, so a non-null instance means the service has
 * been created and not yet destroyed.
 */
package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * While it runs, an empty overlay view asks the system to hide the status and navigation bars.
 */
public class ImmersiveModeService extends Service {
    /**
     * Set before the try in onCreate, so it is set even when adding the view fails.
     */
    public static ImmersiveModeService instance = null;

    View immersiveView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            immersiveView = new View(this);
            // The flags go with the window; the sticky immersive flag lets bars revealed by a
            // swipe hide again by themselves.
            immersiveView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // 0 x 0, neither focusable nor touchable, so it takes no input
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(immersiveView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If addView failed, the view exists but is not attached, so removeView throws and the
            // catch lets onDestroy finish.
            if (immersiveView != null) {
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(immersiveView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so even a failed removal leaves no stale reference behind.
            immersiveView = null;
            instance = null;
        }
    }
}
