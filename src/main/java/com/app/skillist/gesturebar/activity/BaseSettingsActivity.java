/*
 * Settings screens share this base: they keep gesture actions and the look of the bar and corners
 * in one SharedPreferences file, and they push changes to GestureService and
 * GestureAccessibilityService through those services' static handles. The pro flag moves from
 * prefs or a caller into proEnabled, then through the subclass's updateProViews, then to
 * notifyServices. Picking an action runs through a chain of list dialogs. selectGestureAction
 * opens the categories, and handleSelection opens a sublist, the launcher app list or the system
 * shortcut picker, ending in applyPendingAction. Shortcut picks come back in two rounds through
 * onActivityResult and handleAction. The pending fields carry the gesture being edited across all
 * of these steps.
 */
package com.app.skillist.gesturebar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.actions.GestureHelper;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shared base for settings screens. A subclass sets appContext and gesturePrefix, calls
 * loadPreferences before anything reads prefs, and implements the abstract hooks.
 * It also holds the fields the bar and corner screens' views fill, the action labels and the
 * action picker. A subclass stores a picked action in saveGestureAction and pushes a changed
 * look to its service in notifyService.
 */
public abstract class BaseSettingsActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Stays null until loadPreferences runs, so a subclass must call loadPreferences before
     * initViews or any pro method reads it.
     */
    SharedPreferences prefs;
    /**
     * This single editor serves every write. Each write here calls commit, so the value is on disk
     * before the matching service reload reads it.
     */
    SharedPreferences.Editor prefsEditor;
    boolean gestureEnabled;
    /**
     * This is the key prefix for this screen's gestures. Keys are built as prefix + gesture label,
     * with suffixes such as " PackageName" or " URI" for the extra data.
     */
    String gesturePrefix;
    /**
     * The subclass sets this static to itself in onCreate. The dialogs and toasts below use it, so
     * they attach to the settings activity created last.
     */
    public static Context appContext;
    /**
     * This is the in-memory copy of the additionalGestureKey flag, and it is the value passed to
     * the services.
     */
    boolean proEnabled;

    /**
     * Stays null until createHelper runs in onResume, which is why onPause checks for null first.
     */
    protected GestureHelper gestureHelper = null;

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume builds a new helper, replacing the one that onPause stopped.
        createHelper();

        findViewById(R.id.textview_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored order info becomes the dialog title; it falls back to an empty string
                // when nothing is stored.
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
            // Errors from stop are only printed, so onPause still completes.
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

    /**
     * Reads the stored flag, which defaults to false, then refreshes the views. It pushes to the
     * services even when nothing changed.
     */
    public void loadProState() {
        proEnabled = prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false);
        updateProViews(proEnabled);
        notifyServices();
    }

    abstract void updateProViews(boolean proEnabled);

    /**
     * The views always follow the argument, but prefs and services change only when the flag
     * differs from the stored one. For example, with false stored, applyProState(true, "a") writes
     * both keys and notifies. A later applyProState(true, "b") writes nothing, so "b" is never
     * stored.
     */
    public void applyProState(boolean proEnabled, String orderInfo) {
        this.proEnabled = proEnabled;
        updateProViews(proEnabled);
        boolean prevProEnabled = prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false);
        if (proEnabled != prevProEnabled) {
            prefsEditor.putString(GestureSettingKeys.orderInfoKey, orderInfo);
            prefsEditor.putBoolean(GestureSettingKeys.additionalGestureKey, proEnabled);
            prefsEditor.commit();
            notifyServices();
        }
    }

    /**
     * Works like applyProState, except that orderInfoKey is left untouched.
     */
    public void setProFlag(boolean proEnabled) {
        this.proEnabled = proEnabled;
        updateProViews(proEnabled);
        boolean prevProEnabled = prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false);
        if (proEnabled != prevProEnabled) {
            prefsEditor.putBoolean(GestureSettingKeys.additionalGestureKey, proEnabled).commit();
            notifyServices();
        }
    }

    public void removeProVersion() {
        // Only the order info is removed; the stored pro flag and proEnabled keep their values.
        Toast.makeText(appContext, R.string.remove_pro, Toast.LENGTH_LONG).show();
        prefsEditor.remove(GestureSettingKeys.orderInfoKey).commit();
    }

    // Pushes the current pro state to every running gesture service.
    void notifyServices() {
        // Each service has its own try block, so a failure in the bar service does not skip the
        // corner service.
        try {
            if (null != GestureService.instance) {
                // All three bottom prefixes are reloaded with the same code 9 before the bars are
                // refreshed with the new flag.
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

    /**
     * Below Android 6.0 (M) there is no runtime overlay check, so this returns true. From M onward
     * the answer comes from Settings.canDrawOverlays.
     */
    boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            return false;
        }
        return true;
    }

    void showCustomViewDialog(int title, int contentViewId) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // The view is inflated with no parent because the AlertDialog supplies its own
            // container.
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
        // The dialog is not cancelable, so only its two buttons close it. OK dismisses it and then
        // runs the helper's "inapp" action.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_popup);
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
        // If the dialog cannot be shown, the "inapp" action runs directly instead of waiting for
        // OK.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            BaseSettingsActivity.this.getGestureHelper().applyAction(GestureSettingKeys.additionalGestureKey, "inapp");
        }
    }

    /**
     * actionType is both the negative button's label and the choice of what that button does; OK
     * only closes the dialog. Only the two resource ids tested below have an effect.
     */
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
                                // Turns on touch priority mode, then explains it in a second
                                // dialog.
                                prefsEditor.putBoolean(GestureSettingKeys.touchPriorityModeKey, true).commit();
                                showMessageDialog(R.string.gesture_bar_gesture_recognition_top_priority, R.string.gesture_bar_gesture_recognition_top_priority_message);
                            } else if (actionType == R.string.device_administrator) {
                                // Removes ForceLockReceiver as a device administrator, and the
                                // toast reports success or failure.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * These are the request codes of the two-round shortcut flow, and handleAction tells the
     * rounds apart by them.
     */
    static final int PICK_SHORTCUT = 15;
    static final int CREATE_SHORTCUT = 16;

    /**
     * Action numbers of the picker's categories, in GestureSettingKeys' order: position i of a
     * category's list (getMainActionNames, ...) is action categoryActions[category][i]. A
     * category with one action has no list.
     */
    static final int[][] categoryActions = {
            {0},
            {1, 2, 3, 4, 5, 6, 7, 8, 56, 10, 34, 37, 52},
            {16, 38, 17, 39, 18, 40, 9, 43, 23, 42, 19, 41, 48, 49},
            {14},
            {15},
            {27, 12, 46, 13, 35, 11},
            {20, 21, 44, 22, 45, 28, 50, 29, 51},
            {30, 31, 32, 33},
            {24},
            {25, 26}
    };

    Switch serviceSwitch;
    Switch keyboardSwitch;

    /**
     * These hold look values and the views that show them, loaded by a subclass in initViews. The
     * corner screen uses the corner and border groups.
     */
    int primaryColor;
    ColorPanelView colorPanel;
    int heightValue;
    int widthValue;
    int xValue;
    int yValue;
    TextView heightLevelText;
    TextView widthLevelText;
    TextView xLevelText;
    TextView yLevelText;

    int cornerColor;
    ColorPanelView cornerColorPanel;
    int cornerSize;
    TextView cornerSizeText;

    int borderColor;
    ColorPanelView borderColorPanel;
    int borderSize;
    TextView borderSizeLevelText;

    /**
     * [0] is what a pro row shows while pro is off.
     */
    String[] proPlaceholders;
    /**
     * Selects the Korean name arrays from GestureSettingKeys when the default locale's language is
     * "ko".
     */
    boolean korean;

    // The gesture the picker is choosing for; kept across its dialogs and activity results.
    String pendingLabel;
    /**
     * The row to relabel and the subclass's gesture code, both handed back to saveGestureAction.
     */
    TextView pendingText;
    int pendingCode;
    // Actions of the open list, null while the categories or the apps are open.
    int[] pendingActions;
    // Launchable apps while the app list is open.
    List<ResolveInfo> pendingApps;
    /**
     * Holds the last OK result of a shortcut round, which handleAction reads.
     */
    Intent pendingResult;

    /**
     * code is the subclass's number for the gesture row, which decides how the service is told.
     */
    abstract void saveGestureAction(TextView textView, String gestureLabel, int action, int code);

    abstract void notifyService(int type);

    /**
     * Must run before getActionLabel or the picker, since both read korean.
     */
    void initLabels() {
        korean = "ko".equals(Locale.getDefault().getLanguage());
        proPlaceholders = new String[]{getString(R.string.pro_locked)};
    }

    String getActionLabel(String key, int defaultAction) {
        // The stored action number indexes the name array, and a missing key uses defaultAction.
        // For example, a missing key with default 0 shows names[0].
        return GestureSettingKeys.getActionNames(korean)[prefs.getInt(key, defaultAction)];
    }

    void selectGestureAction(String gestureLabel, TextView textView, int code) {
        pendingLabel = gestureLabel;
        pendingText = textView;
        pendingCode = code;
        // Clearing the app list here makes the first pick count as a category.
        pendingApps = null;
        showList(GestureSettingKeys.getActionCategoryNames(korean), null);
    }

    // A pick in the list runs handleSelection.
    void showList(CharSequence[] items, int[] actions) {
        // This is set before the dialog shows, so handleSelection reads the list that is on
        // screen. Null means positions index categoryActions directly.
        pendingActions = actions;
        new AlertDialog.Builder(this)
                .setTitle(pendingLabel)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleSelection(which);
                    }
                })
                .show();
    }

    /**
     * Tracing from the categories: position 1 gives 13 actions, so the main-action list opens with
     * that array. Picking position 8 there gives {56}, which is applied. Position 3 gives {14} and
     * opens the app list, position 4 gives {15} and starts the shortcut picker, and position 0
     * gives {0}, which is applied at once.
     */
    void handleSelection(int position) {
        if (pendingApps != null) {
            ActivityInfo app = pendingApps.get(position).activityInfo;
            // Cleared before saving, so the next dialog is not read as the app list.
            pendingApps = null;
            prefsEditor.putString(gesturePrefix + pendingLabel + " PackageName", app.packageName)
                    .putString(gesturePrefix + pendingLabel + " ActivityName", app.name)
                    .commit();
            applyPendingAction(14);
            return;
        }
        // A pick inside a sublist is wrapped as a single action, so it never branches again.
        int[] actions = pendingActions != null ? new int[]{pendingActions[position]} : categoryActions[position];
        if (actions.length > 1) {
            // The array is indexed by category position. Its null entries belong to single-action
            // categories, which never reach this branch.
            String[][] lists = {null, GestureSettingKeys.getMainActionNames(korean),
                    GestureSettingKeys.getToggleActionNames(korean), null, null,
                    GestureSettingKeys.getGestureBarNames(korean), GestureSettingKeys.getMediaVolumeNames(korean),
                    GestureSettingKeys.getMediaControlNames(korean), null, GestureSettingKeys.getWebSearchNames(korean)};
            showList(lists[position], actions);
        } else if (actions[0] == 14) {
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
            // The names are built in the sorted order, so a list position maps back to the same
            // ResolveInfo.
            Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
            String[] names = new String[apps.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = apps.get(i).loadLabel(packageManager).toString();
            showList(names, null);
            // Set after showList, which leaves pendingApps alone; the click arrives later and sees
            // the app list.
            pendingApps = apps;
        } else if (actions[0] == 15) {
            // The system lists the apps that offer shortcuts; the chosen one then creates it.
            try {
                // The result returns with PICK_SHORTCUT. If no activity can handle the intent, the
                // error is printed and nothing is saved.
                startActivityForResult(new Intent(Intent.ACTION_PICK_ACTIVITY)
                        .putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT)), PICK_SHORTCUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            applyPendingAction(actions[0]);
        }
    }

    void applyPendingAction(int action) {
        // The subclass saves first, and then the row shows the new name from the same locale's
        // array.
        saveGestureAction(pendingText, pendingLabel, action, pendingCode);
        pendingText.setText(GestureSettingKeys.getActionNames(korean)[action]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results with no data, are ignored, so the stored action stays as
        // it was.
        if (resultCode == RESULT_OK && data != null) {
            pendingResult = data;
            handleAction(requestCode);
        }
    }

    void handleAction(int requestCode) {
        if (requestCode == PICK_SHORTCUT) {
            try {
                // First round: the app the user chose is launched to create the shortcut, and its
                // reply comes back as CREATE_SHORTCUT.
                startActivityForResult(pendingResult, CREATE_SHORTCUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CREATE_SHORTCUT) {
            // Second round: the shortcut intent is stored as a toUri(0) string. With no
            // EXTRA_SHORTCUT_INTENT, nothing is saved and the row keeps its old label.
            Intent shortcut = pendingResult.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (shortcut != null) {
                prefsEditor.putString(gesturePrefix + pendingLabel + " URI", shortcut.toUri(0)).commit();
                applyPendingAction(15);
            }
        }
    }

    /**
     * Opens the system write-settings screen for this package. Its result passes through
     * onActivityResult with the caller's request code.
     */
    void requestWriteSettings(int requestCode) {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName())), requestCode);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
