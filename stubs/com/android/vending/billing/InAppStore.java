// Stand-in for the app store's in-app billing service, which is not rebuilt here. It answers
// unpaid: a product counts as owned only after a test's own call to setOwnedForTest.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class InAppStore {
    static final Map<String, String> owned = new HashMap<>();

    /** Whether the product is owned. */
    public static boolean isOwned(String product) {
        return owned.containsKey(product);
    }

    /** Order info of an owned product, null when it is not owned. */
    public static String getOrderInfo(String product) {
        return owned.get(product);
    }

    /** Purchase request; answers purchased only for a product already owned. */
    public static boolean purchase(String product, String type) {
        return isOwned(product);
    }

    /** For tests only: marks the product owned with this order info, or unowned with null. */
    public static void setOwnedForTest(String product, String orderInfo) {
        if (orderInfo == null) owned.remove(product);
        else owned.put(product, orderInfo);
    }
}
