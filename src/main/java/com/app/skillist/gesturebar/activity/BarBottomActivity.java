/*
 * Settings screen for the bottom gesture bar: saved values are read from prefs into switches,
 * color panels and seek bars, and each change is written back under the bottom-bar keys. Changes
 * are also pushed to the running GestureService through its static instance whenever one exists.
 * Colors and border size go to the service together as one background update, while the four
 * geometry sliders each send their own update type. A slider updates its label and the live bar on
 * every step but is committed to prefs only when the touch ends. The four wait gestures are gated
 * by proEnabled.
 */
package com.app.skillist.gesturebar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
 * The activity is its own click, seek bar and color-dialog listener, so each handler switches on
 * the view id or dialog id to find the setting that changed.
 */
public class BarBottomActivity extends BaseSettingsActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

	/**
	 * Cached so updateProViews can swap their text between real labels and the locked label.
	 */
	TextView longPressText;
	TextView swipeUpWaitText;
	TextView swipeLeftWaitText;
	TextView swipeRightWaitText;
	/**
	 * The lock icons are always toggled as a group by updateProViews: hidden when proEnabled is
	 * true and shown when it is false.
	 */
	ImageView lockIcon1;
	ImageView lockIcon2;
	ImageView lockIcon3;
	ImageView lockIcon4;

	/**
	 * Dialog id 0 is the bar color and id 1 is the border color, matching the setDialogId calls in
	 * onClick; any other id is ignored. Both cases call notifyService(0) because applyBackground
	 * takes primary color, border color and border size in one call. The field is set before
	 * notifyService so the service receives the new color.
	 */
	@Override
	public void onColorSelected(int dialogId, int color) {
		switch (dialogId) {
		case 0:
			try {
				primaryColor = color;
				colorPanel.setColor(primaryColor);
				prefsEditor.putInt(GestureSettingKeys.bottomColorKey, primaryColor)
						.commit();
				notifyService(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				borderColor = color;
				borderColorPanel.setColor(borderColor);
				prefsEditor.putInt(GestureSettingKeys.bottomBorderColorKey,
						borderColor).commit();
				notifyService(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * The chosen action is always stored under gesturePrefix plus the label before the service
	 * reloads. The reload call depends on code: 0 to 3 use loadActionsFor and 5 to 8 use
	 * loadActionsFromPrefs with proEnabled. For example, code 6 (swipe up wait) takes the second
	 * branch. Any other code is only stored.
	 */
	@Override
	void saveGestureAction(TextView textView, String gestureLabel,
			int action, int code) {
		prefsEditor.putInt(gesturePrefix + gestureLabel, action).commit();
		// basic gestures
		if (code >= 0 && code <= 3) {
			try {
				if (GestureService.instance != null) {
					GestureService.instance.loadActionsFor(
							GestureSettingKeys.bottomPrefix, code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		// long press and wait gestures
		} else if (5 <= code && code <= 8) {
			try {
				if (GestureService.instance != null) {
					GestureService.instance.loadActionsFromPrefs(
							proEnabled,
							GestureSettingKeys.bottomPrefix, code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The four basic gesture labels are refreshed whether or not pro is enabled. Only the
	 * wait-gesture rows, the pro badge and the lock icons depend on the flag.
	 */
	@Override
	void updateProViews(boolean proEnabled) {
		((TextView) findViewById(R.id.textview_singletap_text)).setText(
				getActionLabel(gesturePrefix + GestureSettingKeys.singleTapLabel, 12));

		((TextView) findViewById(R.id.textview_swipeup_text)).setText(
				getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpLabel, 1));

		((TextView) findViewById(R.id.textview_swipeleft_text)).setText(
				getActionLabel(gesturePrefix + GestureSettingKeys.swipeLeftLabel, 2));

		((TextView) findViewById(R.id.textview_swiperight_text)).setText(
				getActionLabel(gesturePrefix + GestureSettingKeys.swipeRightLabel, 3));

		// With pro enabled, each wait row shows its saved action, the pro badge is shown and the
		// locks are hidden.
		if (proEnabled) {
			longPressText.setText(getActionLabel(gesturePrefix
					+ GestureSettingKeys.longPressLabel, 0));

			swipeUpWaitText.setText(getActionLabel(gesturePrefix
					+ GestureSettingKeys.swipeUpWaitLabel, 0));

			swipeLeftWaitText.setText(getActionLabel(gesturePrefix
					+ GestureSettingKeys.swipeLeftWaitLabel, 0));

			swipeRightWaitText.setText(getActionLabel(gesturePrefix
					+ GestureSettingKeys.swipeRightWaitLabel, 0));
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);

			lockIcon1.setVisibility(View.GONE);
			lockIcon2.setVisibility(View.GONE);
			lockIcon3.setVisibility(View.GONE);
			lockIcon4.setVisibility(View.GONE);
		} else {
			// When locked, all four wait gestures show the same first proPlaceholders entry and their
			// lock icons appear.
			String lockedLabel = proPlaceholders[0];
			longPressText.setText(lockedLabel);
			swipeUpWaitText.setText(lockedLabel);
			swipeLeftWaitText.setText(lockedLabel);
			swipeRightWaitText.setText(lockedLabel);
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);

			lockIcon1.setVisibility(View.VISIBLE);
			lockIcon2.setVisibility(View.VISIBLE);
			lockIcon3.setVisibility(View.VISIBLE);
			lockIcon4.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Type selects one update: 0 background (both colors plus border size), 1 height, 2 width, 3
	 * y, 4 x; other values do nothing. Nothing is sent while serviceSwitch is unchecked or no
	 * service instance exists. The current field values are sent, so callers must assign the field
	 * first, as onProgressChanged does.
	 */
	@Override
	void notifyService(int type) {
		if (serviceSwitch.isChecked()) {
			try {
				if (GestureService.instance != null) {
					if (type == 0) {
						GestureService.instance.applyBackground(gesturePrefix,
								primaryColor, borderColor, borderSize);
					} else if (type == 1) {
						GestureService.instance.updateBarHeight(gesturePrefix,
								heightValue);
					} else if (type == 2) {
						GestureService.instance.updateBarWidth(gesturePrefix,
								widthValue);
					} else if (type == 3) {
						GestureService.instance.updateBarY(gesturePrefix, yValue);
					} else if (type == 4) {
						GestureService.instance.updateBarX(gesturePrefix, xValue);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	void createHelper() {
		// The helper is bound to gesturePrefix when it is constructed.
		gestureHelper = new GestureHelper(this, gesturePrefix);
	}

	/**
	 * For each setting, the saved value is read with a default, shown in its view, and then a
	 * listener is attached.
	 */
	@Override
	void initViews() {
		((ImageView) findViewById(R.id.imageview_back))
				.setOnClickListener(this);

		// A missing key counts as enabled, so the bar service switch starts on.
		boolean serviceEnabled = prefs.getBoolean(GestureSettingKeys.bottomStartKey, true);
		((LinearLayout) findViewById(R.id.linear_service)).setOnClickListener(this);
		serviceSwitch = (Switch) findViewById(R.id.switch_service);
		serviceSwitch.setChecked(serviceEnabled);
		serviceSwitch.setOnClickListener(this);

		// Hiding on keyboard also defaults to on. A long press on the row explains the setting in
		// a dialog instead of toggling it.
		boolean hideOnKeyboard = prefs.getBoolean(
				GestureSettingKeys.bottomBarKeyboardHideKey, true);
		((LinearLayout) findViewById(R.id.linear_keyboard)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_keyboard))
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showMessageDialog(R.string.hide_on_keyboard,
								R.string.keyboard_hide_on);
						return true;
					}
				});
		keyboardSwitch = (Switch) findViewById(R.id.switch_keyboard);
		keyboardSwitch.setChecked(hideOnKeyboard);
		keyboardSwitch.setOnClickListener(this);

		primaryColor = prefs.getInt(GestureSettingKeys.bottomColorKey,
				GestureSettingKeys.colorWhite);
		((LinearLayout) findViewById(R.id.linear_color)).setOnClickListener(this);
		colorPanel = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
		colorPanel.setColor(primaryColor);
		colorPanel.setOnClickListener(this);

		// Height defaults to 80 on a 0 to 100 slider; the slider gets 25 pixels of horizontal
		// padding.
		heightValue = prefs.getInt(GestureSettingKeys.bottomHeightKey, 80);
		SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekbar_bar_height);
		seekBarHeight.setPadding(25, 0, 25, 0);
		seekBarHeight.setMax(100);
		seekBarHeight.setProgress(heightValue);
		// The listener is attached after setProgress, so restoring the saved value does not fire
		// onProgressChanged and send an update to the service.
		seekBarHeight.setOnSeekBarChangeListener(this);
		heightLevelText = (TextView) findViewById(R.id.textview_height_level);
		heightLevelText.setText(String.valueOf(heightValue));

		// Width defaults to 50 on a 0 to 100 slider.
		widthValue = prefs.getInt(GestureSettingKeys.bottomWidthKey, 50);
		SeekBar seekBarWidth = (SeekBar) findViewById(R.id.seekbar_bar_width);
		seekBarWidth.setPadding(25, 0, 25, 0);
		seekBarWidth.setMax(100);
		seekBarWidth.setProgress(widthValue);
		seekBarWidth.setOnSeekBarChangeListener(this);
		widthLevelText = (TextView) findViewById(R.id.textview_width_level);
		widthLevelText.setText(String.valueOf(widthValue));

		// Vertical position defaults to 0 on a 0 to 100 slider.
		yValue = prefs.getInt(GestureSettingKeys.bottomPositionYKey, 0);
		SeekBar seekBarY = (SeekBar) findViewById(R.id.seekbar_bar_y);
		seekBarY.setPadding(25, 0, 25, 0);
		seekBarY.setMax(100);
		seekBarY.setProgress(yValue);
		seekBarY.setOnSeekBarChangeListener(this);
		yLevelText = (TextView) findViewById(R.id.textview_y_level);
		yLevelText.setText(String.valueOf(yValue));

		// Horizontal position defaults to 50, which the label shows as 0. A progress of 80
		// displays as 30, and 20 displays as -30.
		xValue = prefs.getInt(GestureSettingKeys.bottomPositionXKey, 50);
		SeekBar seekBarX = (SeekBar) findViewById(R.id.seekbar_bar_x);
		seekBarX.setPadding(25, 0, 25, 0);
		seekBarX.setMax(100);
		seekBarX.setProgress(xValue);
		seekBarX.setOnSeekBarChangeListener(this);
		xLevelText = (TextView) findViewById(R.id.textview_x_level);
		// x is shown as an offset from the centre
		xLevelText.setText(String.valueOf(xValue - 50));

		borderColor = prefs.getInt(
				GestureSettingKeys.bottomBorderColorKey,
				GestureSettingKeys.colorBlack);
		((LinearLayout) findViewById(R.id.linear_border_color)).setOnClickListener(this);
		borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
		borderColorPanel.setColor(borderColor);
		borderColorPanel.setOnClickListener(this);

		// Border size uses a shorter range of 0 to 20.
		borderSize = prefs.getInt(
				GestureSettingKeys.bottomBorderSizeKey,
				GestureSettingKeys.defaultBorderSize);
		SeekBar seekBarBorderSize = (SeekBar) findViewById(R.id.seekbar_border_size);
		seekBarBorderSize.setPadding(25, 0, 25, 0);
		seekBarBorderSize.setMax(20);
		seekBarBorderSize.setProgress(borderSize);
		seekBarBorderSize.setOnSeekBarChangeListener(this);
		borderSizeLevelText = (TextView) findViewById(R.id.textview_border_size_level);
		borderSizeLevelText.setText(String.valueOf(borderSize));

		((LinearLayout) findViewById(R.id.linear_singletap)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeup)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeleft)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swiperight)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_longpress)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeup_wait)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeleft_wait)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swiperight_wait)).setOnClickListener(this);

		// updateProViews dereferences these text views and the lock icons below, so it can only
		// run after initViews has assigned them.
		longPressText = (TextView) findViewById(R.id.textview_longpress_text);
		swipeUpWaitText = (TextView) findViewById(R.id.textview_swipeup_wait_text);
		swipeLeftWaitText = (TextView) findViewById(R.id.textview_swipeleft_wait_text);
		swipeRightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);

		lockIcon1 = (ImageView) findViewById(R.id.imageview_lock1);
		lockIcon2 = (ImageView) findViewById(R.id.imageview_lock2);
		lockIcon3 = (ImageView) findViewById(R.id.imageview_lock3);
		lockIcon4 = (ImageView) findViewById(R.id.imageview_lock4);
	}

	@Override
	public void onClick(View v) {
		// The four wait gestures (codes 5 to 8) open the picker only when proEnabled is
		// set; otherwise they show the purchase dialog.
		switch (v.getId()) {
		case R.id.linear_longpress:
			if (proEnabled) {
				selectGestureAction(GestureSettingKeys.longPressLabel,
						(TextView) findViewById(R.id.textview_longpress_text), 5);
			} else {
				showInAppDialog(this);
			}
			break;
		case R.id.linear_swipeup_wait:
			if (proEnabled) {
				selectGestureAction(GestureSettingKeys.swipeUpWaitLabel,
						(TextView) findViewById(R.id.textview_swipeup_wait_text), 6);
			} else {
				showInAppDialog(this);
			}
			break;
		case R.id.linear_swipeleft_wait:
			if (proEnabled) {
				selectGestureAction(GestureSettingKeys.swipeLeftWaitLabel,
						(TextView) findViewById(R.id.textview_swipeleft_wait_text), 7);
			} else {
				showInAppDialog(this);
			}
			break;
		case R.id.linear_swiperight_wait:
			if (proEnabled) {
				selectGestureAction(GestureSettingKeys.swipeRightWaitLabel,
						(TextView) findViewById(R.id.textview_swiperight_wait_text), 8);
			} else {
				showInAppDialog(this);
			}
			break;
		case R.id.imageview_back:
			finish();
			break;
		// Basic gestures use codes 0 to 3 and always open the picker, whatever the pro state.
		case R.id.linear_singletap:
			selectGestureAction(GestureSettingKeys.singleTapLabel,
					(TextView) findViewById(R.id.textview_singletap_text), 0);
			break;
		case R.id.linear_swipeup:
			selectGestureAction(GestureSettingKeys.swipeUpLabel,
					(TextView) findViewById(R.id.textview_swipeup_text), 1);
			break;
		case R.id.linear_swipeleft:
			selectGestureAction(GestureSettingKeys.swipeLeftLabel,
					(TextView) findViewById(R.id.textview_swipeleft_text), 2);
			break;
		case R.id.linear_swiperight:
			selectGestureAction(GestureSettingKeys.swipeRightLabel,
					(TextView) findViewById(R.id.textview_swiperight_text), 3);
			break;
		// There is no break, so a row tap flips the switch and then falls into the switch case to
		// save and apply it. A tap on the switch itself has already been toggled by the widget.
		case R.id.linear_service:
			serviceSwitch.setChecked(!serviceSwitch.isChecked());
		// The new on/off state is committed before refreshBars, so the service sees it when it
		// rebuilds the bars with proEnabled.
		case R.id.switch_service:
			prefsEditor.putBoolean(GestureSettingKeys.bottomStartKey, serviceSwitch.isChecked())
					.commit();
			try {
				if (GestureService.instance != null) {
					GestureService.instance
							.refreshBars(proEnabled);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The same fall-through applies here: a row tap flips keyboardSwitch and shares the save
		// path with a direct switch tap.
		case R.id.linear_keyboard:
			keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
		case R.id.switch_keyboard:
			// The value is committed, confirmed with a long toast showing the on or off message,
			// and passed to the service for this bar's prefix.
			boolean hideOnKeyboard = keyboardSwitch.isChecked();
			prefsEditor.putBoolean(GestureSettingKeys.bottomBarKeyboardHideKey,
					hideOnKeyboard).commit();
			int statusRes;
			if (hideOnKeyboard) {
				statusRes = R.string.keyboard_hide_on;
			} else {
				statusRes = R.string.keyboard_hide_off;
			}
			Toast.makeText(this, statusRes, Toast.LENGTH_LONG).show();
			try {
				if (GestureService.instance != null) {
					GestureService.instance.setHideOnKeyboard(gesturePrefix,
							hideOnKeyboard);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The panel and its row both open dialog id 0, seeded with the current color and with
		// alpha enabled. The id must match the case in onColorSelected.
		case R.id.cpv_color_panel_old:
		case R.id.linear_color:
			ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false)
					.setDialogId(0).setColor(primaryColor)
					.setShowAlphaSlider(true).show(this);
			break;
		// Border color uses dialog id 1 so that onColorSelected stores the result in borderColor.
		case R.id.linear_border_color:
		case R.id.panel_border_color:
			ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false)
					.setDialogId(1).setColor(borderColor)
					.setShowAlphaSlider(true).show(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_bottom);
		// The activity is stored as appContext before any of the setup calls run.
		appContext = this;
		// gesturePrefix is set before the setup calls so that anything built from it uses the bottom-bar
		// keys. initViews comes last because it reads the saved values into the views.
		gesturePrefix = GestureSettingKeys.bottomPrefix;
		loadPreferences();
		initLabels();
		initViews();
	}

	/**
	 * Each step updates the field, the label and the live bar, but nothing is saved here; saving
	 * waits for onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekbar_bar_height:
			heightValue = progress;
			heightLevelText.setText(String.valueOf(heightValue));
			notifyService(1);
			break;
		case R.id.seekbar_bar_width:
			widthValue = progress;
			widthLevelText.setText(String.valueOf(widthValue));
			notifyService(2);
			break;
		case R.id.seekbar_bar_y:
			yValue = progress;
			yLevelText.setText(String.valueOf(yValue));
			notifyService(3);
			break;
		// The label is offset from the centre, while the field and the service keep the raw 0 to
		// 100 progress.
		case R.id.seekbar_bar_x:
			xValue = progress;
			xLevelText.setText(String.valueOf(xValue - 50));
			notifyService(4);
			break;
		// Border size has no update type of its own; it is resent through type 0 together with
		// both colors.
		case R.id.seekbar_border_size:
			borderSize = progress;
			borderSizeLevelText.setText(String.valueOf(borderSize));
			notifyService(0);
			break;
		}

	}

	/**
	 * Only the value reached when the drag ends is committed. For example, dragging height from 80
	 * to 60 sends every step to the service but writes 60 to prefs once. The same happens for
	 * width, position and border size.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar_bar_height:
			prefsEditor.putInt(GestureSettingKeys.bottomHeightKey, heightValue)
					.commit();
			break;
		case R.id.seekbar_bar_width:
			prefsEditor.putInt(GestureSettingKeys.bottomWidthKey, widthValue)
					.commit();
			break;
		case R.id.seekbar_bar_y:
			prefsEditor.putInt(GestureSettingKeys.bottomPositionYKey, yValue)
					.commit();
			break;
		case R.id.seekbar_bar_x:
			prefsEditor.putInt(GestureSettingKeys.bottomPositionXKey, xValue)
					.commit();
			break;
		case R.id.seekbar_border_size:
			prefsEditor.putInt(GestureSettingKeys.bottomBorderSizeKey, borderSize)
					.commit();
			break;
		}
	}
}
