/*
 * Declares the package's C2D_MESSAGE permission name as a constant.
 */
package com.telnerex.tlifeandroid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telnerex.tlifeandroid.permission.C2D_MESSAGE";
    }
}
