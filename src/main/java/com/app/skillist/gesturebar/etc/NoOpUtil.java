/*
 * Offers one static method that takes two strings and does nothing with them.
 */
package com.app.skillist.gesturebar.etc;

public class NoOpUtil {
    public static final void doNothing(String first, String second) {
    }
}
