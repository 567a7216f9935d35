/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.lorrolia.footballization;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.lorrolia.footballization.permission.C2D_MESSAGE";
    }
}
