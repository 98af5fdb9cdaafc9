package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;

/**
 * Draws the bottom bar, the left and right bars and the two bottom corners, the half of the
 * overlays that GestureAccessibilityService does not draw. Each view is a {@link Region}; the
 * screens push their changes here by prefix, and every action runs through
 * GestureAccessibilityService.performGestureAction.
 */
public class GestureService extends Service {
    public static GestureService instance = null;

    static final int BOTTOM = 0, LEFT = 1, RIGHT = 2, CORNER_LEFT = 3, CORNER_RIGHT = 4;

    // Directions as detectSwipeDirection names them, by index.
    static final int TAP = 0, UP = 1, DOWN = 2, SWIPE_LEFT = 3, SWIPE_RIGHT = 4;

    static final int[] GRAVITY = {
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.START | Gravity.CENTER_VERTICAL,
            Gravity.END | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END};

    /**
     * One overlay view and its state. Slot codes are the codes the screens pass: the plain slot k
     * (0..3) is the gesture dirs[k] and the pro slot 5 + k its "& Wait" form, so slot 5 is the long
     * press (dirs[0] is always the tap).
     */
    static final class Region {
        final int kind;
        final String prefix, startKey, keyboardKey, disableKey, colorKey, borderColorKey, borderSizeKey, roundKey;
        // height, width, x, y for the bars; the size alone for the corners
        final String[] geomKeys;
        final int[] geomDefaults;
        final int[] geom;
        final int[] dirs;
        final int[] plainDefaults;
        final int[] actions = new int[9];
        final Handler holdHandler = new Handler(Looper.getMainLooper());
        final Handler fadeHandler = new Handler(Looper.getMainLooper());
        final Handler showHandler = new Handler(Looper.getMainLooper());

        View view;
        WindowManager.LayoutParams params;
        boolean hidden;         // made transparent by action 11 or 35
        boolean blocked;        // hidden by pause or by a watched app
        boolean hideOnKeyboard;
        boolean holdTriggered;
        long touchTime;
        float downX, downY;

        Region(int kind, String prefix, String startKey, String keyboardKey, String disableKey, String colorKey,
               String borderColorKey, String borderSizeKey, String roundKey, String[] geomKeys, int[] geomDefaults,
               int[] dirs, int[] plainDefaults) {
            this.kind = kind;
            this.prefix = prefix;
            this.startKey = startKey;
            this.keyboardKey = keyboardKey;
            this.disableKey = disableKey;
            this.colorKey = colorKey;
            this.borderColorKey = borderColorKey;
            this.borderSizeKey = borderSizeKey;
            this.roundKey = roundKey;
            this.geomKeys = geomKeys;
            this.geomDefaults = geomDefaults;
            this.geom = geomDefaults.clone();
            this.dirs = dirs;
            this.plainDefaults = plainDefaults;
        }

        boolean isBar() {
            return kind <= RIGHT;
        }

        /** A slot this region has: 0..3 or 5..8 with a gesture behind it. */
        boolean hasSlot(int slot) {
            return slot >= 0 && slot < 9 && slot % 5 < dirs.length;
        }

        /** The wait slots, and every slot of the side bars, need the pro feature. */
        boolean isPro(int slot) {
            return slot >= 5 || kind == LEFT || kind == RIGHT;
        }
    }

    Region[] regions;
    SharedPreferences prefs;
    WindowManager windowManager;
    Handler handler;
    View keyboardWatchView;
    boolean keyboardUp;
    boolean proEnabled;
    int screenWidth;
    int screenHeight;

