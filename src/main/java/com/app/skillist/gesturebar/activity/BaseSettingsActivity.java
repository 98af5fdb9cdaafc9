package com.app.skillist.gesturebar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.actions.GestureHelper;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.GestureService;

/**
 * Shared base for settings screens. A subclass sets appContext and gesturePrefix, calls
 * loadPreferences before anything reads prefs, and implements the abstract hooks.
 */
public abstract class BaseSettingsActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean gestureEnabled;
    String gesturePrefix;
    /**
     * This is static, so it holds whichever activity assigned it last.
     */
    public static Context appContext;
    boolean proEnabled;

    protected GestureHelper gestureHelper = null;

    @Override
    protected void onResume() {
        super.onResume();

        // The helper is recreated on every resume and stopped in onPause. It stays null until the
        // first resume, which is why onPause checks for null.
        createHelper();

        findViewById(R.id.textview_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to an empty string when no order info is stored.
                String orderInfo = prefs.getString(GestureSettingKeys.orderInfoKey, "");
                try {
                    new AlertDialog.Builder(appContext)
                            .setTitle(orderInfo)
                            .setMessage(R.string.pro_version_message)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (null != gestureHelper)
                getGestureHelper().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract void initViews();

    abstract void createHelper();

    void loadPreferences() {
        prefs = getSharedPreferences(GestureSettingKeys.settingsPrefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public GestureHelper getGestureHelper() {
        return gestureHelper;
    }

    public void loadProState() {
        // Reads the stored flag rather than a passed one, then pushes it to the services.
        proEnabled = prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false);
        updateProViews(proEnabled);
        notifyServices();
    }

    abstract void updateProViews(boolean proEnabled);

    public void applyProState(boolean proEnabled, String orderInfo) {
        this.proEnabled = proEnabled;
        updateProViews(proEnabled);
        boolean prevProEnabled = prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false);
        // The views always update. Preferences and services change only when the flag differs from
        // the stored one, and orderInfo is saved in that same commit.
        if (proEnabled != prevProEnabled) {
            prefsEditor.putString(GestureSettingKeys.orderInfoKey, orderInfo);
            prefsEditor.putBoolean(GestureSettingKeys.additionalGestureKey, proEnabled);
            prefsEditor.commit();
            notifyServices();
        }
    }

    public void setProFlag(boolean proEnabled) {
        this.proEnabled = proEnabled;
        updateProViews(proEnabled);
        boolean prevProEnabled = prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false);
        if (proEnabled != prevProEnabled) {
            // Same as applyProState, but the stored orderInfo is left untouched.
            prefsEditor.putBoolean(GestureSettingKeys.additionalGestureKey, proEnabled).commit();
            notifyServices();
        }
    }

    public void removeProVersion() {
        Toast.makeText(appContext, R.string.remove_pro, Toast.LENGTH_LONG).show();
        // Only orderInfo is removed. The pro flag in preferences stays as it was.
        prefsEditor.remove(GestureSettingKeys.orderInfoKey).commit();
    }

    // Pushes the current pro state to every running gesture service.
    void notifyServices() {
        // Each service has its own try block, so a failure in one still lets the other reload.
        // Bottom prefixes go to GestureService and top prefixes to GestureAccessibilityService,
        // all with type 9.
        try {
            if (null != GestureService.instance) {
                GestureService.instance.loadActionsFromPrefs(proEnabled, GestureSettingKeys.bottomPrefix, 9);
                GestureService.instance.loadActionsFromPrefs(proEnabled, GestureSettingKeys.bottomLeftPrefix, 9);
                GestureService.instance.loadActionsFromPrefs(proEnabled, GestureSettingKeys.bottomRightPrefix, 9);
                GestureService.instance.refreshBars(proEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != GestureAccessibilityService.context) {
                ((GestureAccessibilityService) GestureAccessibilityService.context).loadActionsFromPrefs(proEnabled, GestureSettingKeys.topLeftPrefix, 9);
                ((GestureAccessibilityService) GestureAccessibilityService.context).loadActionsFromPrefs(proEnabled, GestureSettingKeys.topRightPrefix, 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean hasOverlayPermission() {
        // Before Android M there is no runtime overlay check, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            return false;
        }
        return true;
    }

    void showCustomViewDialog(int title, int contentViewId) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout's root layout params are ignored.
            View dialogView = inflater.inflate(contentViewId , null);
            new AlertDialog.Builder(appContext)
                    .setView(dialogView)
                    .setTitle(title)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showMessageDialog(int title, int content) {
        try {
            new AlertDialog.Builder(appContext)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showInAppDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_popup);
        // The dialog is not cancelable, so only its two buttons close it.
        dialog.setCancelable(false);
        TextView title = (TextView) dialog.findViewById(R.id.textview_dialog_title);
        TextView content = (TextView) dialog.findViewById(R.id.textview_dialog);
        Button cancelButton = (Button) dialog.findViewById(R.id.button_negative);
        Button okButton = (Button) dialog.findViewById(R.id.button_positive);
        title.setText(R.string.inapp_title);
        content.setText(R.string.inapp_message);
        cancelButton.setText(R.string.cancel);
        okButton.setText(R.string.inapp_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseSettingsActivity.this.getGestureHelper().applyAction(GestureSettingKeys.additionalGestureKey, "inapp");
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            BaseSettingsActivity.this.getGestureHelper().applyAction(GestureSettingKeys.additionalGestureKey, "inapp");
        }
    }

    void showConfirmDialog(int title, int content, final int actionType) {
        try {
            new AlertDialog.Builder(appContext)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(actionType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (actionType == R.string.gesture_bar_gesture_recognition_top_priority) {
                                prefsEditor.putBoolean(GestureSettingKeys.touchPriorityModeKey, true).commit();
                                showMessageDialog(R.string.gesture_bar_gesture_recognition_top_priority, R.string.gesture_bar_gesture_recognition_top_priority_message);
                            } else if (actionType == R.string.device_administrator) {
                                try {
                                    ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).removeActiveAdmin(
                                            new ComponentName(appContext, ForceLockReceiver.class));
                                    Toast.makeText(appContext,
                                            getResources().getString(R.string.delete_administrator_success), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(appContext,
                                            getResources().getString(R.string.delete_administrator_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract void handleSelection(int position);

    abstract void handleAction(int requestCode);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
