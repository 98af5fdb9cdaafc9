/*
 * The top-right corner's settings screen loads stored values into switches, color panels and seek
 * bars, and registers itself as the listener for all of them. Clicks toggle the corner trigger and
 * round corners, open the color picker for the corner or border color, or start the base class's
 * action picker. Three gesture rows need pro and otherwise open the in-app dialog. Each change is
 * committed to prefs and pushed to GestureAccessibilityService through its static context. Seek
 * bars push while they are dragged and are stored only when released.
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

public class CornerTopRightActivity extends BaseSettingsActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    /**
     * These are the three pro-only rows, which show either stored action names or the locked
     * placeholder.
     */
    TextView longPressText, swipeDownWaitText, swipeLeftWaitText;

    /**
     * Lock icons for those rows, visible while pro is off.
     */
    ImageView lockIcon1, lockIcon2, lockIcon3;

	Switch roundCornerSwitch;

	// Called by the color picker; dialogId 0 is the corner color, 1 the border color.
	@Override
	public void onColorSelected(int dialogId, int color) {
		switch (dialogId) {
		case 0:
			try {
				// Both cases commit the color and then call notifyService(0), which reaches the
				// service only while the service switch is on.
				cornerColor = color;
				cornerColorPanel.setColor(color);
				prefsEditor.putInt(GestureSettingKeys.cornerTopRightColorKey, cornerColor).commit();
				notifyService(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1:
			try {
				borderColor = color;
				borderColorPanel.setColor(color);
				prefsEditor.putInt(GestureSettingKeys.cornerTopRightBorderColorKey, borderColor).commit();
				notifyService(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageview_back:
			finish();
			break;

		case R.id.linear_service:
			serviceSwitch.setChecked(!serviceSwitch.isChecked());
			// falls through to apply the toggled state
		case R.id.switch_service:
			// The service is asked to rebuild the right edge view whether the switch turned on or
			// off. The toast appears only when it turns on.
			boolean serviceEnabled = serviceSwitch.isChecked();
			prefsEditor.putBoolean(GestureSettingKeys.cornerTopRightStartKey, serviceEnabled).commit();
			try {
				if (null != GestureAccessibilityService.context)
					((GestureAccessibilityService) GestureAccessibilityService.context).setupRightEdgeView(proEnabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (serviceEnabled) {
				Toast.makeText(
						this,
						getResources().getString(R.string.top_right_corner)
								+ getResources().getString(R.string.show_lockscreen), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.cpv_color_panel_old:
		case R.id.linear_color:
			// Dialog id 0 sends the chosen color to the corner case of onColorSelected; the alpha
			// slider allows translucent colors.
			ColorPickerDialog.newBuilder()
					.setDialogType(0)
					.setAllowPresets(false)
					.setDialogId(0)
					.setColor(cornerColor)
					.setShowAlphaSlider(true)
					.show(this);
			break;

		case R.id.linear_round_corner:
			roundCornerSwitch.setChecked(!roundCornerSwitch.isChecked());
			// falls through to apply the toggled state
		case R.id.switch_round_corner:
			// While round corners are on, the border settings row is hidden. It fades over 400 ms
			// either way.
			final LinearLayout borderLayout = (LinearLayout) findViewById(R.id.linear_border);
			boolean roundCornerEnabled = roundCornerSwitch.isChecked();
			if (roundCornerEnabled) {
				Toast.makeText(this, R.string.round_corner_disable, Toast.LENGTH_LONG).show();
				Animation fadeOut = new AlphaAnimation(1.00f, 0.00f);
				fadeOut.setDuration(400);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						borderLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}
				});
				borderLayout.setAnimation(fadeOut);
				// The row goes INVISIBLE now and is collapsed to GONE when the fade-out ends.
				// Fading in makes it VISIBLE at once.
				borderLayout.setVisibility(View.INVISIBLE);
			} else {
				Animation fadeIn = new AlphaAnimation(0.00f, 1.00f);
				fadeIn.setDuration(400);
				fadeIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						borderLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}
				});
				borderLayout.setAnimation(fadeIn);
				borderLayout.setVisibility(View.VISIBLE);
			}
			prefsEditor.putBoolean(GestureSettingKeys.cornerTopRightRoundKey, roundCornerEnabled).commit();
			// Unlike notifyService, this pushes the background whether or not the service switch
			// is on.
			try {
				if (null != GestureAccessibilityService.context)
					((GestureAccessibilityService) GestureAccessibilityService.context).applyBackground(gesturePrefix, cornerColor,
							borderColor, borderSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.panel_border_color:
		case R.id.linear_border_color:
			// Dialog id 1 sends the chosen color to the border case of onColorSelected.
			ColorPickerDialog.newBuilder()
					.setDialogType(0)
					.setAllowPresets(false)
					.setDialogId(1)
					.setColor(borderColor)
					.setShowAlphaSlider(true)
					.show(this);
			break;

		case R.id.linear_singletap:
			// The codes follow the rows: single tap 0, swipe down 1, swipe left 2. The pro rows
			// use 5 to 7, matching the ranges saveGestureAction reloads.
			selectGestureAction(GestureSettingKeys.singleTapLabel, (TextView) findViewById(R.id.textview_singletap_text), 0);
			break;

		case R.id.linear_longpress:
			// Without pro, this locked row opens the in-app dialog instead of the picker.
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.longPressLabel, (TextView) findViewById(R.id.textview_longpress_text), 5);
			break;

		case R.id.linear_swipedown:
			selectGestureAction(GestureSettingKeys.swipeDownLabel, (TextView) findViewById(R.id.textview_swipedown_text), 1);
			break;

		case R.id.linear_swipedown_wait:
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.swipeDownWaitLabel, (TextView) findViewById(R.id.textview_swipedown_wait_text),
					6);
			break;

		case R.id.linear_swipeleft:
			selectGestureAction(GestureSettingKeys.swipeLeftLabel, (TextView) findViewById(R.id.textview_swipeleft_text), 2);
			break;
		case R.id.linear_swipeleft_wait:
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.swipeLeftWaitLabel, (TextView) findViewById(R.id.textview_swipeleft_wait_text),
					7);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_corner_top_right);

        // Order matters here. appContext and gesturePrefix come first, loadPreferences precedes
        // initViews because initViews reads prefs, and initLabels precedes any label lookup.
        appContext = this;
        gesturePrefix = GestureSettingKeys.topRightPrefix;
        loadPreferences();
        initLabels();
        initViews();
	}

	@Override
    void initViews() {
        findViewById(R.id.imageview_back).setOnClickListener(this);

        // The corner trigger is off by default.
        boolean serviceEnabled = prefs.getBoolean(GestureSettingKeys.cornerTopRightStartKey, false);
        findViewById(R.id.linear_service).setOnClickListener(this);
        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setChecked(serviceEnabled);
        serviceSwitch.setOnClickListener(this);

		boolean roundCornerEnabled = prefs.getBoolean(GestureSettingKeys.cornerTopRightRoundKey, false);
		// If round corners are already on at start, the border row is hidden at once, without a
		// fade.
		if (roundCornerEnabled) findViewById(R.id.linear_border).setVisibility(View.GONE);
		findViewById(R.id.linear_round_corner).setOnClickListener(this);
		findViewById(R.id.linear_round_corner).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCustomViewDialog(R.string.round_corner, R.layout.dialog_faq_corner_round);
				return true;
			}
		});
		roundCornerSwitch = (Switch) findViewById(R.id.switch_round_corner);
		roundCornerSwitch.setChecked(roundCornerEnabled);
		roundCornerSwitch.setOnClickListener(this);

        // Missing keys fall back to the GestureSettingKeys colors: white variant for the corner,
        // black for the border.
        cornerColor = prefs.getInt(GestureSettingKeys.cornerTopRightColorKey, GestureSettingKeys.colorWhiteAlt);
        findViewById(R.id.linear_color).setOnClickListener(this);
        cornerColorPanel = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
        cornerColorPanel.setColor(cornerColor);
        cornerColorPanel.setOnClickListener(this);

        cornerSize = prefs.getInt(GestureSettingKeys.cornerTopRightSizeKey, 60);
        SeekBar seekBarCornerSize = (SeekBar) findViewById(R.id.seekbar_corner_size);
        seekBarCornerSize.setPadding(25, 0, 25, 0);
        // setMax comes before setProgress. Otherwise a stored size above the default maximum of
        // 100, such as 120, would be clamped. The listener is attached after setProgress, so the
        // initial value does not trigger notifyService.
        seekBarCornerSize.setMax(130);
        seekBarCornerSize.setProgress(cornerSize);
        seekBarCornerSize.setOnSeekBarChangeListener(this);
        cornerSizeText = (TextView) findViewById(R.id.textview_corner_size_level);
        cornerSizeText.setText(String.valueOf(cornerSize));

        borderColor = prefs.getInt(GestureSettingKeys.cornerTopRightBorderColorKey, GestureSettingKeys.colorBlack);
        findViewById(R.id.linear_border_color).setOnClickListener(this);
        borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
        borderColorPanel.setColor(borderColor);
        borderColorPanel.setOnClickListener(this);

        borderSize = prefs.getInt(GestureSettingKeys.cornerTopRightBorderSizeKey, GestureSettingKeys.defaultBorderSize);
        SeekBar seekBarBorderSize = (SeekBar) findViewById(R.id.seekbar_border_size);
        seekBarBorderSize.setPadding(25, 0, 25, 0);
        // Border size ranges from 0 to 20.
        seekBarBorderSize.setMax(20);
        seekBarBorderSize.setProgress(borderSize);
        seekBarBorderSize.setOnSeekBarChangeListener(this);
        borderSizeLevelText = (TextView) findViewById(R.id.textview_border_size_level);
        borderSizeLevelText.setText(String.valueOf(borderSize));

        findViewById(R.id.linear_singletap).setOnClickListener(this);
        findViewById(R.id.linear_swipedown).setOnClickListener(this);
        findViewById(R.id.linear_swipeleft).setOnClickListener(this);
		findViewById(R.id.linear_longpress).setOnClickListener(this);
		findViewById(R.id.linear_swipedown_wait).setOnClickListener(this);
        findViewById(R.id.linear_swipeleft_wait).setOnClickListener(this);
		// These are fetched only here, so updateProViews can only run after initViews.
		longPressText = (TextView) findViewById(R.id.textview_longpress_text);
		swipeDownWaitText = (TextView) findViewById(R.id.textview_swipedown_wait_text);
		swipeLeftWaitText = (TextView) findViewById(R.id.textview_swipeleft_wait_text);
		lockIcon1 = (ImageView) findViewById(R.id.imageview_lock1);
		lockIcon2 = (ImageView) findViewById(R.id.imageview_lock2);
		lockIcon3 = (ImageView) findViewById(R.id.imageview_lock3);
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// Each drag step updates the field, the label and the service, without writing prefs. For
		// example, dragging the corner from 60 to 80 pushes setCornerSize at each step, and
		// onStopTrackingTouch then stores 80.
		switch (seekbar.getId()) {
		case R.id.seekbar_corner_size:
			cornerSize = progress;
			cornerSizeText.setText(String.valueOf(cornerSize));
			// Corner size uses type 4 (setCornerSize). Border size uses type 0 because the
			// border is part of the background.
			notifyService(4);
			break;
		case R.id.seekbar_border_size:
			borderSize = progress;
			borderSizeLevelText.setText(String.valueOf(borderSize));
			notifyService(0);
			break;
		}
	}

	// type 0 updates colors and border, type 4 the corner size
	@Override
	void notifyService(int type) {
		// Nothing is pushed while the corner's service switch is off. The fields and prefs still
		// hold the new values for later.
		if (serviceSwitch.isChecked()) {
			try {
				if (null != GestureAccessibilityService.context) {
					switch (type) {
					case 0:
						((GestureAccessibilityService) GestureAccessibilityService.context).applyBackground(gesturePrefix, cornerColor,
								borderColor, borderSize);
						break;
					case 4:
						((GestureAccessibilityService) GestureAccessibilityService.context).setCornerSize(gesturePrefix, cornerSize);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	void saveGestureAction(TextView textView, String gestureLabel, int action, int code) {
		// The key is the prefix followed by the label, for example topRightPrefix +
		// swipeDownLabel, and it holds the action number.
		prefsEditor.putInt(gesturePrefix + gestureLabel, action).commit();
		// Codes 0–2 reload through loadActionsFor. Codes 5–7 reload through loadActionsFromPrefs
		// together with the pro flag. Any other code is stored but not pushed.
		if (0 <= code && code <= 2) {
			try {
				if (null != GestureAccessibilityService.context)
					((GestureAccessibilityService) GestureAccessibilityService.context).loadActionsFor(GestureSettingKeys.topRightPrefix,
							code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (5 <= code && code <= 7) {
			try {
				if (null != GestureAccessibilityService.context)
					((GestureAccessibilityService) GestureAccessibilityService.context).loadActionsFromPrefs(proEnabled,
							GestureSettingKeys.topRightPrefix, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	void updateProViews(boolean proEnabled) {
		((TextView) findViewById(R.id.textview_singletap_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.singleTapLabel,
				0));
		((TextView) findViewById(R.id.textview_swipedown_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownLabel,
				0));
		((TextView) findViewById(R.id.textview_swipeleft_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeLeftLabel,
				0));
		if (proEnabled) {
			longPressText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.longPressLabel, 0));
			swipeDownWaitText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownWaitLabel, 0));
			swipeLeftWaitText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeLeftWaitLabel, 0));
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
			lockIcon1.setVisibility(View.GONE);
			lockIcon2.setVisibility(View.GONE);
			lockIcon3.setVisibility(View.GONE);
		} else {
			String lockedLabel = proPlaceholders[0];
			longPressText.setText(lockedLabel);
			swipeDownWaitText.setText(lockedLabel);
			swipeLeftWaitText.setText(lockedLabel);
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
			lockIcon1.setVisibility(View.VISIBLE);
			lockIcon2.setVisibility(View.VISIBLE);
			lockIcon3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	void createHelper() {
		// The helper is bound to this activity and this corner's prefix, and it is rebuilt on each
		// onResume.
		gestureHelper = new GestureHelper(this, gesturePrefix);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// Only the final value is stored, once, when the finger lifts; the values in between
		// reached only the service.
		switch (seekbar.getId()) {
			case R.id.seekbar_corner_size:
				prefsEditor.putInt(GestureSettingKeys.cornerTopRightSizeKey, cornerSize).commit();
				break;
			case R.id.seekbar_border_size:
				prefsEditor.putInt(GestureSettingKeys.cornerTopRightBorderSizeKey, borderSize).commit();
				break;
		}
	}
}
