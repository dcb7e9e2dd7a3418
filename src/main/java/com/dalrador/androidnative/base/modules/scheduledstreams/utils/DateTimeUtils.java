package com.dalrador.androidnative.base.modules.scheduledstreams.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day comparisons used to sort scheduled streams into the today, this week and upcoming
 * sections. All comparisons use the device's timezone.
 */
public class DateTimeUtils {

    private DateTimeUtils() {
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance().getTime());
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTime(second);
        return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when date falls on a calendar day before the day of reference; an earlier time on the
     * same day does not count.
     */
    public static boolean isBeforeDay(Date date, Date reference) {
        return startOfDay(date).before(startOfDay(reference));
    }

    /**
     * True when date is after now and no more than the given number of days ahead.
     */
    public static boolean isWithinDaysFuture(Date date, int days) {
        Calendar now = Calendar.getInstance();
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.DAY_OF_YEAR, days);
        return date.after(now.getTime()) && !date.after(limit.getTime());
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
