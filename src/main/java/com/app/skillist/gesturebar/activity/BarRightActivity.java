/*
 * Settings screen for the right-side gesture bar. It loads stored values into fields and binds
 * them to switches, color panels and sliders. Each change is written back through prefsEditor and,
 * when GestureService.instance exists, pushed to the running service. onCreate sets gesturePrefix
 * to the right prefix before loading preferences and building views. Sliders update the service on
 * every step but are saved only when the drag ends. Gesture rows open the action picker only when
 * proEnabled is set.
 */
package com.app.skillist.gesturebar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
 * The activity is its own listener for view clicks, slider changes and color-picker results, so
 * each callback switches on the view id or dialog id to find which setting changed.
 */
public class BarRightActivity extends BaseSettingsActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

	/**
	 * Dialog id 0 is the bar fill color and id 1 is the border color, matching the setDialogId
	 * values used in onClick; any other id is ignored.
	 */
	@Override
	public void onColorSelected(int dialogId, int color) {
		switch (dialogId) {
		case 0: {
			try {
				// The field is set before notifyService(0) because notifyService reads
				// primaryColor and borderColor from the fields, not from the preferences.
				primaryColor = color;
				colorPanel.setColor(primaryColor);
				prefsEditor.putInt(GestureSettingKeys.rightColorKey, primaryColor).commit();
				notifyService(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 1: {
			try {
				borderColor = color;
				borderColorPanel.setColor(borderColor);
				prefsEditor.putInt(GestureSettingKeys.rightBorderColorKey, borderColor).commit();
				// Both color cases send type 0 because applyBackground takes both colors and the
				// border size together, so changing one color resends all three.
				notifyService(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}

	@Override
	void saveGestureAction(TextView textView, String gestureLabel, int action, int code) {
		// The action is stored under gesturePrefix plus the gesture label. The service is then
		// asked to reload only the slot given by code, which onClick sets to 0–3 or 5–8. Codes
		// outside 0..8 are still saved but are not pushed to the service.
		prefsEditor.putInt(gesturePrefix + gestureLabel, action).commit();
		if (code >= 0 && code <= 8) {
			try {
				if (GestureService.instance != null) {
					// rightPrefix is passed directly; it is the same value onCreate puts in
					// gesturePrefix.
					GestureService.instance.loadActionsFromPrefs(proEnabled, GestureSettingKeys.rightPrefix, code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	void updateProViews(boolean proEnabled) {
		// With pro enabled, each row shows the label that getActionLabel finds for its stored key,
		// falling back to action 0. Without pro, every row shows the same placeholder and the pro
		// marker is hidden.
		if (proEnabled) {
			((TextView) findViewById(R.id.textview_singletap_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.singleTapLabel, 0));
			((TextView) findViewById(R.id.textview_swipeup_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpLabel, 0));
			((TextView) findViewById(R.id.textview_swipedown_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownLabel, 0));
			((TextView) findViewById(R.id.textview_swipeleft_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeLeftLabel, 0));
			((TextView) findViewById(R.id.textview_longpress_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.longPressLabel, 0));
			((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpWaitLabel, 0));
			((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeDownWaitLabel, 0));
			((TextView) findViewById(R.id.textview_swipeleft_wait_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeLeftWaitLabel, 0));
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
		} else {
			String lockedLabel = proPlaceholders[0];
			((TextView) findViewById(R.id.textview_singletap_text)).setText(lockedLabel);
			((TextView) findViewById(R.id.textview_swipeup_text)).setText(lockedLabel);
			((TextView) findViewById(R.id.textview_swipedown_text)).setText(lockedLabel);
			((TextView) findViewById(R.id.textview_swipeleft_text)).setText(lockedLabel);
			((TextView) findViewById(R.id.textview_longpress_text)).setText(lockedLabel);
			((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(lockedLabel);
			((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(lockedLabel);
			((TextView) findViewById(R.id.textview_swipeleft_wait_text)).setText(lockedLabel);
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
		}
	}

	@Override
	void notifyService(int type) {
		// Nothing is sent while the bar's switch is off or no service instance exists, so changes
		// made then only reach the service through the saved preferences. Type codes: 0 background
		// (colors and border), 1 height, 2 width, 3 Y, 4 X. For example, dragging the width slider
		// to 70 calls updateBarWidth(prefix, 70). Exceptions from the service are printed and
		// swallowed.
		if (serviceSwitch.isChecked() && GestureService.instance != null) {
			try {
				if (type == 0) {
					GestureService.instance.applyBackground(gesturePrefix, primaryColor, borderColor, borderSize);
				} else if (type == 1) {
					GestureService.instance.updateBarHeight(gesturePrefix, heightValue);
				} else if (type == 2) {
					GestureService.instance.updateBarWidth(gesturePrefix, widthValue);
				} else if (type == 3) {
					GestureService.instance.updateBarY(gesturePrefix, yValue);
				} else if (type == 4) {
					GestureService.instance.updateBarX(gesturePrefix, xValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	void initViews() {
		((ImageView) findViewById(R.id.imageview_back)).setOnClickListener(this);
		// The bar's enabled state defaults to off when nothing is stored yet.
		boolean serviceEnabled = prefs.getBoolean(GestureSettingKeys.rightStartKey, false);
		findViewById(R.id.linear_service).setOnClickListener(this);
		serviceSwitch = (Switch) findViewById(R.id.switch_service);
		serviceSwitch.setChecked(serviceEnabled);
		serviceSwitch.setOnClickListener(this);
		/*
		HIDE ON KEYBOARD
		 */
		boolean hideOnKeyboard = prefs.getBoolean(GestureSettingKeys.rightBarKeyboardHideKey, true);
		findViewById(R.id.linear_keyboard).setOnClickListener(this);
		// Returning true consumes the long press, so the row's click handler does not also toggle
		// the switch.
		findViewById(R.id.linear_keyboard).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageDialog(R.string.hide_on_keyboard, R.string.keyboard_hide_on);
				return true;
			}
		});
		keyboardSwitch = (Switch) findViewById(R.id.switch_keyboard);
		keyboardSwitch.setChecked(hideOnKeyboard);
		keyboardSwitch.setOnClickListener(this);
		/*
		COLOR
		 */
		primaryColor = prefs.getInt(GestureSettingKeys.rightColorKey, GestureSettingKeys.colorWhite);
		findViewById(R.id.linear_color).setOnClickListener(this);
		colorPanel = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
		colorPanel.setColor(primaryColor);
		colorPanel.setOnClickListener(this);
		/*
		HEIGHT
		 */
		heightValue = prefs.getInt(GestureSettingKeys.rightHeightKey, 50);
		SeekBar seekBarHeight = (SeekBar) findViewById(R.id.seekbar_bar_height);
		seekBarHeight.setPadding(25, 0, 25, 0);
		seekBarHeight.setMax(100);
		// Progress is set before the listener is attached, so restoring stored values does not
		// fire onProgressChanged or push anything to the service during setup.
		seekBarHeight.setProgress(heightValue);
		seekBarHeight.setOnSeekBarChangeListener(this);
		heightLevelText = (TextView) findViewById(R.id.textview_height_level);
		heightLevelText.setText(String.valueOf(heightValue));
		/*
		WIDTH
		 */
		widthValue = prefs.getInt(GestureSettingKeys.rightWidthKey, 50);
		SeekBar seekBarWidth = (SeekBar) findViewById(R.id.seekbar_bar_width);
		seekBarWidth.setPadding(25, 0, 25, 0);
		seekBarWidth.setMax(100);
		seekBarWidth.setProgress(widthValue);
		seekBarWidth.setOnSeekBarChangeListener(this);
		widthLevelText = (TextView) findViewById(R.id.textview_width_level);
		widthLevelText.setText(String.valueOf(widthValue));
		/*
		POSITION Y
		 */
		yValue = prefs.getInt(GestureSettingKeys.rightPositionYKey, 50);
		SeekBar seekBarY = (SeekBar) findViewById(R.id.seekbar_bar_y);
		seekBarY.setPadding(25, 0, 25, 0);
		seekBarY.setMax(100);
		seekBarY.setProgress(yValue);
		seekBarY.setOnSeekBarChangeListener(this);
		yLevelText = (TextView) findViewById(R.id.textview_y_level);
		// shown relative to the middle of the slider
		yLevelText.setText(String.valueOf(yValue - 50));
		/*
		POSITION X
		 */
		xValue = prefs.getInt(GestureSettingKeys.rightPositionXKey, 0);
		// X defaults to 0, the low end of its 0..100 slider, while height, width and Y default to
		// the midpoint 50.
		SeekBar seekBarX = (SeekBar) findViewById(R.id.seekbar_bar_x);
		seekBarX.setPadding(25, 0, 25, 0);
		seekBarX.setMax(100);
		seekBarX.setProgress(xValue);
		seekBarX.setOnSeekBarChangeListener(this);
		xLevelText = (TextView) findViewById(R.id.textview_x_level);
		xLevelText.setText(String.valueOf(xValue));
		/*
		BORDER COLOR
		 */
		borderColor = prefs.getInt(GestureSettingKeys.rightBorderColorKey, GestureSettingKeys.colorBlack);
		findViewById(R.id.linear_border_color).setOnClickListener(this);
		borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
		borderColorPanel.setColor(borderColor);
		borderColorPanel.setOnClickListener(this);
		/*
		BORDER SIZE
		 */
		borderSize = prefs.getInt(GestureSettingKeys.rightBorderSizeKey, GestureSettingKeys.defaultBorderSize);
		SeekBar seekBarBorderSize = (SeekBar) findViewById(R.id.seekbar_border_size);
		seekBarBorderSize.setPadding(25, 0, 25, 0);
		// Border size uses a shorter 0..20 range, unlike the 0..100 range of the size and position
		// sliders.
		seekBarBorderSize.setMax(20);
		seekBarBorderSize.setProgress(borderSize);
		seekBarBorderSize.setOnSeekBarChangeListener(this);
		borderSizeLevelText = (TextView) findViewById(R.id.textview_border_size_level);
		borderSizeLevelText.setText(String.valueOf(borderSize));
		/*
		GESTURES
		 */
		findViewById(R.id.linear_singletap).setOnClickListener(this);
		findViewById(R.id.linear_swipeup).setOnClickListener(this);
		findViewById(R.id.linear_swipedown).setOnClickListener(this);
		findViewById(R.id.linear_swipeleft).setOnClickListener(this);
		findViewById(R.id.linear_longpress).setOnClickListener(this);
		findViewById(R.id.linear_swipeup_wait).setOnClickListener(this);
		findViewById(R.id.linear_swipedown_wait).setOnClickListener(this);
		findViewById(R.id.linear_swipeleft_wait).setOnClickListener(this);
	}

	@Override
	void createHelper() {
		// The helper is built with whatever gesturePrefix holds when this runs; onCreate sets it
		// to the right prefix.
		gestureHelper = new GestureHelper(this, gesturePrefix);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the row flips the switch here in code, while tapping the switch flips it itself
		// before onClick runs. Either way, the shared code below reads the new state.
		case R.id.linear_keyboard: {
			keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
		}
		// falls through to apply the toggled state
		case R.id.switch_keyboard: {
			boolean hideOnKeyboard = keyboardSwitch.isChecked();
			// The hide-on-keyboard setting goes to the service directly. Unlike notifyService,
			// this does not depend on the service switch being checked.
			prefsEditor.putBoolean(GestureSettingKeys.rightBarKeyboardHideKey, hideOnKeyboard).commit();
			Toast.makeText(this, hideOnKeyboard ? R.string.keyboard_hide_on : R.string.keyboard_hide_off, Toast.LENGTH_LONG).show();
			try {
				if (GestureService.instance != null) {
					GestureService.instance.setHideOnKeyboard(gesturePrefix, hideOnKeyboard);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.linear_service: {
			serviceSwitch.setChecked(!serviceSwitch.isChecked());
		}
		// falls through to apply the toggled state
		case R.id.switch_service: {
			// The flag is committed before refreshBars is called, so the new value is already
			// saved when the service rebuilds its bars.
			prefsEditor.putBoolean(GestureSettingKeys.rightStartKey, serviceSwitch.isChecked()).commit();
			try {
				if (GestureService.instance != null) {
					GestureService.instance.refreshBars(proEnabled);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.cpv_color_panel_old:
		case R.id.linear_color: {
			// The panel and its row open the same picker. Dialog id 0 routes the result to the
			// fill-color case of onColorSelected, and the alpha slider allows translucent colors.
			ColorPickerDialog.newBuilder()
				.setDialogType(0)
				.setAllowPresets(false)
				.setDialogId(0)
				.setColor(primaryColor)
				.setShowAlphaSlider(true)
				.show(this);
			break;
		}
		case R.id.linear_border_color:
		case R.id.panel_border_color: {
			// Dialog id 1 routes the result to the border-color case of onColorSelected.
			ColorPickerDialog.newBuilder()
				.setDialogType(0)
				.setAllowPresets(false)
				.setDialogId(1)
				.setColor(borderColor)
				.setShowAlphaSlider(true)
				.show(this);
			break;
		}
		case R.id.imageview_back: {
			// Closing needs no save step because every setting is committed as it changes.
			finish();
			break;
		}
		case R.id.linear_singletap: {
			// Without pro, each gesture row opens showInAppDialog and stops there, so no action
			// picker appears.
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			// The last argument is the slot code, which is later checked against the 0..8 range in
			// saveGestureAction.
			selectGestureAction(GestureSettingKeys.singleTapLabel, (TextView) findViewById(R.id.textview_singletap_text), 0);
			break;
		}
		case R.id.linear_swipeup: {
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.swipeUpLabel, (TextView) findViewById(R.id.textview_swipeup_text), 1);
			break;
		}
		case R.id.linear_swipedown: {
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.swipeDownLabel, (TextView) findViewById(R.id.textview_swipedown_text), 2);
			break;
		}
		case R.id.linear_swipeleft: {
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.swipeLeftLabel, (TextView) findViewById(R.id.textview_swipeleft_text), 3);
			break;
		}
		case R.id.linear_longpress: {
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			// The longpress row uses code 5; code 4 is not bound to any row here.
			selectGestureAction(GestureSettingKeys.longPressLabel, (TextView) findViewById(R.id.textview_longpress_text), 5);
			break;
		}
		case R.id.linear_swipeup_wait: {
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.swipeUpWaitLabel, (TextView) findViewById(R.id.textview_swipeup_wait_text), 6);
			break;
		}
		case R.id.linear_swipedown_wait: {
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.swipeDownWaitLabel, (TextView) findViewById(R.id.textview_swipedown_wait_text), 7);
			break;
		}
		case R.id.linear_swipeleft_wait: {
			if (!proEnabled) {
				showInAppDialog(this);
				break;
			}
			selectGestureAction(GestureSettingKeys.swipeLeftWaitLabel, (TextView) findViewById(R.id.textview_swipeleft_wait_text), 8);
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up every view by id.
		// gesturePrefix is assigned before loadPreferences, initLabels and initViews run.
		setContentView(R.layout.activity_bar_right);
		appContext = this;
		gesturePrefix = GestureSettingKeys.rightPrefix;
		loadPreferences();
		initLabels();
		initViews();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekbar_bar_height: {
			heightValue = progress;
			heightLevelText.setText(String.valueOf(heightValue));
			notifyService(1);
			break;
		}
		case R.id.seekbar_bar_width: {
			widthValue = progress;
			widthLevelText.setText(String.valueOf(widthValue));
			notifyService(2);
			break;
		}
		case R.id.seekbar_bar_y: {
			yValue = progress;
			// Y is stored as 0..100 but shown offset by 50, so a stored 20 displays as -30 and the
			// range displays as -50..50.
			yLevelText.setText(String.valueOf(yValue - 50));
			notifyService(3);
			break;
		}
		case R.id.seekbar_border_size: {
			borderSize = progress;
			borderSizeLevelText.setText(String.valueOf(borderSize));
			// Border size goes out with type 0 because applyBackground carries both colors
			// and the border size in one call.
			notifyService(0);
			break;
		}
		case R.id.seekbar_bar_x: {
			xValue = progress;
			xLevelText.setText(String.valueOf(xValue));
			notifyService(4);
			break;
		}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar_bar_height: {
			prefsEditor.putInt(GestureSettingKeys.rightHeightKey, heightValue).commit();
			break;
		}
		case R.id.seekbar_bar_width: {
			prefsEditor.putInt(GestureSettingKeys.rightWidthKey, widthValue).commit();
			break;
		}
		case R.id.seekbar_bar_y: {
			prefsEditor.putInt(GestureSettingKeys.rightPositionYKey, yValue).commit();
			break;
		}
		case R.id.seekbar_bar_x: {
			prefsEditor.putInt(GestureSettingKeys.rightPositionXKey, xValue).commit();
			break;
		}
		case R.id.seekbar_border_size: {
			prefsEditor.putInt(GestureSettingKeys.rightBorderSizeKey, borderSize).commit();
		}
		}
	}

}
