/*
 * Holds app-wide configuration values and a logging helper whose output is gated by isDebug.
 */
package com.uber.driver.util;

import android.os.Environment;
import android.util.Log;

public class Constants {
    public static final boolean isDebug = true;
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String APP_NAME = "UberSearch";
    public static final String USERGROUP_ID = "5538eaa1e4b019188effdc65";
    public static final int PAGE_SIZE = 5;
    public static String DEBUG_INFO = "_DEBUG_INFO";
    public static String FILE_STORE_FILE_PATH = "/uber/";
    public static String DEFAULT_URL = "http://app-backend.example/mobile/";
    /**
     * Computed once at class load as the external storage root followed by "/uber/", so later
     * storage changes are not reflected.
     */
    public static String FILE_STORE_BASE_PATH = Environment.getExternalStorageDirectory()
            + FILE_STORE_FILE_PATH;
    public static String SALT = "YOUR_SALT";


    /**
     * isDebug is a compile-time constant true, so every call logs at verbose level; setting it
     * false makes this method a no-op.
     */
    public static void log(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }

    }

}
