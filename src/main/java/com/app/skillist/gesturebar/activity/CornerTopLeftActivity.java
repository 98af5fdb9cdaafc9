/*
 * Lets the user set up the top-left gesture corner. The settings are whether it runs, whether it
 * is rounded, its fill and border colours, its size and border width, and which action each of six
 * gestures triggers. onCreate sets the shared gesturePrefix and then loads preferences, labels and
 * views. initViews reads each saved value from prefs into the inherited fields and makes this
 * activity the listener for every row, switch, colour panel and seek bar. Each change is committed
 * through prefsEditor and, when the accessibility service has a live context, pushed to it so the
 * corner redraws at once; seek bars push while dragging but persist only when the touch ends.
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
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class CornerTopLeftActivity
        extends BaseSettingsActivity
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        ColorPickerDialogListener {

    /**
     * Holds the round-corner state. onClick reads its checked state after either the switch itself
     * or its surrounding row was tapped.
     */
    Switch roundCornerSwitch;
    /**
     * Kept as fields because updateProViews rewrites these three pro rows on every call, while the
     * three free rows are looked up by id each time.
     */
    TextView
            longPressText,
            swipeDownWaitText,
            swipeRightWaitText;
    /**
     * Lock icons for the three pro-only rows (long press, swipe down wait, swipe right wait).
     * updateProViews shows them together or hides them together.
     */
    ImageView
            lockIcon1,
            lockIcon2,
            lockIcon3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corner_top_left);

        // gesturePrefix is set before the load steps run. Any per-corner key built from it (see
        // saveGestureAction and updateProViews) then names the top-left corner.
        appContext = this;
        gesturePrefix = GestureSettingKeys.topLeftPrefix;

        loadPreferences();
        initLabels();
        // Every listener is attached inside initViews. That is also where serviceSwitch,
        // roundCornerSwitch, the colour panels and the size texts are assigned, so no callback can
        // reach them before they exist.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Each row and the control inside it share one case, so tapping either opens the same
        // dialog or toggles the same setting.
        switch (v.getId()) {
            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                // Dialog id 0 tells onColorSelected to update the corner colour. The dialog opens
                // at the current cornerColor, presets are off, and the alpha slider lets the
                // chosen colour carry transparency.
                ColorPickerDialog.newBuilder()
                        .setDialogType(0)
                        .setAllowPresets(false)
                        .setDialogId(0)
                        .setColor(cornerColor)
                        .setShowAlphaSlider(true)
                        .show(this);
                break;

            case R.id.imageview_back:
                // Nothing is saved here, because switches, colours, gesture actions and finished
                // seek-bar drags are each committed when they change.
                finish();
                break;

            case R.id.linear_border_color:
            case R.id.panel_border_color:
                // Same dialog with id 1, so the result lands in borderColor and its own preference
                // key.
                ColorPickerDialog.newBuilder()
                        .setDialogType(0)
                        .setAllowPresets(false)
                        .setDialogId(1)
                        .setColor(borderColor)
                        .setShowAlphaSlider(true)
                        .show(this);
                break;

            // Long press, swipe down wait and swipe right wait need pro. Their action codes 5, 6
            // and 7 send saveGestureAction to loadActionsFromPrefs. The free gestures use 0, 1 and 2.
            case R.id.linear_longpress:
                // Without pro the row opens the in-app dialog instead, and the saved action is
                // left unchanged.
                if (!proEnabled) {
                    showInAppDialog(this);
                    break;
                }
                selectGestureAction(GestureSettingKeys.longPressLabel, (TextView) findViewById(R.id.textview_longpress_text), 5);
                break;

            case R.id.linear_round_corner:
                // Tapping the row flips the switch by hand, while tapping the switch has already
                // flipped it, so both paths read the new state in the case below.
                roundCornerSwitch.setChecked(!roundCornerSwitch.isChecked());
                // falls through to apply the new switch state
            case R.id.switch_round_corner: {
                final LinearLayout borderLayout = (LinearLayout) findViewById(R.id.linear_border);
                boolean roundCornerEnabled = roundCornerSwitch.isChecked();
                // Turning round corners on hides the border settings, and turning them off shows
                // them again.
                if (roundCornerEnabled) {
                    Toast.makeText(this, R.string.round_corner_disable, Toast.LENGTH_LONG).show();
                    Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(400);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            borderLayout.setVisibility(View.GONE);
                        }
                    });
                    borderLayout.setAnimation(fadeOut);
                    // INVISIBLE keeps the row's space during the 400 ms fade so the list does not
                    // jump, and the listener collapses it to GONE when the fade ends.
                    borderLayout.setVisibility(View.INVISIBLE);
                } else {
                    Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setDuration(400);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            borderLayout.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    borderLayout.setAnimation(fadeIn);
                    // The row is made visible at once so the fade-in can be seen; the end callback
                    // only repeats VISIBLE.
                    borderLayout.setVisibility(View.VISIBLE);
                }

                // commit writes the flag synchronously, before the service is asked to redraw
                // below.
                prefsEditor
                        .putBoolean(GestureSettingKeys.cornerTopLeftRoundKey, roundCornerEnabled)
                        .commit();

                // This pushes the background even when the corner's service switch is off, unlike
                // notifyService. The service context is a static field, so it is null-checked and
                // any failure is only logged.
                try {
                    if (GestureAccessibilityService.context != null)
                        ((GestureAccessibilityService)GestureAccessibilityService.context)
                                .applyBackground(gesturePrefix, cornerColor, borderColor, borderSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.linear_service:
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
                // falls through to apply the new switch state
            case R.id.switch_service: {
                boolean serviceEnabled = serviceSwitch.isChecked();

                prefsEditor
                        .putBoolean(GestureSettingKeys.cornerTopLeftStartKey, serviceEnabled)
                        .commit();

                // The start flag is committed first, then setupLeftEdgeView is called with the
                // current pro state. The toast appears only when the corner is being turned on.
                try {
                    if (GestureAccessibilityService.context != null)
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setupLeftEdgeView(proEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (serviceEnabled)
                    Toast.makeText(this,
                            getResources().getString(R.string.top_left_corner)
                                    + getResources().getString(R.string.show_lockscreen),
                            Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.linear_singletap:
                // Single tap, swipe down and swipe right are open to every user and carry no pro
                // check, unlike the three wait and long-press rows.
                selectGestureAction(GestureSettingKeys.singleTapLabel, (TextView) findViewById(R.id.textview_singletap_text), 0);
                break;

            case R.id.linear_swipedown:
                selectGestureAction(GestureSettingKeys.swipeDownLabel, (TextView) findViewById(R.id.textview_swipedown_text), 1);
                break;

            case R.id.linear_swipedown_wait:
                if (!proEnabled) {
                    showInAppDialog(this);
                    break;
                }
                selectGestureAction(GestureSettingKeys.swipeDownWaitLabel, (TextView) findViewById(R.id.textview_swipedown_wait_text), 6);
                break;

            case R.id.linear_swiperight:
                selectGestureAction(GestureSettingKeys.swipeRightLabel, (TextView) findViewById(R.id.textview_swiperight_text), 2);
                break;

            case R.id.linear_swiperight_wait:
                if (!proEnabled) {
                    showInAppDialog(this);
                    break;
                }
                selectGestureAction(GestureSettingKeys.swipeRightWaitLabel, (TextView) findViewById(R.id.textview_swiperight_wait_text), 7);
                break;
        }
    }

    /**
     * Colour dialog callback. dialogId 0 is the corner colour and 1 is the border colour; other
     * ids are ignored. Both call notifyService(0), because applyBackground sends both colours
     * and the border size together.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
            case 0:
                try {
                    cornerColor = color;
                    // The field is set before notifyService(0) runs, because applyBackground reads
                    // cornerColor and borderColor from the fields, not from prefs.
                    cornerColorPanel.setColor(color);
                    prefsEditor
                            .putInt(GestureSettingKeys.cornerTopLeftColorKey, color)
                            .commit();

                    notifyService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    borderColor = color;
                    // Same order as the corner colour: field, panel, preference, then the service
                    // refresh.
                    borderColorPanel.setColor(color);
                    prefsEditor
                            .putInt(GestureSettingKeys.cornerTopLeftBorderColorKey, color)
                            .commit();

                    notifyService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * The action is always stored under gesturePrefix + gestureLabel. The live service is told only for codes 0
     * to 2 (plain reload) and 5 to 7 (pro reload). Any other code is saved but not pushed.
     */
    @Override
    void saveGestureAction(TextView textView, String gestureLabel, int action, int code) {
        // The key is the corner prefix followed by the gesture label, the same key that
        // updateProViews reads back for the row's text.
        prefsEditor.putInt(gesturePrefix + gestureLabel, action)
                .commit();

        // Example: swipe down saves with code 1 and calls loadActionsFor(topLeftPrefix, 1); swipe
        // down wait uses code 6 and calls loadActionsFromPrefs with proEnabled; codes 3 and 4 are
        // only stored.
        if (code >= 0 && code <= 2) {
            try {
                if (GestureAccessibilityService.context != null)
                    ((GestureAccessibilityService) GestureAccessibilityService.context)
                            .loadActionsFor(GestureSettingKeys.topLeftPrefix, code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (5 <= code && code <= 7) {
            try {
                if (GestureAccessibilityService.context != null)
                    ((GestureAccessibilityService) GestureAccessibilityService.context)
                            .loadActionsFromPrefs(proEnabled, GestureSettingKeys.topLeftPrefix, code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without pro, the three pro rows show proPlaceholders[0] instead of their saved action, and the
     * lock icons and pro badge are switched. The three free rows always show their saved action.
     */
    @Override
    void updateProViews(boolean proEnabled) {
        ((TextView) findViewById(R.id.textview_singletap_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.singleTapLabel, 0));
        ((TextView) findViewById(R.id.textview_swipedown_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownLabel, 0));
        ((TextView) findViewById(R.id.textview_swiperight_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeRightLabel, 0));

        // The free rows above are refreshed in both branches, so only the pro rows, the pro badge
        // and the lock icons differ here.
        if (proEnabled) {
            longPressText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.longPressLabel, 0));
            swipeDownWaitText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownWaitLabel, 0));
            swipeRightWaitText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeRightWaitLabel, 0));
            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);

            lockIcon1.setVisibility(View.GONE);
            lockIcon2.setVisibility(View.GONE);
            lockIcon3.setVisibility(View.GONE);
        } else {
            // Only the first placeholder is used, so all three locked rows show the same text
            // while their saved actions stay untouched in prefs.
            String lockedLabel = proPlaceholders[0];

            longPressText.setText(lockedLabel);
            swipeDownWaitText.setText(lockedLabel);
            swipeRightWaitText.setText(lockedLabel);
            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);

            lockIcon1.setVisibility(View.VISIBLE);
            lockIcon2.setVisibility(View.VISIBLE);
            lockIcon3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is sent while the corner service switch is off or no service context exists. Type 0
     * pushes colours and border size, type 4 pushes the corner size, and any other type does
     * nothing.
     */
    @Override
    void notifyService(int type) {
        // Braceless nesting: the try block belongs to the null check, which belongs to the switch
        // check, so both must pass before anything is sent.
        if (serviceSwitch.isChecked())
            if (GestureAccessibilityService.context != null)
                try {
                    if (type == 0)
                        ((GestureAccessibilityService)GestureAccessibilityService.context)
                                .applyBackground(gesturePrefix, cornerColor, borderColor, borderSize);
                    else if (type == 4)
                        ((GestureAccessibilityService) GestureAccessibilityService.context)
                                .setCornerSize(gesturePrefix, cornerSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    void initViews() {
        findViewById(R.id.imageview_back).setOnClickListener(this);

        // Both switches default to false, so with nothing stored the corner starts off and not
        // rounded.
        boolean serviceEnabled = prefs.getBoolean(GestureSettingKeys.cornerTopLeftStartKey, false);

        findViewById(R.id.linear_service).setOnClickListener(this);
        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setChecked(serviceEnabled);
        serviceSwitch.setOnClickListener(this);

        boolean roundCornerEnabled = prefs.getBoolean(GestureSettingKeys.cornerTopLeftRoundKey, false);

        // With round corners saved on, the border section starts hidden with no animation; onClick
        // animates later changes.
        if (roundCornerEnabled)
            findViewById(R.id.linear_border).setVisibility(View.GONE);
        findViewById(R.id.linear_round_corner).setOnClickListener(this);
        // A long press on the round-corner row opens an explanatory dialog instead of toggling.
        // Returning true consumes the press, so no click follows it.
        findViewById(R.id.linear_round_corner)
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCustomViewDialog(
                                R.string.round_corner,
                                R.layout.dialog_faq_corner_round
                        );
                        return true;
                    }
                });
        roundCornerSwitch = findViewById(R.id.switch_round_corner);
        roundCornerSwitch.setChecked(roundCornerEnabled);
        roundCornerSwitch.setOnClickListener(this);

        // The stored fill colour falls back to colorWhiteAlt when the key is absent.
        cornerColor = prefs.getInt(GestureSettingKeys.cornerTopLeftColorKey, GestureSettingKeys.colorWhiteAlt);

        findViewById(R.id.linear_color).setOnClickListener(this);
        cornerColorPanel = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
        cornerColorPanel.setColor(cornerColor);
        cornerColorPanel.setOnClickListener(this);

        // A corner size of 60 is used when nothing is stored.
        cornerSize = prefs.getInt(GestureSettingKeys.cornerTopLeftSizeKey, 60);

        SeekBar seekBarCornerSize = (SeekBar) findViewById(R.id.seekbar_corner_size);
        seekBarCornerSize.setPadding(25, 0, 25, 0);
        // The bar spans 0 to 130 and its progress is used as cornerSize directly, with no offset,
        // so a stored 60 puts the thumb at 60 of 130.
        seekBarCornerSize.setMax(190 - 60);
        // setProgress runs before the listener is attached, so loading does not call
        // onProgressChanged. That callback would also hit cornerSizeText, which is only assigned
        // below.
        seekBarCornerSize.setProgress(cornerSize);
        seekBarCornerSize.setOnSeekBarChangeListener(this);

        cornerSizeText = (TextView) findViewById(R.id.textview_corner_size_level);
        cornerSizeText.setText(String.valueOf(cornerSize));

        borderColor = prefs.getInt(GestureSettingKeys.cornerTopLeftBorderColorKey, GestureSettingKeys.colorBlack);

        findViewById(R.id.linear_border_color).setOnClickListener(this);
        borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
        borderColorPanel.setColor(borderColor);
        borderColorPanel.setOnClickListener(this);

        borderSize = prefs.getInt(GestureSettingKeys.cornerTopLeftBorderSizeKey, GestureSettingKeys.defaultBorderSize);

        SeekBar seekBarBorderSize = (SeekBar) findViewById(R.id.seekbar_border_size);
        seekBarBorderSize.setPadding(25, 0, 25, 0);
        // Border width runs from 0 to 20, and the progress is used as borderSize directly.
        seekBarBorderSize.setMax(20);
        // As with the corner bar, progress is set before the listener is attached, and
        // borderSizeLevelText is assigned only afterwards.
        seekBarBorderSize.setProgress(borderSize);
        seekBarBorderSize.setOnSeekBarChangeListener(this);

        borderSizeLevelText = (TextView) findViewById(R.id.textview_border_size_level);
        borderSizeLevelText.setText(String.valueOf(borderSize));

        findViewById(R.id.linear_singletap).setOnClickListener(this);
        findViewById(R.id.linear_swipedown).setOnClickListener(this);
        findViewById(R.id.linear_swiperight).setOnClickListener(this);
        findViewById(R.id.linear_longpress).setOnClickListener(this);
        findViewById(R.id.linear_swipedown_wait).setOnClickListener(this);
        findViewById(R.id.linear_swiperight_wait).setOnClickListener(this);

        // These six views are assigned last, and updateProViews writes to them, so it depends on
        // initViews having run.
        longPressText = (TextView) findViewById(R.id.textview_longpress_text);
        swipeDownWaitText = (TextView) findViewById(R.id.textview_swipedown_wait_text);
        swipeRightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);
        lockIcon1 = (ImageView) findViewById(R.id.imageview_lock1);
        lockIcon2 = (ImageView) findViewById(R.id.imageview_lock2);
        lockIcon3 = (ImageView) findViewById(R.id.imageview_lock3);
    }

    @Override
    void createHelper() {
        // The helper is bound to this corner's prefix, so gesturePrefix must already be set when
        // this runs, as onCreate does before its load steps.
        gestureHelper = new GestureHelper(this, gesturePrefix);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires on every step while dragging. The field and label update and the service redraws
        // live, but nothing is persisted until onStopTrackingTouch.
        switch (seekBar.getId()) {
            case R.id.seekbar_corner_size:
                // Type 4 resends only the corner size, leaving colours and border untouched.
                cornerSize = progress;
                cornerSizeText.setText(String.valueOf(cornerSize));
                notifyService(4);
                break;

            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeLevelText.setText(String.valueOf(borderSize));
                // Type 0 is used because the border width is sent together with both colours in
                // applyBackground.
                notifyService(0);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Persists once, when the finger lifts, using the value onProgressChanged last stored in
        // the field. A progress change made without touch tracking is not written here.
        switch (seekBar.getId()) {
            case R.id.seekbar_corner_size:
                prefsEditor.putInt(GestureSettingKeys.cornerTopLeftSizeKey, cornerSize)
                        .commit();
                break;

            case R.id.seekbar_border_size:
                prefsEditor.putInt(GestureSettingKeys.cornerTopLeftBorderSizeKey, borderSize)
                        .commit();
                break;
        }
    }
}
