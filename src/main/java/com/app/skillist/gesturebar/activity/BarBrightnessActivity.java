/*
 * Settings screen for a brightness gesture bar at the top of the screen. It reads each stored
 * value into shared fields in initViews, then changes them from the color dialogs, seek bars and
 * switches. Each change goes live through notifyService, which calls the running accessibility
 * service only when the service switch is on and the service's static context is set. Seek bar
 * values are saved only when a drag ends, while colors, switches and gesture actions are saved as
 * soon as they change. All stored values use the brightness keys, and gesture labels use the top
 * prefix set in onCreate.
 */
package com.app.skillist.gesturebar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.actions.GestureHelper;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * The activity is its own listener for clicks, seek bar changes and color picker results, so each
 * handler below tells its sources apart by view id or dialog id.
 */
public class BarBrightnessActivity extends BaseSettingsActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {
    /**
     * Mirrors brightnessSoftwareLevelKey, but its checked state is forced back to false until the
     * user confirms the dialog in showSoftwareLevelDialog.
     */
    Switch softwareLevelSwitch;

    /**
     * Dialog id 0 is the bar color and id 1 is the border color, matching the setDialogId calls in
     * onClick; any other id is ignored.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
            case 0:
                try {
                    // The field is updated before notifyService(0), because that call passes
                    // primaryColor, borderColor and borderSize to applyBackground.
                    primaryColor = color;
                    colorPanel.setColor(primaryColor);
                    prefsEditor.putInt(GestureSettingKeys.brightnessColorKey, primaryColor).commit();
                    notifyService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    borderColor = color;
                    borderColorPanel.setColor(borderColor);
                    prefsEditor.putInt(GestureSettingKeys.brightnessBorderColorKey, borderColor).commit();
                    notifyService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    @Override
    void saveGestureAction(TextView textView, String gestureLabel, int action, int code) {
        // The value is stored under the prefixed key, the same form updateProViews reads back.
        prefsEditor.putInt(gesturePrefix + gestureLabel, action).commit();
        // Only gesture codes 0 to 4 make the running service reload its actions. Other codes are just
        // stored.
        if (code >= 0 && code <= 4) {
            try {
                if (GestureAccessibilityService.context != null) {
                    ((GestureAccessibilityService) GestureAccessibilityService.context).loadTopActions(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The only button is OK, so closing the dialog any other way leaves the switch off and the
     * stored value unchanged.
     */
    void showSoftwareLevelDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        softwareLevelSwitch.setChecked(true);
                        // This is the only place that stores true for brightnessSoftwareLevelKey. Dim mode
                        // is turned on in the service only if it is running.
                        prefsEditor.putBoolean(GestureSettingKeys.brightnessSoftwareLevelKey, true).commit();
                        try {
                            if (GestureAccessibilityService.context != null) {
                                ((GestureAccessibilityService) GestureAccessibilityService.context).setExtendedBrightness(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .show();
    }

    /**
     * OK only closes the dialog. The other button opens a fixed video address with an ACTION_VIEW
     * intent.
     */
    void showWatchVideoDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNegativeButton(R.string.watch_brightness_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/rXRMD8VZ--s?t=3m33s"));
                        // Starts the viewer in its own task.
                        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(videoIntent);

                    }
                })
                .show();
    }

    /**
     * Each gesture row shows the label of its stored action, with 0 as the default when nothing
     * has been stored yet.
     */
    @Override
    void updateProViews(boolean proEnabled) {
        TextView textView = (TextView) findViewById(R.id.textview_singletap_text);
        // Labels are read with the same prefix used when storing, so they match what
        // saveGestureAction wrote.
        textView.setText(getActionLabel(gesturePrefix + GestureSettingKeys.singleTapLabel, 0));
        textView = (TextView) findViewById(R.id.textview_swipedown_text);
        textView.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownLabel, 0));
        textView = (TextView) findViewById(R.id.textview_swipeleft_text);
        textView.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeLeftLabel, 0));
        textView = (TextView) findViewById(R.id.textview_swiperight_text);
        textView.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeRightLabel, 0));
    }

    /**
     * type selects what is pushed: 0 for colors and border size, 1 for height, 2 for width, 3 for
     * y and 4 for x. Nothing happens while the service switch is off or the service context is
     * null, and any exception from the service is printed and ignored.
     */
    @Override
    void notifyService(int type) {
        if (serviceSwitch.isChecked()) {
            if (GestureAccessibilityService.context != null) {
                try {
                    if (type == 0) {
                        ((GestureAccessibilityService) GestureAccessibilityService.context).applyBackground(gesturePrefix, primaryColor, borderColor, borderSize);
                    } else if (type == 1) {
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setTopHeight(gesturePrefix, heightValue);
                    } else if (type == 2) {
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setTopWidth(gesturePrefix, widthValue);
                    } else if (type == 3) {
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setTopY(gesturePrefix, yValue);
                    } else if (type == 4) {
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setTopX(gesturePrefix, xValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each block reads a stored value with its default into a field, shows it on its widget, and
     * only then attaches the listener.
     */
    @Override
    void initViews() {
        findViewById(R.id.imageview_back).setOnClickListener(this);

        //init additional pro
        if (prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false)) {
            findViewById(R.id.textview_pro).setVisibility(View.VISIBLE);
        }

        //init service setting
        final boolean serviceEnabled = prefs.getBoolean(GestureSettingKeys.brightnessStartKey, false);
        findViewById(R.id.linear_service).setOnClickListener(this);
        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setChecked(serviceEnabled);
        serviceSwitch.setOnClickListener(this);

        //init software level
        final boolean softwareLevelEnabled = prefs.getBoolean(GestureSettingKeys.brightnessSoftwareLevelKey, false);
        findViewById(R.id.linear_software_level).setOnClickListener(this);
        softwareLevelSwitch = (Switch) findViewById(R.id.switch_software_level);
        softwareLevelSwitch.setChecked(softwareLevelEnabled);
        softwareLevelSwitch.setOnClickListener(this);

        //init bar color
        primaryColor = prefs.getInt(GestureSettingKeys.brightnessColorKey, GestureSettingKeys.colorWhiteAlt);
        findViewById(R.id.linear_color).setOnClickListener(this);
        colorPanel = (ColorPanelView)findViewById(R.id.cpv_color_panel_old);
        colorPanel.setColor(primaryColor);
        colorPanel.setOnClickListener(this);

        //init bar height setting
        heightValue = prefs.getInt(GestureSettingKeys.brightnessHeightKey, 60);
        SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekbar_bar_height);
        seekBarHeight.setPadding(25, 0, 25, 0);
        seekBarHeight.setMax(100);
        // setProgress runs before the listener is attached, so the initial value does not call
        // onProgressChanged and push it to the service.
        seekBarHeight.setProgress(heightValue);
        seekBarHeight.setOnSeekBarChangeListener(this);
        heightLevelText = (TextView) findViewById(R.id.textview_height_level);
        heightLevelText.setText(String.valueOf(heightValue));

        //init bar width setting
        widthValue = prefs.getInt(GestureSettingKeys.brightnessWidthKey, 40);
        SeekBar seekBarWidth = (SeekBar) findViewById(R.id.seekbar_bar_width);
        seekBarWidth.setPadding(25, 0, 25, 0);
        seekBarWidth.setMax(100);
        seekBarWidth.setProgress(widthValue);
        seekBarWidth.setOnSeekBarChangeListener(this);
        widthLevelText = (TextView) findViewById(R.id.textview_width_level);
        widthLevelText.setText(String.valueOf(widthValue));

        //init bar y setting
        yValue = prefs.getInt(GestureSettingKeys.brightnessPositionYKey, 0);
        SeekBar seekBarY = (SeekBar) findViewById(R.id.seekbar_bar_y);
        seekBarY.setPadding(25, 0, 25, 0);
        seekBarY.setMax(100);
        seekBarY.setProgress(yValue);
        seekBarY.setOnSeekBarChangeListener(this);
        yLevelText = (TextView) findViewById(R.id.textview_y_level);
        yLevelText.setText(String.valueOf(yValue));

        //init bar x setting
        xValue = prefs.getInt(GestureSettingKeys.brightnessPositionXKey, 50);
        SeekBar seekBarX = (SeekBar) findViewById(R.id.seekbar_bar_x);
        seekBarX.setPadding(25, 0, 25, 0);
        seekBarX.setMax(100);
        seekBarX.setProgress(xValue);
        seekBarX.setOnSeekBarChangeListener(this);
        xLevelText = (TextView) findViewById(R.id.textview_x_level);
        xLevelText.setText(String.valueOf(xValue - 50));

        //init border color
        borderColor = prefs.getInt(GestureSettingKeys.brightnessBorderColorKey, GestureSettingKeys.colorBlack);
        findViewById(R.id.linear_border_color).setOnClickListener(this);
        borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
        borderColorPanel.setColor(borderColor);
        borderColorPanel.setOnClickListener(this);

        //init border size setting
        borderSize = prefs.getInt(GestureSettingKeys.brightnessBorderSizeKey, GestureSettingKeys.defaultBorderSize);
        SeekBar seekBarBorderSize = (SeekBar) findViewById(R.id.seekbar_border_size);
        seekBarBorderSize.setPadding(25, 0, 25, 0);
        seekBarBorderSize.setMax(20);
        seekBarBorderSize.setProgress(borderSize);
        seekBarBorderSize.setOnSeekBarChangeListener(this);
        borderSizeLevelText = (TextView) findViewById(R.id.textview_border_size_level);
        borderSizeLevelText.setText(String.valueOf(borderSize));

        //init actions
        LinearLayout linear = (LinearLayout) findViewById(R.id.linear_singletap);
        linear.setOnClickListener(this);
        linear = (LinearLayout) findViewById(R.id.linear_swipedown);
        linear.setOnClickListener(this);
        linear = (LinearLayout) findViewById(R.id.linear_swipeleft);
        linear.setOnClickListener(this);
        linear = (LinearLayout) findViewById(R.id.linear_swiperight);
        linear.setOnClickListener(this);
    }



    /**
     * The helper is built with the current gesturePrefix, so it sees the top prefix only if this
     * runs after onCreate has set it.
     */
    @Override
    void createHelper() {
        gestureHelper = new GestureHelper(this, gesturePrefix);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_back:
                finish();
                break;
            case R.id.linear_color:
            case R.id.cpv_color_panel_old:
                // The result returns to onColorSelected with dialog id 0. The alpha slider allows
                // translucent colors.
                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(0).setColor(primaryColor)
                        .setShowAlphaSlider(true).show(this);
                break;
            case R.id.linear_border_color:
            case R.id.panel_border_color:
                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1).setColor(borderColor)
                        .setShowAlphaSlider(true).show(this);
                break;
            // There is no break: the row click flips the switch and then falls into the switch
            // case, which reads the new state. A click on the switch itself is already toggled by
            // the widget.
            case R.id.linear_service:
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            case R.id.switch_service:
                boolean serviceEnabled = serviceSwitch.isChecked();
                prefsEditor.putBoolean(GestureSettingKeys.brightnessStartKey, serviceEnabled).commit();
                try {
                    // setupTopView is called whether the bar was turned on or off, so the service
                    // can rebuild or remove the view from the stored flag.
                    if (GestureAccessibilityService.context != null) {
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setupTopView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The video dialog is shown only when the bar is turned on.
                if (serviceEnabled) {
                    showWatchVideoDialog(getResources().getString(R.string.brightness), getResources().getString(R.string.watch_brightness_message));
                }
                break;
            // Same fall-through as the service row: the flipped state is read by the switch case
            // below.
            case R.id.linear_software_level:
                softwareLevelSwitch.setChecked(!softwareLevelSwitch.isChecked());
            case R.id.switch_software_level:
                // Below Lollipop the option cannot be turned on at all. The switch is forced off
                // and a toast explains why.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (softwareLevelSwitch.isChecked()) {
                        showSoftwareLevelDialog(getResources().getString(R.string.software_level), getResources().getString(R.string.software_level_message));
                        // show() returns at once, so the switch goes back to off right away. It
                        // turns on only in the dialog's OK handler.
                        softwareLevelSwitch.setChecked(false); //erst nach der MessageBox
                    } else {
                        prefsEditor.putBoolean(GestureSettingKeys.brightnessSoftwareLevelKey, false).commit();
                        try {
                            if (GestureAccessibilityService.context != null) {
                                ((GestureAccessibilityService) GestureAccessibilityService.context).setExtendedBrightness(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    softwareLevelSwitch.setChecked(false);
                    Toast.makeText(appContext, getResources().getString(R.string.software_level)+" "+getResources().getString(R.string.action_impossible), Toast.LENGTH_LONG).show();
                }
                break;

            // The codes passed are 0 for single tap, 3 for swipe left, 4 for swipe right and 2 for
            // swipe down. Code 1 is not used on this screen.
            case R.id.linear_singletap:
                selectGestureAction(GestureSettingKeys.singleTapLabel, (TextView) findViewById(R.id.textview_singletap_text), 0);
                break;
            case R.id.linear_swipeleft:
                selectGestureAction(GestureSettingKeys.swipeLeftLabel, (TextView) findViewById(R.id.textview_swipeleft_text), 3);
                break;
            case R.id.linear_swiperight:
                selectGestureAction(GestureSettingKeys.swipeRightLabel, (TextView) findViewById(R.id.textview_swiperight_text), 4);
                break;
            case R.id.linear_swipedown:
                selectGestureAction(GestureSettingKeys.swipeDownLabel, (TextView) findViewById(R.id.textview_swipedown_text), 2);
                break;
            default:
                break;
        }
    }

    /**
     * Preferences are loaded before initLabels and initViews, because those read prefs and fill
     * the shared fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_brightness);
        // appContext must be set before any click can happen, because the Toast in onClick
        // uses it.
        appContext = this;

        // gesturePrefix is assigned before loading and view setup, so the prefixed keys and the service
        // calls made afterwards use GestureSettingKeys.topPrefix.
        gesturePrefix = GestureSettingKeys.topPrefix;

        loadPreferences();
        initLabels();
        initViews();
    }

    /**
     * Every progress step updates the field and label and pushes the value live to the service,
     * even when fromUser is false. Nothing is saved here; onStopTrackingTouch does that.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_height:
                // The field is assigned before notifyService, because the service call reads the
                // field and not the progress argument.
                heightValue = progress;
                heightLevelText.setText(String.valueOf(heightValue));
                notifyService(1);
                break;
            case R.id.seekbar_bar_width:
                widthValue = progress;
                widthLevelText.setText(String.valueOf(widthValue));
                notifyService(2);
                break;
            case R.id.seekbar_bar_x:
                xValue = progress;
                xLevelText.setText(String.valueOf(xValue - 50));
                notifyService(4);
                break;
            case R.id.seekbar_bar_y:
                yValue = progress;
                yLevelText.setText(String.valueOf(yValue));
                notifyService(3);
                break;
            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeLevelText.setText(String.valueOf(borderSize));
                notifyService(0);
                break;
            default:
                break;
        }
    }

    /**
     * On Android 6.0 and later, write-settings permission is requested again on every resume until
     * it is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                requestWriteSettings(37);
            }
        }
    }

    /**
     * A value is saved only once the user lifts the finger, which avoids a commit for every step
     * of a drag. Progress changes without a touch drag are not saved here.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_height:
                prefsEditor.putInt(GestureSettingKeys.brightnessHeightKey, heightValue).commit();
                break;
            case R.id.seekbar_bar_width:
                prefsEditor.putInt(GestureSettingKeys.brightnessWidthKey, widthValue).commit();
                break;
            case R.id.seekbar_bar_x:
                prefsEditor.putInt(GestureSettingKeys.brightnessPositionXKey, xValue).commit();
                break;
            case R.id.seekbar_bar_y:
                prefsEditor.putInt(GestureSettingKeys.brightnessPositionYKey, yValue).commit();
                break;
            case R.id.seekbar_border_size:
                prefsEditor.putInt(GestureSettingKeys.brightnessBorderSizeKey, borderSize).commit();
                break;
            default:
                break;
        }
    }
}
