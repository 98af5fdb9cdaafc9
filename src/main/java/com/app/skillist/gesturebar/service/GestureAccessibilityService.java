/*
 * Runs an accessibility service that places up to three touch overlays on screen: a top bar and
 * two top corner squares. It turns taps, swipes, holds and long swipes on them into system
 * actions. Settings, colors, sizes and action codes are read from SharedPreferences into static
 * fields. The touch listeners classify each gesture, and performGestureAction maps the stored
 * integer code to a global action, toggle, media key, launch or brightness change. A zero-width
 * watch view drives fading in full screen and resizing on rotation, and window-state events hide
 * views inside the packages listed in preferences. onCreate must load preferences and screen
 * metrics before onServiceConnected builds the views, and pause, hide and fade state are shared
 * with GestureService, ControlCenterService and the quick settings tile.
 */
package com.app.skillist.gesturebar.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.support.v4.content.ContextCompat;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.actions.GestureHelper;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.etc.NoOpUtil;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;

import java.net.URISyntaxException;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Most state lives in static fields, so it is shared by every instance and read by other services
 * through the static context. The preferences, audio manager, camera and touch origin belong to
 * the instance.
 */
public class GestureAccessibilityService extends AccessibilityService implements View.OnLayoutChangeListener {
    /**
     * Set once a right-corner hold or long swipe has already run during the current touch, so the
     * following ACTION_UP only clears it instead of dispatching a second gesture. onTouchCancel
     * also clears it.
     */
    static boolean rightHoldTriggered;

    // set while a view is made transparent by the user
    static boolean topHidden;
    static boolean leftHidden;
    static boolean rightHidden;

    /**
     * The display's shorter and longer sides in pixels, captured once by initScreenSize whatever
     * the orientation. getCurrentWidth and getCurrentHeight choose between them from the portrait
     * flag, so a 1080x1920 display reports width 1080 in portrait and 1920 in landscape.
     */
    static int screenShortSide;
    static int screenLongSide;

    /**
     * Milliseconds before a touch counts as held, derived by setHoldDelay from the wait-time
     * level. It times the top bar's brightness drag and the corners' long swipes. longHoldDelay,
     * always 150 ms later, times the plain corner hold.
     */
    static int holdDelay;
    static int longHoldDelay;

    /**
     * Vibration level. vibrate multiplies it by 5 to get milliseconds, and a value of 0 or below
     * turns vibration off.
     */
    static int vibrateStrength;

    // panel actions
    static int topTapAction;
    static int topSwipeDownAction;
    static int topSwipeLeftAction;
    static int topSwipeRightAction;

    /**
     * Left corner action codes. loadActionsFromPrefs resets the hold and long-swipe codes to 0
     * when hold gestures are off, and code 0 makes performGestureAction return without vibrating.
     */
    static int leftTapAction;
    static int leftSwipeDownAction;
    static int leftSwipeRightAction;
    static int leftHoldAction;
    static int leftLongSwipeDownAction;
    static int leftLongSwipeRightAction;

    /**
     * Right corner codes mirror the left ones, but its sideways swipe is to the left.
     * dispatchGesture never runs a swipeRight for this corner.
     */
    static int rightTapAction;
    static int rightSwipeDownAction;
    static int rightSwipeLeftAction;
    static int rightHoldAction;
    static int rightLongSwipeDownAction;
    static int rightLongSwipeLeftAction;

    /**
     * Wall-clock time of the last ACTION_DOWN on each corner. isHoldExpired compares it with
     * holdDelay while the finger moves.
     */
    static long leftTouchTime;
    static long rightTouchTime;

    /**
     * Raw preference text naming the packages in which views are hidden. onAccessibilityEvent
     * splits it on every run of characters other than letters, digits, underscore and dot. An
     * empty value turns that check off.
     */
    static String watchedPackages;

    /**
     * Obtained in initScreenSize and used for every addView, updateViewLayout and removeView.
     * onDestroy sets it to null only after the views are removed.
     */
    static WindowManager windowManager;

    /**
     * Each view keeps its params object, so the size and position setters can change one field and
     * pass the same object to updateViewLayout.
     */
    static WindowManager.LayoutParams topParams;
    static WindowManager.LayoutParams dimParams;
    static WindowManager.LayoutParams leftParams;
    static WindowManager.LayoutParams rightParams;

    /**
     * Built once by setupLayoutWatchView. Its layout passes call onLayoutChange, which also
     * handles rotation.
     */
    static View layoutWatchView;
    static View topView;
    static View dimView;
    static View leftView;
    static View rightView;

    static boolean holdGesturesEnabled;
    /**
     * Orientation as last seen. onLayoutChange flips it when isPortrait disagrees and then
     * recomputes the top bar's width and offset for the new width.
     */
    static boolean portrait;
    /**
     * Loaded from the full-screen-hide preference, default true. Together with topOverlayFull it
     * decides fadeEnabled.
     */
    static boolean touchEnabled;
    static boolean toastEnabled;
    /**
     * True when the layout watch view is at least as tall as the current screen height.
     * onLayoutChange recomputes it on every layout pass.
     */
    static boolean topOverlayFull;
    /**
     * Whether the faded mode is currently applied. onLayoutChange flips it through toggleFadeState
     * only when it disagrees with fadeEnabled, so each transition runs once.
     */
    static boolean fadeState;
    /**
     * Holds topOverlayFull && touchEnabled, set by updateOverlayState. When true, each view goes
     * to alpha 0 one second after a touch. When false, hideAfterTouch does nothing.
     */
    static boolean fadeEnabled;
    /**
     * Tracks whether dimView is attached, so addDimView adds it at most once and removeDimView
     * only removes it while attached.
     */
    static boolean dimAttached;
    /**
     * When true, the top bar's drag range reaches below zero brightness, and negative levels
     * darken the screen through dimView.
     */
    static boolean extendedBrightness;
    /**
     * Set by the delayed hold runnable on the top bar. While it is true, moves change brightness
     * and ACTION_UP dispatches no gesture. Only onTouchDown resets it.
     */
    static boolean brightnessDragging;
    /**
     * Left-corner counterpart of rightHoldTriggered. It makes the release after a hold or long
     * swipe do nothing but clear the flag.
     */
    static boolean leftHoldTriggered;

    /**
     * Static handle to the running service, assigned in onCreate and set to null in onDestroy.
     * Toasts, notifications and service starts go through it, so those calls need the service to
     * be alive.
     */
    public static Context context = null;

    /**
     * True while gestures are paused and the views are GONE. setNotificationState sets it, and
     * onDestroy clears it after cancelling the notification.
     */
    static boolean notificationShown = false;
    /**
     * Last value applied by toggleAllHidden. It is flipped on every call and passed to this
     * service and to GestureService.
     */
    static boolean allHidden = false;
    /**
     * True while the foreground app is one of watchedPackages. setInWatchedApp sets it, and
     * applyVisibility reads it to choose which views to change.
     */
    static boolean inWatchedApp = false;

    /**
     * Pixels of movement on both axes below which detectSwipeDirection reports a tap. Offsets of
     * 39 px either way still count as a tap, but 40 px does not.
     */
    static int swipeThreshold = 40;

    /**
     * Carries the top bar's delayed brightness-drag start. cancelBrightnessHold removes it with
     * removeMessages(0).
     */
    static Handler brightnessHandler = new Handler();

    /**
     * Each view has its own fade and show handler. removeMessages(0) on one handler then cancels
     * the pending fade or re-show of that view only.
     */
    static Handler topFadeHandler = new Handler();
    static Handler topShowHandler = new Handler();

    /**
     * The hold handlers carry the pending corner-hold runnable posted in onTouchDown.
     * cancelLeftHold and cancelRightHold drop it when the touch ends, is cancelled or turns into a
     * long swipe.
     */
    static Handler leftHoldHandler = new Handler();
    static Handler leftFadeHandler = new Handler();
    static Handler leftShowHandler = new Handler();

    static Handler rightHoldHandler = new Handler();
    static Handler rightFadeHandler = new Handler();
    static Handler rightShowHandler = new Handler();

    /**
     * The single toast on screen. showToastMessage cancels it before showing the next one, so
     * rapid actions replace messages rather than queue them.
     */
    static Toast toast = null;

    /**
     * Raw screen coordinates of the last ACTION_DOWN on any view. detectSwipeDirection measures
     * the later move or release against them.
     */
    float downX;
    float downY;

    // audio
    AudioManager audioManager;
    /**
     * The open camera while the torch is on, and null otherwise. toggleFlashlight and onDestroy
     * release it.
     */
    Camera camera;
    SharedPreferences prefs;

    /**
     * Created by initGestureStore during onCreate. enableGestures calls release on it when it is
     * not null.
     */
    private GestureHelper gestureStore = null;

    String logTag = "GestureAccessibilityService";
    /**
     * Last package whose window passed the class filter in onAccessibilityEvent, so repeated
     * events from the same app are skipped. It starts as the text "null", not a null reference.
     */
    String lastPackage = "null";

