package com.symenex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Each method makes its own SimpleDateFormat because that class is not thread-safe.
 */
public class TimeUtil {
    /**
     * Epoch millis to GMT text without a zone suffix. For example, 0 becomes
     * "1970-01-01T00:00:00".
     */
    public static String getUTCDateTime(long dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        String utcDateTime;
        Date date = new Date(dateTime);
        utcDateTime = dateFormat.format(date);
        return utcDateTime;
    }

    public static String getUTCTime(long dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        String utcDateTime;
        Date date = new Date(dateTime);
        utcDateTime = dateFormat.format(date);
        return utcDateTime;
    }

    /**
     * Reads the text as default-zone time and rewrites it as GMT. Unparseable input comes back
     * unchanged.
     */
    public static String toUTC(String timeStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String result;
        Date myTimeZoneDate = new Date();
        try {
            myTimeZoneDate = dateFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return timeStr;
        }

        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        result = dateFormat.format(myTimeZoneDate);
        return result;
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date utcToDefaultDateTime(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date result;

        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            result = dateFormat.parse(date);
            dateFormat.setTimeZone(TimeZone.getDefault());
            date = dateFormat.format(result);
            result = dateFormat.parse(date);
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A bare time is parsed on 1970-01-01, so the offset applied is the default zone's offset on
     * that date. Returns null on unparseable input.
     */
    public static String utcToDefaultTime(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String result;

        try {
            dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            Date date = dateFormat.parse(time);
            dateFormat.setTimeZone(TimeZone.getDefault());
            result = dateFormat.format(date);
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
