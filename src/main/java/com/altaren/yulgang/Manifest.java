/*
 * Holds the app-specific permission name string used for cloud-to-device messaging.
 */
package com.altaren.yulgang;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.altaren.yulgang.permission.C2D_MESSAGE";
    }
}
