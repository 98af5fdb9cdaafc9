/*
 * Shows a centred overlay panel of toggles and a close button. onCreate inflates the panel, wires
 * its buttons, fills their labels from the current WiFi, Bluetooth, sync and auto-rotate state,
 * then adds the window. A button click parses the button's tag as an action number and hands it to
 * the running GestureAccessibilityService; the set*State methods let that service update the
 * labels afterwards. The close button or a touch outside the panel removes the view and stops the
 * service.
 */
package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;

/**
 * An overlay panel with WiFi, Bluetooth, sync, screen-off and rotation buttons. Each button
 * carries its action number as its tag and runs it through GestureAccessibilityService, which
 * reports the new state back through the set*State methods.
 */
public class ControlCenterService extends Service implements View.OnClickListener, View.OnTouchListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
     */
    public static ControlCenterService instance = null;

    WindowManager windowManager;
    /**
     * Set to null once the panel is removed; showState checks this before writing any label.
     */
    View controlView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            controlView = LayoutInflater.from(this).inflate(R.layout.view_control_center, null);
            controlView.setOnTouchListener(this);
            // Five action buttons plus close; only the action buttons need a numeric tag.
            int[] ids = { R.id.control_wifi, R.id.control_bluetooth, R.id.control_sync, R.id.control_screen_off, R.id.control_rotation, R.id.control_close };
            for (int id : ids) {
                controlView.findViewById(id).setOnClickListener(this);
            }
            // Labels are filled before addView, so the panel first appears with current states.
            showCurrentStates();
            // Not focusable, and a touch outside the panel arrives as ACTION_OUTSIDE
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            windowManager.addView(controlView, params);
        } catch (Exception e) {
            // If anything here fails, the panel is not shown but the service keeps running until
            // stopped.
            e.printStackTrace();
        }
    }

    void showCurrentStates() {
        try {
            setWifiState(((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without a Bluetooth adapter shows Bluetooth as off.
            setBluetoothState(adapter != null && adapter.isEnabled());
            setSyncState(ContentResolver.getMasterSyncAutomatically());
            // Defaults to 0 (off) when the setting is missing.
            setRotationState(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "label: on/off" from string resources; e.g. WiFi enabled becomes the WiFi label, a
     * colon and the "on" string.
     */
    void showState(int viewId, int labelRes, boolean on) {
        if (controlView != null) {
            ((TextView) controlView.findViewById(viewId)).setText(getString(labelRes) + ": " + getString(on ? R.string.control_on : R.string.control_off));
        }
    }

    public void setWifiState(boolean enabled) {
        showState(R.id.control_wifi, R.string.control_wifi, enabled);
    }

    public void setBluetoothState(boolean enabled) {
        showState(R.id.control_bluetooth, R.string.control_bluetooth, enabled);
    }

    public void setSyncState(boolean enabled) {
        showState(R.id.control_sync, R.string.control_sync, enabled);
    }

    public void setRotationState(int autoRotate) {
        // Only the value 1 counts as auto-rotate on.
        showState(R.id.control_rotation, R.string.control_rotation, autoRotate == 1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.control_close) {
            closeView();
        } else if (GestureAccessibilityService.context != null) {
            // The tag must be a decimal string; it names the action GestureAccessibilityService
            // performs.
            int action = Integer.parseInt((String) view.getTag());
            ((GestureAccessibilityService) GestureAccessibilityService.context).performGestureAction(action, view, "Control Center");
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Arrives because the window sets FLAG_WATCH_OUTSIDE_TOUCH.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            closeView();
            return true;
        }
        // Returning false leaves other touches to normal handling, so the buttons still receive
        // clicks.
        return false;
    }

    public void closeView() {
        removeView();
        // stopSelf leads to onDestroy, whose removeView is then a no-op because controlView is
        // already null.
        stopSelf();
    }

    void removeView() {
        if (controlView != null) {
            try {
                windowManager.removeView(controlView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clearing it even after a failed removal keeps later calls from removing the view
                // twice.
                controlView = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeView();
        instance = null;
    }
}
