/*
 * Turns call timestamps and durations into display strings: a day label plus clock time, a
 * long-form date, and a zero-padded duration. The time-of-day and date formats are
 * SimpleDateFormat instances created on first use with the default locale. They are then kept in
 * static fields for all later calls, so a locale change after that point is not picked up. isToday
 * and isYesterday compare calendar days by round-tripping dates through a yyyy/MM/dd format.
 * getCallTime combines them with formatTime to choose Today, Yesterday or a day-month label.
 */
package com.norroria.flycall.call.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.norroria.flycall.webrtc.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CallTimeFormatter {
    /**
     * Each format field is filled by its matching getter on first use and reused afterwards;
     * nothing resets these fields.
     */
    private static SimpleDateFormat dayMonthFormat = null;
    private static SimpleDateFormat hourMinute12Format = null;
    private static SimpleDateFormat hourMinute24Format = null;
    public static final CallTimeFormatter INSTANCE = new CallTimeFormatter();
    private static SimpleDateFormat paddedHourMinute12Format = null;
    private static SimpleDateFormat paddedHourMinute24Format = null;
    /**
     * Single shared Date that getCallTime overwrites with each call's timestamp instead of
     * allocating a new one.
     */
    private static final Date cachedDate = new Date();
    private static SimpleDateFormat commonDateFormat = null;

    private CallTimeFormatter(){
    }

    private final SimpleDateFormat getDayMonthFormat() {
        if (dayMonthFormat == null) {
            dayMonthFormat = new SimpleDateFormat(" dd MMM",
                    Locale.getDefault());
        }
        return dayMonthFormat;
    }

    private final SimpleDateFormat getCommonDateFormat() {
        if (commonDateFormat == null) {
            commonDateFormat = new SimpleDateFormat("yyyy/MM/dd",
                    Locale.getDefault());
        }
        return commonDateFormat;
    }

    private final SimpleDateFormat getPaddedHourMinute24Format() {
        if (paddedHourMinute24Format == null) {
            paddedHourMinute24Format = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
        }
        return paddedHourMinute24Format;
    }

    private final SimpleDateFormat getPaddedHourMinute12Format() {
        if (paddedHourMinute12Format == null) {
            paddedHourMinute12Format = new SimpleDateFormat("hh:mm aa",
                    Locale.getDefault());
        }
        return paddedHourMinute12Format;
    }

    private final SimpleDateFormat getHourMinute24Format() {
        if (hourMinute24Format == null) {
            hourMinute24Format = new SimpleDateFormat("H:mm",
                    Locale.getDefault());
        }
        return hourMinute24Format;
    }

    private final SimpleDateFormat getHourMinute12Format() {
        if (hourMinute12Format == null) {
            hourMinute12Format = new SimpleDateFormat("h:mm aa",
                    Locale.getDefault());
        }
        return hourMinute12Format;
    }

    /**
     * Chooses the 12- or 24-hour pattern from the device setting and formats messageDate with it.
     * The hour passed to selectTimeFormat is read with Calendar.HOUR before setTime, so it
     * reflects the current time on the 0–11 clock rather than messageDate. For example, at 3 PM
     * now it is 3, which selects a padded pattern.
     */
    private final String formatTime(Context context, Date messageDate) {
        int hourFormat;
        SimpleDateFormat dateHourFormat;
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        if (is24HourFormat) {
            hourFormat = 24;
        } else {
            hourFormat = 12;
        }
        Calendar cal = Calendar.getInstance();
        int calendarHourOfDay = cal.get(Calendar.HOUR);
        cal.setTime(messageDate);
        dateHourFormat = selectTimeFormat(hourFormat, calendarHourOfDay);
        String format = dateHourFormat.format(messageDate.getTime());
        return format;
    }

    /**
     * Returns an empty string when either timestamp is 0; otherwise the difference is formatted.
     * For example, start 1,000 and end 66,000 give 65,000 ms, shown as 01:05. If end is before
     * start, the difference is negative, which falls under the below-1000 rule and also yields "".
     */
    public static final String getCallDurationTime(long startTime, long endTime) {
        return ((startTime != 0L) && (endTime != 0L)) ? getFormattedCallDurationTime(endTime - startTime) : "";
    }

    /**
     * Builds "<day label>, <clock time>", where the day label is Today, Yesterday or the " dd MMM"
     * pattern. That pattern keeps its leading space at the front of the result.
     */
    public static final String getCallTime(Context context, long callTime) {
        Date messageDate = cachedDate;
        messageDate.setTime(callTime);
        String string = "";
        string = INSTANCE.formatTime(context, messageDate);
        String string2 = INSTANCE.getDayMonthFormat().format(messageDate.getTime());
        if (isToday(messageDate)) {
            string2 = "Today";
        } else if (isYesterday(messageDate)) {
            string2 = "Yesterday";
        }
        String callTimeString = string2 + ", " + string;
        return callTimeString;
    }

    public static final String getDateFromTimestamp(long callTime) {
        // callTime is divided by 1000 before being used as epoch milliseconds, so a value in
        // microseconds yields the matching date in "MMMM dd, yyyy" form.
        Date now = new Date(callTime / 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy",
                Locale.getDefault());
        String format = dateFormat.format(now.getTime());
        return format;
    }

    public static final String getFormattedCallDurationTime(long durationTimeMilli) {
        String formattedDuration = "";
        String str;
        // Durations under one second, including zero and negative values, produce an empty string.
        if (durationTimeMilli < 1000) {
            str = "";
        } else if (durationTimeMilli >= 3600000) {
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            Object[] objArr = new Object[3];
            objArr[0] = timeUnit.toHours(durationTimeMilli);
            // Minutes and seconds are the remainders after removing whole hours and whole minutes.
            // For example, 3,725,000 ms gives 1, 2 and 5, printed as 01:02:05.
            objArr[1] = timeUnit.toMinutes(durationTimeMilli) - TimeUnit.HOURS.toMinutes(timeUnit.toHours(durationTimeMilli));
            objArr[2] = timeUnit.toSeconds(durationTimeMilli) - TimeUnit.MINUTES.toSeconds(timeUnit.toMinutes(durationTimeMilli));
            String format = String.format("%02d:%02d:%02d", Arrays.copyOf(objArr, 3));
            formattedDuration = format;
            str = formattedDuration;
        } else{
            TimeUnit timeUnit2 = TimeUnit.MILLISECONDS;
            Object[] objArr2 = new Object[2];
            // Below one hour toHours is 0, so this is the total minutes. For example, 65,000 ms
            // gives 1 and 5, printed as 01:05.
            objArr2[0] = timeUnit2.toMinutes(durationTimeMilli) - TimeUnit.HOURS.toMinutes(timeUnit2.toHours(durationTimeMilli));
            objArr2[1] = timeUnit2.toSeconds(durationTimeMilli) - TimeUnit.MINUTES.toSeconds(timeUnit2.toMinutes(durationTimeMilli));
            String format1 = String.format("%02d:%02d", Arrays.copyOf(objArr2, 2));
            formattedDuration = format1;
            str = formattedDuration;
        }

        return str;
    }

    /**
     * Uses the padded hh/HH pattern when dateHour is below 10 and unpadded h/H otherwise. Any
     * hourFormat other than 12 takes the 24-hour branch.
     */
    private final SimpleDateFormat selectTimeFormat(int hourFormat, int dateHour) {
        SimpleDateFormat hourMinuteFormat;
        if (hourFormat == 12) {
            if (dateHour < 10) {
                hourMinuteFormat = getPaddedHourMinute12Format();
            } else {
                hourMinuteFormat = getHourMinute12Format();
            }
        } else if (dateHour < 10) {
            hourMinuteFormat = getPaddedHourMinute24Format();
        } else {
            hourMinuteFormat = getHourMinute24Format();
        }

        return hourMinuteFormat;
    }

    /**
     * Formatting to yyyy/MM/dd and parsing back drops the time of day, so both Dates become
     * midnight of their local day and equals compares only the day. A ParseException is logged and
     * treated as not today.
     */
    public static final boolean isToday(Date messageDate) {
        Calendar cal = Calendar.getInstance();
        try {
            Date parseMsg = INSTANCE.getCommonDateFormat().parse(INSTANCE.getCommonDateFormat().format(Long.valueOf(cal.getTimeInMillis())));
            Date todayDate = INSTANCE.getCommonDateFormat().parse(INSTANCE.getCommonDateFormat().format(messageDate));
            if (parseMsg.equals(todayDate)) {
                return true;
            }
        } catch (ParseException e) {
            Logger.e(e);
        }
        return false;
    }

    public static final boolean isYesterday(Date messageDate) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add moves back one day across month and year boundaries, for example from 1
        // March to the last day of February. The same day-only comparison as isToday follows.
        cal.add(Calendar.DATE, -1);
        try {
            Date parseMsg = INSTANCE.getCommonDateFormat().parse(INSTANCE.getCommonDateFormat().format(Long.valueOf(cal.getTimeInMillis())));
            Date yesterdayDate = INSTANCE.getCommonDateFormat().parse(INSTANCE.getCommonDateFormat().format(messageDate));
            if (parseMsg.equals(yesterdayDate)) {
                return true;
            }
        } catch (ParseException e) {
            Logger.e(e);
        }
        return false;
    }
}
