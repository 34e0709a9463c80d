package com.prisavia.chs.utilities;

import com.prisavia.chs.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Everything works in the device's default time zone, except where the server's
 * zone (GMT+8, AppConstants.SERVER_TIMEZONE_OFFSET) is named. A null date gives null.
 */
public class DateUtilities {

    private DateUtilities() {}

    /**
     * Moves a server date (a day in GMT+8) so that the device's zone shows the same day and time.
     * On a GMT+8 device nothing changes.
     */
    public static Date serverDateToLocalDate(Date serverDate) {
        if (serverDate == null) {
            return null;
        }
        long time = serverDate.getTime();
        return new Date(time + AppConstants.SERVER_TIMEZONE_OFFSET - TimeZone.getDefault().getOffset(time));
    }

    /**
     * Formats in the default zone with English month names, e.g. "dd MMM yyyy" gives "05 Mar 2024".
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * The same day at 00:00:00.000.
     */
    public static Date removeTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Adds milliseconds.
     */
    public static Date add(Date date, int millis) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime() + millis);
    }

    /**
     * Adds calendar days; a negative count goes back.
     */
    public static Date addDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Today's day of month in server time (GMT+8), the zone of the server's cut-off day.
     */
    public static int getTodayDay() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(System.currentTimeMillis() + AppConstants.SERVER_TIMEZONE_OFFSET);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
