package alpha.xtractorxm360.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared across the app.
 */
public class Utilities {

    private static final String TAG = "Utilities";

    private static final int[] DAYS_IN_A_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Start times of the running startProfile calls, by name.
     */
    private static final Map<String, Long> profileStarts = new HashMap<>();

    /** Debug output line. */
    public static void println(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Debug output; logcat has no partial lines, so this logs like println. */
    public static void print(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Integer.parseInt after trimming; throws NumberFormatException on anything else.
     */
    public static int parseInt(String value) {
        return Integer.parseInt(value.trim());
    }

    /**
     * Double.parseDouble after trimming; throws NumberFormatException on anything else.
     */
    public static double parseDouble(String value) {
        return Double.parseDouble(value.trim());
    }

    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Upper-cases the first letter of each space-separated word and leaves the rest as it is.
     * For example, "battery voltage" gives "Battery Voltage".
     */
    public static String capitalizeEveryFirstLetter(String text) {
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = (c == ' ');
        }
        return result.toString();
    }

    /**
     * The power-supply date code (MMYY) for a PSSerial answer, or null when it can't be derived.
     * Nothing in the app defines where a serial number carries its date, so no code is derived and
     * PSDateCode stays as entered or extracted.
     */
    public static String processDateCode(String psSerial) {
        return null;
    }

    public static double calculateTempF(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    public static double calculateTempC(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    /**
     * The Activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Seconds from 2000-01-01 00:00:00 to the given time (month 1 to 12), as the device clock
     * counts them. Every fourth year from 2000 is a leap year, which holds until 2099; the leap
     * day is counted after February.
     */
    public static int getSecondsSince2000(int year, int month, int day, int hour, int minute, int second) {
        int days = 0;
        for (int y = 2000; y < year; y++) {
            days += (y % 4 == 0) ? 366 : 365;
        }
        for (int m = 1; m < month; m++) {
            days += DAYS_IN_A_MONTH[m - 1];
            if (m == 2 && (year % 4) == 0) {
                days++;
            }
        }
        days += day - 1;
        return days * 24 * 60 * 60 + hour * 60 * 60 + minute * 60 + second;
    }

    /** Starts timing the named piece of work; endProfile logs the elapsed time. */
    public static void startProfile(String name) {
        profileStarts.put(name, System.currentTimeMillis());
    }

    public static void endProfile(String name) {
        Long start = profileStarts.remove(name);
        if (start != null) {
            println(String.format("%s took %d ms", name, System.currentTimeMillis() - start));
        }
    }
}
