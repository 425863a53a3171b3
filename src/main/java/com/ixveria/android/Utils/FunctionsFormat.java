/*
 * Date and duration helpers built on a Calendar for the default time zone. Dates are written as
 * month/day/year without zero padding, the same form FragmentPageMain builds for its filters.
 */
package com.ixveria.android.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FunctionsFormat {
    public static String getCurrentDateString() {
        Calendar c = Calendar.getInstance();
        return String.valueOf(c.get(Calendar.MONTH) + 1) + "/"
                + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "/"
                + String.valueOf(c.get(Calendar.YEAR));
    }

    /**
     * Splits on "_" and returns the index of the piece equal to today's string, skipping empty
     * pieces; "A__T", with T today's string, gives 2, and -1 means not found.
     */
    static int indexOfCurrentDate(String data) {
        String[] dates = data.split("_");
        for (int i = 0; i < dates.length; i++)
            if (!dates[i].isEmpty() && dates[i].equals(getCurrentDateString()))
                return i;

        return -1;
    }

    public static String getCurrentWeekday() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.MONDAY: return "Monday";
            case Calendar.TUESDAY: return "Tuesday";
            case Calendar.WEDNESDAY: return "Wednesday";
            case Calendar.THURSDAY: return "Thursday";
            case Calendar.FRIDAY: return "Friday";
            case Calendar.SATURDAY: return "Saturday";
        }

        // Sunday is the fallback for the one weekday the switch leaves out.
        return "Sunday";
    }

    public static Date getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * When parsing fails, the current moment with its time of day is returned.
     */
    public static Date getDateFromString(String startFrom) {
        Date date = new Date();

        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        try {
            date = format.parse(startFrom);
        } catch (ParseException ignore) {}

        return date;
    }

    /**
     * 3725 seconds gives "1 hours 2 minutes". Seconds appear only when the leftover minutes are 0,
     * so 3605 gives "1 hours 5 seconds" and 45 gives "45 seconds".
     */
    static String getTimeFromSeconds(int s) {
        int m = s / 60;
        int h = m / 60;
        m = m % 60;

        String h_s = (h == 0) ? "" : String.valueOf(h) + " hours ";
        String m_s = (m == 0) ? "" : String.valueOf(m) + " minutes";
        String s_s = (m == 0) ? String.valueOf(s % 60) + " seconds" : "";

        return h_s + m_s + s_s;
    }
}
