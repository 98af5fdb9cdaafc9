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
import com.app.skillist.gesturebar.helper.SettingsHelper;
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.c;
import com.jaredrummler.android.colorpicker.d;

public class BarLeftActivity extends BaseSettingsActivity2 implements OnClickListener, OnSeekBarChangeListener, d {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every control by id.
        setContentView(R.layout.activity_bar_left);

        currentActivity = this;
        // keyPrefix must be set before any helper is created, because createHelper and every
        // action label key are built from it.
        keyPrefix = GestureSettingKeys.leftPrefix;
        loadSettings();
        initState();
        initViews();
    }

    @Override
    void initViews() {
        // MAIN:
        ((ImageView) findViewById(R.id.imageview_back)).setOnClickListener(this);

        // SERVICE:
        boolean isServiceRunningOnStart = prefs.getBoolean(GestureSettingKeys.leftStartKey, false);
        ((LinearLayout) findViewById(R.id.linear_service)).setOnClickListener(this);
        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setChecked(isServiceRunningOnStart);
        serviceSwitch.setOnClickListener(this);

        // BAR BEHAVIOR ON KEYBOARD:
        boolean isBarHiding = prefs.getBoolean(GestureSettingKeys.leftBarKeyboardHideKey, true);
        ((LinearLayout) findViewById(R.id.linear_keyboard)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_keyboard)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showInfoDialog(R.string.hide_on_keyboard, R.string.keyboard_hide_on);
                // Returning true consumes the long press, so the row's click handler does not also
                // toggle the switch.
                return true;
            }
        });
        keyboardSwitch = (Switch) findViewById(R.id.switch_keyboard);
        keyboardSwitch.setChecked(isBarHiding);
        keyboardSwitch.setOnClickListener(this);

        // APPEARANCE:
        color = prefs.getInt(GestureSettingKeys.leftColorKey, GestureSettingKeys.colorWhite);
        ((LinearLayout) findViewById(R.id.linear_color)).setOnClickListener(this);
        colorPanelOld = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
        colorPanelOld.setColor(color);
        colorPanelOld.setOnClickListener(this);

        heightValue = prefs.getInt(GestureSettingKeys.leftHeightKey, 50);
        SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekbar_bar_height);
        seekBarHeight.setPadding(25, 0, 25, 0);
        seekBarHeight.setMax(100);
        // setProgress runs before the listener is attached, so restoring saved values does not
        // fire onProgressChanged or push anything to the service.
        seekBarHeight.setProgress(heightValue);
        seekBarHeight.setOnSeekBarChangeListener(this);
        heightLevelText = (TextView) findViewById(R.id.textview_height_level);
        heightLevelText.setText(String.valueOf(heightValue));

        widthValue = prefs.getInt(GestureSettingKeys.leftWidthKey, 50);
        SeekBar seekBarWidth = (SeekBar) findViewById(R.id.seekbar_bar_width);
        seekBarWidth.setPadding(25, 0, 25, 0);
        seekBarWidth.setMax(100);
        seekBarWidth.setProgress(widthValue - 1);
        seekBarWidth.setOnSeekBarChangeListener(this);
        widthLevelText = (TextView) findViewById(R.id.textview_width_level);
        widthLevelText.setText(String.valueOf(widthValue));

        yValue = prefs.getInt(GestureSettingKeys.leftPositionYKey, 50);
        SeekBar seekBarY = (SeekBar) findViewById(R.id.seekbar_bar_y);
        seekBarY.setPadding(25, 0, 25, 0);
        seekBarY.setMax(100);
        seekBarY.setProgress(yValue);
        seekBarY.setOnSeekBarChangeListener(this);
        yLevelText = (TextView) findViewById(R.id.textview_y_level);
        // The Y label is centred on the middle of the bar: progress 0..100 shows as -50..50, so
        // the default 50 reads as 0.
        yLevelText.setText(String.valueOf(yValue - 50));

        xValue = prefs.getInt(GestureSettingKeys.leftPositionXKey, 0);
        SeekBar seekBarX = (SeekBar) findViewById(R.id.seekbar_bar_x);
        seekBarX.setPadding(25, 0, 25, 0);
        seekBarX.setMax(100);
        seekBarX.setProgress(xValue);
        seekBarX.setOnSeekBarChangeListener(this);
        xLevelText = (TextView) findViewById(R.id.textview_x_level);
        xLevelText.setText(String.valueOf(xValue));

        borderColor = prefs.getInt(GestureSettingKeys.leftBorderColorKey, GestureSettingKeys.colorBlack);
        ((LinearLayout) findViewById(R.id.linear_border_color)).setOnClickListener(this);
        borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
        borderColorPanel.setColor(borderColor);
        borderColorPanel.setOnClickListener(this);

        borderSize = prefs.getInt(GestureSettingKeys.leftBorderSizeKey, GestureSettingKeys.defaultBorderSize);
        SeekBar seekBarBorderWidth = (SeekBar) findViewById(R.id.seekbar_border_size);
        seekBarBorderWidth.setPadding(25, 0, 25, 0);
        // setMax runs before setProgress, so a stored border size above 20 is clamped to 20 on the
        // bar but is still shown unclamped in the label.
        seekBarBorderWidth.setMax(20);
        seekBarBorderWidth.setProgress(borderSize);
        seekBarBorderWidth.setOnSeekBarChangeListener(this);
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
        helper = new SettingsHelper(this, keyPrefix);
    }

    @Override
    void refreshLabels(boolean v) {
        // When v is true, each row shows the saved action label and the pro tag is visible.
        // Otherwise every row shows the first unavailable label and the tag is hidden.
        if (v) {
            ((TextView) findViewById(R.id.textview_singletap_text)).setText(getLabel(keyPrefix + GestureSettingKeys.singleTapLabel, 0));
            ((TextView) findViewById(R.id.textview_swipeup_text)).setText(getLabel(keyPrefix + GestureSettingKeys.swipeUpLabel, 0));
            ((TextView) findViewById(R.id.textview_swipedown_text)).setText(getLabel(keyPrefix + GestureSettingKeys.swipeDownLabel, 0));
            ((TextView) findViewById(R.id.textview_swiperight_text)).setText(getLabel(keyPrefix + GestureSettingKeys.swipeRightLabel, 0));
            ((TextView) findViewById(R.id.textview_longpress_text)).setText(getLabel(keyPrefix + GestureSettingKeys.longPressLabel, 0));

            ((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(getLabel(keyPrefix + GestureSettingKeys.swipeUpWaitLabel, 0));
            ((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(getLabel(keyPrefix + GestureSettingKeys.swipeDownWaitLabel, 0));
            ((TextView) findViewById(R.id.textview_swiperight_wait_text)).setText(getLabel(keyPrefix + GestureSettingKeys.swipeRightWaitLabel, 0));

            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
        } else {
            String unavailableLabel = unavailableLabels[0];
            ((TextView) findViewById(R.id.textview_singletap_text)).setText(unavailableLabel);
            ((TextView) findViewById(R.id.textview_swipeup_text)).setText(unavailableLabel);
            ((TextView) findViewById(R.id.textview_swipedown_text)).setText(unavailableLabel);
            ((TextView) findViewById(R.id.textview_swiperight_text)).setText(unavailableLabel);
            ((TextView) findViewById(R.id.textview_longpress_text)).setText(unavailableLabel);

            ((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(unavailableLabel);
            ((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(unavailableLabel);
            ((TextView) findViewById(R.id.textview_swiperight_wait_text)).setText(unavailableLabel);

            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
        }
    }

    @Override
    void saveAction(TextView textView, String labelKey, int actionPosition, int gesturePosition) {
        // commit() writes synchronously, so the new action is stored before the running service is
        // told about it.
        editor.putInt(keyPrefix + labelKey, actionPosition).commit();

        // Only positions 0..8 reach the service, matching the gesture indices passed to pickAction
        // in onClick. Anything else is saved but not applied live.
        if (gesturePosition >= 0 && gesturePosition <= 8) {
            // The service may not be running; then the change is only saved. A failure here is
            // logged and does not undo the write above.
            try {
                if (GestureService.instance != null)
                    ((GestureService) GestureService.instance).setGestureAction(isProVersion, GestureSettingKeys.leftPrefix, gesturePosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void syncService(int actionId) {
        // Live changes go to the service only while this bar's switch is on; otherwise values are
        // just kept in fields and preferences.
        if (serviceSwitch.isChecked()) {
            try {
                if (GestureService.instance != null) {
                    // actionId picks what to re-apply: 0 colours and border, 1 height, 2 width, 3
                    // Y, 4 X. Any other id does nothing.
                    if (actionId == 0) ((GestureService) GestureService.instance).applyBarStyle(keyPrefix, color, borderColor, borderSize);
                    else if (actionId == 1) ((GestureService) GestureService.instance).applyHeight(keyPrefix, heightValue);
                    else if (actionId == 2) ((GestureService) GestureService.instance).applyWidth(keyPrefix, widthValue);
                    else if (actionId == 3) ((GestureService) GestureService.instance).applyY(keyPrefix, yValue);
                    else if (actionId == 4) ((GestureService) GestureService.instance).applyX(keyPrefix, xValue);
                }
            } catch (Exception e) {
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

            // Tapping the row flips the switch and then deliberately falls through to the switch
            // case, so the row and the switch share one save-and-apply path.
            case R.id.linear_service:
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            case R.id.switch_service:
                boolean isServiceRunning = serviceSwitch.isChecked();
                // The service state is saved before applyServiceState is called, and the save
                // stays even if the service is absent or the call throws.
                editor.putBoolean(GestureSettingKeys.leftStartKey, isServiceRunning).commit();
                try {
                    if (GestureService.instance != null) ((GestureService) GestureService.instance).applyServiceState(isProVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Same fall-through as the service row: flip the switch, then persist and apply in the
            // switch case.
            case R.id.linear_keyboard:
                keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
            case R.id.switch_keyboard:
                boolean isBarHiding = keyboardSwitch.isChecked();
                editor.putBoolean(GestureSettingKeys.leftBarKeyboardHideKey, isBarHiding).commit();
                // Shows the new state right away, since the switch alone does not explain what
                // hiding on keyboard means.
                Toast.makeText(this, (isBarHiding ? R.string.keyboard_hide_on : R.string.keyboard_hide_off), Toast.LENGTH_LONG).show();
                try {
                    if (GestureService.instance != null) ((GestureService) GestureService.instance).setKeyboardHide(keyPrefix, isBarHiding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                c.a().a(0).b(false).c(0).b(color).a(true).a(this);
                break;

            case R.id.panel_border_color:
            case R.id.linear_border_color:
                c.a().a(0).b(false).c(1).b(borderColor).a(true).a(this);
                break;

            case R.id.linear_longpress:
                // Every gesture row is gated the same way: non-pro users get the pro dialog, pro
                // users pick an action for gesture index 0..8.
                if (!isProVersion) showProDialog(this); else pickAction(GestureSettingKeys.longPressLabel, (TextView) findViewById(R.id.textview_longpress_text), 5);
                break;
            case R.id.linear_singletap:
                if (!isProVersion) showProDialog(this); else pickAction(GestureSettingKeys.singleTapLabel, (TextView) findViewById(R.id.textview_singletap_text), 0);
                break;

            case R.id.linear_swipeup:
                if (!isProVersion) showProDialog(this); else pickAction(GestureSettingKeys.swipeUpLabel, (TextView) findViewById(R.id.textview_swipeup_text), 1);
                break;
            case R.id.linear_swipedown:
                if (!isProVersion) showProDialog(this); else pickAction(GestureSettingKeys.swipeDownLabel, (TextView) findViewById(R.id.textview_swipedown_text), 2);
                break;
            case R.id.linear_swiperight:
                if (!isProVersion) showProDialog(this); else pickAction(GestureSettingKeys.swipeRightLabel, (TextView) findViewById(R.id.textview_swiperight_text), 3);
                break;

            case R.id.linear_swipeup_wait:
                if (!isProVersion) showProDialog(this); else pickAction(GestureSettingKeys.swipeUpWaitLabel, (TextView) findViewById(R.id.textview_swipeup_wait_text), 6);
                break;
            case R.id.linear_swipedown_wait:
                if (!isProVersion) showProDialog(this); else pickAction(GestureSettingKeys.swipeDownWaitLabel, (TextView) findViewById(R.id.textview_swipedown_wait_text), 7);
                break;
            case R.id.linear_swiperight_wait:
                if (!isProVersion) showProDialog(this); else pickAction(GestureSettingKeys.swipeRightWaitLabel, (TextView) findViewById(R.id.textview_swiperight_wait_text), 8);
                break;

            default: break;
        }
    }


    // SEEKBAR CONTROL:
    // ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Persists the value left by the last onProgressChanged when the finger is released, so a
        // drag costs one commit instead of one per step.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_width:
                editor.putInt(GestureSettingKeys.leftWidthKey, widthValue).commit();
                break;

            case R.id.seekbar_bar_height:
                editor.putInt(GestureSettingKeys.leftHeightKey, heightValue).commit();
                break;

            case R.id.seekbar_bar_y:
                editor.putInt(GestureSettingKeys.leftPositionYKey, yValue).commit();
                break;
            case R.id.seekbar_bar_x:
                editor.putInt(GestureSettingKeys.leftPositionXKey, xValue).commit();
                break;

            case R.id.seekbar_border_size:
                editor.putInt(GestureSettingKeys.leftBorderSizeKey, borderSize).commit();
                break;

            default: break;
        }
    }

    /**
     * Fires on every step of a drag. The field, label and running service update live, but nothing
     * is persisted here; the write happens once in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_width:
                widthValue = progress;
                widthLevelText.setText(String.valueOf(widthValue));
                syncService(2);
                break;

            case R.id.seekbar_bar_height:
                heightValue = progress;
                heightLevelText.setText(String.valueOf(heightValue));
                syncService(1);
                break;

            case R.id.seekbar_bar_y:
                yValue = progress;
                // Same centring as in initViews: progress 30 shows -20, while yValue itself stays
                // 30 for saving and the service.
                yLevelText.setText(String.valueOf(yValue - 50));
                syncService(3);
                break;
            case R.id.seekbar_bar_x:
                xValue = progress;
                xLevelText.setText(String.valueOf(xValue));
                syncService(4);
                break;

            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeLevelText.setText(String.valueOf(borderSize));
                // Border size shares style action 0 with the two colours, so the whole style is
                // re-applied on each step.
                syncService(0);
                break;

            default: break;
        }
    }


    // COLOR CHANGING LISTENER:
    // ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void a(int id, int color) {
        // id 0 updates the bar colour, id 1 the border colour. Both re-send the full style through
        // syncService(0), because colour, border colour and border size are applied together.
        switch (id) {
            case 0:
                try {
                    this.color = color;
                    this.colorPanelOld.setColor(this.color);
                    editor.putInt(GestureSettingKeys.leftColorKey, this.color).commit();
                    syncService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    this.borderColor = color;
                    this.borderColorPanel.setColor(this.borderColor);
                    editor.putInt(GestureSettingKeys.leftBorderColorKey, this.borderColor).commit();
                    syncService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default: break;
        }
    }
}
