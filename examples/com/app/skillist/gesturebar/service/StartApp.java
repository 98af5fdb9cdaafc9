/*
 * Launches the app under Robolectric and prints what a user would see. It clicks each launcher row
 * and prints the activity or action it opened, then connects GestureAccessibilityService and
 * starts GestureService with the intent that connection started. Finally it advances the main
 * looper so the delayed window additions run, and prints each overlay view's size and visibility.
 * name must run after GestureService exists, because it reads GestureService.instance.
 */
package com.app.skillist.gesturebar.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.skillist.gesturebar.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Starts the app under Robolectric, doing the host's part as Android would: launches MainActivity,
 * lets the system connect GestureAccessibilityService, creates the GestureService it starts, and
 * prints the launcher's rows, the screen each row opens and the overlay views shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The user has granted "draw over other apps".
        ShadowSettings.setCanDrawOverlays(true);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every launcher row is taken to share the accessibility row's parent, and each child is
        // later cast to TextView.
        ViewGroup rows = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content).getRootView()
                .findViewById(com.app.skillist.gesturebar.R.id.row_accessibility).getParent());
        System.out.println("Launcher rows:");
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            row.performClick();
            // onClick starts exactly one activity per click, so each row is paired with the next
            // intent in the queue.
            Intent opened = shadowOf(main).getNextStartedActivity();
            // Screen rows carry an explicit component; the accessibility row has only the settings
            // action.
            String target = opened.getComponent() != null ? opened.getComponent().getShortClassName() : opened.getAction();
            System.out.println("  " + row.getText() + "  ->  " + target);
        }

        // The system binds the accessibility service once the user turns it on.
        GestureAccessibilityService gas = Robolectric.buildService(GestureAccessibilityService.class).create().get();
        gas.onServiceConnected();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand runs onStartCommand, whose refreshBars posts each bar's addView 500 ms
        // later.
        GestureService gs = Robolectric.buildService(GestureService.class, started).create().startCommand(0, 1).get();
        // One second covers the 500 ms delay before the views are actually added to the window
        // manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Overlay views shown:");
        WindowManager wm = (WindowManager) gas.getSystemService(Context.WINDOW_SERVICE);
        // The shadow records views added through the window manager, including the launcher's own
        // window.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            String name = name(v);
            if (name == null) continue; // the launcher's own window
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
            // Sizes are as place computed them, e.g. the bottom bar's width is 50 percent of the
            // screen width by default.
            System.out.println("  " + name + " " + p.width + "x" + p.height
                    + (v.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
        }
    }

    /**
     * Matches by identity; GestureService.instance must already be set, or reading its fields
     * fails.
     */
    static String name(View v) {
        if (v == GestureAccessibilityService.topView) return "top brightness bar";
        if (v == GestureAccessibilityService.leftView) return "top-left corner";
        if (v == GestureAccessibilityService.rightView) return "top-right corner";
        if (v == GestureAccessibilityService.layoutWatchView) return "full-screen watch view";
        GestureService gs = GestureService.instance;
        if (v == gs.keyboardWatchView) return "keyboard watch view";
        for (GestureService.Region r : gs.regions) {
            // isBar is true for the bottom, left and right regions, so only the two bottom corners
            // print "corner".
            if (v == r.view) return "\"" + r.prefix.trim() + "\" " + (r.isBar() ? "bar" : "corner");
        }
        return null;
    }
}
