/*
 * Static helpers that move a Date to a day boundary, shift it by days or months, or read calendar
 * fields from it, each through a fresh Calendar.getInstance() in the default zone and locale.
 * Arguments are never changed; each Date result is a new object.
 */
package com.cytato.myeyegym2.objects;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the device's default time zone, the zone every shown date is formatted in.
 */
public class DateManager {

    public static Date startOfDay(Date date) {
        return dateBySettingHourWithAllZeroForDate(0, date);
    }

    /**
     * Ends at 23:59:59.999, so startOfDay to endOfDay covers every millisecond of the day
     * inclusively.
     */
    public static Date endOfDay(Date date) {
        Calendar cal = calendarForDate(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    public static Date dateBySettingHourWithAllZeroForDate(int hour, Date date) {
        Calendar cal = calendarForDate(date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Zeroes the time first, then sets the day; Calendar is lenient by default, so a day past the
     * month's end rolls over, e.g. day 31 in April gives 1 May.
     */
    public static Date dateBySettingDayWithZeroTimeForDate(int day, Date date) {
        Calendar cal = calendarForDate(startOfDay(date));
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.getTime();
    }

    /**
     * Calendar.add keeps the wall-clock time across a daylight-saving change, so one added day is
     * not always 24 hours of milliseconds.
     */
    public static Date addDaysToDate(Date date, int days) {
        Calendar cal = calendarForDate(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * When the target month is shorter the day is clamped, e.g. 31 January plus one month gives 28
     * or 29 February.
     */
    public static Date addMonthToDate(Date date, int months) {
        Calendar cal = calendarForDate(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    /**
     * Integer division truncates the milliseconds toward zero.
     */
    public static long timeIntervalSince1970(Date date) {
        return date.getTime() / 1000;
    }

    /**
     * 1 (Sunday) to 7 (Saturday).
     */
    public static int getWeekDay(Date date) {
        return calendarForDate(date).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Counted from 1, the week that holds the 1st of the month, so a month spans weeks 1 to 6.
     */
    public static int getMonthWeek(Date date) {
        Calendar cal = calendarForDate(date);
        // Without this, a locale needing more days in week one would number a week that starts
        // late in the month as week 0.
        cal.setMinimalDaysInFirstWeek(1);
        return cal.get(Calendar.WEEK_OF_MONTH);
    }

    public static int getMonthDay(Date date) {
        return calendarForDate(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 1 (January) to 12 (December).
     */
    public static int getMonthNumber(Date date) {
        // Calendar.MONTH counts from 0, hence the added 1.
        return calendarForDate(date).get(Calendar.MONTH) + 1;
    }

    public static int getYearNumber(Date date) {
        return calendarForDate(date).get(Calendar.YEAR);
    }

    private static Calendar calendarForDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
