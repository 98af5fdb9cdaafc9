package com.app.skillist.gesturebar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shared base of the bar and corner screens: the fields their views fill, the action labels and
 * the action picker. A subclass stores a picked action in saveGestureAction and pushes a changed
 * look to its service in notifyService.
 */
public abstract class BaseSettingsActivity2 extends BaseSettingsActivity {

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
    boolean korean;

    // The gesture the picker is choosing for; kept across its dialogs and activity results.
    String pendingLabel;
    TextView pendingText;
    int pendingCode;
    // Actions of the open list, null while the categories or the apps are open.
    int[] pendingActions;
    // Launchable apps while the app list is open.
    List<ResolveInfo> pendingApps;
    Intent pendingResult;

    abstract void saveGestureAction(TextView textView, String gestureLabel, int action, int code);

    abstract void notifyService(int type);

    void initLabels() {
        korean = "ko".equals(Locale.getDefault().getLanguage());
        proPlaceholders = new String[]{getString(R.string.pro_locked)};
    }

    String getActionLabel(String key, int defaultAction) {
        return GestureSettingKeys.getActionNames(korean)[prefs.getInt(key, defaultAction)];
    }

    void selectGestureAction(String gestureLabel, TextView textView, int code) {
        pendingLabel = gestureLabel;
        pendingText = textView;
        pendingCode = code;
        pendingApps = null;
        showList(GestureSettingKeys.getActionCategoryNames(korean), null);
    }

    // A pick in the list runs handleSelection.
    void showList(CharSequence[] items, int[] actions) {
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

    @Override
    void handleSelection(int position) {
        if (pendingApps != null) {
            ActivityInfo app = pendingApps.get(position).activityInfo;
            pendingApps = null;
            prefsEditor.putString(gesturePrefix + pendingLabel + " PackageName", app.packageName)
                    .putString(gesturePrefix + pendingLabel + " ActivityName", app.name)
                    .commit();
            applyPendingAction(14);
            return;
        }
        int[] actions = pendingActions != null ? new int[]{pendingActions[position]} : categoryActions[position];
        if (actions.length > 1) {
            String[][] lists = {null, GestureSettingKeys.getMainActionNames(korean),
                    GestureSettingKeys.getToggleActionNames(korean), null, null,
                    GestureSettingKeys.getGestureBarNames(korean), GestureSettingKeys.getMediaVolumeNames(korean),
                    GestureSettingKeys.getMediaControlNames(korean), null, GestureSettingKeys.getWebSearchNames(korean)};
            showList(lists[position], actions);
        } else if (actions[0] == 14) {
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
            Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
            String[] names = new String[apps.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = apps.get(i).loadLabel(packageManager).toString();
            showList(names, null);
            pendingApps = apps;
        } else if (actions[0] == 15) {
            // The system lists the apps that offer shortcuts; the chosen one then creates it.
            try {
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
        saveGestureAction(pendingText, pendingLabel, action, pendingCode);
        pendingText.setText(GestureSettingKeys.getActionNames(korean)[action]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            pendingResult = data;
            handleAction(requestCode);
        }
    }

    @Override
    void handleAction(int requestCode) {
        if (requestCode == PICK_SHORTCUT) {
            try {
                startActivityForResult(pendingResult, CREATE_SHORTCUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CREATE_SHORTCUT) {
            Intent shortcut = pendingResult.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (shortcut != null) {
                prefsEditor.putString(gesturePrefix + pendingLabel + " URI", shortcut.toUri(0)).commit();
                applyPendingAction(15);
            }
        }
    }

    void requestWriteSettings(int requestCode) {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName())), requestCode);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
