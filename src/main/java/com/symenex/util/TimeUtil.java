/*
 * Converts between epoch milliseconds, GMT strings and device-local strings in the patterns
 * yyyy-MM-dd'T'HH:mm:ss and HH:mm:ss. Each call builds a new SimpleDateFormat. Parse failures
 * return either the input or null.
 */
package com.symenex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    public static String getUTCDateTime(long dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return dateFormat.format(new Date(dateTime));
    }

    public static String getUTCTime(long dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return dateFormat.format(new Date(dateTime));
    }

    /**
     * Reads the string as device-local time and writes the same instant in GMT; in a zone three
     * hours ahead, 12:00:00 becomes 09:00:00. Bad input is returned as is.
     */
    public static String toUTC(String timeStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        Date myTimeZoneDate;
        try {
            myTimeZoneDate = dateFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return timeStr;
        }

        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return dateFormat.format(myTimeZoneDate);
    }

    /**
     * Parses as GMT, then formats and reparses in the default zone, so the returned Date is the
     * same instant to the second. Returns null on bad input.
     */
    public static Date utcToDefaultDateTime(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date result;

        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            result = dateFormat.parse(date);
            dateFormat.setTimeZone(TimeZone.getDefault());
            date = dateFormat.format(result);
            return dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String utcToDefaultTime(String time) {
        // With no date in the input, the parsed time falls on the epoch day, so the local offset
        // used is the one in force then.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            Date date = dateFormat.parse(time);
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
