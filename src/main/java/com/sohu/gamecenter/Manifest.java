/*
 * Holds the app's custom permission name as a string constant that other code can reference.
 */
package com.sohu.gamecenter;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
