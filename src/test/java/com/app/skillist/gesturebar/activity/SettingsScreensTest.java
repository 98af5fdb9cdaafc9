/*
 * Robolectric tests that open settings screens and check both the stored preferences and the
 * overlay windows that the services add to the shadow window manager. overlay finds a bar or
 * corner by window type 2010 and by its gravity, so each overlay is identified by where it sits.
 * Tests call Host.connect when they need overlays present, and Host.idle when re-adding a view
 * takes time. tearDown disconnects, so no overlay carries over into the next test. Stored values
 * are written with commit before a screen opens, because the screens read them while being set up.
 */
package com.app.skillist.gesturebar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.service.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The settings screens' switches, colour rows and seek bars, pushing to the running services. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Gravity of the bottom bar's overlay window.
     */
    static final int BOTTOM_BAR = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Gravity of the bottom-right corner's overlay window.
     */
    static final int BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.END;

    @After
    public void tearDown() {
        Host.disconnect();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs() {
        // The same preference store that the screens and the services read.
        return Host.prefs();
    }

    /**
     * The cast holds because views added through WindowManager carry WindowManager.LayoutParams.
     */
    static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** The overlay windows the services have added (type 2002 watchers, type 2010 gesture views). */
    static Iterable<View> windows() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static View overlay(int gravity) {
        for (View v : windows()) {
            // The first match wins; null means that overlay is not added at the moment.
            if (params(v).type == 2010 && params(v).gravity == gravity) return v;
        }
        return null;
    }

    @Test
    public void screensShowTheDefaultsOrTheStoredValues() {
        String[] names = GestureSettingKeys.getActionNames(false);
        BarBottomActivity bottom = open(BarBottomActivity.class);
        // With nothing stored, the bottom bar shows its defaults: on, hiding for the keyboard,
        // white with a black border, and height 80.
        assertTrue(bottom.serviceSwitch.isChecked());
        assertTrue(bottom.keyboardSwitch.isChecked());
        assertEquals(GestureSettingKeys.colorWhite, bottom.colorPanel.getColor());
        assertEquals(GestureSettingKeys.colorBlack, bottom.borderColorPanel.getColor());
        assertEquals(80, ((SeekBar) bottom.findViewById(R.id.seekbar_bar_height)).getProgress());
        assertEquals("80", text(bottom, R.id.textview_height_level));
        assertEquals("0", text(bottom, R.id.textview_x_level)); // x 50 is the centre
        // The default single-tap action is 12 and the default swipe-right action is 3.
        assertEquals(names[12], text(bottom, R.id.textview_singletap_text));
        assertEquals(names[3], text(bottom, R.id.textview_swiperight_text));

        // Committed before the right screen opens, so its setup reads these values.
        prefs().edit().putBoolean(GestureSettingKeys.rightStartKey, true)
                .putBoolean(GestureSettingKeys.rightBarKeyboardHideKey, false)
                .putInt(GestureSettingKeys.rightColorKey, 0xff112233)
                .putInt(GestureSettingKeys.rightHeightKey, 70)
                .putInt(GestureSettingKeys.rightPositionYKey, 30)
                .putInt(GestureSettingKeys.rightBorderSizeKey, 5).commit();
        BarRightActivity right = open(BarRightActivity.class);
        assertTrue(right.serviceSwitch.isChecked());
        assertFalse(right.keyboardSwitch.isChecked());
        assertEquals(0xff112233, right.colorPanel.getColor());
        assertEquals(70, ((SeekBar) right.findViewById(R.id.seekbar_bar_height)).getProgress());
        // The stored 30 minus the middle value 50 gives the -20 shown.
        assertEquals("-20", text(right, R.id.textview_y_level)); // y is shown from the middle
        assertEquals(5, ((SeekBar) right.findViewById(R.id.seekbar_border_size)).getProgress());
        assertEquals("5", text(right, R.id.textview_border_size_level));
    }

    @Test
    public void serviceSwitchRowAndSwitchStoreAndAddOrRemoveTheView() {
        // Connected before the screen opens, so the bottom bar, which is on by default, is already
        // added.
        Host.connect();
        assertNotNull(overlay(BOTTOM_BAR)); // on by default
        BarBottomActivity bottom = open(BarBottomActivity.class);
        // The row and the switch both toggle the same setting; turning it off removes the view at
        // once.
        bottom.findViewById(R.id.linear_service).performClick();
        assertFalse(bottom.serviceSwitch.isChecked());
        assertFalse(prefs().getBoolean(GestureSettingKeys.bottomStartKey, true));
        assertNull(overlay(BOTTOM_BAR));
        bottom.serviceSwitch.performClick();
        assertTrue(prefs().getBoolean(GestureSettingKeys.bottomStartKey, false));
        // The re-added view is present only after the main looper has run 600 ms on.
        Host.idle(600);
        assertNotNull(overlay(BOTTOM_BAR));

        // the top corners belong to GestureAccessibilityService
        int topLeft = Gravity.TOP | Gravity.START;
        CornerTopLeftActivity corner = open(CornerTopLeftActivity.class);
        // The top-left corner is off by default, so it has no overlay yet.
        assertNull(overlay(topLeft));
        corner.serviceSwitch.performClick();
        assertTrue(prefs().getBoolean(GestureSettingKeys.cornerTopLeftStartKey, false));
        Host.idle(600);
        assertNotNull(overlay(topLeft));
        corner.findViewById(R.id.linear_service).performClick();
        assertFalse(prefs().getBoolean(GestureSettingKeys.cornerTopLeftStartKey, true));
        assertNull(overlay(topLeft));
    }

    @Test
    public void keyboardSwitchStoresAndTellsTheRunningView() {
        prefs().edit().putBoolean(GestureSettingKeys.cornerBottomRightStartKey, true).commit();
        Host.connect();
        CornerBottomRightActivity a = open(CornerBottomRightActivity.class);
        View corner = overlay(BOTTOM_RIGHT);
        // the keyboard opens: the windows laid out with the input method shrink
        for (View v : windows()) {
            if (params(v).type == 2002) v.layout(0, 0, 0, 100);
        }
        // Keyboard hiding is on by default, so the corner is GONE while the keyboard is open.
        assertEquals(View.GONE, corner.getVisibility());
        a.keyboardSwitch.performClick();
        assertFalse(prefs().getBoolean(GestureSettingKeys.cornerBottomRightKeyboardHideKey, true));
        // Turning the switch off shows the corner at once, with no need to reopen the screen or
        // restart the service.
        assertEquals(View.VISIBLE, corner.getVisibility());
        // The row toggles the same switch, which hides the corner again.
        a.findViewById(R.id.linear_keyboard).performClick();
        assertTrue(a.keyboardSwitch.isChecked());
        assertTrue(prefs().getBoolean(GestureSettingKeys.cornerBottomRightKeyboardHideKey, false));
        assertEquals(View.GONE, corner.getVisibility());
    }

    @Test
    public void roundCornerSwitchStoresHidesTheBorderRowAndRestylesTheView() {
        prefs().edit().putBoolean(GestureSettingKeys.cornerBottomRightStartKey, true).commit();
        Host.connect();
        CornerBottomRightActivity a = open(CornerBottomRightActivity.class);
        View corner = overlay(BOTTOM_RIGHT);
        View borderRows = a.findViewById(R.id.linear_border);
        // The square style has no colour filter; the round style uses a tinted drawable.
        assertNull(corner.getBackground().getColorFilter());
        a.findViewById(R.id.linear_round_corner).performClick();
        assertTrue(a.roundCornerSwitch.isChecked());
        assertTrue(prefs().getBoolean(GestureSettingKeys.cornerBottomRightRoundKey, false));
        // INVISIBLE rather than GONE, so the border rows keep their space in the layout.
        assertEquals(View.INVISIBLE, borderRows.getVisibility());
        assertNotNull(corner.getBackground().getColorFilter()); // the tinted round drawable
        a.roundCornerSwitch.performClick();
        assertFalse(prefs().getBoolean(GestureSettingKeys.cornerBottomRightRoundKey, true));
        assertEquals(View.VISIBLE, borderRows.getVisibility());
        assertNull(corner.getBackground().getColorFilter());
    }

    @Test
    public void colourRowOpensTheDialogAndThePickedColourIsStoredAndPushed() {
        prefs().edit().putBoolean(GestureSettingKeys.leftStartKey, true).commit();
        Host.connect();
        BarLeftActivity a = open(BarLeftActivity.class);
        a.findViewById(R.id.linear_color).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout sliders = (LinearLayout) shadowOf(dialog).getView();
        ((SeekBar) sliders.getChildAt(2)).setProgress(0); // preview, A, R, G, B: red to 0
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Zeroing only red yields cyan, which shows that the left bar started out white.
        int cyan = 0xff00ffff;
        assertEquals(cyan, prefs().getInt(GestureSettingKeys.leftColorKey, 0));
        assertEquals(cyan, a.colorPanel.getColor());
        GradientDrawable bar = (GradientDrawable) overlay(Gravity.START | Gravity.CENTER_VERTICAL).getBackground();
        // The new colour reaches the running bar's GradientDrawable, not just the stored value.
        assertEquals(cyan, bar.getColor().getDefaultColor());
    }

    @Test
    public void seekBarPushesWhileMovingAndStoresOnRelease() {
        Host.connect();
        BarBottomActivity a = open(BarBottomActivity.class);
        SeekBar height = a.findViewById(R.id.seekbar_bar_height);
        // setProgress fires the change callback, which updates the label and the window height
        // live but stores nothing yet.
        height.setProgress(30);
        assertEquals("30", text(a, R.id.textview_height_level));
        assertEquals(30, params(overlay(BOTTOM_BAR)).height);
        assertFalse(prefs().contains(GestureSettingKeys.bottomHeightKey));
        // Called directly because no real touch ends; the height is stored only here.
        a.onStopTrackingTouch(height);
        assertEquals(30, prefs().getInt(GestureSettingKeys.bottomHeightKey, 0));
    }

    /** Brightness set by holding the top bar, then dragging to its middle. */
    static int brightnessAtMiddle(View bar) {
        Host.gesture(bar, params(bar).width / 2, 10, 0, 0, 2000);
        // Read back from the system brightness setting, which gives -1 if it was never written.
        return Settings.System.getInt(bar.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Test
    public void softwareLevelSwitchStoresAndSwitchesTheExtendedRange() {
        prefs().edit().putBoolean(GestureSettingKeys.brightnessStartKey, true).commit();
        Host.connect();
        BarBrightnessActivity a = open(BarBrightnessActivity.class);
        View bar = overlay(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The middle of 0..255 is 255 / 2 = 127 in integer arithmetic.
        assertEquals(127, brightnessAtMiddle(bar)); // 0..255
        a.softwareLevelSwitch.performClick();
        assertFalse(a.softwareLevelSwitch.isChecked()); // on only once confirmed
        // Confirming the dialog is what turns the switch on and stores the setting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.softwareLevelSwitch.isChecked());
        assertTrue(prefs().getBoolean(GestureSettingKeys.brightnessSoftwareLevelKey, false));
        // The middle of -100..255 is -100 + 355 / 2 = -100 + 177 = 77.
        assertEquals(77, brightnessAtMiddle(bar)); // -100..255
        // Turning it off through the row needs no confirmation and brings back the 0..255 range.
        a.findViewById(R.id.linear_software_level).performClick();
        assertFalse(prefs().getBoolean(GestureSettingKeys.brightnessSoftwareLevelKey, true));
        assertEquals(127, brightnessAtMiddle(bar));
    }
}
