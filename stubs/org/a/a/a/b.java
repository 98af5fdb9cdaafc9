// Stand-in for a renamed string-utilities class (org.a.a.a.b); hands on to commons-lang3 StringUtils.
package org.a.a.a;

import org.apache.commons.lang3.StringUtils;

public class b {
    /** Null-safe equality. */
    public static boolean a(CharSequence x, CharSequence y) {
        return StringUtils.equals(x, y);
    }

    /** Null-safe "x contains y". */
    public static boolean b(CharSequence x, CharSequence y) {
        return StringUtils.contains(x, y);
    }
}
