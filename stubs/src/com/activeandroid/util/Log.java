// Stand-in for ActiveAndroid's com.activeandroid.util.Log (the library is not served by any
// registry): writes to android.util.Log under the tag "ActiveAndroid".
package com.activeandroid.util;

public final class Log {

    private static final String TAG = "ActiveAndroid";

    private Log() {
    }

    public static int d(String msg) {
        return android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static int i(String msg) {
        return android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static int e(String msg) {
        return android.util.Log.e(TAG, String.valueOf(msg));
    }
}
