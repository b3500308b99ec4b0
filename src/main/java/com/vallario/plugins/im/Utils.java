/*
 * Treats only null and the exact empty string as empty; whitespace counts as content.
 */
package com.vallario.plugins.im;

public class Utils {

    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

}
