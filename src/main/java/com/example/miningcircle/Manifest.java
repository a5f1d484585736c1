/*
 * Declares the permission name constant used for push message delivery.
 */
package com.example.miningcircle;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.example.miningcircle.permission.JPUSH_MESSAGE";
    }
}