    final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Region r = regionOf(v);
            if (r != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onTouchDown(r, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onTouchMove(r, event);
                        break;
                    case MotionEvent.ACTION_UP:
                        onTouchUp(r, event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        r.holdTriggered = false;
                        r.holdHandler.removeCallbacksAndMessages(null);
                        break;
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences(GestureSettingKeys.settingsPrefsName, MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        regions = createRegions();
    }

    static Region[] createRegions() {
        return new Region[]{
                new Region(BOTTOM, GestureSettingKeys.bottomPrefix, GestureSettingKeys.bottomStartKey,
                        GestureSettingKeys.bottomBarKeyboardHideKey, GestureSettingKeys.disableBottomBarKey,
                        GestureSettingKeys.bottomColorKey, GestureSettingKeys.bottomBorderColorKey,
                        GestureSettingKeys.bottomBorderSizeKey, null,
                        new String[]{GestureSettingKeys.bottomHeightKey, GestureSettingKeys.bottomWidthKey,
                                GestureSettingKeys.bottomPositionXKey, GestureSettingKeys.bottomPositionYKey},
                        new int[]{80, 50, 50, 0}, new int[]{TAP, UP, SWIPE_LEFT, SWIPE_RIGHT}, new int[]{12, 1, 2, 3}),
                new Region(LEFT, GestureSettingKeys.leftPrefix, GestureSettingKeys.leftStartKey,
                        GestureSettingKeys.leftBarKeyboardHideKey, GestureSettingKeys.disableLeftBarKey,
                        GestureSettingKeys.leftColorKey, GestureSettingKeys.leftBorderColorKey,
                        GestureSettingKeys.leftBorderSizeKey, null,
                        new String[]{GestureSettingKeys.leftHeightKey, GestureSettingKeys.leftWidthKey,
                                GestureSettingKeys.leftPositionXKey, GestureSettingKeys.leftPositionYKey},
                        new int[]{50, 50, 0, 50}, new int[]{TAP, UP, DOWN, SWIPE_RIGHT}, null),
                new Region(RIGHT, GestureSettingKeys.rightPrefix, GestureSettingKeys.rightStartKey,
                        GestureSettingKeys.rightBarKeyboardHideKey, GestureSettingKeys.disableRightBarKey,
                        GestureSettingKeys.rightColorKey, GestureSettingKeys.rightBorderColorKey,
                        GestureSettingKeys.rightBorderSizeKey, null,
                        new String[]{GestureSettingKeys.rightHeightKey, GestureSettingKeys.rightWidthKey,
                                GestureSettingKeys.rightPositionXKey, GestureSettingKeys.rightPositionYKey},
                        new int[]{50, 50, 0, 50}, new int[]{TAP, UP, DOWN, SWIPE_LEFT}, null),
                new Region(CORNER_LEFT, GestureSettingKeys.bottomLeftPrefix, GestureSettingKeys.cornerBottomLeftStartKey,
                        GestureSettingKeys.cornerBottomLeftKeyboardHideKey, GestureSettingKeys.disableBottomLCornerKey,
                        GestureSettingKeys.cornerBottomLeftColorKey, GestureSettingKeys.cornerBottomLeftBorderColorKey,
                        GestureSettingKeys.cornerBottomLeftBorderSizeKey, GestureSettingKeys.cornerBottomLeftRoundKey,
                        new String[]{GestureSettingKeys.cornerBottomLeftSizeKey}, new int[]{60},
                        new int[]{TAP, UP, SWIPE_RIGHT}, null),
                new Region(CORNER_RIGHT, GestureSettingKeys.bottomRightPrefix, GestureSettingKeys.cornerBottomRightStartKey,
                        GestureSettingKeys.cornerBottomRightKeyboardHideKey, GestureSettingKeys.disableBottomRCornerKey,
                        GestureSettingKeys.cornerBottomRightColorKey, GestureSettingKeys.cornerBottomRightBorderColorKey,
                        GestureSettingKeys.cornerBottomRightBorderSizeKey, GestureSettingKeys.cornerBottomRightRoundKey,
                        new String[]{GestureSettingKeys.cornerBottomRightSizeKey}, new int[]{60},
                        new int[]{TAP, UP, SWIPE_LEFT}, null)};
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // GestureAccessibilityService.enableGestures starts this service on every setup, so each
        // start re-applies the preferences with the pro state it was given.
        refreshBars(GestureAccessibilityService.holdGesturesEnabled);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        for (Region r : regions) {
            removeRegionView(r);
        }
        if (keyboardWatchView != null) {
            try {
                windowManager.removeView(keyboardWatchView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            keyboardWatchView = null;
        }
        instance = null;
    }

    Region region(String prefix) {
        for (Region r : regions) {
            if (r.prefix.equals(prefix)) return r;
        }
        return null;
    }

    Region regionOf(View view) {
        for (Region r : regions) {
            if (view != null && r.view == view) return r;
        }
        return null;
    }

    static String label(int direction, boolean wait) {
        String[] labels = wait
                ? new String[]{GestureSettingKeys.longPressLabel, GestureSettingKeys.swipeUpWaitLabel,
                        GestureSettingKeys.swipeDownWaitLabel, GestureSettingKeys.swipeLeftWaitLabel,
                        GestureSettingKeys.swipeRightWaitLabel}
                : new String[]{GestureSettingKeys.singleTapLabel, GestureSettingKeys.swipeUpLabel,
                        GestureSettingKeys.swipeDownLabel, GestureSettingKeys.swipeLeftLabel,
                        GestureSettingKeys.swipeRightLabel};
        return labels[direction];
    }

    /** The rule of GestureAccessibilityService.detectSwipeDirection, by direction index. */
    static int direction(float dx, float dy) {
        int x = (int) dx;
        int y = (int) dy;
        int threshold = GestureAccessibilityService.swipeThreshold;
        if (-threshold < x && x < threshold && -threshold < y && y < threshold) return TAP;
        if (x <= 0) {
            if (y <= 0) return x > y ? UP : SWIPE_LEFT;
            return x < -y ? SWIPE_LEFT : DOWN;
        }
        if (y > 0) return x > y ? SWIPE_RIGHT : DOWN;
        return x < -y ? UP : SWIPE_RIGHT;
    }

    // ---- actions ----

    /** Reads one slot; a pro slot stays 0 without pro. */
    void loadSlot(Region r, int slot, boolean proEnabled) {
        if (!r.hasSlot(slot)) return;
        int k = slot % 5;
        boolean wait = slot >= 5;
        int defaultAction = wait || r.plainDefaults == null ? 0 : r.plainDefaults[k];
        r.actions[slot] = r.isPro(slot) && !proEnabled ? 0 : prefs.getInt(r.prefix + label(r.dirs[k], wait), defaultAction);
    }

    /** Reloads one plain slot, or every plain slot for a code the region does not have. */
    public void loadActionsFor(String prefix, int code) {
        Region r = region(prefix);
        if (r == null) return;
        boolean singleSlot = code < 5 && r.hasSlot(code);
        for (int slot = 0; slot < 5; slot++) {
            if (!singleSlot || slot == code) loadSlot(r, slot, proEnabled);
        }
    }

    /**
     * Reloads the pro slots: one for its code, all for 9. Without pro, or for any other code, the
     * region's pro slots become 0, as GestureAccessibilityService does for the top corners.
     */
    public void loadActionsFromPrefs(boolean proEnabled, String prefix, int code) {
        Region r = region(prefix);
        if (r == null) return;
        boolean singleSlot = proEnabled && r.hasSlot(code) && r.isPro(code);
        for (int slot = 0; slot < 9; slot++) {
            if (r.isPro(slot) && (!singleSlot || slot == code)) {
                loadSlot(r, slot, proEnabled && (singleSlot || code == 9));
            }
        }
    }

    void perform(Region r, int k, boolean wait) {
        GestureAccessibilityService service = (GestureAccessibilityService) GestureAccessibilityService.context;
        int action = r.actions[wait ? k + 5 : k];
        if (service == null || action == 0 || r.view == null) return;
        service.performGestureAction(action, r.view, r.prefix + label(r.dirs[k], wait));
        // GestureAccessibilityService hides and brings back only its own views; these are ours.
        switch (action) {
            case 11:
                setHidden(r, !r.hidden);
                service.showResourceToast(r.hidden ? R.string.action11_on : R.string.action11_off);
                break;
            case 12:
                hideThenShow(r, 1000);
                break;
            case 13:
                hideThenShow(r, 10000);
                break;
            case 46:
                hideThenShow(r, 3000);
                break;
        }
    }

    // ---- touches, with the rules of GestureAccessibilityService's corners ----

    void onTouchDown(final Region r, MotionEvent event) {
        r.downX = event.getRawX();
        r.downY = event.getRawY();
        r.touchTime = SystemClock.uptimeMillis();
        r.holdTriggered = false;
        if (!r.hidden && GestureAccessibilityService.fadeEnabled) showFully(r);
        r.holdHandler.removeCallbacksAndMessages(null);
        r.holdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAfterTouch(r);
                r.holdTriggered = true;
                perform(r, 0, true);
            }
        }, GestureAccessibilityService.longHoldDelay);
    }

    void onTouchMove(Region r, MotionEvent event) {
        // A move after holdDelay runs the "& Wait" gesture of its direction (a tap-sized move the
        // long press); the still-hold timer fires only at longHoldDelay.
        if (r.holdTriggered) return;
        if (SystemClock.uptimeMillis() - r.touchTime >= GestureAccessibilityService.holdDelay) {
            r.holdTriggered = true;
            r.holdHandler.removeCallbacksAndMessages(null);
            dispatch(r, event, true);
        }
    }

    void onTouchUp(Region r, MotionEvent event) {
        if (r.holdTriggered) {
            r.holdTriggered = false;
        } else {
            r.holdHandler.removeCallbacksAndMessages(null);
            dispatch(r, event, false);
        }
    }

    void dispatch(Region r, MotionEvent event, boolean wait) {
        hideAfterTouch(r);
        int d = direction(event.getRawX() - r.downX, event.getRawY() - r.downY);
        for (int k = 0; k < r.dirs.length; k++) {
            if (r.dirs[k] == d) perform(r, k, wait);
        }
    }

    // ---- views ----

    boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, getResources().getString(R.string.permission_overlay), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /** Adds or removes every view per its start key and reloads all actions for the pro state. */
    public void refreshBars(boolean proEnabled) {
        this.proEnabled = proEnabled;
        if (!canDrawOverlays()) return;
        setupKeyboardWatchView();
        for (Region r : regions) {
            for (int slot = 0; slot < 9; slot++) loadSlot(r, slot, proEnabled);
            r.hideOnKeyboard = prefs.getBoolean(r.keyboardKey, true);
            if (!prefs.getBoolean(r.startKey, r.kind == BOTTOM)) {
                removeRegionView(r);
            } else if (r.view == null) {
                addRegionView(r);
            } else {
                updateVisibility(r);
            }
        }
    }

    void addRegionView(final Region r) {
        final View view = new View(this);
        r.view = view;
        view.setOnTouchListener(touchListener);
        r.holdTriggered = false;
        for (int i = 0; i < r.geom.length; i++) {
            r.geom[i] = prefs.getInt(r.geomKeys[i], r.geomDefaults[i]);
        }
        r.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        r.params.gravity = GRAVITY[r.kind];
        place(r);
        applyBackground(r.prefix, prefs.getInt(r.colorKey, GestureSettingKeys.colorWhite),
                prefs.getInt(r.borderColorKey, GestureSettingKeys.colorBlack),
                prefs.getInt(r.borderSizeKey, GestureSettingKeys.defaultBorderSize));
        // A view made while paused, inside a watched app or with everything hidden starts so.
        r.blocked = GestureAccessibilityService.notificationShown
                || (GestureAccessibilityService.inWatchedApp && prefs.getBoolean(r.disableKey, true));
        r.hidden = GestureAccessibilityService.allHidden;
        view.setAlpha(r.hidden ? 0f : 1f);
        updateVisibility(r);
        // Added 500 ms later like GestureAccessibilityService's views; skipped if removed meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (r.view == view) {
                    windowManager.addView(view, r.params);
                    hideAfterTouch(r);
                }
            }
        }, 500L);
    }

    void removeRegionView(Region r) {
        r.holdHandler.removeCallbacksAndMessages(null);
        r.fadeHandler.removeCallbacksAndMessages(null);
        r.showHandler.removeCallbacksAndMessages(null);
        if (r.view != null) {
            try {
                if (r.view.getParent() != null) windowManager.removeView(r.view);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                r.view = null;
            }
        }
    }

    /**
     * Lays the view out from its stored values. The bottom bar is the top bar at the bottom:
     * height and y in pixels, width a percentage of the screen width and x an offset from the
     * centre (50 is centred). A side bar is the same turned along its edge: width and x in pixels,
     * height a percentage of the screen height and y an offset from the middle. A corner is a
     * square of its size.
     */
    void place(Region r) {
        WindowManager.LayoutParams p = r.params;
        int[] g = r.geom;
        if (r.kind == BOTTOM) {
            p.height = g[0];
            p.width = g[1] * screenWidth / 100;
            p.x = screenWidth * (g[2] - 50) / 100;
            p.y = g[3];
        } else if (r.isBar()) {
            p.height = g[0] * screenHeight / 100;
            p.width = g[1];
            p.x = g[2];
            p.y = screenHeight * (g[3] - 50) / 100;
        } else {
            p.height = g[0];
            p.width = g[0];
        }
        if (r.view != null && r.view.getParent() != null) {
            try {
                windowManager.updateViewLayout(r.view, p);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void updateGeometry(String prefix, int index, int value, boolean bar) {
        Region r = region(prefix);
        if (r != null && r.view != null && r.isBar() == bar) {
            r.geom[index] = value;
            place(r);
        }
    }

    public void updateBarHeight(String prefix, int value) {
        updateGeometry(prefix, 0, value, true);
    }

    public void updateBarWidth(String prefix, int value) {
        updateGeometry(prefix, 1, value, true);
    }

    public void updateBarX(String prefix, int value) {
        updateGeometry(prefix, 2, value, true);
    }

    public void updateBarY(String prefix, int value) {
        updateGeometry(prefix, 3, value, true);
    }

    public void updateCornerSize(String prefix, int size) {
        updateGeometry(prefix, 0, size, false);
    }

    /** Rotation: the percentages are taken of the new width and height. */
    public void updateScreenSize(int height, int width) {
        screenHeight = height;
        screenWidth = width;
        for (Region r : regions) {
            if (r.view != null) place(r);
        }
        // The keyboard watch view may have been re-laid for the new screen first.
        if (keyboardWatchView != null) checkKeyboard(keyboardWatchView.getHeight());
    }

    /**
     * Through GestureAccessibilityService's background helpers. Bars get fully round ends. With its
     * round switch on, a corner takes its white drawable tinted with the fill colour by MULTIPLY
     * and no border; otherwise only the corner facing the screen interior is rounded: top-right for
     * the bottom-left view, top-left for the bottom-right one.
     */
    public void applyBackground(String prefix, int color, int borderColor, int borderSize) {
        Region r = region(prefix);
        GestureAccessibilityService service = (GestureAccessibilityService) GestureAccessibilityService.context;
        if (r == null || r.view == null || service == null) return;
        if (r.roundKey != null && prefs.getBoolean(r.roundKey, false)) {
            service.setTintedBackground(r.view, r.kind == CORNER_LEFT
                    ? R.drawable.round_corner_bottom_left : R.drawable.round_corner_bottom_right, color);
        } else if (r.isBar()) {
            r.view.setBackground(service.createRoundedBackground(color, borderColor, borderSize));
        } else {
            int topLeft = r.kind == CORNER_RIGHT ? 400 : 0;
            r.view.setBackground(service.createCornerBackground(color, borderColor, borderSize, topLeft, 400 - topLeft, 0, 0));
        }
    }

    // ---- visibility: pause, watched apps, keyboard, hide actions, fading ----

    void updateVisibility(Region r) {
        if (r.view != null) {
            boolean gone = r.blocked || (keyboardUp && r.hideOnKeyboard);
            r.view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    void hideThenShow(final Region r, int delay) {
        final View view = r.view;
        view.setVisibility(View.GONE);
        r.showHandler.removeCallbacksAndMessages(null);
        r.showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (r.view == view) updateVisibility(r);
            }
        }, delay);
    }

    void setHidden(Region r, boolean hidden) {
        if (r.view == null) return;
        r.hidden = hidden;
        if (hidden) {
            r.view.setAlpha(0f);
        } else {
            showFully(r);
            hideAfterTouch(r);
        }
    }

    void showFully(Region r) {
        r.fadeHandler.removeCallbacksAndMessages(null);
        if (r.view != null) r.view.setAlpha(1f);
    }

    void fadeOut(final Region r) {
        r.fadeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (r.view != null) r.view.setAlpha(0f);
            }
        }, 1000L);
    }

    void hideAfterTouch(Region r) {
        if (GestureAccessibilityService.fadeEnabled && r.view != null) fadeOut(r);
    }

    /** Receives the fade state before GestureAccessibilityService flips it: true shows fully. */
    public void toggleFaded(boolean wasFaded) {
        for (Region r : regions) {
            if (r.view != null && !r.hidden) {
                if (wasFaded) showFully(r);
                else fadeOut(r);
            }
        }
    }

    public void setViewAlpha(int alpha) {
        for (Region r : regions) {
            if (r.view != null && !r.hidden) r.view.setAlpha(alpha);
        }
    }

    public void setAllHidden(boolean hidden) {
        for (Region r : regions) {
            setHidden(r, hidden);
        }
    }

    /**
     * Pause reaches every view. Inside a watched app only the views whose disable key is on are
     * hidden, and a resume there shows only the others (GestureAccessibilityService.applyVisibility).
     */
    public void setViewVisibility(int visibility) {
        for (Region r : regions) {
            boolean apply = true;
            if (!GestureAccessibilityService.notificationShown && GestureAccessibilityService.inWatchedApp) {
                boolean marked = prefs.getBoolean(r.disableKey, true);
                apply = visibility == View.VISIBLE ? !marked : marked;
            }
            if (r.view != null && apply) {
                r.showHandler.removeCallbacksAndMessages(null);
                r.blocked = visibility != View.VISIBLE;
                updateVisibility(r);
            }
        }
    }

    public void setHideOnKeyboard(String prefix, boolean hide) {
        Region r = region(prefix);
        if (r != null) {
            r.hideOnKeyboard = hide;
            updateVisibility(r);
        }
    }

    /**
     * A zero-width full-height window that lives with the input method: it shrinks while the soft
     * keyboard is up, and its layout changes tell the views to hide or come back.
     */
    void setupKeyboardWatchView() {
        if (keyboardWatchView != null) return;
        keyboardWatchView = new View(this);
        keyboardWatchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                checkKeyboard(bottom - top);
            }
        });
        // not focusable and not touchable, but placed with the input method (ALT_FOCUSABLE_IM)
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        windowManager.addView(keyboardWatchView, params);
    }

    /** The keyboard is up while the watch view is shorter than 4/5 of the screen height. */
    void checkKeyboard(int height) {
        setKeyboardUp(height > 0 && height < screenHeight * 4 / 5);
    }

    void setKeyboardUp(boolean up) {
        if (keyboardUp == up) return;
        keyboardUp = up;
        for (Region r : regions) {
            updateVisibility(r);
        }
    }
}
