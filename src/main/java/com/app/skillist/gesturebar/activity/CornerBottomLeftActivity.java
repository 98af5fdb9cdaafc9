/*
 * Settings screen for the bottom-left gesture corner. It loads stored values into switches, color
 * panels and seek bars, then writes each change back to preferences. When a GestureService
 * instance exists, it also pushes the change to that service, and every service call is wrapped so
 * a thrown exception is printed and the screen keeps running. onCreate fixes the key prefix before
 * the views are built. onClick routes taps, and a row tap flips its switch and then falls through
 * to that switch's handler. Color picks come back through onColorSelected and size changes through
 * the seek bar callbacks.
 */
package com.app.skillist.gesturebar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.actions.GestureHelper;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

/**
 * The class registers itself as the listener for clicks, seek bar moves and color picker results,
 * so all three kinds of callback are handled in this one class.
 */
public class CornerBottomLeftActivity extends BaseSettingsActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    /**
     * These rows show the pro-only gestures, and updateProViews rewrites their text when pro mode
     * changes.
     */
    TextView longPressText,
            swipeUpWaitText,
            swipeRightWaitText;

    /**
     * These icons are shown in free mode and hidden in pro mode by updateProViews.
     */
    ImageView lockIcon1,
            lockIcon2,
            lockIcon3;

    /**
     * The round-corner switch is read in onClick to decide whether the border section fades out or
     * in.
     */
    Switch roundCornerSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The prefix is set before anything builds keys from it; saveGestureAction and updateProViews both
        // join it to their keys, so every prefixed setting on this screen resolves to the
        // bottom-left corner.
        setContentView(R.layout.activity_corner_bottom_left);
        appContext = this;
        gesturePrefix = GestureSettingKeys.bottomLeftPrefix;
        loadPreferences();
        initLabels();
        initViews();
    }

    @Override
    void createHelper() {
        // The helper reads gesturePrefix at the moment this runs. For it to target the bottom-left
        // corner, it must run after onCreate has assigned the prefix.
        gestureHelper = new GestureHelper(this, gesturePrefix);
    }

    @Override
    void initViews() {
        ((ImageView) findViewById(R.id.imageview_back)).setOnClickListener(this);

        // The service switch defaults to off when nothing is stored, so a fresh install shows this
        // corner disabled.
        boolean serviceEnabled = prefs.getBoolean(GestureSettingKeys.cornerBottomLeftStartKey, false);
        findViewById(R.id.linear_service).setOnClickListener(this);
        serviceSwitch = ((Switch) findViewById(R.id.switch_service));
        serviceSwitch.setChecked(serviceEnabled);
        serviceSwitch.setOnClickListener(this);

        boolean roundCornerEnabled = prefs.getBoolean(GestureSettingKeys.cornerBottomLeftRoundKey, false);
        // If round corners are already on at load, the border section is hidden at once without
        // the fade. This matches the end state the toggle in onClick reaches.
        if (roundCornerEnabled)
            findViewById(R.id.linear_border).setVisibility(View.GONE);

        findViewById(R.id.linear_round_corner).setOnClickListener(this);
        // Returning true consumes the long press, so holding the row opens the help dialog without
        // also firing the click that would flip the switch.
        findViewById(R.id.linear_round_corner).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCustomViewDialog(R.string.round_corner, R.layout.dialog_faq_corner_round);
                return true;
            }
        });
        roundCornerSwitch = ((Switch) findViewById(R.id.switch_round_corner));
        roundCornerSwitch.setChecked(roundCornerEnabled);
        roundCornerSwitch.setOnClickListener(this);

        // Hide-on-keyboard defaults to on, unlike the other switches on this screen.
        boolean hideOnKeyboard = prefs.getBoolean(GestureSettingKeys.cornerBottomLeftKeyboardHideKey, true);
        findViewById(R.id.linear_keyboard).setOnClickListener(this);
        findViewById(R.id.linear_keyboard).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageDialog(R.string.hide_on_keyboard, R.string.keyboard_hide_on);
                return true;
            }
        });
        keyboardSwitch = ((Switch) findViewById(R.id.switch_keyboard));
        keyboardSwitch.setChecked(hideOnKeyboard);
        keyboardSwitch.setOnClickListener(this);

        // The corner color defaults to white and the border color (below) to black when nothing is
        // stored.
        cornerColor = prefs.getInt(GestureSettingKeys.cornerBottomLeftColorKey, GestureSettingKeys.colorWhite);
        findViewById(R.id.linear_color).setOnClickListener(this);
        cornerColorPanel = ((ColorPanelView) findViewById(R.id.cpv_color_panel_old));
        cornerColorPanel.setColor(cornerColor);
        cornerColorPanel.setOnClickListener(this);

        // The stored size defaults to 60, inside the 0 to 130 range set on the seek bar just
        // below.
        cornerSize = prefs.getInt(GestureSettingKeys.cornerBottomLeftSizeKey, 60);
        SeekBar seekBarCornerSize = ((SeekBar) findViewById(R.id.seekbar_corner_size));
        seekBarCornerSize.setPadding(25,0,25,0);
        seekBarCornerSize.setMax(130);
        seekBarCornerSize.setProgress(cornerSize);
        // The listener is attached only after setProgress. Set earlier, the initial progress could
        // fire onProgressChanged while cornerSizeText is still null, and it would push a size to
        // the service during setup.
        seekBarCornerSize.setOnSeekBarChangeListener(this);

        cornerSizeText = ((TextView) findViewById(R.id.textview_corner_size_level));
        cornerSizeText.setText(String.valueOf(cornerSize));

        borderColor = prefs.getInt(GestureSettingKeys.cornerBottomLeftBorderColorKey, GestureSettingKeys.colorBlack);
        findViewById(R.id.linear_border_color).setOnClickListener(this);
        borderColorPanel = ((ColorPanelView) findViewById(R.id.panel_border_color));
        borderColorPanel.setColor(borderColor);
        borderColorPanel.setOnClickListener(this);

        borderSize = prefs.getInt(GestureSettingKeys.cornerBottomLeftBorderSizeKey, GestureSettingKeys.defaultBorderSize);
        SeekBar seekBarBorderSize = ((SeekBar) findViewById(R.id.seekbar_border_size));
        seekBarBorderSize.setPadding(25,0,25,0);
        // Border size runs from 0 to 20. Its listener is also attached only after setProgress, for
        // the same reason given for the corner size bar.
        seekBarBorderSize.setMax(20);
        seekBarBorderSize.setProgress(borderSize);
        seekBarBorderSize.setOnSeekBarChangeListener(this);

        borderSizeLevelText = ((TextView) findViewById(R.id.textview_border_size_level));
        borderSizeLevelText.setText(String.valueOf(borderSize));

        // These three rows open the action picker directly. The three rows after them are pro-only
        // and are gated in onClick.
        findViewById(R.id.linear_singletap).setOnClickListener(this);
        findViewById(R.id.linear_swipeup).setOnClickListener(this);
        findViewById(R.id.linear_swiperight).setOnClickListener(this);

        findViewById(R.id.linear_longpress).setOnClickListener(this);
        findViewById(R.id.linear_swipeup_wait).setOnClickListener(this);
        findViewById(R.id.linear_swiperight_wait).setOnClickListener(this);

        longPressText = ((TextView) findViewById(R.id.textview_longpress_text));
        swipeUpWaitText = ((TextView) findViewById(R.id.textview_swipeup_wait_text));
        swipeRightWaitText = ((TextView) findViewById(R.id.textview_swiperight_wait_text));

        lockIcon1 = ((ImageView) findViewById(R.id.imageview_lock1));
        lockIcon2 = ((ImageView) findViewById(R.id.imageview_lock2));
        lockIcon3 = ((ImageView) findViewById(R.id.imageview_lock3));
    }

    @Override
    void notifyService(int type) {
        // Nothing is pushed while this corner's switch is off or no service instance exists. Only
        // type 0 (colors and border) and type 4 (size) do anything; other types are ignored.
        if (serviceSwitch.isChecked())
            if (GestureService.instance != null)
                try {
                    switch (type) {
                        case 0:
                            GestureService.instance.applyBackground(gesturePrefix, cornerColor,
                                    borderColor, borderSize);
                            break;
                        case 4:
                            GestureService.instance.updateCornerSize(gesturePrefix, cornerSize);
                            break;
                        default:
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    void saveGestureAction(TextView textView, String gestureLabel, int action, int code) {
        prefsEditor.putInt(gesturePrefix+gestureLabel, action).commit();

        // Codes 0 to 2 are the basic gestures and 5 to 7 the pro ones, matching the codes onClick
        // passes to selectGestureAction. Any other code is only saved. The service calls use
        // bottomLeftPrefix directly, which equals gesturePrefix once onCreate has run.
        if (2 >= code && code >= 0) {
            try {
                if (GestureService.instance != null)
                    GestureService.instance.loadActionsFor(GestureSettingKeys.bottomLeftPrefix,
                            code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (5 <= code && code <= 7) {
            try {
                if (GestureService.instance != null)
                    GestureService.instance.loadActionsFromPrefs(proEnabled,
                            GestureSettingKeys.bottomLeftPrefix, code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each row is wired together with its switch or panel, so both ids lead to the same
        // handling.
        switch (view.getId()) {
            case R.id.imageview_back:
                finish();
                break;
            case R.id.linear_service:
                // There is no break here on purpose. After flipping the switch in code, control
                // falls into the switch_service case, so a row tap and a direct switch tap save
                // the same way.
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            case R.id.switch_service:
                // A Switch flips its own checked state before its click listener runs. So in both
                // paths isChecked() already holds the new value that gets stored.
                prefsEditor.putBoolean(GestureSettingKeys.cornerBottomLeftStartKey, serviceSwitch.isChecked()).commit();
                try {
                    if (GestureService.instance != null)
                        GestureService.instance.refreshBars(proEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.linear_round_corner:
                roundCornerSwitch.setChecked(!roundCornerSwitch.isChecked());
            case R.id.switch_round_corner:
                // The layout is final so that the animation listeners below can capture it.
                final LinearLayout borderLayout = ((LinearLayout) findViewById(R.id.linear_border));
                boolean roundCornerEnabled = roundCornerSwitch.isChecked();
                if (roundCornerEnabled) {
                    Toast.makeText(this, R.string.round_corner_disable, Toast.LENGTH_LONG).show();
                    Animation fadeOut = new AlphaAnimation(1f, 0f);
                    fadeOut.setDuration(400);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            borderLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    borderLayout.setAnimation(fadeOut);
                    // INVISIBLE takes effect right away but keeps the layout's space during the
                    // 400 ms fade. onAnimationEnd then collapses it to GONE.
                    borderLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    Animation fadeIn = new AlphaAnimation(0f, 1f);
                    fadeIn.setDuration(400);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            borderLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    borderLayout.setAnimation(fadeIn);
                    // The layout must be VISIBLE for the fade-in to be drawn at all. The end
                    // listener only sets VISIBLE again.
                    borderLayout.setVisibility(View.VISIBLE);
                }

                // The value saved here is the one read before the animations started, so it
                // matches the switch state the user just produced.
                prefsEditor.putBoolean(GestureSettingKeys.cornerBottomLeftRoundKey, roundCornerEnabled).commit();
                // Unlike notifyService, this update is sent whenever a service instance exists,
                // even while this corner's switch is off.
                try {
                    if (GestureService.instance != null)
                        GestureService.instance.applyBackground(gesturePrefix, cornerColor,
                                borderColor, borderSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.linear_keyboard:
                keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
            case R.id.switch_keyboard:
                // As with the other switches, this value is the state after the flip, from either
                // path. The toast then reports whether hiding is now on or off.
                boolean hideOnKeyboard = keyboardSwitch.isChecked();
                prefsEditor.putBoolean(GestureSettingKeys.cornerBottomLeftKeyboardHideKey, hideOnKeyboard).commit();
                Toast.makeText(this,
                        hideOnKeyboard ?
                                R.string.keyboard_hide_on : R.string.keyboard_hide_off,
                        Toast.LENGTH_LONG).show();
                try {
                    if (GestureService.instance != null)
                        GestureService.instance.setHideOnKeyboard(gesturePrefix, hideOnKeyboard);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.linear_color:
            case R.id.cpv_color_panel_old:
                // Dialog id 0 marks the result as the corner color when it comes back in
                // onColorSelected. The dialog opens on the current cornerColor.
                ColorPickerDialog.newBuilder().setDialogType(0)
                        .setAllowPresets(false)
                        .setDialogId(0)
                        .setColor(cornerColor)
                        .setShowAlphaSlider(true)
                        .show(this);
                break;
            case R.id.linear_border_color:
            case R.id.panel_border_color:
                // Dialog id 1 marks the result as the border color in onColorSelected.
                ColorPickerDialog.newBuilder().setDialogType(0)
                        .setAllowPresets(false)
                        .setDialogId(1)
                        .setColor(borderColor)
                        .setShowAlphaSlider(true)
                        .show(this);
                break;
            case R.id.linear_singletap:
                // Codes 0, 1 and 2 identify single tap, swipe up and swipe right in the 0 to 2
                // range that saveGestureAction handles.
                selectGestureAction(GestureSettingKeys.singleTapLabel,
                        ((TextView) findViewById(R.id.textview_singletap_text)),
                        0);
                break;
            case R.id.linear_swipeup:
                selectGestureAction(GestureSettingKeys.swipeUpLabel,
                        ((TextView) findViewById(R.id.textview_swipeup_text)),
                        1);
                break;
            case R.id.linear_swiperight:
                selectGestureAction(GestureSettingKeys.swipeRightLabel,
                        ((TextView) findViewById(R.id.textview_swiperight_text)),
                        2);
                break;

            case R.id.linear_longpress:
                // Pro gestures use codes 5 to 7. Without pro, the row opens the in-app dialog
                // instead of the picker, so nothing is saved.
                if (proEnabled)
                    selectGestureAction(GestureSettingKeys.longPressLabel,
                            ((TextView) findViewById(R.id.textview_longpress_text)),
                            5);
                else
                    showInAppDialog(this);
                break;
            case R.id.linear_swipeup_wait:
                if (proEnabled)
                    selectGestureAction(GestureSettingKeys.swipeUpWaitLabel,
                            ((TextView) findViewById(R.id.textview_swipeup_wait_text)),
                            6);
                else
                    showInAppDialog(this);
                break;
            case R.id.linear_swiperight_wait:
                if (proEnabled)
                    selectGestureAction(GestureSettingKeys.swipeRightWaitLabel,
                            ((TextView) findViewById(R.id.textview_swiperight_wait_text)),
                            7);
                else
                    showInAppDialog(this);
                break;
        }
    }

    @Override
    void updateProViews(boolean proEnabled) {
        ((TextView) findViewById(R.id.textview_singletap_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.singleTapLabel, 0));
        ((TextView) findViewById(R.id.textview_swipeup_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpLabel, 0));
        ((TextView) findViewById(R.id.textview_swiperight_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeRightLabel, 0));
        // In free mode all three pro rows show proPlaceholders[0] and their lock icons, whatever actions
        // are stored for them.
        if (proEnabled) { // pro mode
            longPressText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.longPressLabel, 0));
            swipeRightWaitText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeRightWaitLabel, 0));
            swipeUpWaitText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpWaitLabel, 0));

            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
            lockIcon1.setVisibility(View.GONE);
            lockIcon2.setVisibility(View.GONE);
            lockIcon3.setVisibility(View.GONE);
        }
        else { // free mode
            String lockedLabel = proPlaceholders[0];
            longPressText.setText(lockedLabel);
            swipeUpWaitText.setText(lockedLabel);
            swipeRightWaitText.setText(lockedLabel);

            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
            lockIcon1.setVisibility(View.VISIBLE);
            lockIcon2.setVisibility(View.VISIBLE);
            lockIcon3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The dialog id tells the two pickers apart: 0 for the corner color and 1 for the border
        // color. Any other id is ignored.
        switch (dialogId) {
            case 0:
                try {
                    // The field is updated before notifyService, which sends the current field
                    // values. Updating it afterwards would push the previous color.
                    cornerColor = color;
                    cornerColorPanel.setColor(color);
                    // A color is saved as soon as it is picked, while the sizes are saved only
                    // when a drag ends.
                    prefsEditor.putInt(GestureSettingKeys.cornerBottomLeftColorKey, color).commit();
                    notifyService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // As in case 0, the field is set before notifyService(0) so the new border
                    // color is the one sent. The unchanged corner color and border size go with
                    // it.
                    borderColor = color;
                    borderColorPanel.setColor(color);
                    prefsEditor.putInt(GestureSettingKeys.cornerBottomLeftBorderColorKey, color).commit();
                    notifyService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs on every step of a drag, and fromUser is not checked. Dragging corner size
        // from 60 to 65 updates the label and calls notifyService(4) five times, once for each of
        // 61 to 65. The stored value is written only in onStopTrackingTouch.
        switch (seekBar.getId()) {
            case R.id.seekbar_corner_size:
                // The field must change before notifyService, which sends the current field values
                // rather than the progress argument.
                cornerSize = progress;
                cornerSizeText.setText(String.valueOf(cornerSize));
                notifyService(4);
                break;
            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeLevelText.setText(String.valueOf(borderSize));
                // Border size is sent as part of the corner style (type 0), together with both
                // colors.
                notifyService(0);
                break;
            default:
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each finished drag writes exactly one value, the last one onProgressChanged left in the
        // field. Progress changes that are not followed by a touch release are not saved here.
        switch (seekBar.getId()) {
            case R.id.seekbar_corner_size:
                prefsEditor.putInt(GestureSettingKeys.cornerBottomLeftSizeKey, cornerSize).commit();
                break;
            case R.id.seekbar_border_size:
                prefsEditor.putInt(GestureSettingKeys.cornerBottomLeftBorderSizeKey, borderSize).commit();
                break;
            default:
        }
    }
}
