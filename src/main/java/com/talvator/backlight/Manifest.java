/*
 * Holds this package's custom permission name as a string constant.
 */
package com.talvator.backlight;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talvator.backlight.permission.C2D_MESSAGE";
    }
}
