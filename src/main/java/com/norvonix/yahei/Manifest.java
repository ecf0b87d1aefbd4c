/*
 * Exposes two permission names as string constants so code can refer to them without repeating the
 * literals.
 */
package com.norvonix.yahei;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        public static final String MIPUSH_RECEIVE = "com.norvonix.yahei.permission.MIPUSH_RECEIVE";
    }
}
