package com.app.skillist.gesturebar.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver (force-lock policy, res/xml/device_admin.xml). While it is an active
 * admin, the lock-screen action can lock the device.
 */
public class ForceLockReceiver extends DeviceAdminReceiver {
}
