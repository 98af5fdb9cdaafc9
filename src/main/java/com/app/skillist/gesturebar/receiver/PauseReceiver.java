package com.app.skillist.gesturebar.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.skillist.gesturebar.service.GestureAccessibilityService;

/**
 * Receives the pause notification's broadcast: cancels the notification (its id is the extra
 * "id") and shows the views again.
 */
public class PauseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("id", 0));
            if (GestureAccessibilityService.context != null) {
                ((GestureAccessibilityService) GestureAccessibilityService.context).resumeGestures();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
