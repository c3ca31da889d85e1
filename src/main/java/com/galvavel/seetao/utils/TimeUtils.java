/*
 * Turns epoch-millisecond timestamps into short display strings by splitting them into fields with
 * android.text.format.Time in the default time zone and comparing them with the current clock. The
 * calendar checks isToday, isSameWeek and isNextWeek feed the formatters, which choose between a
 * relative phrase and a plain date. Most patterns come from the string resources of the passed
 * Context, so those resources must define them.
 */
package com.galvavel.seetao.utils;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.galvavel.seetao.R;

public class TimeUtils {
    /**
     * Interval constants in milliseconds; the relative formatters below compare a difference
     * against them and divide by them with truncating long division.
     */
    public static final long MINUTE_MILLIS = 60 * 1000;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    public static final long WEEK_MILLIS = 7 * DAY_MILLIS;



    public static boolean isSameDay(long time1, long time2) {
        Time t1 = new Time();
        t1.set(time1);
        Time t2 = new Time();
        t2.set(time2);

        // yearDay counts from 0 within a year, so both fields must match; 31 December and 1
        // January of the next year differ in year.
        return t1.year == t2.year
                && t1.yearDay == t2.yearDay;
    }

    public static boolean isToday(long time) {
        Time today = new Time();
        today.setToNow();
        Time t1 = new Time();
        t1.set(time);

        // Compared with the moment this call reads the clock, so the answer for a fixed timestamp
        // changes at local midnight.
        return t1.year == today.year
                && t1.yearDay == today.yearDay;
    }
    /**
     * Same Time.getWeekNumber() as now, and less than a week away (week numbers repeat every year).
     */
    public static boolean isSameWeek(long time) {
        Time today = new Time();
        today.setToNow();
        Time t1 = new Time();
        t1.set(time);

        // The week-number test alone would also match the same week of another year; the 7-day
        // distance limit, checked in either direction, rules that out.
        return t1.getWeekNumber() == today.getWeekNumber()
                && Math.abs(time - today.toMillis(true)) < WEEK_MILLIS;
    }
    public static boolean isNextWeek(long time) {
        // Shifts the time back exactly seven days and reuses isSameWeek; a time 10 days ahead
        // qualifies only if the shifted time, 3 days ahead, still has the current week number.
        return isSameWeek(time - WEEK_MILLIS);
    }

    public static String formatDate(Context context, long time) {
        Time t1 = new Time();
        t1.set(time);
        Time now = new Time();
        now.setToNow();
        // Within the current year the year is left out; Time.month is 0-based, hence the +1 passed
        // to both patterns.
        if (now.year == t1.year) {
            return String.format(context.getString(R.string.short_date_format),
                    t1.month + 1, t1.monthDay);
        }

        return String.format(context.getString(R.string.long_date_format),
                t1.year, t1.month + 1, t1.monthDay);
    }

    public static String formatTime(long time) {
        Time t1 = new Time();
        t1.set(time);

        // The hour is not padded and the minute is padded to two digits: 9:05 gives "9:05", 21:30
        // gives "21:30".
        return String.format("%1$d:%2$02d",
                t1.hour, t1.minute);
    }

    public static String formatDateTime(Context context, long time) {
        // Passing false means today's times show only the clock time, and other days get the date
        // in front.
        return formatDateTimeOptionalDate(context, time, false);
    }

    public static String formatDateTimeOptionalDate(Context context,
                                                    long time, boolean alwaysShowDate) {
        StringBuilder buf = new StringBuilder();
        // The date is prefixed when the caller forces it or when the time is not on today's date;
        // the space separates it from formatTime's output.
        if (alwaysShowDate || !isToday(time)) {
            buf.append(formatDate(context, time)).append(" ");
        }
        buf.append(formatTime(time));

        return buf.toString();
    }

    /**
     * Format datetime with weekday
     */
    public static String formatDateWithWeekdayAndTime(Context context, long time) {
        String datePattern = context.getString(R.string.text_date_format);
        Time t1 = new Time();
        t1.set(time);
        // week_days is indexed by Time.weekDay, which runs from 0 for Sunday to 6, so the array
        // needs seven entries in that order.
        String[] daysOfWeek = context.getResources().getStringArray(R.array.week_days);

        // The three pieces are joined with no separator, so any spacing must come from the pattern
        // or the weekday names.
        return String.format("%1$s%2$s%3$s",
                String.format(datePattern, t1.month + 1, t1.monthDay),
                daysOfWeek[t1.weekDay],
                String.format("%1$d:%2$02d", t1.hour, t1.minute));
    }

