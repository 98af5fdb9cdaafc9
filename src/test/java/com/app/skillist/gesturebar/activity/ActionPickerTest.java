/*
 * Robolectric tests that drive the gesture action picker through the settings screens and check
 * what it writes to Host.prefs() and what the row then shows. Clicking a row opens a category
 * dialog, and pickCategory clicks one category: some categories store their action straight away,
 * others open a second list. The Application and Shortcut categories are tested against a fake
 * launcher activity and a simulated shortcut-creation round trip. The pro tests set InAppStore's
 * test ownership, and tearDown clears it, so no test sees another test's purchase.
 */
package com.app.skillist.gesturebar.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.android.vending.billing.InAppStore;
import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.service.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The action picker behind the gesture rows, and the pro gate in front of the pro rows. */
@RunWith(RobolectricTestRunner.class)
public class ActionPickerTest {
    /**
     * Indexed by the action number stored in prefs, so NAMES[action] is the text a row should show
     * for it.
     */
    static final String[] NAMES = GestureSettingKeys.getActionNames(false);

    @After
    public void tearDown() {
        // Undoes the ownership that ownedProUnlocksTheRowsAndShowsTheSavedAction sets.
        InAppStore.setOwnedForTest(GestureSettingKeys.additionalGestureKey, null);
    }

    static ShadowAlertDialog latest() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Taps the row and picks the category; returns the category's list, or null for a single action. */
    static ShadowAlertDialog pickCategory(View row, int category) {
        row.performClick();
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(categories).clickOnItem(category);
        // If no new dialog replaced the category list, the category acted without a second list
        // and null is returned; for example Shortcut (category 4) starts an activity instead.
        return ShadowAlertDialog.getLatestAlertDialog() == categories ? null : latest();
    }

