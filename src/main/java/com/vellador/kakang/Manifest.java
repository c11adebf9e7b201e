/*
 * Holds the push SDK permission name for this package as a constant.
 */
package com.vellador.kakang;

public final class Manifest {
    public static final class permission {
        public static final String kakang = "getui.permission.GetuiService.com.vellador.kakang";
    }
}
