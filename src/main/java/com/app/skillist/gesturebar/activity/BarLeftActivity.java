/*
 * Left gesture bar settings screen. It reads the stored preferences into switches, seek bars and
 * colour panels, writes each change back through prefsEditor, and pushes it live to
 * GestureService.instance when that instance exists. onCreate fixes gesturePrefix first and calls
 * initViews last, after the layout is set. A seek bar drag updates its field and the running bar
 * on every step but is committed to preferences only on release. Gesture rows open the action
 * chooser through selectGestureAction only when proEnabled is true, and colour picks come back
 * through onColorSelected keyed by the dialog id set in onClick.
 */
package com.app.skillist.gesturebar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.actions.GestureHelper;
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * prefs, prefsEditor, proEnabled, serviceSwitch, the colour, size and position values and the
 * level labels are not declared here, so they are inherited from BaseSettingsActivity and shared
 * with its code through the overridden hooks below.
 */
public class BarLeftActivity extends BaseSettingsActivity implements OnClickListener, OnSeekBarChangeListener, ColorPickerDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews finds every control in this layout by id, so the content view has to be set
        // before it runs or those lookups would return null.
        setContentView(R.layout.activity_bar_left);

        appContext = this;
        // gesturePrefix must be set before any helper is created, because createHelper and every
        // action label key are built from it.
        gesturePrefix = GestureSettingKeys.leftPrefix;
        loadPreferences();
        initLabels();
        // initViews runs last so it can read prefs and fill the controls from the stored values.
        initViews();
    }

    @Override
    void initViews() {
        // MAIN:
        ((ImageView) findViewById(R.id.imageview_back)).setOnClickListener(this);

        // SERVICE:
        boolean serviceEnabled = prefs.getBoolean(GestureSettingKeys.leftStartKey, false);
        ((LinearLayout) findViewById(R.id.linear_service)).setOnClickListener(this);
        // The switch mirrors leftStartKey, defaulting to off when nothing has been saved yet.
        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setChecked(serviceEnabled);
        serviceSwitch.setOnClickListener(this);

        // BAR BEHAVIOR ON KEYBOARD:
        boolean hideOnKeyboard = prefs.getBoolean(GestureSettingKeys.leftBarKeyboardHideKey, true);
        ((LinearLayout) findViewById(R.id.linear_keyboard)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_keyboard)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the row's click listener does not
                // also toggle the keyboard switch.
                showMessageDialog(R.string.hide_on_keyboard, R.string.keyboard_hide_on);
                return true;
            }
        });
        // Hide-on-keyboard defaults to on, unlike the service switch.
        keyboardSwitch = (Switch) findViewById(R.id.switch_keyboard);
        keyboardSwitch.setChecked(hideOnKeyboard);
        keyboardSwitch.setOnClickListener(this);

        // APPEARANCE:
        primaryColor = prefs.getInt(GestureSettingKeys.leftColorKey, GestureSettingKeys.colorWhite);
        ((LinearLayout) findViewById(R.id.linear_color)).setOnClickListener(this);
        colorPanel = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
        colorPanel.setColor(primaryColor);
        colorPanel.setOnClickListener(this);

        // Height, width and Y default to 50 on a 0..100 bar, while X defaults to 0.
        heightValue = prefs.getInt(GestureSettingKeys.leftHeightKey, 50);
        SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekbar_bar_height);
        // Each seek bar gets the same 25 px side padding, applied before max and progress are set.
        seekBarHeight.setPadding(25, 0, 25, 0);
        seekBarHeight.setMax(100);
        seekBarHeight.setProgress(heightValue);
        // The listener is attached after setProgress, so restoring the saved value here does not
        // fire onProgressChanged or notifyService.
        seekBarHeight.setOnSeekBarChangeListener(this);
        heightLevelText = (TextView) findViewById(R.id.textview_height_level);
        heightLevelText.setText(String.valueOf(heightValue));

        widthValue = prefs.getInt(GestureSettingKeys.leftWidthKey, 50);
        SeekBar seekBarWidth = (SeekBar) findViewById(R.id.seekbar_bar_width);
        seekBarWidth.setPadding(25, 0, 25, 0);
        seekBarWidth.setMax(100);
        seekBarWidth.setProgress(widthValue);
        seekBarWidth.setOnSeekBarChangeListener(this);
        widthLevelText = (TextView) findViewById(R.id.textview_width_level);
        widthLevelText.setText(String.valueOf(widthValue));

        // The Y bar stores raw progress 0..100, but its label is shifted to -50..50: a saved 80
        // shows as 30, and the default 50 shows as 0.
        yValue = prefs.getInt(GestureSettingKeys.leftPositionYKey, 50);
        SeekBar seekBarY = (SeekBar) findViewById(R.id.seekbar_bar_y);
        seekBarY.setPadding(25, 0, 25, 0);
        seekBarY.setMax(100);
        seekBarY.setProgress(yValue);
        seekBarY.setOnSeekBarChangeListener(this);
        yLevelText = (TextView) findViewById(R.id.textview_y_level);
        yLevelText.setText(String.valueOf(yValue - 50));

        // X is shown unshifted, so its label equals the stored progress.
        xValue = prefs.getInt(GestureSettingKeys.leftPositionXKey, 0);
        SeekBar seekBarX = (SeekBar) findViewById(R.id.seekbar_bar_x);
        seekBarX.setPadding(25, 0, 25, 0);
        seekBarX.setMax(100);
        seekBarX.setProgress(xValue);
        seekBarX.setOnSeekBarChangeListener(this);
        xLevelText = (TextView) findViewById(R.id.textview_x_level);
        xLevelText.setText(String.valueOf(xValue));

        // The border colour defaults to colorBlack and the bar colour to colorWhite, so a fresh
        // bar has a contrasting outline.
        borderColor = prefs.getInt(GestureSettingKeys.leftBorderColorKey, GestureSettingKeys.colorBlack);
        ((LinearLayout) findViewById(R.id.linear_border_color)).setOnClickListener(this);
        borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
        borderColorPanel.setColor(borderColor);
        borderColorPanel.setOnClickListener(this);

        borderSize = prefs.getInt(GestureSettingKeys.leftBorderSizeKey, GestureSettingKeys.defaultBorderSize);
        SeekBar seekBarBorderSize = (SeekBar) findViewById(R.id.seekbar_border_size);
        seekBarBorderSize.setPadding(25, 0, 25, 0);
        // The border size bar is capped at 20, smaller than the 100 used for the size and position
        // bars.
        seekBarBorderSize.setMax(20);
        seekBarBorderSize.setProgress(borderSize);
        seekBarBorderSize.setOnSeekBarChangeListener(this);
        borderSizeLevelText = (TextView) findViewById(R.id.textview_border_size_level);
        borderSizeLevelText.setText(String.valueOf(borderSize));

        // BEHAVIOR:
        ((LinearLayout) findViewById(R.id.linear_singletap)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipeup)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipedown)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swiperight)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_longpress)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipeup_wait)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipedown_wait)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swiperight_wait)).setOnClickListener(this);
    }

    @Override
    void createHelper() {
        // The helper gets this activity and the left prefix, so the actions it handles belong to
        // the left bar's keys.
        gestureHelper = new GestureHelper(this, gesturePrefix);
    }

    @Override
    void updateProViews(boolean proEnabled) {
        // When proEnabled is true, each row shows the saved action label and the pro tag is visible.
        // Otherwise every row shows the first unavailable label and the tag is hidden.
        if (proEnabled) {
            ((TextView) findViewById(R.id.textview_singletap_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.singleTapLabel, 0));
            ((TextView) findViewById(R.id.textview_swipeup_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpLabel, 0));
            ((TextView) findViewById(R.id.textview_swipedown_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownLabel, 0));
            ((TextView) findViewById(R.id.textview_swiperight_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeRightLabel, 0));
            ((TextView) findViewById(R.id.textview_longpress_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.longPressLabel, 0));

            ((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpWaitLabel, 0));
            ((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownWaitLabel, 0));
            ((TextView) findViewById(R.id.textview_swiperight_wait_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeRightWaitLabel, 0));

            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
        } else {
            // Only the first placeholder string is used, and all eight rows show the same text.
            String lockedLabel = proPlaceholders[0];
            ((TextView) findViewById(R.id.textview_singletap_text)).setText(lockedLabel);
            ((TextView) findViewById(R.id.textview_swipeup_text)).setText(lockedLabel);
            ((TextView) findViewById(R.id.textview_swipedown_text)).setText(lockedLabel);
            ((TextView) findViewById(R.id.textview_swiperight_text)).setText(lockedLabel);
            ((TextView) findViewById(R.id.textview_longpress_text)).setText(lockedLabel);

            ((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(lockedLabel);
            ((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(lockedLabel);
            ((TextView) findViewById(R.id.textview_swiperight_wait_text)).setText(lockedLabel);

            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
        }
    }

    @Override
    void saveGestureAction(TextView textView, String gestureLabel, int action, int code) {
        // The key is gesturePrefix plus the gesture label, for example the left prefix followed by
        // swipeUpLabel. commit writes synchronously, so the saved action is in place before the
        // service is asked to reload.
        prefsEditor.putInt(gesturePrefix + gestureLabel, action).commit();

        // Only positions 0..8 reach the service, matching the gesture indices passed to selectGestureAction
        // in onClick. Anything else is saved but not applied live.
        if (code >= 0 && code <= 8) {
            try {
                if (GestureService.instance != null)
                    GestureService.instance.loadActionsFromPrefs(proEnabled, GestureSettingKeys.leftPrefix, code);
            } catch (Exception e) {
                // A failure in the service is only logged. The action stays saved and takes effect
                // when the service next loads it.
                e.printStackTrace();
            }
        }
    }

    @Override
    void notifyService(int type) {
        // Nothing is pushed while the service switch is off. The fields still hold the new values
        // for onStopTrackingTouch or onColorSelected to save.
        if (serviceSwitch.isChecked()) {
            try {
                if (GestureService.instance != null) {
                    // type picks what to re-apply: 0 colours and border, 1 height, 2 width, 3
                    // Y, 4 X. Any other type does nothing.
                    if (type == 0) GestureService.instance.applyBackground(gesturePrefix, primaryColor, borderColor, borderSize);
                    else if (type == 1) GestureService.instance.updateBarHeight(gesturePrefix, heightValue);
                    else if (type == 2) GestureService.instance.updateBarWidth(gesturePrefix, widthValue);
                    else if (type == 3) GestureService.instance.updateBarY(gesturePrefix, yValue);
                    else if (type == 4) GestureService.instance.updateBarX(gesturePrefix, xValue);
                }
            } catch (Exception e) {
                // Service errors are swallowed here, so a slider drag or colour pick never crashes
                // the screen.
                e.printStackTrace();
            }
        }
    }


    // VIEW.ON CLICK:
    // ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_back:
                finish();
                break;

            case R.id.linear_service:
                // There is no break here on purpose. The row click flips the switch, then falls
                // into the switch case to save and apply the new state. A tap on the Switch itself
                // has already toggled it.
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            case R.id.switch_service:
                // The service state is saved before refreshBars is called, and the save
                // stays even if the service is absent or the call throws.
                prefsEditor.putBoolean(GestureSettingKeys.leftStartKey, serviceSwitch.isChecked()).commit();
                try {
                    // refreshBars receives proEnabled, so the bars are rebuilt with the current
                    // pro state as well as the new on/off setting.
                    if (GestureService.instance != null) GestureService.instance.refreshBars(proEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.linear_keyboard:
                // Same fall-through as the service row: flip first, then share the save path with
                // a direct tap on the switch.
                keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
            case R.id.switch_keyboard:
                boolean hideOnKeyboard = keyboardSwitch.isChecked();
                prefsEditor.putBoolean(GestureSettingKeys.leftBarKeyboardHideKey, hideOnKeyboard).commit();
                // The toast repeats the hide_on or hide_off explanation string, so the user sees
                // what the new setting does.
                Toast.makeText(this, (hideOnKeyboard ? R.string.keyboard_hide_on : R.string.keyboard_hide_off), Toast.LENGTH_LONG).show();
                try {
                    // Hide-on-keyboard is sent to the service whether or not the service switch is
                    // on, unlike notifyService.
                    if (GestureService.instance != null) GestureService.instance.setHideOnKeyboard(gesturePrefix, hideOnKeyboard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                // Dialog id 0 routes the result to the bar colour branch of onColorSelected.
                // Presets are off and the alpha slider is shown, so the stored colour can include
                // transparency.
                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(0).setColor(primaryColor).setShowAlphaSlider(true).show(this);
                break;

            case R.id.panel_border_color:
            case R.id.linear_border_color:
                // Dialog id 1 routes the result to the border colour branch, seeded with the
                // current border colour.
                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);
                break;

            case R.id.linear_longpress:
                // When proEnabled is false every gesture row opens the in-app purchase dialog
                // instead. The codes passed here (0 to 3 and 5 to 8) are the ones
                // saveGestureAction checks against its 0..8 range before telling the service.
                if (!proEnabled) showInAppDialog(this); else selectGestureAction(GestureSettingKeys.longPressLabel, (TextView) findViewById(R.id.textview_longpress_text), 5);
                break;
            case R.id.linear_singletap:
                if (!proEnabled) showInAppDialog(this); else selectGestureAction(GestureSettingKeys.singleTapLabel, (TextView) findViewById(R.id.textview_singletap_text), 0);
                break;

            case R.id.linear_swipeup:
                if (!proEnabled) showInAppDialog(this); else selectGestureAction(GestureSettingKeys.swipeUpLabel, (TextView) findViewById(R.id.textview_swipeup_text), 1);
                break;
            case R.id.linear_swipedown:
                if (!proEnabled) showInAppDialog(this); else selectGestureAction(GestureSettingKeys.swipeDownLabel, (TextView) findViewById(R.id.textview_swipedown_text), 2);
                break;
            case R.id.linear_swiperight:
                if (!proEnabled) showInAppDialog(this); else selectGestureAction(GestureSettingKeys.swipeRightLabel, (TextView) findViewById(R.id.textview_swiperight_text), 3);
                break;

            case R.id.linear_swipeup_wait:
                if (!proEnabled) showInAppDialog(this); else selectGestureAction(GestureSettingKeys.swipeUpWaitLabel, (TextView) findViewById(R.id.textview_swipeup_wait_text), 6);
                break;
            case R.id.linear_swipedown_wait:
                if (!proEnabled) showInAppDialog(this); else selectGestureAction(GestureSettingKeys.swipeDownWaitLabel, (TextView) findViewById(R.id.textview_swipedown_wait_text), 7);
                break;
            case R.id.linear_swiperight_wait:
                if (!proEnabled) showInAppDialog(this); else selectGestureAction(GestureSettingKeys.swipeRightWaitLabel, (TextView) findViewById(R.id.textview_swiperight_wait_text), 8);
                break;

            // Any other clicked id is ignored.
            default: break;
        }
    }


    // SEEKBAR CONTROL:
    // ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Preferences are written only when the finger lifts, so a whole drag makes one commit
        // instead of one per step. A value changed without a touch release is applied live but not
        // saved.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_width:
                // The key is the left bar key chosen by this screen, not gesturePrefix, even
                // though both refer to the left bar here.
                prefsEditor.putInt(GestureSettingKeys.leftWidthKey, widthValue).commit();
                break;

            case R.id.seekbar_bar_height:
                prefsEditor.putInt(GestureSettingKeys.leftHeightKey, heightValue).commit();
                break;

            case R.id.seekbar_bar_y:
                prefsEditor.putInt(GestureSettingKeys.leftPositionYKey, yValue).commit();
                break;
            case R.id.seekbar_bar_x:
                prefsEditor.putInt(GestureSettingKeys.leftPositionXKey, xValue).commit();
                break;

            case R.id.seekbar_border_size:
                prefsEditor.putInt(GestureSettingKeys.leftBorderSizeKey, borderSize).commit();
                break;

            // Seek bars without a case here are not persisted on release.
            default: break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so a programmatic setProgress after the listener is attached also
        // updates the field, the label and the service.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_width:
                widthValue = progress;
                widthLevelText.setText(String.valueOf(widthValue));
                notifyService(2);
                break;

            case R.id.seekbar_bar_height:
                heightValue = progress;
                heightLevelText.setText(String.valueOf(heightValue));
                notifyService(1);
                break;

            case R.id.seekbar_bar_y:
                yValue = progress;
                // The same minus 50 shift as in initViews keeps the label consistent while
                // dragging, for example progress 20 shows -30.
                yLevelText.setText(String.valueOf(yValue - 50));
                notifyService(3);
                break;
            case R.id.seekbar_bar_x:
                xValue = progress;
                xLevelText.setText(String.valueOf(xValue));
                // Each bar passes its own type to notifyService so only that dimension is
                // re-applied.
                notifyService(4);
                break;

            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeLevelText.setText(String.valueOf(borderSize));
                // Border size uses type 0 because applyBackground sends colour, border colour and
                // size together in one call.
                notifyService(0);
                break;

            default: break;
        }
    }


    // COLOR CHANGING LISTENER:
    // ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onColorSelected(int dialogId, int color) {
        // id 0 updates the bar colour, id 1 the border colour. Both re-send the full style through
        // notifyService(0), because colour, border colour and border size are applied together.
        switch (dialogId) {
            case 0:
                try {
                    // The field is set before notifyService runs, because notifyService reads
                    // primaryColor, borderColor and borderSize from the fields.
                    this.primaryColor = color;
                    this.colorPanel.setColor(this.primaryColor);
                    // Unlike the seek bars, a colour is committed at once, since the dialog
                    // returns one final value.
                    prefsEditor.putInt(GestureSettingKeys.leftColorKey, this.primaryColor).commit();
                    notifyService(0);
                } catch (Exception e) {
                    // Any exception from the panel, preference write or service is logged, and the
                    // remaining steps of that branch are skipped.
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    this.borderColor = color;
                    // The panel is updated before saving, so the visible swatch matches the pick
                    // even if the save or notify step fails afterwards.
                    this.borderColorPanel.setColor(this.borderColor);
                    prefsEditor.putInt(GestureSettingKeys.leftBorderColorKey, this.borderColor).commit();
                    notifyService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Dialog ids other than 0 and 1 are ignored, so a new colour dialog needs its own case
            // here.
            default: break;
        }
    }
}