    public static String formatRelativeFuture(Context context, long time) {
        Time t1 = new Time();
        t1.set(time);
        Time now = new Time();
        now.setToNow();
        // Positive when the time lies ahead of now.
        long interval = time - now.toMillis(true);

        // Past times get the full date instead of a relative phrase.
        if (interval < 0) {
            return String.format(context.getString(R.string.long_date_format), t1.year, t1.month + 1, t1.monthDay);
        } else if (interval < HOUR_MILLIS) {
            // Counts truncate: 59 min 59 s yields 59 minutes, while 90 minutes falls to the next
            // branch and yields 1 hour.
            return String.format(context.getString(R.string.minute_after_format), interval / MINUTE_MILLIS);
        } else if (interval < DAY_MILLIS) {
            return String.format(context.getString(R.string.hour_after_format), interval / HOUR_MILLIS);
        } else if (interval < WEEK_MILLIS) {
            return String.format(context.getString(R.string.day_after_format), interval / DAY_MILLIS);
        } else {
            // Seven days or more ahead falls back to a plain date, with the year only when it
            // differs from the current one.
            if (now.year == t1.year) {
                return String.format(context.getString(R.string.short_date_format), t1.month + 1, t1.monthDay);
            } else {
                return String.format(context.getString(R.string.long_date_format), t1.year, t1.month + 1, t1.monthDay);
            }
        }
    }

    public static  String formatAccurateTime(Context context, long time){
        Time t1 = new Time();
        t1.set(time);
        Time now = new Time();
        now.setToNow();
        long interval = time - now.toMillis(true);

        // As in formatRelativeFuture, past times get the full date and times under an hour ahead
        // get a minute count; the branches are tried in order and the first match wins.
        if (interval < 0) {
            return String.format(context.getString(R.string.long_date_format), t1.year, t1.month + 1, t1.monthDay);
        } else if (interval < HOUR_MILLIS) {
            return String.format(context.getString(R.string.minute_after_format), interval / MINUTE_MILLIS);
        } else if (isToday(time)) {
            String format;
            // Hours 19 to 23 use the night pattern; 18:59 still takes the daytime one.
            if(t1.hour>18){
                format = context.getString(R.string.time_today_night_accurate_format);
            }else {
                format = context.getString(R.string.time_today_accurate_format);
            }
            return  String.format(format,
                    t1.hour, t1.minute);
        }else if (isToday(time-DAY_MILLIS)) {
            String format;
            if(t1.hour>18){
                format = context.getString(R.string.time_tomorrow_night_accurate_format);
            }else {
                format = context.getString(R.string.time_tomorrow_accurate_format);
            }
            Log.d("tag", "1   :  " + format);
            return  String.format(format,
                    t1.hour, t1.minute);
        } else if (isSameWeek(time)) {
            return  String.format(context.getString(R.string.time_this_week_accurate_format),
                    context.getResources().getStringArray(R.array.week_days)[t1.weekDay],
                    t1.hour, t1.minute);
        } else if (isNextWeek(time)) {
            return  String.format(context.getString(R.string.time_next_week_accurate_format),
                   context.getResources().getStringArray(R.array.week_days)[t1.weekDay],
                    t1.hour, t1.minute);
        }else {
            // Anything further out gets month, day, hour and minute, with no year.
            return  String.format(context.getString(R.string.time_accurate_format),
                    t1.month + 1, t1.monthDay, t1.hour, t1.minute);
        }
    }

    /**
     * The distance between now and time, either way, in whole minutes, hours or days: "5 min",
     * "3 h", "2 days".
     */
    public static String formatTimeDistance(Context context, long time) {
        // The absolute value makes 3 hours ago and 3 hours ahead both give 3 hours; the clock is
        // read from System.currentTimeMillis here instead of Time.
        long interval = Math.abs(time - System.currentTimeMillis());
        if (interval < HOUR_MILLIS) {
            return String.format(context.getString(R.string.minute_distance_format), interval / MINUTE_MILLIS);
        } else if (interval < DAY_MILLIS) {
            return String.format(context.getString(R.string.hour_distance_format), interval / HOUR_MILLIS);
        }
        // A day or more is counted in whole days with no upper cap, so a gap of 10 days gives a
        // count of 10.
        return String.format(context.getString(R.string.day_distance_format), interval / DAY_MILLIS);
    }

    public static String formatRelativePast(Context context, long time) {
        Time t1 = new Time();
        t1.set(time);
        Time now = new Time();
        now.setToNow();
        // Positive when the time lies in the past, the mirror of formatRelativeFuture.
        long interval = now.toMillis(true) - time;
        // Anything within two minutes either side, such as 90 seconds ago or 90 seconds ahead,
        // reads as just now.
        if (Math.abs(interval) < 2 * MINUTE_MILLIS) {
            return context.getString(R.string.time_just_now);
        } else if (time > now.toMillis(true)) {
            return String.format(context.getString(R.string.long_date_format), t1.year, t1.month + 1, t1.monthDay);
        } else if (interval < HOUR_MILLIS) {
            // Covers 2 to 59 minutes ago, since shorter gaps were caught above.
            return String.format(context.getString(R.string.minute_before_format), interval / MINUTE_MILLIS);
        } else if (interval < DAY_MILLIS) {
            return String.format(context.getString(R.string.hour_before_format), interval / HOUR_MILLIS);
        } else if (interval < WEEK_MILLIS) {
            return String.format(context.getString(R.string.day_before_format), interval / DAY_MILLIS);
        } else {
            if (now.year == t1.year) {
                return String.format(context.getString(R.string.short_date_format), t1.month + 1, t1.monthDay);
            } else {
                return String.format(context.getString(R.string.long_date_format), t1.year, t1.month + 1, t1.monthDay);
            }
        }
    }
}
