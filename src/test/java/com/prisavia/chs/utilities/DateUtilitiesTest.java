/*
 * Checks how DateUtilities converts and formats dates when the JVM default zone and locale are
 * forced to other values. It covers server dates in GMT+8 shown as the same wall-clock day
 * anywhere, English month names under any locale, day truncation, calendar-day addition across a
 * daylight-saving change, and today's day in the server zone. Tests change JVM-wide defaults, so
 * restore puts back the zone and locale captured when the instance was built. JUnit builds a new
 * instance for each test, so each capture holds the defaults from before that test.
 */
package com.prisavia.chs.utilities;

import static org.junit.Assert.assertEquals;

import com.prisavia.chs.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class DateUtilitiesTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Parses a wall-clock time in a named zone with an English pattern, so the expected instants
     * never depend on the default zone or locale a test has set.
     */
    private static Date at(String text, String zoneId) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(zoneId));
        return format.parse(text);
    }

    @Test
    public void serverDateShowsTheServerDayInEveryZone() throws Exception {
        // Midnight of 5 March in GMT+8 is still 4 March in UTC and far west of it.
        Date serverDate = at("2024-03-05 00:00:00.000", "GMT+08:00");
        // Pago Pago is UTC−11. There the same instant is 4 Mar 05:00, because 5 Mar 00:00 +08 is 4
        // Mar 16:00 UTC, so the conversion must shift it to read 05 Mar 00:00.
        for (String id : new String[] {"UTC", "Pacific/Pago_Pago", "Asia/Singapore"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            assertEquals(id, "05 Mar 2024 00:00", DateUtilities.dateToString(
                    DateUtilities.serverDateToLocalDate(serverDate), AppConstants.DATE_FORMAT + " HH:mm"));
        }
    }

    @Test
    public void dateToStringUsesEnglishNamesInTheDeviceZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        Locale.setDefault(Locale.FRANCE);
        // 23:30 at UTC−11 is already 10:30 on 6 Mar in UTC, so the day shown proves the formatting
        // uses the default zone.
        Date date = at("2024-03-05 23:30:00.000", "Pacific/Pago_Pago");
        // With FRANCE as the default locale, the expected "Mar" shows that the month name does not
        // follow the default locale.
        assertEquals("05 Mar 2024", DateUtilities.dateToString(date, AppConstants.DATE_FORMAT));
        assertEquals("Mar 2024", DateUtilities.dateToString(date, AppConstants.DATE_FORMAT_MONTH));
        // The form ScorecardHandler.doGetNoOfScorecard puts in its URL.
        assertEquals("20240305", DateUtilities.dateToString(date, "yyyyMMdd"));
    }

    @Test
    public void removeTimeKeepsTheLocalDayAtMidnight() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        assertEquals(at("2024-03-05 00:00:00.000", "Pacific/Pago_Pago"),
                DateUtilities.removeTime(at("2024-03-05 17:45:12.345", "Pacific/Pago_Pago")));
    }

    @Test
    public void addDaysCountsCalendarDays() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Across the spring-forward night a day is 23 hours; the time of day stays.
        assertEquals(at("2024-03-10 12:00:00.000", "America/New_York"),
                DateUtilities.addDays(at("2024-03-09 12:00:00.000", "America/New_York"), 1));
        // Back across a leap-year month end.
        assertEquals(at("2024-02-29 12:00:00.000", "America/New_York"),
                DateUtilities.addDays(at("2024-03-01 12:00:00.000", "America/New_York"), -1));
    }

    @Test
    public void todayDayIsTheServerDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        // The expected day is taken in GMT+08:00 while the default is UTC−11. The two offsets are
        // 19 hours apart, so for 19 hours of each day the dates differ, and the assertion shows
        // the default zone is not used.
        int expected = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).get(Calendar.DAY_OF_MONTH);
        assertEquals(expected, DateUtilities.getTodayDay());
    }
}
