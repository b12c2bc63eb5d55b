/*
 * Exposes the C2D_MESSAGE permission name as a constant.
 */
package com.fennera.tsu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fennera.tsu.permission.C2D_MESSAGE";
    }
}
