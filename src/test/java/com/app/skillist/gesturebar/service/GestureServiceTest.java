package com.app.skillist.gesturebar.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.android.vending.billing.InAppStore;
import com.app.skillist.gesturebar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** GestureService's views, gestures, live updates and hiding, driven through GestureAccessibilityService. */
@RunWith(RobolectricTestRunner.class)
public class GestureServiceTest {
    static final String[] PREFIX = {"Bottom ", "Left ", "Right ", "Bottom Left ", "Bottom Right "};
    static final String[] START = {"bottomStart", "leftStart", "rightStart", "cornerBottomLeftStart", "cornerBottomRightStart"};
    static final int RED = 0xffff0000, BLUE = 0xff0000ff;

    GestureAccessibilityService gas;

    @After
    public void tearDown() {
        Host.disconnect();
        Host.prefs().edit().clear().commit();
    }

    static GestureService.Region region(int i) {
        return GestureService.instance.regions[i];
    }

    static View view(int i) {
        return region(i).view;
    }

    static WindowManager.LayoutParams params(int i) {
        return (WindowManager.LayoutParams) view(i).getLayoutParams();
    }

    /** Turns on the views of the given indexes (others keep their defaults) and connects; pro is a paid purchase. */
    void connect(boolean pro, int... on) {
        if (pro) InAppStore.setOwnedForTest("additional_gesture", "order-1");
        android.content.SharedPreferences.Editor e = Host.prefs().edit().putBoolean("additional_gesture", pro);
        for (int i : on) e.putBoolean(START[i], true);
        e.commit();
        gas = Host.connect();
    }

    static void put(String key, int value) {
        Host.prefs().edit().putInt(key, value).commit();
    }

