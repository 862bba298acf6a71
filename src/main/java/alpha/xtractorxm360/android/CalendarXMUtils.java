/*
 * Formats the current date and time as strings, and converts between short month names and
 * two-digit month numbers. Each instance captures one moment in its calendar field when it is
 * constructed, and every instance getter reads that same moment, so combined outputs such as
 * getTime agree with each other. Numeric parts are zero-padded by fixTwoDigitNumber, and the
 * combined methods join the part getters with a separator the caller supplies. The two static
 * methods work on strings alone and never touch the calendar;
 * convertPrettyDateToAlphabeticSortingDate expects exactly the shape getPrettyDate produces.
 */
package alpha.xtractorxm360.android;

import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarXMUtils {

    /**
     * Set to the construction instant in the default time zone and locale and never updated, so
     * every getter reports that one moment; a new instance is needed to read a later time.
     */
    GregorianCalendar cal = new GregorianCalendar();

    public String getYear() {

        int yInt = cal.get(GregorianCalendar.YEAR);
        return String.valueOf(yInt);

    }

    public String getMonthNameShort() {

        // Locale.US fixes English three-letter names such as Jan whatever the device locale is,
        // which keeps getPrettyDate in the form the static parser below matches.
        return cal.getDisplayName(GregorianCalendar.MONTH, GregorianCalendar.SHORT, Locale.US);

    }

    public String getMonthNumber() {

        // The calendar counts months from 0, so 1 is added: January comes back as 0, becomes 1,
        // then is padded to 01.
        int mInt = cal.get(GregorianCalendar.MONTH) + 1;
        return fixTwoDigitNumber(mInt);

    }

    public String getDay() {

        int dInt = cal.get(GregorianCalendar.DATE);
        return fixTwoDigitNumber(dInt);

    }

    public String getNumericDate(String s) {

        // Joins month, day and year with s; with "/" the result has the shape MM/DD/YYYY.
        return getMonthNumber() + s + getDay() + s + getYear();

    }

    public String getSortableNumericDate(String s) {

        // The largest unit comes first and every field has a fixed width, so sorting these strings
        // as plain text gives chronological order while the year has four digits.
        return getYear() + s + getMonthNumber() + s + getDay();

    }

    public String getPrettyDate() {

        // Produces the shape Mmm. DD, YYYY, which convertPrettyDateToAlphabeticSortingDate reads
        // by fixed character positions.
        return getMonthNameShort() + ". " + getDay() + ", " + getYear();

    }

    public String getHour12() {

        // HOUR runs from 0 to 11 within each half of the day, so after the adjustment below the
        // result ranges from 01 to 12.
        int hour12Int = cal.get(GregorianCalendar.HOUR);

        //On a 12 hour clock hour zero is displayed as 12
        if (hour12Int == 0) {
            hour12Int = 12;
        }

        return fixTwoDigitNumber(hour12Int);

    }

    public String getHour24() {

        // HOUR_OF_DAY runs from 0 to 23, giving 00 through 23 after padding.
        int hour24Int = cal.get(GregorianCalendar.HOUR_OF_DAY);

        return fixTwoDigitNumber(hour24Int);

    }

    public String getMinute() {

        int minuteInt = cal.get(GregorianCalendar.MINUTE);

        return fixTwoDigitNumber(minuteInt);

    }

    public String getSecond() {

        int secondInt = cal.get(GregorianCalendar.SECOND);

        return fixTwoDigitNumber(secondInt);

    }

    public String getAmPm() {

        if (cal.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM) {
            return "AM";
        }

        return "PM";

    }

    public String getTime(String s) {

        // With ":" this gives hh:mm:ss, then a space and AM or PM; the space before the suffix is
        // fixed and does not depend on s.
        return getHour12() + s + getMinute() + s + getSecond() + " " + getAmPm();

    }

    public String getTimeWithoutSeconds(String s) {

        return getHour12() + s + getMinute() + " " + getAmPm();

    }

    public String getTime24(String s, boolean includeSeconds) {

        // Unlike the 12-hour forms, no AM or PM suffix is added; with ":" and includeSeconds false
        // the result is HH:mm.
        String returnTime = getHour24() + s + getMinute();

        if (includeSeconds) {
            returnTime = returnTime + s + getSecond();
        }

        return returnTime;

    }

    //Takes pretty date format and make it able to alphabetize correctly by converting month and ensuring day is two digits.
    //The descending order is year, month, day.
    public static String convertPrettyDateToAlphabeticSortingDate(String prettyDate) {

        // The fixed positions assume the getPrettyDate shape: characters 0 to 2 are the month, 5
        // to 6 the day and 9 to 12 the year; input shorter than 13 characters throws
        // StringIndexOutOfBoundsException.
        String monthString = prettyDate.substring(0, 3);
        String dayString = prettyDate.substring(5, 7);
        String yearString = prettyDate.substring(9, 13);

        // Stays ERROR when no abbreviation matches, and in that case ERROR appears between the
        // year and the day in the result.
        String monthNumberString = "ERROR";

        if (monthString.equalsIgnoreCase("jan")) {
            monthNumberString = "01";
        }
        else if (monthString.equalsIgnoreCase("feb")) {
            monthNumberString = "02";
        }
        else if (monthString.equalsIgnoreCase("mar")) {
            monthNumberString = "03";
        }
        else if (monthString.equalsIgnoreCase("apr")) {
            monthNumberString = "04";
        }
        else if (monthString.equalsIgnoreCase("may")) {
            monthNumberString = "05";
        }
        else if (monthString.equalsIgnoreCase("jun")) {
            monthNumberString = "06";
        }
        else if (monthString.equalsIgnoreCase("jul")) {
            monthNumberString = "07";
        }
        else if (monthString.equalsIgnoreCase("aug")) {
            monthNumberString = "08";
        }
        else if (monthString.equalsIgnoreCase("sep")) {
            monthNumberString = "09";
        }
        else if (monthString.equalsIgnoreCase("oct")) {
            monthNumberString = "10";
        }
        else if (monthString.equalsIgnoreCase("nov")) {
            monthNumberString = "11";
        }
        else if (monthString.equalsIgnoreCase("dec")) {
            monthNumberString = "12";
        }

        // Joins the parts with no separator into YYYYMMDD; for example, month Mar and day 07
        // become 03 and 07 after the four-digit year.
        return yearString + monthNumberString + dayString;

    }

    public static String convertNumberMonthToTextMonth(String numberMonth){

        // Only the zero-padded forms 01 to 12 match, so 1 or 13 return ERROR; the names are
        // lowercase, unlike the capitalized output of getMonthNameShort.
        String textMonth = "ERROR";

        if (numberMonth.equalsIgnoreCase("01")){
            textMonth = "jan";
        }
        else if (numberMonth.equalsIgnoreCase("02")){
            textMonth = "feb";
        }
        else if (numberMonth.equalsIgnoreCase("03")){
            textMonth = "mar";
        }
        else if (numberMonth.equalsIgnoreCase("04")){
            textMonth = "apr";
        }
        else if (numberMonth.equalsIgnoreCase("05")){
            textMonth = "may";
        }
        else if (numberMonth.equalsIgnoreCase("06")){
            textMonth = "jun";
        }
        else if (numberMonth.equalsIgnoreCase("07")){
            textMonth = "jul";
        }
        else if (numberMonth.equalsIgnoreCase("08")){
            textMonth = "aug";
        }
        else if (numberMonth.equalsIgnoreCase("09")){
            textMonth = "sep";
        }
        else if (numberMonth.equalsIgnoreCase("10")){
            textMonth = "oct";
        }
        else if (numberMonth.equalsIgnoreCase("11")){
            textMonth = "nov";
        }
        else if (numberMonth.equalsIgnoreCase("12")){
            textMonth = "dec";
        }

        return textMonth;

    }

    /**
     * Adds one leading zero to values below 10: 7 becomes 07, while 12 stays 12; getYear does not
     * use it.
     */
    private String fixTwoDigitNumber(int i) {

        String s = null;

        if (i < 10) {
            s = "0" + String.valueOf(i);
        }
        else {
            s = String.valueOf(i);
        }

        return s;

    }

}
