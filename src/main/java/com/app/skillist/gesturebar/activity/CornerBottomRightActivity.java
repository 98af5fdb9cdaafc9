/*
 * Settings screen for the bottom-right corner gesture area: initViews fills switches, color panels
 * and seek bars from stored preferences, and each later change is committed through prefsEditor
 * and, when GestureService.instance is non-null, pushed to the running service with any exception
 * only printed. Corner and border colors come back from ColorPickerDialog through onColorSelected,
 * keyed by the dialog id set in onClick. Size seek bars update the service on every step but save
 * only when a drag ends. Gesture rows pick actions under numeric codes, 0 to 2 for basic gestures
 * and 5 to 7 for pro gestures that need proEnabled.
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
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class CornerBottomRightActivity extends BaseSettingsActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

	/**
	 * Labels for the three pro-only gestures. updateProViews dereferences these and the lock
	 * icons, so it depends on initViews having assigned them first.
	 */
	TextView longPressText, swipeUpWaitText, swipeLeftWaitText;
	ImageView lockIcon1, lockIcon2, lockIcon3;
	Switch roundCornerSwitch;
	
	@Override
	public void onColorSelected(int dialogId, int color) {
		try {
			switch (dialogId) {
			case 0:// Corner
				cornerColor = color;
				cornerColorPanel.setColor(color);
				prefsEditor.putInt(GestureSettingKeys.cornerBottomRightColorKey, color).commit();
				notifyService(0);
				break;

			case 1:// Border
				borderColor = color;
				borderColorPanel.setColor(color);
				prefsEditor.putInt(GestureSettingKeys.cornerBottomRightBorderColorKey, color).commit();
				notifyService(0);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before any findViewById in initViews, and gesturePrefix is set
		// before the three setup calls so that any of them building keys from it gets the
		// bottom-right prefix.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corner_bottom_right);
		appContext = this;
		gesturePrefix = GestureSettingKeys.bottomRightPrefix;
		loadPreferences();
		initLabels();
		initViews();
	}

	@Override
	void saveGestureAction(TextView textView, String gestureLabel, int action, int code) {
		// The key is the prefix followed by the gesture label, and it is committed before the
		// service is told to reload actions.
		prefsEditor.putInt(gesturePrefix + gestureLabel, action).commit();
		
		//update corner action
		if(code >= 0 && code <= 2) {
			try {
				if (GestureService.instance != null)
					GestureService.instance.loadActionsFor(GestureSettingKeys.bottomRightPrefix, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			//update pro action
			try {
				if(5 <= code && code <= 7) {
					if (GestureService.instance != null)
						GestureService.instance.loadActionsFromPrefs(proEnabled, GestureSettingKeys.bottomRightPrefix, code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	void updateProViews(boolean proEnabled) {

		((TextView) findViewById(R.id.textview_singletap_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.singleTapLabel, 0));
		((TextView) findViewById(R.id.textview_swipeup_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpLabel, 0));
		((TextView) findViewById(R.id.textview_swipeleft_text)).setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeLeftLabel, 0));
				
		if (proEnabled) {
			
			longPressText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.longPressLabel, 0));
			swipeUpWaitText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeUpWaitLabel, 0));
			swipeLeftWaitText.setText(getActionLabel(gesturePrefix + GestureSettingKeys.swipeLeftWaitLabel, 0));
			
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
			lockIcon1.setVisibility(View.GONE);
			lockIcon2.setVisibility(View.GONE);
			lockIcon3.setVisibility(View.GONE);
			
		}else {
				
			String lockedLabel = proPlaceholders[0];
			longPressText.setText(lockedLabel);
			swipeUpWaitText.setText(lockedLabel);
			swipeLeftWaitText.setText(lockedLabel);
			
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
			lockIcon1.setVisibility(View.VISIBLE);
			lockIcon2.setVisibility(View.VISIBLE);
			lockIcon3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	void notifyService(int type) {
		// Nothing reaches the service while the corner is switched off. Type 0 covers colors and
		// border size, type 4 covers corner size, and any other type is ignored.
		if (serviceSwitch.isChecked()) {
			try {
				if (GestureService.instance != null) {
					switch (type) {
					
					case 0:// colors and border size
						GestureService.instance.applyBackground(gesturePrefix, cornerColor, borderColor, borderSize);
						break;
						
					case 4:// corner size
						GestureService.instance.updateCornerSize(gesturePrefix, cornerSize);
						break;
						
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	void initViews() {
		((ImageView) findViewById(R.id.imageview_back)).setOnClickListener(this);

		boolean serviceEnabled = prefs.getBoolean(GestureSettingKeys.cornerBottomRightStartKey, false);
		((LinearLayout) findViewById(R.id.linear_service)).setOnClickListener(this);
		serviceSwitch = (Switch) findViewById(R.id.switch_service);
		serviceSwitch.setChecked(serviceEnabled);
		serviceSwitch.setOnClickListener(this);

		boolean roundCornerEnabled = prefs.getBoolean(GestureSettingKeys.cornerBottomRightRoundKey, false);
		// A round corner has no border settings, so the border section starts hidden, matching
		// what the round-corner toggle in onClick does at run time.
		if (roundCornerEnabled)
			((LinearLayout) findViewById(R.id.linear_border)).setVisibility(View.GONE);

		((LinearLayout) findViewById(R.id.linear_round_corner)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_round_corner)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCustomViewDialog(R.string.round_corner, R.layout.dialog_faq_corner_round);
				return true;
			}
		});
		roundCornerSwitch = (Switch) findViewById(R.id.switch_round_corner);
		roundCornerSwitch.setChecked(roundCornerEnabled);
		roundCornerSwitch.setOnClickListener(this);

		boolean hideOnKeyboard = prefs.getBoolean(GestureSettingKeys.cornerBottomRightKeyboardHideKey, true);
		((LinearLayout) findViewById(R.id.linear_keyboard)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_keyboard)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageDialog(R.string.hide_on_keyboard, R.string.keyboard_hide_on);
				return true;
			}
		});
		keyboardSwitch = (Switch) findViewById(R.id.switch_keyboard);
		keyboardSwitch.setChecked(hideOnKeyboard);
		keyboardSwitch.setOnClickListener(this);

		cornerColor = prefs.getInt(GestureSettingKeys.cornerBottomRightColorKey, GestureSettingKeys.colorWhite);
		((LinearLayout) findViewById(R.id.linear_color)).setOnClickListener(this);
		cornerColorPanel = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
		cornerColorPanel.setColor(cornerColor);
		cornerColorPanel.setOnClickListener(this);

		cornerSize = prefs.getInt(GestureSettingKeys.cornerBottomRightSizeKey, 60);
		SeekBar seekBarCornerSize = (SeekBar) findViewById(R.id.seekbar_corner_size);
		seekBarCornerSize.setPadding(25, 0, 25, 0);
		// The corner size range is 0 to 130. setProgress runs before the listener is attached, so
		// the initial value does not trigger onProgressChanged or a call to the service.
		seekBarCornerSize.setMax(130);
		seekBarCornerSize.setProgress(cornerSize);
		seekBarCornerSize.setOnSeekBarChangeListener(this);
		cornerSizeText = (TextView) findViewById(R.id.textview_corner_size_level);
		cornerSizeText.setText(String.valueOf(cornerSize));

		borderColor = prefs.getInt(GestureSettingKeys.cornerBottomRightBorderColorKey, GestureSettingKeys.colorBlack);
		((LinearLayout) findViewById(R.id.linear_border_color)).setOnClickListener(this);
		borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
		borderColorPanel.setColor(borderColor);
		borderColorPanel.setOnClickListener(this);

		borderSize = prefs.getInt(GestureSettingKeys.cornerBottomRightBorderSizeKey, GestureSettingKeys.defaultBorderSize);
		SeekBar seekBarBorderSize = (SeekBar) findViewById(R.id.seekbar_border_size);
		seekBarBorderSize.setPadding(25, 0, 25, 0);
		// The border size range is 0 to 20, and the listener is again attached only after the
		// stored value is set.
		seekBarBorderSize.setMax(20);
		seekBarBorderSize.setProgress(borderSize);
		seekBarBorderSize.setOnSeekBarChangeListener(this);
		borderSizeLevelText = (TextView) findViewById(R.id.textview_border_size_level);
		borderSizeLevelText.setText(String.valueOf(borderSize));

		((LinearLayout) findViewById(R.id.linear_singletap)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeup)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeleft)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_longpress)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeup_wait)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeleft_wait)).setOnClickListener(this);

		longPressText = (TextView) findViewById(R.id.textview_longpress_text);
		swipeUpWaitText = (TextView) findViewById(R.id.textview_swipeup_wait_text);
		swipeLeftWaitText = (TextView) findViewById(R.id.textview_swipeleft_wait_text);

		lockIcon1 = (ImageView) findViewById(R.id.imageview_lock1);
		lockIcon2 = (ImageView) findViewById(R.id.imageview_lock2);
		lockIcon3 = (ImageView) findViewById(R.id.imageview_lock3);
	}

	@Override
	void createHelper() {
		// The helper gets this activity and the bottom-right prefix, so any keys it builds belong
		// to this corner.
		gestureHelper = new GestureHelper(this, gesturePrefix);
	}

	@Override
	public void onClick(View v) {

		// A switch toggles itself when tapped, but tapping its row does not. Each row case
		// therefore flips the switch by hand first, and both paths then read isChecked. For
		// example, tapping the keyboard row while the switch is off turns it on and saves true.
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;

		case R.id.cpv_color_panel_old:
		case R.id.linear_color:
			// Dialog id 0 sends the chosen color to the corner case of onColorSelected. The alpha
			// slider allows translucent colors.
			ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(0).setColor(cornerColor).setShowAlphaSlider(true).show(this);
			break;

		case R.id.panel_border_color:
		case R.id.linear_border_color:
			// Dialog id 1 sends the chosen color to the border case of onColorSelected.
			ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);
			break;

		case R.id.switch_keyboard:
		case R.id.linear_keyboard:
			if (v.getId() == R.id.linear_keyboard)
				keyboardSwitch.setChecked(!keyboardSwitch.isChecked());

			boolean hideOnKeyboard = keyboardSwitch.isChecked();
			prefsEditor.putBoolean(GestureSettingKeys.cornerBottomRightKeyboardHideKey, hideOnKeyboard).commit();
			// The toast reports the new state. The service is told on its own call, not through
			// notifyService, so it is updated even while the corner switch is off.
			Toast.makeText(this, hideOnKeyboard ? R.string.keyboard_hide_on : R.string.keyboard_hide_off, Toast.LENGTH_LONG).show();
			try {
				if (GestureService.instance != null)
					GestureService.instance.setHideOnKeyboard(gesturePrefix, hideOnKeyboard);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.switch_round_corner:
		case R.id.linear_round_corner:
			if (v.getId() == R.id.linear_round_corner)
				roundCornerSwitch.setChecked(!roundCornerSwitch.isChecked());

			final LinearLayout borderLayout = (LinearLayout) findViewById(R.id.linear_border);

			boolean roundCornerEnabled = roundCornerSwitch.isChecked();
			// Turning round corner on fades the border section out over 400 ms. It stays INVISIBLE
			// while the fade runs and becomes GONE only when the fade ends, so the layout
			// collapses after the fade and not before it.
			if (roundCornerEnabled) {
				Toast.makeText(this, R.string.round_corner_disable, Toast.LENGTH_LONG).show();
				Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(400);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						borderLayout.setVisibility(View.GONE);
					}
				});
				borderLayout.setAnimation(fadeOut);
				// setVisibility(View.INVISIBLE) runs right after setAnimation so the section is
				// not drawn once the fade-out finishes.
				borderLayout.setVisibility(View.INVISIBLE);
			} else {
				// Turning round corner off sets the section VISIBLE at once so the 400 ms fade-in
				// can be seen, and the end listener sets VISIBLE again.
				Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				fadeIn.setDuration(400);
				fadeIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						borderLayout.setVisibility(View.VISIBLE);
					}
				});
				borderLayout.setAnimation(fadeIn);
				borderLayout.setVisibility(View.VISIBLE);
			}
			// This is committed before applyBackground, which takes no round-corner argument.
			prefsEditor.putBoolean(GestureSettingKeys.cornerBottomRightRoundKey, roundCornerEnabled).commit();
			try {
				if (GestureService.instance != null)
					GestureService.instance.applyBackground(gesturePrefix, cornerColor, borderColor, borderSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.switch_service:
		case R.id.linear_service:
			// As with the other rows, only the row click flips the switch here. The switch handles
			// its own toggle.
			if (v.getId() == R.id.linear_service)
				serviceSwitch.setChecked(!serviceSwitch.isChecked());

			// The new on/off state is committed before refreshBars is called.
			prefsEditor.putBoolean(GestureSettingKeys.cornerBottomRightStartKey, serviceSwitch.isChecked()).commit();
			try {
				if (GestureService.instance != null)
					GestureService.instance.refreshBars(proEnabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.linear_singletap:
			// The last argument is the gesture code checked by saveGestureAction: 0 single tap, 1
			// swipe up, 2 swipe left.
			selectGestureAction(GestureSettingKeys.singleTapLabel, (TextView) findViewById(R.id.textview_singletap_text), 0);
			break;

		case R.id.linear_swipeup:
			selectGestureAction(GestureSettingKeys.swipeUpLabel, (TextView) findViewById(R.id.textview_swipeup_text), 1);
			break;

		case R.id.linear_swipeleft:
			selectGestureAction(GestureSettingKeys.swipeLeftLabel, (TextView) findViewById(R.id.textview_swipeleft_text), 2);
			break;

		case R.id.linear_longpress:
			// Pro gestures use codes 5, 6 and 7. Without pro, the row opens the in-app purchase
			// dialog and the stored action is left unchanged.
			if (proEnabled) {
				selectGestureAction(GestureSettingKeys.longPressLabel, (TextView) findViewById(R.id.textview_longpress_text), 5);
			} else {
				showInAppDialog(this);
			}
			break;

		case R.id.linear_swipeup_wait:
			if (proEnabled) {
				selectGestureAction(GestureSettingKeys.swipeUpWaitLabel, (TextView) findViewById(R.id.textview_swipeup_wait_text), 6);
			} else {
				showInAppDialog(this);
			}
			break;

		case R.id.linear_swipeleft_wait:
			if (proEnabled) {
				selectGestureAction(GestureSettingKeys.swipeLeftWaitLabel, (TextView) findViewById(R.id.textview_swipeleft_wait_text), 7);
			} else {
				showInAppDialog(this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekbar_corner_size:
			cornerSize = progress;
			cornerSizeText.setText(String.valueOf(cornerSize));
			notifyService(4);
			break;

		case R.id.seekbar_border_size:
			borderSize = progress;
			borderSizeLevelText.setText(String.valueOf(borderSize));
			notifyService(0);
			break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar_corner_size:
			prefsEditor.putInt(GestureSettingKeys.cornerBottomRightSizeKey, cornerSize).commit();
			break;

		case R.id.seekbar_border_size:
			prefsEditor.putInt(GestureSettingKeys.cornerBottomRightBorderSizeKey, borderSize).commit();
			break;
		}
	}
}
