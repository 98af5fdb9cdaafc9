package com.app.skillist.gesturebar.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.vending.billing.InAppStore;
import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.BaseSettingsActivity;
import com.app.skillist.gesturebar.etc.GestureSettingKeys;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;

/**
 * In-app billing helper. On construction it asks the store whether the additional gesture (pro)
 * product is owned and reports the answer to the screen or service that made it.
 */
public class GestureHelper {

    Context context;
    boolean connected = true;

    /**
     * name only tells the callers apart (a screen passes its prefix); the store ignores it.
     */
    public GestureHelper(Context context, String name) {
        this.context = context;
        checkPurchase();
    }

    void checkPurchase() {
        String product = GestureSettingKeys.additionalGestureKey;
        boolean owned;
        String orderInfo;
        try {
            owned = InAppStore.isOwned(product);
            orderInfo = InAppStore.getOrderInfo(product);
        } catch (Exception e) {
            // The store can't answer: a screen falls back to its stored flag.
            e.printStackTrace();
            if (context instanceof BaseSettingsActivity)
                ((BaseSettingsActivity) context).loadProState();
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(GestureSettingKeys.settingsPrefsName, Context.MODE_PRIVATE);
        // An order info still stored while the product is not owned means the purchase is gone.
        boolean orderStored = null != prefs.getString(GestureSettingKeys.orderInfoKey, null);
        if (context instanceof BaseSettingsActivity) {
            BaseSettingsActivity activity = (BaseSettingsActivity) context;
            if (owned) {
                activity.applyProState(true, orderInfo);
            } else {
                if (orderStored)
                    activity.removeProVersion();
                activity.setProFlag(false);
            }
        } else if (context instanceof GestureAccessibilityService && !owned
                && prefs.getBoolean(GestureSettingKeys.additionalGestureKey, false)) {
            // The service reads only the pro flag, so a stale one is removed before it starts.
            ((GestureAccessibilityService) context).removePro();
        }
    }

    /**
     * Asks the store to buy the product; a completed purchase is reported like an owned one.
     */
    public void applyAction(String product, String type) {
        if (connected && InAppStore.purchase(product, type)) {
            checkPurchase();
        } else {
            Toast.makeText(context, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
        }
    }

    public void stop() {
        connected = false;
    }

    public void release() {
        stop();
    }
}
