/*
 * Holds permission name strings for the location service and push messages.
 */
package com.alvenia.wenjiang;

public final class Manifest { 
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.alvenia.wenjiang.permission.JPUSH_MESSAGE";
    }
}
