// Stand-in for the Easemob IM SDK's DateUtils: chat time stamps.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    public static String getTimestampString(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar day = Calendar.getInstance();
        String format;
        if (sameDay(then, day)) {
            format = "HH:mm";
        } else {
            day.add(Calendar.DAY_OF_YEAR, -1);
            format = sameDay(then, day) ? "昨天 HH:mm" : "M月d日 HH:mm";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