    /**
     * Touch handling for the top bar. ACTION_DOWN schedules the brightness hold, and moves adjust
     * brightness only after that hold fired. ACTION_UP dispatches a tap or swipe only if the hold
     * did not fire.
     */
    View.OnTouchListener topTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    {
                        onTouchDown(event, v);
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                    {
                        if (brightnessDragging) {
                            // event.getX() is relative to the bar, so the bar's left end maps to
                            // the lowest level and its right end to the highest (see
                            // setBrightnessLevel).
                            setBrightnessLevel((int) event.getX());
                        }
                        break;
                    }
                case MotionEvent.ACTION_UP:
                    {
                        // The pending hold is cancelled first, so the drag cannot start after the
                        // finger lifts. A release that ends a drag runs no gesture.
                        if (!brightnessDragging) {
                            cancelBrightnessHold();
                            dispatchGesture(event, v, GestureSettingKeys.defaultGestureKey);
                        }
                        // Schedules the fade whether or not a gesture ran.
                        hideAfterTouch(v);
                        break;
                    }
                case MotionEvent.ACTION_CANCEL:
                    {
                        // A cancelled touch drops the pending drag start and runs no action.
                        cancelBrightnessHold();
                        hideAfterTouch(v);
                        break;
                    }
            }
            // Returning true consumes every event, so the rest of the touch keeps arriving at this
            // listener.
            return true;
        }
    };

    /**
     * Touch handling shared by both corners. Each step checks which corner it received and uses
     * that corner's flags, timers and actions.
     */
    View.OnTouchListener edgeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                onTouchDown(event, v);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Every move is checked for the hold delay having passed, which turns the touch
                // into a long gesture.
                onTouchMoveHold(event, v);
                break;
            }

            case MotionEvent.ACTION_UP: {
                onTouchEndEdge(event, v);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                onTouchCancel(v);
                break;
            }

            }
            return true;
        }
    };

    // used for action 15
    long actionDeadline = 0;

    /**
     * Shows the whole seconds left before actionDeadline, minus one second. The deadline is set
     * only by action 1, at 6.5 s ahead. Two seconds after it, (6500 - 2000 - 1000) / 1000 = 3 is
     * shown as a long toast; a value of 1 or 2 shows a short toast, and 0 or less shows nothing.
     * It ignores toastEnabled.
     */
    void showCountdown()
    {
        long remainingSeconds = (actionDeadline - System.currentTimeMillis() - 1000) / 1000;
        NoOpUtil.doNothing(logTag, remainingSeconds + "");
        if (remainingSeconds > 0) {
            String message = getResources().getString(R.string.action15_delay_pre) + remainingSeconds + getResources().getString(R.string.action15_delay_post);
            int duration = Toast.LENGTH_SHORT;
            if (remainingSeconds > 2) duration = Toast.LENGTH_LONG;
            showToastMessage(message, duration);
        }
    }

    void showVolumePanel() {
        try {
            // The music volume stays the same; the flag makes the system show its volume panel.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            // The panel appears even when toasts are off; only the confirmation toast depends on
            // toastEnabled.
            showResourceToast(R.string.action20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service has no task of its own, so the activity is started in a new task. If no activity
     * handles the intent, startActivity throws, and the catch shows a fallback message whatever
     * the toast setting.
     */
    void openVoiceCommand() {
        try {
            Intent openVoiceCommandIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
            openVoiceCommandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(openVoiceCommandIntent);
            showToastIfEnabled(getResources().getString(R.string.action24));
        } catch (Exception e) {
            e.printStackTrace();
            showResourceText(R.string.no_voicecommand, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same pattern as openVoiceCommand, for a web search activity. Only the new-task flag is set.
     */
    void openWebSearch() {
        try {
            Intent openTextSearchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
            openTextSearchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openTextSearchIntent);
            showToastIfEnabled(getResources().getString(R.string.action25));
        } catch (Exception e) {
            e.printStackTrace();
            showResourceText(R.string.no_text_search, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same pattern again, using the search long-press intent. A missing handler shows the voice
     * search fallback message.
     */
    void openVoiceSearch() {
        try {
            Intent openVoiceSearchIntent = new Intent(Intent.ACTION_SEARCH_LONG_PRESS);
            openVoiceSearchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openVoiceSearchIntent);
            showToastIfEnabled(getResources().getString(R.string.action26));
        } catch (Exception e) {
            e.printStackTrace();
            showResourceText(R.string.no_voice_search, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Posts the pause notification, which also hides every view through setNotificationState, and
     * marks the tile inactive. resumeGestures reverses the visibility and the tile.
     */
    void pauseGestures()
    {
        setPauseNotification();
        setPauseTile();
    }

    /**
     * The pending broadcast carries the notification id as an extra. FLAG_NO_CLEAR keeps the
     * notification through clear-all, and auto-cancel dismisses it when tapped.
     */
    void setPauseNotification() {
        try {
            int notificationNum = GestureSettingKeys.pauseNotificationId;

            Intent pauseIntent = new Intent("com.app.skillist.gesturebar.pause");
            pauseIntent.putExtra("id", notificationNum);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, pauseIntent, 0);

            Notification.Builder nb = new Notification.Builder(this).setSmallIcon(R.drawable.ic_skylight_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getResources().getString(R.string.notification_message_pause))
                    .setContentText(getResources().getString(R.string.notification_message_restart))
                    .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setContentIntent(pi);
            // Notification colors exist only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nb.setColor(0xffffa726);
            }

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = nb.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            nm.notify(notificationNum, notification);
            // The views are hidden only after the notification is posted. An exception before this
            // step leaves them visible and not paused.
            setNotificationState(View.GONE);
            showToastIfEnabled(getResources().getString(R.string.action27));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setPauseTile() {
        // Quick settings tiles exist only from N on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The tile is inactive on pause and on destroy, and active on resume and on create.
            QuickSettingService.updateTile(Tile.STATE_INACTIVE, context);
        }
    }

    /**
     * Shows the views and marks the tile active. The notification is not cancelled here;
     * cancelPauseNotification does that and also shows the views, but leaves the tile as it is.
     */
    public void resumeGestures()
    {
        setNotificationState(View.VISIBLE);
        setResumeTile();
    }

    /**
     * Goes through the static context, so it must be called while the service is running.
     */
    public void cancelPauseNotification()
    {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(GestureSettingKeys.pauseNotificationId);
        setNotificationState(View.VISIBLE);
    }

    /**
     * The toast comes before the picker, and any failure is only logged.
     */
    void showInputMethodPicker() {
        try {
            showToastIfEnabled(getResources().getString(R.string.action34));
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Square or undefined orientations count as landscape here.
     */
    boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A denied camera permission opens this app's details page and returns false, so
     * toggleFlashlight does nothing else.
     */
    boolean hasCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_DENIED) {
            openAppSettings();
            return false;
        }
        return true;
    }

    /**
     * The long message explains the permission before the app details page for this package opens
     * in a new task.
     */
    void openAppSettings() {
        showResourceText(R.string.permission_camera, Toast.LENGTH_LONG);
        startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A non-null ImmersiveModeService.instance is taken to mean that service is running: this
     * starts it when absent and stops it otherwise.
     */
    void toggleImmersiveMode() {
        if (ImmersiveModeService.instance == null) {
            context.startService(new Intent(context, ImmersiveModeService.class));
            showResourceToast(R.string.action58_on);
        } else {
            context.stopService(new Intent(context, ImmersiveModeService.class));
            showResourceToast(R.string.action58_off);
        }
    }

    public int getCurrentWidth()
    {
        return portrait ? screenShortSide : screenLongSide;
    }

    public int getCurrentHeight()
    {
        return portrait ? screenLongSide : screenShortSide;
    }

    /**
     * Called by onLayoutChange after it has shown or faded the views, to record the new mode and
     * pass the old one on.
     */
    void toggleFadeState() {
        try {
            if (GestureService.instance != null) {
                GestureService.instance.toggleFaded(fadeState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The flag flips in finally, so it changes even when GestureService is absent or
            // throws. toggleFaded receives the value from before the flip.
            fadeState = !fadeState;
        }
    }

    /**
     * Recomputed whenever touchEnabled or topOverlayFull changes. In a full-screen layout with
     * touchEnabled false, fading stays off.
     */
    void updateOverlayState()
    {
        fadeEnabled = topOverlayFull && touchEnabled;
    }

    /**
     * Before M, writing system settings needs no runtime grant, so this returns true.
     */
    boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(getApplicationContext()) : true;
    }

    /**
     * Removes the additional gesture preference, so the next reloadGestures passes false and the
     * hold actions are zeroed.
     */
    public void removePro() {
        showResourceText(R.string.remove_pro, Toast.LENGTH_LONG);
        prefs.edit().remove(GestureSettingKeys.additionalGestureKey).commit();
    }

    /**
     * A 400 px radius fully rounds the ends of any bar up to 800 px tall, giving a pill shape. A
     * stroke is drawn only when strokeWidth is positive.
     */
    public GradientDrawable createRoundedBackground(int fillColor, int stroke, int strokeWidth)
    {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setCornerRadius(400);
        if (strokeWidth > 0) shape.setStroke(strokeWidth, stroke);
        return shape;
    }

    /**
     * setCornerRadii takes eight values, an x and a y radius for each corner in the order
     * top-left, top-right, bottom-right, bottom-left. That is why each argument appears twice.
     */
    public GradientDrawable createCornerBackground(int fillColor, int stroke, int strokeWidth, int topLeft, int topRight, int bottomRight, int bottomLeft)
    {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        if (strokeWidth > 0) shape.setStroke(strokeWidth, stroke);
        return shape;
    }

    // check swipe direction
    String detectSwipeDirection(MotionEvent event) {
        // Offsets from the ACTION_DOWN point in raw screen pixels, truncated to int. Positive X is
        // rightward and positive Y is downward.
        int diffX = (int) (event.getRawX() - downX);
        int diffY = (int) (event.getRawY() - downY);

        // It is a tap only when both offsets lie strictly inside ±swipeThreshold, for example
        // diffX 39 and diffY -39. Otherwise the axis that moved farther picks the direction.
        if (-swipeThreshold < diffX && diffX < swipeThreshold && -swipeThreshold < diffY && diffY < swipeThreshold) {
            return "singleTap";
        } else if (diffX <= 0) {
            // Up-left: diffX -80 and diffY -30 give swipeLeft because X moved farther. Equal
            // offsets such as -50, -50 also give swipeLeft.
            if (diffY <= 0) {
                if (diffX > diffY) {
                    return "swipeUp";
                } else {
                    return "swipeLeft";
                }
            } else {
                // Down-left: diffX -10 and diffY 60 give swipeDown, while diffX -70 and diffY 20
                // give swipeLeft.
                if (diffX < -diffY) {
                    return "swipeLeft";
                } else {
                    return "swipeDown";
                }
            }
        } else {
            // Down-right: the larger offset wins, and an equal split such as 50, 50 gives
            // swipeDown.
            if (diffY > 0) {
                if (diffX > diffY) {
                    return "swipeRight";
                } else {
                    return "swipeDown";
                }
            } else {
                // Up-right: diffX 50 and diffY -100 give swipeUp. Equal offsets such as 50, -50
                // give swipeRight.
                if (diffX < -diffY) {
                    return "swipeUp";
                } else {
                    return "swipeRight";
                }
            }
        }
    }

    void setResumeTile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            QuickSettingService.updateTile(Tile.STATE_ACTIVE, context);
        }
    }

    /**
     * Maps the wait-time level to milliseconds in 25 ms steps, with level 6 at 450 ms. The default
     * level 10 gives holdDelay 550 and longHoldDelay 700, and level 2 gives 350 and 500.
     */
    public void setHoldDelay(int levelOptions)
    {
        holdDelay = (levelOptions - 6) * 25 + 450;
        longHoldDelay = holdDelay + 150;
    }

    /**
     * Always shows the text, whatever toastEnabled says. showResourceToast is the variant gated by
     * that setting, and showResourceMessage is the short ungated one.
     */
    void showResourceText(int resource, int time) {
        showToastMessage(getResources().getText(resource).toString(), time);
    }

    /**
     * Maps a stored action code to its effect. Code 0 returns before any vibration, while codes
     * missing from the switch, such as 36, vibrate and do nothing. When several codes share a
     * toggle, the toggle gets the code to choose its feedback: the first code shows a toast only
     * if toasts are enabled, the second always shows it, and a third also updates
     * ControlCenterService. key is the preference key of the gesture that fired, used by the
     * launch actions to find their saved target.
     */
    public void performGestureAction(int gestureAction, View eventView, String key) {
        if (gestureAction == 0)
            return;

        vibrate();

        switch (gestureAction) {
        case 1: {
            performGlobalAction(GLOBAL_ACTION_HOME);
            showResourceToast(R.string.action1);
            // Opens the 6.5 s window in which launches and the airplane settings action show
            // showCountdown instead of their usual toast.
            actionDeadline = System.currentTimeMillis() + 6500;
            break;
        }
        case 2: {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
            showResourceToast(R.string.action2);
            break;
        }
        case 3: {
            performGlobalAction(GLOBAL_ACTION_BACK);
            showResourceToast(R.string.action3);
            break;
        }
        case 4: {
            performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
            showResourceToast(R.string.action4);
            break;
        }
        case 5: {
            switchToPreviousApp();
            showResourceToast(R.string.action5);
            break;
        }
        case 6: {
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            showResourceToast(R.string.action6);
            break;
        }
        case 7: {
            performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
            showResourceToast(R.string.action7);
            break;
        }
        case 8: {
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            showResourceToast(R.string.action8);
            break;
        }
        case 9:
        case 43: {
            toggleFlashlight(gestureAction);
            break;
        }
        case 10: {
            lockScreen();
            break;
        }
        case 11: {
            // Action 11 makes the touched view transparent or opaque again, and it stays touchable
            // either way.
            toggleViewAlpha(eventView);
            break;
        }
        case 12: {
            // Codes 12, 46 and 13 remove the touched view for 1, 3 and 10 seconds respectively.
            hideThenShow(eventView, 1000);
            break;
        }
        case 13: {
            hideThenShow(eventView, 10000);
            break;
        }
        case 14: {
            // The gesture's key picks which saved package or URI is opened, so each gesture slot
            // has its own target.
            launchSavedApp(key);
            break;
        }
        case 15: {
            launchSavedUri(key);
            break;
        }
        case 16:
        case 38:
        case 53: {
            toggleWifi(gestureAction);
            break;
        }
        case 17:
        case 39:
        case 54: {
            toggleBluetooth(gestureAction);
            break;
        }
        case 18:
        case 40:
        case 55: {
            toggleAutoSync(gestureAction);
            break;
        }
        case 19:
        case 41: {
            toggleRingerMode(gestureAction);
            break;
        }
        case 20: {
            showVolumePanel();
            break;
        }
        case 21: {
            // Codes 21 and 44 both raise the volume one step. adjustVolume shows the level for 44
            // even when toasts are off.
            adjustVolume("plus", gestureAction);
            break;
        }
        case 22: {
            adjustVolume("minus", gestureAction);
            break;
        }
        case 23:
        case 42:
        case 57: {
            toggleAutoRotate(gestureAction);
            break;
        }
        case 24: {
            openVoiceCommand();
            break;
        }
        case 25: {
            openWebSearch();
            break;
        }
        case 26: {
            openVoiceSearch();
            break;
        }
        case 27: {
            pauseGestures();
            break;
        }
        case 28: {
            adjustVolume("max", gestureAction);
            break;
        }
        case 29: {
            adjustVolume("min", gestureAction);
            break;
        }
        case 30: {
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            break;
        }
        case 31: {
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
            break;
        }
        case 32: {
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            break;
        }
        case 33: {
            dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
            break;
        }
        case 34: {
            showInputMethodPicker();
            break;
        }
        case 35: {
            toggleAllHidden();
            break;
        }
        case 37: {
            // Code 37 only sets automatic mode. The settings migration in loadPreferences writes
            // this code for older auto-brightness users.
            setAutoBrightness();
            break;
        }
        case 44: {
            adjustVolume("plus", gestureAction);
            break;
        }
        case 45: {
            adjustVolume("minus", gestureAction);
            break;
        }
        case 46: {
            hideThenShow(eventView, 3000);
            break;
        }
        case 47: {
            context.startService(new Intent(context, ControlCenterService.class));
            break;
        }
        case 48:
        case 49: {
            toggleAutoBrightness(gestureAction);
            break;
        }
        case 50: {
            adjustVolume("max", gestureAction);
            break;
        }
        case 51: {
            adjustVolume("min", gestureAction);
            break;
        }
        case 52: {
            try {
                Intent airplaneModeIntent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                airplaneModeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(airplaneModeIntent);
                // The settings page opens either way. Only the message differs inside the
                // countdown window.
                if (actionDeadline > System.currentTimeMillis())
                {
                    showCountdown();
                }
                else
                {
                    showResourceToast(R.string.action52_success);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showResourceText(R.string.action52_fail, Toast.LENGTH_LONG);
            }
            break;
        }
        case 56: {
            turnScreenOff();
            break;
        }
        case 58: {
            toggleImmersiveMode();
            break;
        }
        }
    }

    /**
     * Stores the raw touch origin for swipe detection. On the top bar it shows the bar and
     * schedules the brightness drag after holdDelay, or without write permission asks for it
     * instead. On a corner it records the touch time, shows the corner and schedules the hold
     * action after longHoldDelay. A view made transparent by action 11, or with fading off, is not
     * changed in alpha here.
     */
    void onTouchDown(MotionEvent event, final View eventView)
    {
        downX = event.getRawX();
        downY = event.getRawY();
        if (eventView == topView) {
            brightnessDragging = false;
            if (!topHidden && fadeEnabled) showViewFully(eventView);
            if (canWriteSettings()) {
                brightnessHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResourceToast(R.string.brightness_control);
                        vibrate();
                        brightnessDragging = true;
                        // Switches to manual mode before the drag writes any brightness level.
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                }, holdDelay);
            } else {
                // Without the permission the press ends here: nothing is scheduled, the view fades
                // and the write-settings page for this package opens.
                cancelBrightnessHold();
                hideAfterTouch(eventView);
                showResourceText(R.string.permission_brightness, Toast.LENGTH_LONG);
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName())));
            }
        }
        else if (eventView == leftView) {
            leftTouchTime = System.currentTimeMillis();
            if (!leftHidden && fadeEnabled) showViewFully(eventView);
            leftHoldHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs only if no release, cancel or late move removed it first. The flag
                    // makes the coming ACTION_UP skip dispatching. The long-press key lets a
                    // launch action find the target saved for that slot.
                    hideAfterTouch(eventView);
                    leftHoldTriggered = true;
                    performGestureAction(leftHoldAction, eventView, GestureSettingKeys.topLeftPrefix + GestureSettingKeys.longPressLabel);
                }
            }, longHoldDelay);
        }
        else if (eventView == rightView) {
            rightTouchTime = System.currentTimeMillis();
            if (!rightHidden && fadeEnabled) showViewFully(eventView);
            rightHoldHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideAfterTouch(eventView);
                    rightHoldTriggered = true;
                    performGestureAction(rightHoldAction, eventView, GestureSettingKeys.topRightPrefix + GestureSettingKeys.longPressLabel);
                }
            }, longHoldDelay);
        }
    }

    /**
     * Fades the view, classifies the motion and runs the action stored for that view, direction
     * and key. The default key selects tap and short-swipe actions. The additional key, used after
     * a hold delay, selects the hold action for a tap and the long-swipe actions for swipes. The
     * top bar has no additional actions, swipeUp does nothing anywhere, and each corner reacts
     * only to down and to the swipe away from its own edge.
     */
    void dispatchGesture(MotionEvent event, View eventView, String gestureKey) {
        hideAfterTouch(eventView);
        switch (detectSwipeDirection(event)) {
            case "singleTap":
                if (eventView == topView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(topTapAction, eventView, GestureSettingKeys.topPrefix + GestureSettingKeys.singleTapLabel);
                    }
                } else if (eventView == leftView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(leftTapAction, eventView, GestureSettingKeys.topLeftPrefix + GestureSettingKeys.singleTapLabel);
                    } else if (StringUtils.equals(gestureKey, GestureSettingKeys.additionalGestureCamelKey)) {
                        performGestureAction(leftHoldAction, eventView, GestureSettingKeys.topLeftPrefix + GestureSettingKeys.longPressLabel);
                    }
                } else if (eventView == rightView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(rightTapAction, eventView, GestureSettingKeys.topRightPrefix + GestureSettingKeys.singleTapLabel);
                    } else if (StringUtils.equals(gestureKey, GestureSettingKeys.additionalGestureCamelKey)) {
                        performGestureAction(rightHoldAction, eventView, GestureSettingKeys.topRightPrefix + GestureSettingKeys.longPressLabel);
                    }
                }
                break;
            case "swipeDown":
                if (eventView == topView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(topSwipeDownAction, eventView, GestureSettingKeys.topPrefix + GestureSettingKeys.swipeDownLabel);
                    }
                } else if (eventView == leftView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(leftSwipeDownAction, eventView, GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeDownLabel);
                    } else if (StringUtils.equals(gestureKey, GestureSettingKeys.additionalGestureCamelKey)) {
                        performGestureAction(leftLongSwipeDownAction, eventView, GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeDownWaitLabel);
                    }
                } else if (eventView == rightView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(rightSwipeDownAction, eventView, GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeDownLabel);
                    } else if (StringUtils.equals(gestureKey, GestureSettingKeys.additionalGestureCamelKey)) {
                        performGestureAction(rightLongSwipeDownAction, eventView, GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeDownWaitLabel);
                    }
                }
                break;
            case "swipeLeft":
                if (eventView == topView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(topSwipeLeftAction, eventView, GestureSettingKeys.topPrefix + GestureSettingKeys.swipeLeftLabel);
                    }
                } else if (eventView == rightView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(rightSwipeLeftAction, eventView, GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeLeftLabel);
                    } else if (StringUtils.equals(gestureKey, GestureSettingKeys.additionalGestureCamelKey)) {
                        performGestureAction(rightLongSwipeLeftAction, eventView, GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeLeftWaitLabel);
                    }
                }
                break;
            case "swipeRight":
                if (eventView == topView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(topSwipeRightAction, eventView, GestureSettingKeys.topPrefix + GestureSettingKeys.swipeRightLabel);
                    }
                } else if (eventView == leftView) {
                    if (StringUtils.equals(gestureKey, GestureSettingKeys.defaultGestureKey)) {
                        performGestureAction(leftSwipeRightAction, eventView, GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeRightLabel);
                    } else if (StringUtils.equals(gestureKey, GestureSettingKeys.additionalGestureCamelKey)) {
                        performGestureAction(leftLongSwipeRightAction, eventView, GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeRightWaitLabel);
                    }
                }
                break;
            case "swipeUp":
            default:
                break;
        }
    }

    /**
     * A view created while paused starts GONE, matching the views setNotificationState already
     * hid.
     */
    void hideIfPaused(View view)
    {
        NoOpUtil.doNothing(logTag, "setViewExit");
        if (notificationShown) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * GONE removes the view from touch as well as from sight. The re-show is posted on that view's
     * own show handler, so applyVisibility can cancel it when visibility changes meanwhile. Only
     * the delays 1000, 3000 and 10000 ms have a matching toast.
     */
    void hideThenShow(final View view, int delay) {
        try {
            view.setVisibility(View.GONE);
            Runnable showAgain = new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            };
            if (view == leftView) {
                leftShowHandler.postDelayed(showAgain, delay);
            } else if (view == rightView) {
                rightShowHandler.postDelayed(showAgain, delay);
            } else if (view == topView) {
                topShowHandler.postDelayed(showAgain, delay);
            }
            if (delay == 1000) {
                showResourceToast(R.string.action12);
            } else if (delay == 3000) {
                showResourceToast(R.string.action46);
            } else if (delay == 10000) {
                showResourceToast(R.string.action13);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MULTIPLY tints the shaped drawable with the chosen color. Border color and size are not
     * applied on this path.
     */
    public void setTintedBackground(View target, int id, int color)
    {
        Drawable drawableToTint = ContextCompat.getDrawable(this, id);
        drawableToTint.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        target.setBackground(drawableToTint);
    }

    void showToastIfEnabled(String message)
    {
        if (toastEnabled) {
            showToastMessage(message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reloads a corner's plain actions from preferences. Level 0 loads only the tap, 1 only swipe
     * down and 2 only the sideways swipe, while any other level, such as the 4 passed at creation,
     * loads all three. An unknown region changes nothing, and missing keys read as 0, meaning no
     * action.
     */
    public void loadActionsFor(String region, int level)
    {
        switch (level)
        {
            default:
            {
                if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                {
                    leftTapAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.singleTapLabel, 0);
                    leftSwipeDownAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeDownLabel, 0);
                    leftSwipeRightAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeRightLabel, 0);
                }
                else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                {
                    rightTapAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.singleTapLabel, 0);
                    rightSwipeDownAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeDownLabel, 0);
                    rightSwipeLeftAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeLeftLabel, 0);
                }
                break;
            }
            case 0:
            {
                if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                {
                    leftTapAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.singleTapLabel, 0);
                }
                else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                {
                    rightTapAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.singleTapLabel, 0);
                }
                break;
            }
            case 1:
            {
                if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                {
                    leftSwipeDownAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeDownLabel, 0);
                }
                else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                {
                    rightSwipeDownAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeDownLabel, 0);
                }
                break;
            }
            case 2:
            {
                if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                {
                    leftSwipeRightAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeRightLabel, 0);
                }
                else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                {
                    rightSwipeLeftAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeLeftLabel, 0);
                }
                break;
            }
        }
    }

    /**
     * The top bar gets a pill, and a corner gets either the tinted drawable, when its round-corner
     * preference is set, or a square with only the inner corner rounded. That is bottom-right for
     * the left corner and bottom-left for the right one. Views not yet created are skipped, and
     * the top target must be exactly "Top ".
     */
    public void applyBackground(String name, int background, int border, int strokeSize) {
        if (StringUtils.equals(name, "Top ") && topView != null) {
            topView.setBackground(createRoundedBackground(background, border, strokeSize));
        } else if (StringUtils.equals(name, GestureSettingKeys.topLeftPrefix) && leftView != null) {
            if (prefs.getBoolean(GestureSettingKeys.cornerTopLeftRoundKey, false)) {
                setTintedBackground(leftView, R.drawable.round_corner_top_left, background);
            } else {
                leftView.setBackground(createCornerBackground(background, border, strokeSize, 0, 0, 400, 0));
            }
        } else if (StringUtils.equals(name, GestureSettingKeys.topRightPrefix) && rightView != null) {
            if (prefs.getBoolean(GestureSettingKeys.cornerTopRightRoundKey, false)) {
                setTintedBackground(rightView, R.drawable.round_corner_top_right, background);
            } else {
                rightView.setBackground(createCornerBackground(background, border, strokeSize, 0, 0, 0, 400));
            }
        }
    }

    /**
     * Starts the package's launch intent, redirected to activityName when one is saved. For a
     * package without a launch intent, getLaunchIntentForPackage returns null and the next call
     * throws, which launchSavedApp catches and logs.
     */
    void launchApp(String packageName, String activityName, int flags) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (activityName != null) {
            launchIntent.setClassName(packageName, activityName);
        }
        launchIntent.addFlags(flags);
        startActivity(launchIntent);
        // Within 6.5 s of the home action, the countdown replaces the launch toast.
        if (actionDeadline > System.currentTimeMillis()) {
            showCountdown();
        } else {
            showResourceToast(R.string.action14);
        }
    }

    /**
     * Builds the overlay set after connection or on reload. It releases the gesture store and
     * records the hold flag. It then creates or removes the watch view, top bar and corners
     * according to their preferences, and finally starts GestureService. Views that already exist
     * keep their actions and look, so changed action codes need loadActionsFor,
     * loadActionsFromPrefs or loadTopActions.
     */
    public void enableGestures(boolean holdEnabled)
    {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            if (gestureStore != null) getGestureStore().release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        GestureAccessibilityService.holdGesturesEnabled = holdEnabled;
        setupLayoutWatchView();
        setupTopView();
        setupLeftEdgeView(holdEnabled);
        setupRightEdgeView(holdEnabled);
        context.startService(new Intent(context, GestureService.class));
    }

    /**
     * Loads a corner's hold-gesture actions. With holds on, target 5 loads the hold, 6 the long
     * swipe down, 7 the sideways long swipe and 9 all three. Any other target, or holds off, sets
     * all three to 0, so the hold paths still run but perform nothing.
     */
    public void loadActionsFromPrefs(boolean holdEnabled, String region, int target)
    {
        if (holdEnabled)
        {
            switch (target)
            {
                case 5:
                {
                    if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                    {
                        leftHoldAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.longPressLabel, 0);
                    }
                    else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                    {
                        rightHoldAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.longPressLabel, 0);
                    }
                    break;
                }
                case 6:
                {
                    if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                    {
                        leftLongSwipeDownAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeDownWaitLabel, 0);
                    }
                    else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                    {
                        rightLongSwipeDownAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeDownWaitLabel, 0);
                    }
                    break;
                }
                case 7:
                {
                    if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                    {
                        leftLongSwipeRightAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeRightWaitLabel, 0);
                    }
                    else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                    {
                        rightLongSwipeLeftAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeLeftWaitLabel, 0);
                    }
                    break;
                }
                case 9:
                {
                    if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                    {
                        leftHoldAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.longPressLabel, 0);
                        leftLongSwipeDownAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeDownWaitLabel, 0);
                        leftLongSwipeRightAction = prefs.getInt(GestureSettingKeys.topLeftPrefix + GestureSettingKeys.swipeRightWaitLabel, 0);
                    }
                    else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                    {
                        rightHoldAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.longPressLabel, 0);
                        rightLongSwipeDownAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeDownWaitLabel, 0);
                        rightLongSwipeLeftAction = prefs.getInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.swipeLeftWaitLabel, 0);
                    }
                    break;
                }
                default:
                {
                    if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
                    {
                        leftHoldAction = 0;
                        leftLongSwipeDownAction = 0;
                        leftLongSwipeRightAction = 0;
                    }
                    else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
                    {
                        rightHoldAction = 0;
                        rightLongSwipeDownAction = 0;
                        rightLongSwipeLeftAction = 0;
                    }
                    break;
                }
            }
        }
        else
        {
            if (StringUtils.equals(region, GestureSettingKeys.topLeftPrefix))
            {
                leftHoldAction = 0;
                leftLongSwipeDownAction = 0;
                leftLongSwipeRightAction = 0;
            }
            else if (StringUtils.equals(region, GestureSettingKeys.topRightPrefix))
            {
                rightHoldAction = 0;
                rightLongSwipeDownAction = 0;
                rightLongSwipeLeftAction = 0;
            }
        }
    }

    /**
     * With holdDelay 550, a move 600 ms after the press counts as held and one at 500 ms does not.
     */
    boolean isHoldExpired(long touchTime)
    {
        return (System.currentTimeMillis() - touchTime) >= holdDelay;
    }

    /**
     * Loads top bar actions: level 0 the tap, 2 swipe down, 3 swipe left and 4 swipe right. Any
     * other level, including 1 and the 5 used at creation, loads all four.
     */
    public void loadTopActions(int level)
    {
        switch (level)
        {
            default:
            {
                topTapAction = prefs.getInt(GestureSettingKeys.topPrefix + GestureSettingKeys.singleTapLabel, 0);
                topSwipeDownAction = prefs.getInt(GestureSettingKeys.topPrefix + GestureSettingKeys.swipeDownLabel, 0);
                topSwipeLeftAction = prefs.getInt(GestureSettingKeys.topPrefix + GestureSettingKeys.swipeLeftLabel, 0);
                topSwipeRightAction = prefs.getInt(GestureSettingKeys.topPrefix + GestureSettingKeys.swipeRightLabel, 0);
                break;
            }
            case 0:
            {
                topTapAction = prefs.getInt(GestureSettingKeys.topPrefix + GestureSettingKeys.singleTapLabel, 0);
                break;
            }
            case 2:
            {
                topSwipeDownAction = prefs.getInt(GestureSettingKeys.topPrefix + GestureSettingKeys.swipeDownLabel, 0);
                break;
            }
            case 3:
            {
                topSwipeLeftAction = prefs.getInt(GestureSettingKeys.topPrefix + GestureSettingKeys.swipeLeftLabel, 0);
                break;
            }
            case 4:
            {
                topSwipeRightAction = prefs.getInt(GestureSettingKeys.topPrefix + GestureSettingKeys.swipeRightLabel, 0);
                break;
            }
        }
    }

    // only : perform left/right hold
    void onTouchMoveHold(MotionEvent event, View v) {
        // The first move after holdDelay turns the touch into a long gesture once. It cancels the
        // pending hold runnable and dispatches with the additional key at the current position.
        // Staying inside the tap threshold therefore runs the hold action, and moving farther runs
        // a long swipe. Moves before holdDelay do nothing.
        if (v == leftView) {
            if (leftHoldTriggered) return;
            if (isHoldExpired(leftTouchTime)) {
                leftHoldTriggered = true;
                cancelLeftHold();
                dispatchGesture(event, v, GestureSettingKeys.additionalGestureCamelKey);
            }

        } else if (v == rightView) {
            if (rightHoldTriggered) return;
            if (isHoldExpired(rightTouchTime)) {
                rightHoldTriggered = true;
                cancelRightHold();
                dispatchGesture(event, v, GestureSettingKeys.additionalGestureCamelKey);
            }
        }
    }

    /**
     * Does nothing unless fading is on. When it is, the view goes transparent one second later
     * unless showViewFully cancels that first.
     */
    void hideAfterTouch(View view) {
        try {
            if (fadeEnabled && view != null)
                fadeOutView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showToast(String message) {
        showToastMessage(message, Toast.LENGTH_SHORT);
    }

    /**
     * Intent.parseUri throws URISyntaxException for malformed text, and launchSavedUri catches and
     * logs it. Within 6.5 s of the home action, the countdown replaces the toast.
     */
    void launchUri(String uri, int flags) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, 0);
        intent.addFlags(flags);
        startActivity(intent);
        if (actionDeadline > System.currentTimeMillis()) {
            showCountdown();
        } else {
            showResourceToast(R.string.action15);
        }
    }

    /**
     * Needs overlay permission; without it a toast appears and nothing changes. When enabled and
     * not yet built, it loads every action, builds the view with its background and a square size
     * from preferences (default 60 px), and adds it 500 ms later. The runnable checks leftView
     * again, so a removal within that time adds nothing. When disabled, it removes any existing
     * view.
     */
    public void setupLeftEdgeView(boolean holdEnabled) {
        if (canDrawOverlays()) {
            boolean enabled = prefs.getBoolean(GestureSettingKeys.cornerTopLeftStartKey, false);
            if (enabled && leftView == null) {
                loadActionsFor(GestureSettingKeys.topLeftPrefix, 4);
                loadActionsFromPrefs(holdEnabled, GestureSettingKeys.topLeftPrefix, 9);
                leftView = new View(this);
                leftView.setOnTouchListener(edgeTouchListener);
                applyBackground(GestureSettingKeys.topLeftPrefix,
                        prefs.getInt(GestureSettingKeys.cornerTopLeftColorKey, GestureSettingKeys.colorWhiteAlt),
                        prefs.getInt(GestureSettingKeys.cornerTopLeftBorderColorKey, GestureSettingKeys.colorBlack),
                        prefs.getInt(GestureSettingKeys.cornerTopLeftBorderSizeKey, GestureSettingKeys.defaultBorderSize));
                hideIfPaused(leftView);
                int size = prefs.getInt(GestureSettingKeys.cornerTopLeftSizeKey, 60);
                // The saved size replaces the WRAP_CONTENT dimensions from createEdgeParams.
                leftParams = createEdgeParams();
                leftParams.gravity = Gravity.TOP | Gravity.START;
                leftParams.height = size;
                leftParams.width = size;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (leftView != null) {
                            windowManager.addView(leftView, leftParams);
                            hideAfterTouch(leftView);
                        }
                    }
                }, 500L);
            } else if (!enabled) {
                removeLeftView();
            }
        }
    }

    /**
     * Before M overlays need no runtime grant. From M on, a missing grant shows a long toast each
     * time this is checked.
     */
    boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, getResources().getString(R.string.permission_overlay), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Opens the settings file and migrates values written under older version codes, storing 74 as
     * the current code. It then loads the vibration, full-screen, toast and hold settings and the
     * watched package list. A fresh install, with stored code 0, only gets the code written.
     */
    void loadPreferences() {

        prefs = getSharedPreferences(GestureSettingKeys.settingsPrefsName, MODE_PRIVATE);

        // run upgrades if needed
        int oldVersion = prefs.getInt(GestureSettingKeys.versionCodeKey, 0);
        if (oldVersion != 74) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.putInt(GestureSettingKeys.versionCodeKey, 74);

            if (oldVersion != 0) {
                if (oldVersion < 21) {
                    // Doubles the old vibration level, so a stored 3, or an unset value, becomes
                    // 6.
                    vibrateStrength = prefs.getInt(GestureSettingKeys.vibrationLevelKey, 3);
                    prefsEdit.putInt(GestureSettingKeys.vibrationLevelKey, 2 * vibrateStrength);
                }
                if (oldVersion < 36) {
                    // An old auto-brightness switch becomes action 37 on the top bar tap, which
                    // performGestureAction maps to setAutoBrightness, and the old key is removed.
                    if (prefs.getBoolean(GestureSettingKeys.autoBrightnessKey, false)) {
                        prefsEdit.putInt(GestureSettingKeys.topPrefix + GestureSettingKeys.singleTapLabel, 37);
                        prefsEdit.remove(GestureSettingKeys.autoBrightnessKey);
                    }
                }
                if (oldVersion < 51) {
                    // Color keys that are unset or equal the legacy color get the legacy color
                    // written explicitly. Later reads with a different default, such as
                    // colorWhiteAlt, then keep the old look.
                    if (GestureSettingKeys.legacyTopColor == prefs.getInt(GestureSettingKeys.brightnessColorKey, GestureSettingKeys.legacyTopColor)) {
                        prefsEdit.putInt(GestureSettingKeys.brightnessColorKey, GestureSettingKeys.legacyTopColor);
                    }
                    if (GestureSettingKeys.legacyTopColor == prefs.getInt(GestureSettingKeys.cornerTopLeftColorKey, GestureSettingKeys.legacyTopColor)) {
                        prefsEdit.putInt(GestureSettingKeys.cornerTopLeftColorKey, GestureSettingKeys.legacyTopColor);
                    }
                    if (GestureSettingKeys.legacyTopColor == prefs.getInt(GestureSettingKeys.cornerTopRightColorKey, GestureSettingKeys.legacyTopColor)) {
                        prefsEdit.putInt(GestureSettingKeys.cornerTopRightColorKey, GestureSettingKeys.legacyTopColor);
                    }
                    if (GestureSettingKeys.legacyBarColor == prefs.getInt(GestureSettingKeys.bottomColorKey, GestureSettingKeys.legacyBarColor)) {
                        prefsEdit.putInt(GestureSettingKeys.bottomColorKey, GestureSettingKeys.legacyBarColor);
                    }
                    if (GestureSettingKeys.legacyBarColor == prefs.getInt(GestureSettingKeys.leftColorKey, GestureSettingKeys.legacyBarColor)) {
                        prefsEdit.putInt(GestureSettingKeys.leftColorKey, GestureSettingKeys.legacyBarColor);
                    }
                    if (GestureSettingKeys.legacyBarColor == prefs.getInt(GestureSettingKeys.rightColorKey, GestureSettingKeys.legacyBarColor)) {
                        prefsEdit.putInt(GestureSettingKeys.rightColorKey, GestureSettingKeys.legacyBarColor);
                    }
                    if (GestureSettingKeys.legacyBarColor == prefs.getInt(GestureSettingKeys.cornerBottomLeftColorKey, GestureSettingKeys.legacyBarColor)) {
                        prefsEdit.putInt(GestureSettingKeys.cornerBottomLeftColorKey, GestureSettingKeys.legacyBarColor);
                    }
                    if (GestureSettingKeys.legacyBarColor == prefs.getInt(GestureSettingKeys.cornerBottomRightColorKey, GestureSettingKeys.legacyBarColor)) {
                        prefsEdit.putInt(GestureSettingKeys.cornerBottomRightColorKey, GestureSettingKeys.legacyBarColor);
                    }

                    // Same treatment for border sizes: an unset or zero size is stored as 0, so
                    // later reads whose default is defaultBorderSize keep no border.
                    if (prefs.getInt(GestureSettingKeys.brightnessBorderSizeKey, 0) == 0) {
                        prefsEdit.putInt(GestureSettingKeys.brightnessBorderSizeKey, 0);
                    }
                    if (prefs.getInt(GestureSettingKeys.cornerTopLeftBorderSizeKey, 0) == 0) {
                        prefsEdit.putInt(GestureSettingKeys.cornerTopLeftBorderSizeKey, 0);
                    }
                    if (prefs.getInt(GestureSettingKeys.cornerTopRightBorderSizeKey, 0) == 0) {
                        prefsEdit.putInt(GestureSettingKeys.cornerTopRightBorderSizeKey, 0);
                    }
                    if (prefs.getInt(GestureSettingKeys.bottomBorderSizeKey, 0) == 0) {
                        prefsEdit.putInt(GestureSettingKeys.bottomBorderSizeKey, 0);
                    }
                    if (prefs.getInt(GestureSettingKeys.leftBorderSizeKey, 0) == 0) {
                        prefsEdit.putInt(GestureSettingKeys.leftBorderSizeKey, 0);
                    }
                    if (prefs.getInt(GestureSettingKeys.rightBorderSizeKey, 0) == 0) {
                        prefsEdit.putInt(GestureSettingKeys.rightBorderSizeKey, 0);
                    }
                    if (prefs.getInt(GestureSettingKeys.cornerBottomLeftBorderSizeKey, 0) == 0) {
                        prefsEdit.putInt(GestureSettingKeys.cornerBottomLeftBorderSizeKey, 0);
                    }
                    if (prefs.getInt(GestureSettingKeys.cornerBottomRightBorderSizeKey, 0) == 0) {
                        prefsEdit.putInt(GestureSettingKeys.cornerBottomRightBorderSizeKey, 0);
                    }
                }
            }
            // commit finishes before the reads below, so they see the migrated values.
            prefsEdit.commit();
        }
        // Defaults when unset: vibration level 4, fading on full screen enabled, toasts off and
        // wait level 10.
        vibrateStrength = prefs.getInt(GestureSettingKeys.vibrationLevelKey, 4);
        touchEnabled = prefs.getBoolean(GestureSettingKeys.fullScreenHideKey, true);
        toastEnabled = prefs.getBoolean(GestureSettingKeys.actionToastKey, false);
        setHoldDelay(prefs.getInt(GestureSettingKeys.waitTimeLevelKey, 10));

        reloadWatchedPackages();
    }

    void toggleAutoBrightness(int action)
    {
        if (canWriteSettings()) {
            // An unset mode reads as automatic, so the first toggle goes to manual. The toast
            // names the new mode.
            int mode = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            else
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            int resource = R.string.brightness_auto;

            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) resource = R.string.brightness_manual;
            // Code 48 shows the toast only if toasts are enabled, while 49 always shows it.
            if (action == 48) {
                showResourceToast(resource);
            } else if (action == 49) {
                showResourceMessage(resource);
            }
        }
        else
        {
            showResourceText(R.string.permission_brightness, Toast.LENGTH_LONG);
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * If a hold or long swipe already ran, the release only clears the flag, since that path has
     * faded the view itself. Otherwise it cancels the pending hold and dispatches a normal tap or
     * swipe, which also schedules the fade.
     */
    void onTouchEndEdge(MotionEvent event, View v) {
        if (v == leftView) {
            if (leftHoldTriggered) {
                leftHoldTriggered = false;
            } else {
                cancelLeftHold();
                dispatchGesture(event, v, GestureSettingKeys.defaultGestureKey);
            }
        } else if (v == rightView) {
            if (rightHoldTriggered) {
                rightHoldTriggered = false;
            } else {
                cancelRightHold();
                dispatchGesture(event, v, GestureSettingKeys.defaultGestureKey);
            }
        }
    }

    /**
     * Drops the pending hold and the flag without running any action or scheduling a fade.
     */
    void onTouchCancel(View v) {
        if (v == leftView) {
            leftHoldTriggered = false;
            cancelLeftHold();
        } else if (v == rightView) {
            rightHoldTriggered = false;
            cancelRightHold();
        }
    }

    /**
     * Reads the package and the optional activity stored under the gesture key followed by "
     * PackageName" and " ActivityName". Without a package, nothing happens. The first attempt uses
     * single-top. If startActivity throws AndroidRuntimeException, as it can from a non-activity
     * context without a new task, the launch is retried with FLAG_ACTIVITY_NEW_TASK.
     */
    void launchSavedApp(String key) {
        String packageName = prefs.getString(key + " PackageName", null);
        String activityName = prefs.getString(key + " ActivityName", null);
        if (packageName != null) {
            try {
                launchApp(packageName, activityName, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } catch (AndroidRuntimeException e) {
                e.printStackTrace();
                try {
                    launchApp(packageName, activityName, Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works on the music stream: "plus" and "minus" step one unit, while "max" and "min" jump to
     * the ends. Codes 21, 22, 28 and 29 show their toast only when toasts are enabled. Codes 44,
     * 45, 50 and 51 always show it.
     */
    void adjustVolume(String mode, int action) {
        try {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (StringUtils.equals(mode, "plus")) {
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Below max - 1, it raises one step and shows the new level, so volume 10 of 15
                // reports 11. At max - 1 it raises once more but shows the maximum message, and at
                // max it only shows that message.
                if (streamVolume < streamMaxVolume - 1) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    String message = getResources().getString(R.string.action21);
                    streamVolume++;
                    if (action == 21) {
                        showToastIfEnabled(message + " : " + streamVolume);
                    } else {
                        showToast(message + " : " + streamVolume);
                    }
                } else {
                    if (streamVolume == streamMaxVolume - 1) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    }
                    showResourceText(R.string.volume_max, Toast.LENGTH_SHORT);
                }
            } else if (StringUtils.equals(mode, "minus")) {
                // Above 1, it lowers one step and shows the new level. At 1 it lowers to 0 and
                // shows the minimum message, and at 0 it only shows that message.
                if (streamVolume > 1) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    String message = getResources().getString(R.string.action22);
                    streamVolume--;
                    if (action == 22) {
                        showToastIfEnabled(message + " : " + streamVolume);
                    } else {
                        showToast(message + " : " + streamVolume);
                    }
                } else {
                    if (streamVolume == 1) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    }
                    showResourceText(R.string.volume_min, Toast.LENGTH_SHORT);
                }
            } else if (StringUtils.equals(mode, "max")) {
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (streamVolume < streamMaxVolume) {
                    // setStreamVolume jumps straight to the top. When already there, only the
                    // untoggled message is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, AudioManager.FLAG_PLAY_SOUND);
                    if (action == 28) {
                        showResourceToast(R.string.volume_max);
                    } else {
                        showResourceMessage(R.string.volume_max);
                    }
                } else {
                    showResourceText(R.string.volume_max, Toast.LENGTH_SHORT);
                }
            } else if (StringUtils.equals(mode, "min")) {
                if (streamVolume > 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    if (action == 29) {
                        showResourceToast(R.string.volume_min);
                    } else {
                        showResourceMessage(R.string.volume_min);
                    }
                } else {
                    showResourceText(R.string.volume_min, Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setupLeftEdgeView for the top-right corner, anchored at TOP | END and using the
     * right-corner preference keys.
     */
    public void setupRightEdgeView(boolean holdEnabled) {
        if (canDrawOverlays()) {
            boolean enabled = prefs.getBoolean(GestureSettingKeys.cornerTopRightStartKey, false);
            if (enabled && rightView == null) {
                loadActionsFor(GestureSettingKeys.topRightPrefix, 4);
                loadActionsFromPrefs(holdEnabled, GestureSettingKeys.topRightPrefix, 9);
                rightView = new View(this);
                rightView.setOnTouchListener(edgeTouchListener);
                applyBackground(GestureSettingKeys.topRightPrefix,
                        prefs.getInt(GestureSettingKeys.cornerTopRightColorKey, GestureSettingKeys.colorWhiteAlt),
                        prefs.getInt(GestureSettingKeys.cornerTopRightBorderColorKey, GestureSettingKeys.colorBlack),
                        prefs.getInt(GestureSettingKeys.cornerTopRightBorderSizeKey, GestureSettingKeys.defaultBorderSize));
                hideIfPaused(rightView);
                int size = prefs.getInt(GestureSettingKeys.cornerTopRightSizeKey, 60);
                rightParams = createEdgeParams();
                rightParams.gravity = Gravity.TOP | Gravity.END;
                rightParams.height = size;
                rightParams.width = size;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rightView != null) {
                            windowManager.addView(rightView, rightParams);
                            hideAfterTouch(rightView);
                        }
                    }
                }, 500L);
            } else if (!enabled) {
                removeRightView();
            }
        }
    }

    /**
     * An empty default turns the watched-app check in onAccessibilityEvent off.
     */
    public void reloadWatchedPackages()
    {
        watchedPackages = prefs.getString(GestureSettingKeys.disableApplicationKey, "");
    }

    /**
     * Clamps x to the bar width and scales it. The normal range is 0..255, so x 200 on a 400 px
     * bar gives 127. The extended range is -100..255: x 0 gives -100 and x 100 gives 88 - 100 =
     * -12. Negative values go to the dim overlay.
     */
    void setBrightnessLevel(int x) {
        if (x < 0) {
            x = 0;
        } else if (x > topParams.width) {
            x = topParams.width;
        }
        // the extended range goes below zero to dim the screen with an overlay
        int level = extendedBrightness ? x * 355 / topParams.width - 100 : x * 255 / topParams.width;
        try {
            setBrightness(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 11 on the touched view. Hiding sets alpha 0 and the hidden flag, which stops later
     * touches and setAllAlpha from making it opaque. Showing clears the flag, shows the view fully
     * and starts the usual fade. The view stays touchable while transparent.
     */
    void toggleViewAlpha(View view) {
        try {
            if (view == topView) {
                if (topHidden) {
                    topHidden = false;
                    showViewFully(view);
                    hideAfterTouch(view);
                    showResourceToast(R.string.action11_off);
                } else {
                    topHidden = true;
                    view.setAlpha(0.0f);
                    showResourceToast(R.string.action11_on);
                }
            } else if (view == leftView) {
                if (leftHidden) {
                    leftHidden = false;
                    showViewFully(view);
                    hideAfterTouch(view);
                    showResourceToast(R.string.action11_off);
                } else {
                    leftHidden = true;
                    view.setAlpha(0.0f);
                    showResourceToast(R.string.action11_on);
                }
            } else if (view == rightView) {
                if (rightHidden) {
                    rightHidden = false;
                    showViewFully(view);
                    hideAfterTouch(view);
                    showResourceToast(R.string.action11_off);
                } else {
                    rightHidden = true;
                    view.setAlpha(0.0f);
                    showResourceToast(R.string.action11_on);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the URI stored under the gesture key followed by " URI". A SecurityException, thrown
     * when the target needs a permission this app lacks, shows a message and opens this app's
     * details page. An AndroidRuntimeException retries with the new-task flag, and anything else
     * is logged.
     */
    void launchSavedUri(String key) {
        String uri = prefs.getString(key + " URI", null);
        if (uri != null) {
            try {
                launchUri(uri, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } catch (SecurityException e) {
                e.printStackTrace();
                showResourceText(R.string.permission_call, Toast.LENGTH_LONG);
                startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (AndroidRuntimeException e) {
                e.printStackTrace();
                try {
                    launchUri(uri, Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies only to the exact target "Top " and only once the bar exists. The height is used as
     * given, in pixels.
     */
    public void setTopHeight(String target, int height)
    {
        if (StringUtils.equals(target, "Top ") && topView != null) {
            topParams.height = height;
            windowManager.updateViewLayout(topView, topParams);
        }
    }

    /**
     * Hides or shows every existing view at once, with the same alpha and flag rules as
     * toggleViewAlpha. The toast, when enabled, is shown before the change.
     */
    void setAllHidden(boolean hidden) {
        if (hidden) {
            showToastIfEnabled(getResources().getString(R.string.action35_on));
        } else {
            showToastIfEnabled(getResources().getString(R.string.action35_off));
        }
        try {
            if (topView != null) {
                if (!hidden) {
                    topHidden = false;
                    showViewFully(topView);
                    hideAfterTouch(topView);
                } else {
                    topHidden = true;
                    topView.setAlpha(0.0f);
                }
            }
            if (leftView != null) {
                if (!hidden) {
                    leftHidden = false;
                    showViewFully(leftView);
                    hideAfterTouch(leftView);
                } else {
                    leftHidden = true;
                    leftView.setAlpha(0.0f);
                }
            }
            if (rightView != null) {
                if (!hidden) {
                    rightHidden = false;
                    showViewFully(rightView);
                    hideAfterTouch(rightView);
                } else {
                    rightHidden = true;
                    rightView.setAlpha(0.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also obtains windowManager, so it must run before any view is added. In portrait, width is
     * the short side; otherwise height is.
     */
    void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        portrait = isPortrait();
        if (portrait) {
            screenShortSide = metrics.widthPixels;
            screenLongSide = metrics.heightPixels;
        } else {
            screenShortSide = metrics.heightPixels;
            screenLongSide = metrics.widthPixels;
        }
    }

    /**
     * Non-negative levels detach the dim overlay and write the level. Negative levels set the
     * overlay's opacity, attach it and write 0, so the screen sits at its lowest level under the
     * overlay.
     */
    void setBrightness(int level) {
        if (level >= 0) {
            try {
                removeDimView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setDimAlpha(level);
            addDimView();
            level = 0;
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
    }

    /**
     * Cancels the view's pending fade before making it opaque, so a fade scheduled by an earlier
     * touch cannot hide it during this one.
     */
    void showViewFully(View view) {
        try {
            if (view == topView) {
                topFadeHandler.removeMessages(0);
            } else if (view == leftView) {
                leftFadeHandler.removeMessages(0);
            } else if (view == rightView) {
                rightFadeHandler.removeMessages(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setAlpha(1.0f);
    }

    /**
     * The width is a percentage of the current screen width, so 40 on a 1080 px wide screen gives
     * 432 px.
     */
    public void setTopWidth(String target, int width)
    {
        if (StringUtils.equals(target, "Top ") && topView != null) {
            topParams.width = getCurrentWidth() * width / 100;
            windowManager.updateViewLayout(topView, topParams);
        }
    }

    /**
     * Updates touchEnabled and fadeEnabled, then sets alpha directly on the views that are not
     * user-hidden and on GestureService's views. It uses 0 when fading is on but not yet applied,
     * and 1 when it is off but still applied. fadeState is not changed here.
     */
    public void setExtendTouch(boolean setTouchEnabled) {
        touchEnabled = setTouchEnabled;
        updateOverlayState();
        if (fadeEnabled && !fadeState) {
            setAllAlpha(0);
            if (GestureService.instance != null) {
                GestureService.instance.setViewAlpha(0);
            }
        } else if (!fadeEnabled && fadeState) {
            setAllAlpha(1);
            if (GestureService.instance != null) {
                GestureService.instance.setViewAlpha(1);
            }
        }
    }

    /**
     * Must run in onCreate, before enableGestures checks the store for release.
     */
    void initGestureStore() {
        gestureStore = new GestureHelper(this, GestureSettingKeys.accessibilityServiceName);
    }

    /**
     * Converts a negative level into overlay opacity at 0.007 per step, capped at 0.7: -12 gives
     * 0.084 and -100 gives 0.7. It needs dimView, which setupTopView creates only from Lollipop
     * on.
     */
    void setDimAlpha(int level) {
        float alpha = level * -0.007f;
        float clampedAlpha = alpha > 0.7f ? 0.7f : alpha;
        dimView.setAlpha(clampedAlpha);
    }

    /**
     * Posts a one-second runnable on the view's fade handler. The null check covers the view being
     * removed in the meantime. Repeated calls queue several runnables, and showViewFully cancels
     * all of them.
     */
    void fadeOutView(View view) {
        if (view == topView) {
            topFadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (topView != null) {
                        topView.setAlpha(0.0f);
                    }
                }
            }, 1000L);
        } else if (view == leftView) {
            leftFadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (leftView != null) {
                        leftView.setAlpha(0.0f);
                    }
                }
            }, 1000L);
        } else if (view == rightView) {
            rightFadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rightView != null) {
                        rightView.setAlpha(0.0f);
                    }
                }
            }, 1000L);
        }
    }

    /**
     * The vertical offset is in pixels from the top, used as given.
     */
    public void setTopY(String target, int y) {
        if (StringUtils.equals(target, "Top ") && topView != null) {
            topParams.y = y;
            windowManager.updateViewLayout(topView, topParams);
        }
    }

    public void setToastEnabled(boolean enabled) {
        toastEnabled = enabled;
    }

    public GestureHelper getGestureStore()
    {
        return gestureStore;
    }

    /**
     * Shows a short toast only when toasts are enabled. Most action confirmations go through here.
     */
    public void showResourceToast(int resource) {
        if (toastEnabled) {
            showResourceText(resource, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The position is a percentage where 50 is centred, since gravity centres horizontally. 75 on
     * a 1080 px wide screen gives x = 270.
     */
    public void setTopX(String target, int position) {
        if (StringUtils.equals(target, "Top ") && topView != null) {
            topParams.x = getCurrentWidth() * (position - 50) / 100;
            windowManager.updateViewLayout(topView, topParams);
        }
    }

    /**
     * Turning the feature off detaches the overlay at once, so the screen is not left dimmed.
     */
    public void setExtendedBrightness(boolean enabled) {
        extendedBrightness = enabled;
        if (!enabled) {
            removeDimView();
        }
    }

    /**
     * Reads whether hold gestures are on and rebuilds the overlays with that flag.
     */
    public void reloadGestures() {
        enableGestures(prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false));
    }

    /**
     * Always shows the message as a short toast; the codes whose feedback ignores toastEnabled use
     * this.
     */
    void showResourceMessage(int resource) {
        showResourceText(resource, Toast.LENGTH_SHORT);
    }

    /**
     * Corners stay square: one size sets both width and height. A target other than the two corner
     * prefixes, or a corner not yet created, changes nothing.
     */
    public void setCornerSize(String target, int size) {
        if (StringUtils.equals(target, GestureSettingKeys.topLeftPrefix)) {
            if (leftView != null) {
                leftParams.height = size;
                leftParams.width = size;
                windowManager.updateViewLayout(leftView, leftParams);
            }
        } else if (StringUtils.equals(target, GestureSettingKeys.topRightPrefix) && rightView != null) {
            rightParams.height = size;
            rightParams.width = size;
            windowManager.updateViewLayout(rightView, rightParams);
        }
    }

    // zero-width full-height view whose height tells whether the screen is in full screen mode
    public void setupLayoutWatchView() {
        // Built once. The not-focusable and not-touch-modal flags keep it from taking input or
        // focus, and its zero width keeps it out of the way. Each of its layout passes calls
        // onLayoutChange.
        if (canDrawOverlays() && layoutWatchView == null) {
            layoutWatchView = new View(this);
            layoutWatchView.addOnLayoutChangeListener(this);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(layoutWatchView, params);
        }
    }

    void toggleFlashlight(int action) {
        try {
            if (hasCameraPermission()) {
                int resource = R.string.action9_off;
                // The open camera is kept in the field while the torch is on, and the next call
                // (or onDestroy) stops and releases it.
                if (camera == null) {
                    camera = Camera.open();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    resource = R.string.action9_on;
                } else {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // Code 9 shows the toast only if toasts are enabled, while 43 always shows it. A
                // failure shows the failure toast only if toasts are enabled.
                if (action == 9) {
                    showResourceToast(resource);
                } else if (action == 43) {
                    showResourceMessage(resource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showResourceToast(R.string.action9_fail);
        }
    }

    /**
     * Uses the static context, so it works only while the service is alive. Any failure is logged.
     */
    void showToastMessage(String message, int duration) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, message, duration);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the top bar once when enabled. The height defaults to 60 px, the width to 40% of the
     * current width, and the position to the top edge, centred. The bar is added 500 ms later
     * behind a null check, like the corners, and it is removed when disabled.
     */
    public void setupTopView() {
        if (canDrawOverlays()) {
            boolean enabled = prefs.getBoolean(GestureSettingKeys.brightnessStartKey, false);
            if (enabled && topView == null) {
                loadTopActions(5);
                topView = new View(this);
                topView.setOnTouchListener(topTouchListener);
                applyBackground("Top ",
                        prefs.getInt(GestureSettingKeys.brightnessColorKey, GestureSettingKeys.colorWhiteAlt),
                        prefs.getInt(GestureSettingKeys.brightnessBorderColorKey, GestureSettingKeys.colorBlack),
                        prefs.getInt(GestureSettingKeys.brightnessBorderSizeKey, GestureSettingKeys.defaultBorderSize));
                hideIfPaused(topView);
                int width = getCurrentWidth();
                topParams = createEdgeParams();
                topParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                topParams.height = prefs.getInt(GestureSettingKeys.brightnessHeightKey, 60);
                topParams.width = prefs.getInt(GestureSettingKeys.brightnessWidthKey, 40) * width / 100;
                topParams.y = prefs.getInt(GestureSettingKeys.brightnessPositionYKey, 0);
                // The x offset is measured from the centre: preference 50 gives 0, and 60 on a
                // 1080 px wide screen gives 108.
                topParams.x = width * (prefs.getInt(GestureSettingKeys.brightnessPositionXKey, 50) - 50) / 100;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (topView != null) {
                            windowManager.addView(topView, topParams);
                            hideAfterTouch(topView);
                        }
                    }
                }, 500L);
                // Before Lollipop, extendedBrightness stays false and dimView is not created, so
                // setBrightnessLevel keeps levels at 0 or above unless setExtendedBrightness turns
                // the feature on.
                extendedBrightness = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    extendedBrightness = prefs.getBoolean(GestureSettingKeys.brightnessSoftwareLevelKey, false);
                    dimView = new View(this);
                    dimView.setBackgroundColor(getResources().getColor(R.color.black));
                    dimView.setAlpha(0.0f);
                    // The dim overlay covers the whole screen, laid out without limits, and takes
                    // neither focus nor touches. It stays detached until a negative level calls
                    // addDimView.
                    dimParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                    dimParams.gravity = Gravity.TOP | Gravity.START;
                }
            } else if (!enabled) {
                removeTopView();
            }
        }
    }

    /**
     * Reads the current state and sets the opposite. Code 16 shows the toast only if toasts are
     * enabled, 38 always shows it, and 53 shows it when enabled and also reports the new state to
     * ControlCenterService.
     */
    void toggleWifi(int action) {
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            boolean enable = !wifiManager.isWifiEnabled();
            wifiManager.setWifiEnabled(enable);
            int resource = R.string.action16_off;
            if (enable) {
                resource = R.string.action16_on;
            }
            if (action == 16) {
                showResourceToast(resource);
            } else if (action == 38) {
                showResourceMessage(resource);
            } else if (action == 53) {
                showResourceToast(resource);
                ControlCenterService.instance.setWifiState(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is set to null even when removeView throws, so setupTopView can build a new bar
     * later. The dim overlay is detached as well.
     */
    void removeTopView() {
        if (topView != null) {
            try {
                windowManager.removeView(topView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                topView = null;
            }
        }
        removeDimView();
    }

    /**
     * The message starts as "on" and switches to "off" when the adapter was enabled. Code 54
     * reports the new state, the opposite of what was read, to ControlCenterService.
     */
    void toggleBluetooth(int action) {
        int resource = R.string.action17_on;
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean enabled = defaultAdapter.isEnabled();
            if (enabled) {
                defaultAdapter.disable();
                resource = R.string.action17_off;
            } else {
                defaultAdapter.enable();
            }
            if (action == 17) {
                showResourceToast(resource);
            } else if (action == 39) {
                showResourceMessage(resource);
            } else if (action == 54) {
                showResourceToast(resource);
                ControlCenterService.instance.setBluetoothState(!enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before removeView, so a failed removal does not leave it claiming the
     * overlay is attached.
     */
    void removeDimView() {
        try {
            if (dimAttached) {
                dimAttached = false;
                windowManager.removeView(dimView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the global auto-sync switch. Code 55 also reports the new state to
     * ControlCenterService.
     */
    void toggleAutoSync(int action) {
        try {
            boolean enable = !ContentResolver.getMasterSyncAutomatically();
            ContentResolver.setMasterSyncAutomatically(enable);
            int resource = R.string.action18_off;
            if (enable) {
                resource = R.string.action18_on;
            }
            if (action == 18) {
                showResourceToast(resource);
            } else if (action == 40) {
                showResourceMessage(resource);
            } else if (action == 55) {
                showResourceToast(resource);
                ControlCenterService.instance.setSyncState(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike toggleAutoBrightness, this only sets automatic mode and never switches it back.
     */
    void setAutoBrightness() {
        if (canWriteSettings()) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            showResourceToast(R.string.brightness_auto);
        } else {
            showResourceText(R.string.permission_brightness, Toast.LENGTH_LONG);
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * Cycles the ringer: silent or vibrate becomes normal, and normal becomes vibrate. Any other
     * mode is left unchanged and reported with the ring message. From M on, without notification
     * policy access, it opens that settings page and returns without changing anything.
     */
    void toggleRingerMode(int action) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                try {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        showResourceText(R.string.permission_disturb, Toast.LENGTH_LONG);
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int resource = R.string.action19_ring;
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    resource = R.string.action19_vib;
                    break;
                default:
                    break;
            }
            if (action == 19) {
                showResourceToast(resource);
            } else if (action == 41) {
                showResourceMessage(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the pending brightness-drag start, so a release before holdDelay cannot turn into a
     * drag.
     */
    void cancelBrightnessHold() {
        try {
            brightnessHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats 1 as rotation on: a current 1 writes 0, and any other value writes 1. Code 57 passes
     * the written value to ControlCenterService.
     */
    void toggleAutoRotate(int action) {
        int rotation = 1;
        try {
            if (canWriteSettings()) {
                int resource;
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    resource = R.string.action23_off;
                    rotation = 0;
                } else {
                    resource = R.string.action23_on;
                }
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotation);
                if (action == 23) {
                    showResourceToast(resource);
                } else if (action == 42) {
                    showResourceMessage(resource);
                } else if (action == 57) {
                    showResourceToast(resource);
                    ControlCenterService.instance.setRotationState(rotation);
                }
            } else {
                showResourceText(R.string.permission_rotate, Toast.LENGTH_LONG);
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaching twice would fail, so the flag guards the call and is set only after addView
     * succeeds.
     */
    void addDimView() {
        if (!dimAttached) {
            windowManager.addView(dimView, dimParams);
            dimAttached = true;
        }
    }

    public void setNotificationState(int visibility)
    {
        // notificationShown is true while paused, that is, while the views are GONE. hideIfPaused
        // and setInWatchedApp both read it.
        notificationShown = visibility == View.GONE;
        applyVisibility(visibility);
    }

    /**
     * Runs only for window-state changes and only when packages are listed. A package differing
     * from the last one, other than the excluded Google service package, is checked against the
     * list after the class filter. Entering a listed package hides views and leaving it shows them
     * again, each only on the transition.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            if (watchedPackages.length() > 0 && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                String packageName = event.getPackageName().toString();
                if (!StringUtils.equals(lastPackage, packageName) && !StringUtils.equals(packageName, "com.google.android.gms")) {
                    String className = event.getClassName().toString();
                    NoOpUtil.doNothing(logTag, "\ud328\ud0a4\uc9c0 : " + packageName + " / \ud074\ub798\uc2a4 : " + className);
                    // ignore widgets, dialogs and the keyboard so only real app windows count
                    if (!StringUtils.contains(className, "android.widget.") && !StringUtils.contains(className, "android.view.")
                            && !StringUtils.equals(className, "android.inputmethodservice.SoftInputWindow")
                            && (!StringUtils.equals(className, "android.app.Dialog") || !StringUtils.equals(packageName, "com.android.systemui"))) {
                        // The list is split on runs of characters other than letters, digits,
                        // underscore and dot, and names must match exactly. For example, "a.b,
                        // c.d" yields a.b and c.d.
                        if (Arrays.asList(watchedPackages.split("[^\\w.]+")).contains(packageName)) {
                            if (!inWatchedApp) {
                                setInWatchedApp(View.GONE);
                            }
                        } else if (inWatchedApp) {
                            setInWatchedApp(View.VISIBLE);
                        }
                        // Only windows that pass the class filter update lastPackage, so dialogs
                        // and keyboards do not count as switching apps.
                        lastPackage = packageName;
                    }
                } else {
                    NoOpUtil.doNothing(logTag, "\ud328\ud0a4\uc9c0 : " + packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context is set first because the tile update and later toasts use it. initScreenSize also
     * obtains the window manager that the views need after connection.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        setResumeTile();
        loadPreferences();
        initScreenSize();
        initGestureStore();
    }

    /**
     * The views are built only once the system connects the service, using the stored hold-gesture
     * flag.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        reloadGestures();
    }

    /**
     * Tears down in order: the tile goes inactive, the pause notification is cancelled, the camera
     * is released, GestureService is stopped and the overlays are removed. windowManager and
     * context are cleared last because those steps use them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            setPauseTile();
            if (notificationShown) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(GestureSettingKeys.pauseNotificationId);
                notificationShown = false;
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
            stopService(new Intent(context, GestureService.class));
            removeTopView();
            removeLeftView();
            removeRightView();
            if (layoutWatchView != null) {
                try {
                    windowManager.removeView(layoutWatchView);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    layoutWatchView = null;
                }
            }
            windowManager = null;
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterrupt() {}

    /**
     * Handles two things on every layout pass of the watch view. On a rotation, it flips portrait
     * and reapplies the top bar's percentage width and offset to the new width, then passes the
     * new size to GestureService. On every pass, it recomputes full screen and fading.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (portrait != isPortrait()) {
            portrait = !portrait;
            int height = getCurrentHeight();
            int width = getCurrentWidth();
            try {
                if (topView != null) {
                    // Width and offset are recomputed from the stored percentages rather than
                    // scaled from the old pixels, so repeated rotations do not drift.
                    topParams.width = prefs.getInt(GestureSettingKeys.brightnessWidthKey, 40) * width / 100;
                    topParams.x = (prefs.getInt(GestureSettingKeys.brightnessPositionXKey, 50) - 50) * width / 100;
                    windowManager.updateViewLayout(topView, topParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (GestureService.instance != null) {
                    GestureService.instance.updateScreenSize(height, width);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (layoutWatchView != null) {
            // Full screen means the watch view is at least as tall as the screen in the current
            // orientation.
            topOverlayFull = layoutWatchView.getHeight() >= getCurrentHeight();
            updateOverlayState();
            // Fading is off but still applied, so the views that are not user-hidden become opaque
            // and the state flips. In the opposite case, they are scheduled to fade and the state
            // flips.
            if (!fadeEnabled && fadeState) {
                if (topView != null && !topHidden) {
                    showViewFully(topView);
                }
                if (leftView != null && !leftHidden) {
                    showViewFully(leftView);
                }
                if (rightView != null && !rightHidden) {
                    showViewFully(rightView);
                }
                toggleFadeState();
            } else if (fadeEnabled && !fadeState) {
                if (topView != null && !topHidden) {
                    fadeOutView(topView);
                }
                if (leftView != null && !leftHidden) {
                    fadeOutView(leftView);
                }
                if (rightView != null && !rightHidden) {
                    fadeOutView(rightView);
                }
                toggleFadeState();
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    void removeLeftView() {
        if (leftView != null) {
            try {
                windowManager.removeView(leftView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                leftView = null;
            }
        }
    }

    /**
     * Sets visibility on the existing views and always forwards it to GestureService. While paused
     * or outside a watched app, all three views change. Inside a watched app and not paused, only
     * views chosen by the per-view disable settings change. Clearing the re-show handler first
     * stops an earlier hideThenShow from undoing the new state.
     */
    void applyVisibility(int visibility) {
        boolean applyRight = true;
        boolean applyLeft;
        boolean applyTop;
        // inside a watched app only the views chosen in the settings are changed
        if (!notificationShown && inWatchedApp) {
            applyTop = prefs.getBoolean(GestureSettingKeys.disableBrightnessBarKey, true);
            applyLeft = prefs.getBoolean(GestureSettingKeys.disableTopLCornerKey, true);
            boolean hideRight = prefs.getBoolean(GestureSettingKeys.disableTopRCornerKey, true);
            // Resuming inside a watched app brings back only views not disabled for it. With the
            // top bar's setting true and the left's false, only the left corner is shown, and the
            // right one is shown only if its own setting is false.
            if (visibility == View.VISIBLE) {
                applyTop = !applyTop;
                applyLeft = !applyLeft;
                if (hideRight) {
                    applyRight = false;
                }
            } else {
                // Entering a watched app hides just the views whose setting is true, and all three
                // settings default to true.
                applyRight = hideRight;
            }
        } else {
            applyLeft = true;
            applyTop = true;
        }
        if (topView != null && applyTop) {
            topShowHandler.removeMessages(0);
            topView.setVisibility(visibility);
        }
        if (leftView != null && applyLeft) {
            leftShowHandler.removeMessages(0);
            leftView.setVisibility(visibility);
        }
        if (rightView != null && applyRight) {
            rightShowHandler.removeMessages(0);
            rightView.setVisibility(visibility);
        }
        GestureService.instance.setViewVisibility(visibility);
    }

    void removeRightView() {
        if (rightView != null) {
            try {
                windowManager.removeView(rightView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                rightView = null;
            }
        }
    }

    /**
     * Sends a press and release of the media key one millisecond apart, timestamped on the uptime
     * clock. The toast matches the key and appears only if toasts are enabled.
     */
    void dispatchMediaKey(int keyCode) {
        try {
            long eventTime = SystemClock.uptimeMillis() - 1L;
            KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
            audioManager.dispatchMediaKeyEvent(downEvent);
            long upTime = eventTime + 1L;
            KeyEvent upEvent = new KeyEvent(upTime, upTime, KeyEvent.ACTION_UP, keyCode, 0);
            audioManager.dispatchMediaKeyEvent(upEvent);
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                showResourceToast(R.string.action30);
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                showResourceToast(R.string.action31);
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                showResourceToast(R.string.action32);
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                showResourceToast(R.string.action33);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared params for the top bar and corners. The WRAP_CONTENT size is always replaced by the
     * caller, and the views never take focus.
     */
    WindowManager.LayoutParams createEdgeParams() {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    /**
     * Applies 0 or 1 as the alpha to each existing view that the user has not hidden with action
     * 11.
     */
    void setAllAlpha(int alpha) {
        if (topView != null && !topHidden) {
            topView.setAlpha(alpha);
        }
        if (leftView != null && !leftHidden) {
            leftView.setAlpha(alpha);
        }
        if (rightView != null && !rightHidden) {
            rightView.setAlpha(alpha);
        }
    }

    void cancelLeftHold() {
        try {
            leftHoldHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect on the next vibrate call. A value of 0 or less disables vibration.
     */
    public void setVibrateStrength(int strength) {
        vibrateStrength = strength;
    }

    void cancelRightHold() {
        try {
            rightHoldHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records whether a watched app is in front. While paused, the views stay GONE and only the
     * flag changes, so the next resume applies the watched-app choices.
     */
    public void setInWatchedApp(int visibility) {
        inWatchedApp = visibility == View.GONE;
        if (!notificationShown) {
            applyVisibility(visibility);
        }
    }

    /**
     * Level 4 vibrates for 20 ms.
     */
    public void vibrate() {
        if (vibrateStrength > 0) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateStrength * 5);
        }
    }

    /**
     * Presses recents twice, 300 ms apart, on a fresh handler of the calling thread.
     */
    void switchToPreviousApp() {
        performGlobalAction(GLOBAL_ACTION_RECENTS);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            }
        }, 300L);
    }

    /**
     * lockNow is called only while ForceLockReceiver is an active device admin. Otherwise a long
     * message asks for that permission.
     */
    void lockScreen() {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (devicePolicyManager.isAdminActive(new ComponentName(this, ForceLockReceiver.class))) {
                devicePolicyManager.lockNow();
            } else {
                showToastMessage(getResources().getString(R.string.permission_device_toast), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs write-settings permission. With it, it starts ScreenOffService, goes home and closes
     * the control center. Without it, it closes the control center and opens the permission page.
     */
    void turnScreenOff() {
        if (canWriteSettings()) {
            try {
                context.startService(new Intent(context, ScreenOffService.class));
                performGlobalAction(GLOBAL_ACTION_HOME);
                closeControlCenter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            closeControlCenter();
            showResourceText(R.string.permission_screen_off, Toast.LENGTH_LONG);
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * Only acts when ControlCenterService is running, and any failure while closing is logged.
     */
    void closeControlCenter() {
        try {
            if (ControlCenterService.instance != null) {
                NoOpUtil.doNothing(logTag, "\uc81c\uc5b4\uc13c\ud130 \ubdf0 \uc885\ub8cc");
                ControlCenterService.instance.closeView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the shared hidden state and applies it here and in GestureService. It vibrates again,
     * on top of the vibration performGestureAction already gave.
     */
    void toggleAllHidden()
    {
        vibrate();
        allHidden = !allHidden;
        setAllHidden(allHidden);
        GestureService.instance.setAllHidden(allHidden);
    }
}
