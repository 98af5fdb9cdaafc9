package com.app.skillist.gesturebar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.app.skillist.gesturebar.R;

/**
 * The launcher: one row per settings screen, and one row that opens the system's accessibility
 * settings, where the user turns the gesture service on.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    static final int[] ROWS = {R.id.row_bar_brightness, R.id.row_bar_bottom, R.id.row_bar_left,
            R.id.row_bar_right, R.id.row_corner_top_left, R.id.row_corner_top_right,
            R.id.row_corner_bottom_left, R.id.row_corner_bottom_right, R.id.row_accessibility};

    // Same order as ROWS; the last row (accessibility) has no screen of its own.
    static final Class<?>[] SCREENS = {BarBrightnessActivity.class, BarBottomActivity.class,
            BarLeftActivity.class, BarRightActivity.class, CornerTopLeftActivity.class,
            CornerTopRightActivity.class, CornerBottomLeftActivity.class, CornerBottomRightActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : ROWS) findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < SCREENS.length; i++) {
            if (ROWS[i] == v.getId()) {
                startActivity(new Intent(this, SCREENS[i]));
                return;
            }
        }
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
