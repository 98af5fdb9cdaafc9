/*
 * Checks MainActivity's launcher rows: each of the eight screen rows must start its settings
 * screen, matched by class name, and the accessibility row must start the system accessibility
 * settings. Each started intent is also used to build and set up its target screen, so a screen
 * that fails to start from that intent fails the test too.
 */
package com.app.skillist.gesturebar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.app.skillist.gesturebar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachLauncherRowOpensItsScreenAndTheLastTheAccessibilitySettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rows = {R.id.row_bar_brightness, R.id.row_bar_bottom, R.id.row_bar_left, R.id.row_bar_right,
                R.id.row_corner_top_left, R.id.row_corner_top_right, R.id.row_corner_bottom_left,
                R.id.row_corner_bottom_right};
        Class<?>[] screens = {BarBrightnessActivity.class, BarBottomActivity.class, BarLeftActivity.class,
                BarRightActivity.class, CornerTopLeftActivity.class, CornerTopRightActivity.class,
                CornerBottomLeftActivity.class, CornerBottomRightActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the oldest unread started intent, so each click is
            // checked against its own intent; rows and screens must stay in the same order.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The screen itself opens from that intent.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), opened).setup();
        }
        main.findViewById(R.id.row_accessibility).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