    /** A gesture on view i; returns the activity an action 14 started, if any. */
    static String swipe(int i, int dx, int dy, long holdMs) {
        Host.gesture(view(i), 200, 300, dx, dy, holdMs);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** Stores action 14 in every slot of every region, each launching an activity named after its key. */
    static void storeLaunchEverywhere() {
        android.content.SharedPreferences.Editor e = Host.prefs().edit();
        for (String p : PREFIX) {
            for (String label : new String[]{"Single Tap", "Swipe Up", "Swipe Down", "Swipe Left", "Swipe Right", "Long Press",
                    "Swipe Up & Wait", "Swipe Down & Wait", "Swipe Left & Wait", "Swipe Right & Wait"}) {
                e.putInt(p + label, 14).putString(p + label + " PackageName", "com.app.skillist.gesturebar")
                        .putString(p + label + " ActivityName", p + label);
            }
        }
        e.commit();
    }

    int volume() {
        return ((AudioManager) gas.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    static void assertVisible(boolean visible, int... views) {
        for (int i : views) assertEquals(PREFIX[i], visible ? View.VISIBLE : View.GONE, view(i).getVisibility());
    }

    // On a fresh install only the bottom bar shows: white with a 2 px black border, 80 px
    // high, half the screen wide, centred on the bottom edge.
    @Test
    public void freshInstallShowsOnlyTheBottomBarWithItsDefaultLook() {
        connect(false);
        for (int i = 1; i < 5; i++) assertNull(PREFIX[i], view(i));
        assertNotNull(view(0).getParent());
        assertEquals(160, view(0).getWidth());
        assertEquals(80, view(0).getHeight());
        assertEquals(0, params(0).x);
        assertEquals(0, params(0).y);
        GradientDrawable bg = (GradientDrawable) view(0).getBackground();
        assertEquals(0xffffffff, bg.getColor().getDefaultColor());
        assertEquals(2, shadowOf(bg).getStrokeWidth());
        assertEquals(0xff000000, shadowOf(bg).getStrokeColor());
    }

    // The defaults a screen shows for the bottom bar run on a fresh install: tap 12 (hide
    // for 1 s), swipe up home, left recents, right back.
    @Test
    public void freshInstallBottomBarRunsTheDefaultActions() {
        connect(false);
        swipe(0, 0, 0, 0);
        assertVisible(false, 0);
        Host.idle(1000);
        assertVisible(true, 0);
        swipe(0, 0, -100, 0);
        swipe(0, -100, 0, 0);
        swipe(0, 100, 0, 0);
        assertEquals(Arrays.asList(2, 3, 1), shadowOf(gas).getGlobalActionsPerformed());
    }

    // Each view appears per its start key with the look and place its keys give (bottom
    // width a % of the screen width and x an offset from the centre; side bars' height a % of the
    // screen height and y an offset from the middle; corners a square with the inner corner round,
    // or the round drawable tinted by MULTIPLY).
    @Test
    public void startKeysShowEachViewWithItsStoredLookAndPlace() {
        put("bottomHeight", 30);
        put("bottomWidth", 25);
        put("bottomPositionX", 75);
        put("bottomPositionY", 10);
        put("leftHeight", 40);
        put("leftWidth", 20);
        put("leftPositionX", 5);
        put("leftPositionY", 60);
        put("leftColor", RED);
        put("leftBorderSize", 0);
        put("cornerBottomLeftSize", 90);
        put("cornerBottomLeftColor", RED);
        put("cornerBottomRightBorderColor", BLUE);
        Host.prefs().edit().putBoolean("cornerBottomLeftRound", true).commit();
        connect(false, 1, 2, 3, 4);
        Host.idle(100);
        int[][] place = {{80, 30, 80, 10}, {20, 188, 5, 47}, {50, 235, 0, 0}, {90, 90, 0, 0}, {60, 60, 0, 0}};
        int[] gravity = {Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.START | Gravity.CENTER_VERTICAL,
                Gravity.END | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END};
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(PREFIX[i], place[i], new int[]{view(i).getWidth(), view(i).getHeight(), params(i).x, params(i).y});
            assertEquals(PREFIX[i], gravity[i], params(i).gravity);
        }
        GradientDrawable left = (GradientDrawable) view(1).getBackground();
        assertEquals(RED, left.getColor().getDefaultColor());
        assertEquals(400f, left.getCornerRadius(), 0f);
        assertEquals(0, shadowOf(left).getStrokeWidth());
        Drawable round = view(3).getBackground();
        assertEquals(R.drawable.round_corner_bottom_left, shadowOf(round).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(RED, PorterDuff.Mode.MULTIPLY), round.getColorFilter());
        GradientDrawable corner = (GradientDrawable) view(4).getBackground();
        assertArrayEquals(new float[]{400, 400, 0, 0, 0, 0, 0, 0}, corner.getCornerRadii(), 0f);
        assertEquals(BLUE, shadowOf(corner).getStrokeColor());
    }

    // refreshBars (a screen's start switch) removes a view whose start key went off and adds
    // one whose key went on; one switched off again before its delayed add never shows.
    @Test
    public void refreshBarsRemovesAndAddsViewsAsTheStartKeysChange() {
        connect(false);
        View bottom = view(0);
        Host.prefs().edit().putBoolean("bottomStart", false).putBoolean("rightStart", true)
                .putBoolean("cornerBottomLeftStart", true).commit();
        GestureService.instance.refreshBars(false);
        assertNull(view(0));
        assertNull(bottom.getParent());
        View corner = view(3);
        Host.prefs().edit().putBoolean("cornerBottomLeftStart", false).commit();
        GestureService.instance.refreshBars(false);
        Host.idle(600);
        assertNotNull(view(2).getParent());
        assertNull(view(3));
        assertNull(corner.getParent());
    }

    // Gesture classification per region; each gesture runs its slot's action under prefix +
    // label; hold and hold-and-swipe run the "& Wait" slots. Directions a region lacks run nothing.
    @Test
    public void eachGestureRunsItsOwnSlotPerRegion() {
        storeLaunchEverywhere();
        connect(true, 1, 2, 3, 4);
        String[] has = {"TULR", "TUDR", "TUDL", "TUR", "TUL"};
        String dirs = "TUDLR";
        String[] labels = {"Single Tap", "Swipe Up", "Swipe Down", "Swipe Left", "Swipe Right"};
        String[] waits = {"Long Press", "Swipe Up & Wait", "Swipe Down & Wait", "Swipe Left & Wait", "Swipe Right & Wait"};
        int[][] moves = {{30, -30}, {-40, -100}, {40, 100}, {-100, 40}, {100, -40}};
        long hold = GestureAccessibilityService.holdDelay;
        for (int i = 0; i < 5; i++) {
            for (int d = 0; d < 5; d++) {
                boolean on = has[i].indexOf(dirs.charAt(d)) >= 0;
                String at = PREFIX[i] + labels[d];
                assertEquals(at, on ? PREFIX[i] + labels[d] : null, swipe(i, moves[d][0], moves[d][1], 0));
                assertEquals(at, on ? PREFIX[i] + waits[d] : null, swipe(i, moves[d][0], moves[d][1], hold));
            }
            // a still hold: the long press fires at longHoldDelay and the lift runs no tap
            assertEquals(PREFIX[i] + "Long Press", swipe(i, 0, 0, GestureAccessibilityService.longHoldDelay));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    // Without pro the hold, the "& Wait" swipes and every side bar gesture run nothing,
    // while the plain gestures of the bottom bar and corners still run.
    @Test
    public void proGesturesRunNothingWithoutPro() {
        storeLaunchEverywhere();
        connect(false, 1, 2, 3, 4);
        long hold = GestureAccessibilityService.holdDelay;
        for (int i : new int[]{0, 3, 4}) {
            assertEquals(PREFIX[i] + "Single Tap", swipe(i, 0, 0, 0));
            assertEquals(PREFIX[i] + "Swipe Up", swipe(i, 0, -100, 0));
            assertNull(swipe(i, 0, 0, GestureAccessibilityService.longHoldDelay));
            assertNull(swipe(i, 0, -100, hold));
        }
        for (int i : new int[]{1, 2}) {
            assertNull(swipe(i, 0, 0, 0));
            assertNull(swipe(i, 0, 100, 0));
            assertNull(swipe(i, 0, 0, GestureAccessibilityService.longHoldDelay));
            assertNull(swipe(i, 0, 100, hold));
        }
    }

    // A pro flag still stored when the store answers unpaid (with or without its order
    // info) is removed as the service starts, so no pro gesture runs.
    @Test
    public void staleProFlagIsRemovedWhenTheStoreAnswersUnpaid() {
        storeLaunchEverywhere();
        for (String order : new String[]{null, "order-1"}) {
            Host.prefs().edit().putBoolean("additional_gesture", true).putString("orderInfo", order)
                    .putBoolean(START[1], true).commit();
            gas = Host.connect();
            assertFalse(Host.prefs().contains("additional_gesture"));
            assertEquals(gas.getString(R.string.remove_pro), ShadowToast.getTextOfLatestToast());
            assertNull(swipe(1, 0, 0, 0));
            assertNull(swipe(0, 0, 0, GestureAccessibilityService.longHoldDelay));
            Host.disconnect();
        }
    }

    // A screen's action change reaches the running view at once: loadActionsFor for a plain
    // slot, loadActionsFromPrefs for pro slots (with pro one slot or 9 = all; without pro all 0).
    @Test
    public void screenActionChangesReachTheRunningViews() {
        connect(true, 1);
        ((AudioManager) gas.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        put("Bottom Swipe Up", 21);
        GestureService.instance.loadActionsFor("Bottom ", 1);
        swipe(0, 0, -100, 0);
        assertEquals(2, volume());
        put("Bottom Long Press", 21);
        GestureService.instance.loadActionsFromPrefs(true, "Bottom ", 5);
        swipe(0, 0, 0, GestureAccessibilityService.longHoldDelay);
        assertEquals(3, volume());
        put("Left Swipe Down & Wait", 21);
        put("Left Single Tap", 21);
        GestureService.instance.loadActionsFromPrefs(true, "Left ", 9);
        swipe(1, 0, 100, GestureAccessibilityService.holdDelay);
        swipe(1, 0, 0, 0);
        assertEquals(5, volume());
        GestureService.instance.loadActionsFromPrefs(false, "Bottom ", 9);
        GestureService.instance.loadActionsFromPrefs(false, "Left ", 9);
        swipe(0, 0, 0, GestureAccessibilityService.longHoldDelay);
        swipe(1, 0, 0, 0);
        assertEquals(5, volume());
        swipe(0, 0, -100, 0);
        assertEquals(6, volume());
    }

    // A screen's look change shows on the running view at once: applyBackground,
    // updateBarHeight/Width/Y/X (bottom and side bar maths) and updateCornerSize.
    @Test
    public void screenLookChangesReachTheShownViews() {
        connect(false, 1, 4);
        GestureService s = GestureService.instance;
        s.applyBackground("Bottom ", RED, BLUE, 7);
        GradientDrawable bg = (GradientDrawable) view(0).getBackground();
        assertEquals(RED, bg.getColor().getDefaultColor());
        assertEquals(7, shadowOf(bg).getStrokeWidth());
        assertEquals(BLUE, shadowOf(bg).getStrokeColor());
        s.updateBarHeight("Bottom ", 40);
        s.updateBarWidth("Bottom ", 100);
        s.updateBarX("Bottom ", 0);
        s.updateBarY("Bottom ", 25);
        s.updateBarHeight("Left ", 100);
        s.updateBarWidth("Left ", 30);
        s.updateBarX("Left ", 12);
        s.updateBarY("Left ", 0);
        s.updateCornerSize("Bottom Right ", 100);
        Host.idle(100);
        assertArrayEquals(new int[]{320, 40, -160, 25}, new int[]{view(0).getWidth(), view(0).getHeight(), params(0).x, params(0).y});
        assertArrayEquals(new int[]{30, 470, 12, -235}, new int[]{view(1).getWidth(), view(1).getHeight(), params(1).x, params(1).y});
        assertArrayEquals(new int[]{100, 100}, new int[]{view(4).getWidth(), view(4).getHeight()});
    }

    // The soft keyboard hides the views whose keyboard key is on (default on) until it goes
    // down; setHideOnKeyboard from a screen applies at once.
    @Test
    public void keyboardHidesTheMarkedViewsUntilItGoesDown() {
        Host.prefs().edit().putBoolean("leftBarKeyboardHide", false).commit();
        connect(false, 1, 4);
        View watch = GestureService.instance.keyboardWatchView;
        watch.layout(0, 0, 0, 200);
        assertVisible(false, 0, 4);
        assertVisible(true, 1);
        GestureService.instance.setHideOnKeyboard("Left ", true);
        GestureService.instance.setHideOnKeyboard("Bottom ", false);
        assertVisible(false, 1, 4);
        assertVisible(true, 0);
        watch.layout(0, 0, 0, 470);
        assertVisible(true, 0, 1, 4);
    }

    // Pause (action 27) hides every view and resume (the notification's) brings them back; a pending show from
    // action 12 and a keyboard going down do not bring a paused view back.
    @Test
    public void pauseHidesEveryViewUntilResumed() {
        put("Bottom Right Single Tap", 27);
        connect(false, 1, 4);
        swipe(0, 0, 0, 0);
        swipe(4, 0, 0, 0);
        assertVisible(false, 0, 1, 4);
        GestureService.instance.keyboardWatchView.layout(0, 0, 0, 200);
        GestureService.instance.keyboardWatchView.layout(0, 0, 0, 470);
        Host.idle(1000);
        assertVisible(false, 0, 1, 4);
        gas.cancelPauseNotification();
        assertVisible(true, 0, 1, 4);
    }

    // Inside a watched app only the views whose disable key is on (default on) hide, also
    // one added there; leaving the app brings them back.
    @Test
    public void watchedAppHidesOnlyTheMarkedViews() {
        Host.prefs().edit().putString("disableApplication", "com.watched").putBoolean("disableBottomBar", false).commit();
        connect(false, 1);
        gas.onAccessibilityEvent(window("com.watched"));
        assertVisible(true, 0);
        assertVisible(false, 1);
        Host.prefs().edit().putBoolean("rightStart", true).commit();
        GestureService.instance.refreshBars(false);
        assertVisible(false, 2);
        gas.onAccessibilityEvent(window("com.other"));
        assertVisible(true, 0, 1, 2);
    }

    static AccessibilityEvent window(String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setClassName(pkg + ".Main");
        return e;
    }

    // All-hidden (action 35) makes every view transparent, also one added meanwhile, and
    // the next 35 shows them again.
    @Test
    public void allHiddenMakesEveryViewTransparentAndBack() {
        put("Bottom Single Tap", 35);
        connect(false, 1);
        swipe(0, 0, 0, 0);
        Host.prefs().edit().putBoolean("rightStart", true).commit();
        GestureService.instance.refreshBars(false);
        for (int i = 0; i < 3; i++) assertEquals(PREFIX[i], 0f, view(i).getAlpha(), 0f);
        swipe(0, 0, 0, 0);
        for (int i = 0; i < 3; i++) assertEquals(PREFIX[i], 1f, view(i).getAlpha(), 0f);
    }

    // Rotation re-lays the views: the percentages are taken of the new width and height.
    @Test
    public void rotationRelaysTheViewsForTheNewScreen() {
        connect(false, 1);
        RuntimeEnvironment.setQualifiers("+land");
        GestureAccessibilityService.layoutWatchView.layout(0, 0, 0, 320);
        Host.idle(100);
        assertEquals(235, view(0).getWidth());
        assertEquals(160, view(1).getHeight());
    }

    // After a rotation the views show whichever overlay window is re-laid first, and a
    // keyboard that is up still hides the marked ones.
    @Test
    public void rotationWithTheKeyboardWatchViewReLaidFirstKeepsTheViewsShown() {
        connect(false, 3, 4);
        View watch = GestureService.instance.keyboardWatchView;
        watch.layout(0, 0, 0, 470);
        RuntimeEnvironment.setQualifiers("+land");
        watch.layout(0, 0, 0, 320);
        GestureAccessibilityService.layoutWatchView.layout(0, 0, 0, 320);
        Host.idle(100);
        assertVisible(true, 0, 3, 4);
        watch.layout(0, 0, 0, 150);
        assertVisible(false, 0, 3, 4);
    }

    // Actions 11, 13 and 46 hide this service's own view: 11 until the next 11, 13 for
    // 10 s and 46 for 3 s.
    @Test
    public void hideActionsHideTheServicesOwnViewAndBringItBack() {
        put("Bottom Single Tap", 11);
        put("Bottom Swipe Up", 13);
        put("Bottom Swipe Left", 46);
        connect(false);
        swipe(0, 0, 0, 0);
        assertEquals(0f, view(0).getAlpha(), 0f);
        swipe(0, 0, 0, 0);
        assertEquals(1f, view(0).getAlpha(), 0f);
        swipe(0, 0, -100, 0);
        Host.idle(9900);
        assertVisible(false, 0);
        Host.idle(100);
        assertVisible(true, 0);
        swipe(0, -100, 0, 0);
        Host.idle(2900);
        assertVisible(false, 0);
        Host.idle(100);
        assertVisible(true, 0);
    }
}
