/*
 * Holds the custom permission name used for JPush messages.
 */
package com.landedor.xue;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.landedor.xue.permission.JPUSH_MESSAGE";
    }
}
