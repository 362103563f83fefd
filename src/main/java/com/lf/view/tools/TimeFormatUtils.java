package com.lf.view.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {
    public static final String STANDARD_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";

    public static String longToString(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" in the default time zone; null when the text does not fit. */
    public static Date convertToDate(String time) {
        try {
            return new SimpleDateFormat(STANDARD_FORMAT_2, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