    @Test
    public void eachPickerPositionStoresTheActionInGestureSettingKeysOrder() {
        // the action numbers of each category's list, as GestureSettingKeys' javadoc gives them
        int[][] expected = {{0}, {1, 2, 3, 4, 5, 6, 7, 8, 56, 10, 34, 37, 52},
                {16, 38, 17, 39, 18, 40, 9, 43, 23, 42, 19, 41, 48, 49}, null, null,
                {27, 12, 46, 13, 35, 11}, {20, 21, 44, 22, 45, 28, 50, 29, 51}, {30, 31, 32, 33}, {24}, {25, 26}};
        BarBottomActivity a = SettingsScreensTest.open(BarBottomActivity.class);
        View row = a.findViewById(R.id.linear_singletap);
        String key = GestureSettingKeys.bottomPrefix + GestureSettingKeys.singleTapLabel;
        for (int c = 0; c < expected.length; c++) {
            if (expected[c] == null) continue; // Application and Shortcut: own tests
            List<Integer> stored = new ArrayList<>();
            // count starts at 1, so a category without a list runs once. On the first pass through
            // a list category it becomes the list's length, for example 13 for category 1, and
            // each position is then picked in turn, reopening both dialogs from the row every
            // time.
            int count = 1;
            for (int i = 0; i < count; i++) {
                ShadowAlertDialog list = pickCategory(row, c);
                if (list != null) {
                    count = list.getItems().length;
                    list.clickOnItem(i);
                }
                // A -1 default means nothing was stored, and NAMES[-1] would then throw and fail
                // the test.
                int action = Host.prefs().getInt(key, -1);
                stored.add(action);
                assertEquals(NAMES[action], SettingsScreensTest.text(a, R.id.textview_singletap_text));
                // The list label at position i must equal the stored action's name, which ties the
                // picker's order to the action numbers.
                if (list != null) assertEquals(list.getItems()[i], NAMES[action]);
            }
            // Order matters: for category 1, position 8 must store 56, not 9.
            assertArrayEquals(expected[c], stored.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    @Test
    public void applicationStoresThePickedAppsPackageAndActivity() {
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.NotesActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is given the label "Notes" and, below, a MAIN/LAUNCHER filter, so that it
        // can be listed among launchable apps.
        pm.addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(notes, launcher);

        BarBottomActivity a = SettingsScreensTest.open(BarBottomActivity.class);
        ShadowAlertDialog apps = pickCategory(a.findViewById(R.id.linear_swipeup), 3);
        // Picked by its label rather than by position, because the list can hold other installed
        // apps too.
        apps.clickOnItem(Arrays.asList(apps.getItems()).indexOf("Notes"));
        String key = GestureSettingKeys.bottomPrefix + GestureSettingKeys.swipeUpLabel;
        // Action 14 is missing from the table above because the Application category has its own
        // test; the package and activity are saved under the row key plus the suffixes below.
        assertEquals(14, Host.prefs().getInt(key, -1));
        assertEquals("org.example.notes", Host.prefs().getString(key + " PackageName", null));
        assertEquals("org.example.notes.NotesActivity", Host.prefs().getString(key + " ActivityName", null));
        assertEquals(NAMES[14], SettingsScreensTest.text(a, R.id.textview_swipeup_text));
    }

    @Test
    public void shortcutStoresTheIntentTheChosenAppCreates() {
        CornerBottomRightActivity a = SettingsScreensTest.open(CornerBottomRightActivity.class);
        assertNull(pickCategory(a.findViewById(R.id.linear_singletap), 4));
        ShadowActivity screen = shadowOf(a);
        // Shortcut takes two round trips: first pick an activity that creates shortcuts, then
        // launch it and read EXTRA_SHORTCUT_INTENT from its result.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent creator = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("org.example.notes", "org.example.notes.NewNote");
        screen.receiveResult(pick, Activity.RESULT_OK, creator);
        Intent create = screen.getNextStartedActivityForResult().intent;
        // The second request goes to the creator returned by the first result.
        assertEquals(creator.getComponent(), create.getComponent());
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://note/7"));
        screen.receiveResult(create, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target));
        String key = GestureSettingKeys.bottomRightPrefix + GestureSettingKeys.singleTapLabel;
        assertEquals(15, Host.prefs().getInt(key, -1));
        // The shortcut intent is stored as its toUri(0) string under the row key plus " URI".
        assertEquals(target.toUri(0), Host.prefs().getString(key + " URI", null));
        assertEquals(NAMES[15], SettingsScreensTest.text(a, R.id.textview_singletap_text));
    }

    @Test
    public void proRowsStayLockedWhenTheStoreAnswersUnpaid() {
        // A saved action on a pro row, which must stay hidden behind the placeholder while pro is
        // not owned.
        Host.prefs().edit().putInt(GestureSettingKeys.bottomLeftPrefix + GestureSettingKeys.longPressLabel, 5).commit();
        CornerBottomLeftActivity a = SettingsScreensTest.open(CornerBottomLeftActivity.class);
        assertEquals(a.proPlaceholders[0], SettingsScreensTest.text(a, R.id.textview_longpress_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageview_lock1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.textview_pro).getVisibility());
        a.findViewById(R.id.linear_longpress).performClick();
        // A locked row opens the purchase dialog instead of the picker.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no picker
        Dialog inApp = ShadowDialog.getLatestDialog();
        // With no ownership set in the test store, the purchase ends unpaid: the dialog closes, a
        // toast reports it, and the row stays locked.
        inApp.findViewById(R.id.button_positive).performClick();
        assertFalse(inApp.isShowing());
        assertEquals(a.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(Host.prefs().getBoolean(GestureSettingKeys.additionalGestureKey, false));
        assertEquals(a.proPlaceholders[0], SettingsScreensTest.text(a, R.id.textview_longpress_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageview_lock1).getVisibility());
    }

    @Test
    public void ownedProUnlocksTheRowsAndShowsTheSavedAction() {
        Host.prefs().edit().putInt(GestureSettingKeys.topRightPrefix + GestureSettingKeys.longPressLabel, 5).commit();
        // Ownership is set before the screen opens, and the screen then records the purchase flag
        // and the order id in prefs.
        InAppStore.setOwnedForTest(GestureSettingKeys.additionalGestureKey, "order-1");
        CornerTopRightActivity a = SettingsScreensTest.open(CornerTopRightActivity.class);
        assertEquals(NAMES[5], SettingsScreensTest.text(a, R.id.textview_longpress_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textview_pro).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imageview_lock1).getVisibility());
        assertTrue(Host.prefs().getBoolean(GestureSettingKeys.additionalGestureKey, false));
        assertEquals("order-1", Host.prefs().getString(GestureSettingKeys.orderInfoKey, null));
        a.findViewById(R.id.linear_longpress).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog()); // the picker
    }
}
