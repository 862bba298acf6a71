/*
 * Tracks a remote self-test: a status, the last exception caught, and elapsed seconds. Elapsed
 * time comes either from status text after a "Remote Self Test" marker or from a minutes-remaining
 * count measured against a fixed 600-second total. An elapsed value of -1 means unknown.
 */
package alpha.xtractorxm360.android.android.xtractor;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class SelfTestStatusResult {
    public enum EnumSelfTestStatus {
        COMPLETE,
        OFF,
        IN_PROGRESS,
        TIMED_OUT,
        ERROR,
        NOT_FOUND,
    }

    private final String DSM3_REMOTE_SELF_TEST_SUBSTR = "Remote Self Test";

    private int totalSeconds = 600; // 10 minutes
    private String minutesRemaining = "10";

    public EnumSelfTestStatus status = EnumSelfTestStatus.NOT_FOUND;
    public Exception e = null;

    private String value = null;
    /**
     * -1 marks no known elapsed time; it is set when the marker is missing or parsing fails.
     */
    private int secondsElapsed = -1;

    private DateTime startDate = null;

    public DateTime getStartDate() {
        return startDate;
    }

    public int getSecondsElapsed() {
        return secondsElapsed;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        calculateDerivedValues();
    }

    /**
     * Example: "Remote Self Test 0 days, 1 hour and 2 minutes and 3 seconds" becomes "0,1,2,3"
     * after "and" turns into commas and non-digits are removed, giving 3723 seconds.
     */
    private void calculateDerivedValues() {
        try {
            if (!value.contains(DSM3_REMOTE_SELF_TEST_SUBSTR)) {
                this.secondsElapsed = -1;
                return;
            }

            value.trim();

            // extract the part of the string that follows the self test marker
            int startIndex = value.indexOf(DSM3_REMOTE_SELF_TEST_SUBSTR) + DSM3_REMOTE_SELF_TEST_SUBSTR.length();
            CharSequence rawTime = value.subSequence(startIndex, value.length());
            // reduce the substring to comma separated days, hours, minutes and seconds
            String formatted = rawTime.toString();
            formatted.trim();
            formatted = formatted.replaceAll("\\W*((?i)and(?-i))\\W*", ",");
            formatted = formatted.replaceAll("[^0-9,]", "");
            // Exactly four leading numbers are needed; fewer throw and are caught below.
            String[] split = formatted.split(",");
            long days = Long.parseLong(split[0]);
            long hours = Long.parseLong(split[1]);
            long minutes = Long.parseLong(split[2]);
            long seconds = Long.parseLong(split[3]);
            long durationSeconds = TimeUnit.DAYS.toSeconds(days) + TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
            this.secondsElapsed = (int) durationSeconds;

            // The start time is counted back from the moment this runs, not from when the text was
            // produced.
            startDate = DateTime.now().minus(TimeUnit.SECONDS.toMillis(durationSeconds));
        }
        catch (Exception e) {
            Log.e("setValue()", e.getMessage());
            this.e = e;
            this.secondsElapsed = -1;
        }
    }

    public String getMinutesRemaining() {
        return minutesRemaining;
    }

    /**
     * Example: "4" means 240 seconds remain, so elapsed is 600 - 240 = 360. The text is stored
     * before parsing, so it is kept even when parsing fails.
     */
    public void calculateRemainingTime(String minutesRemaining) {
        try {
            this.minutesRemaining = minutesRemaining;

            // calculate the number of seconds remaining
            int minutesRemainingTotalSeconds = Integer.parseInt(minutesRemaining) * 60;
            long minutes = Long.parseLong(minutesRemaining);
            long durationSeconds = TimeUnit.MINUTES.toSeconds(minutes);
            this.secondsElapsed = this.totalSeconds - minutesRemainingTotalSeconds;
        }
        catch (Exception e) {
            Log.e("setValue()", e.getMessage());
            this.e = e;
            this.secondsElapsed = -1;
        }
    }
}
