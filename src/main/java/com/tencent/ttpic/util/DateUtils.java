package com.tencent.ttpic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them for banners and operations: numbers of the form yyyyMMddHHmmss.
 */
public class DateUtils {

    private static final String FORMAT = "yyyyMMddHHmmss";

    public static String getNow() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /**
     * Returns null when the text is not a date of that form.
     */
    public static Date parse(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A file name's time stamp, to the millisecond. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(millis));
    }

    /**
     * Milliseconds since the given time.
     */
    public static long getElapsedTime(long startMillis) {
        return System.currentTimeMillis() - startMillis;
    }
}
