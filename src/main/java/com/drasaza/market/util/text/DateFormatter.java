/*
 * Formats a millisecond time with the given SimpleDateFormat pattern in the default locale,
 * building a new formatter on each call.
 */
package com.drasaza.market.util.text;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateFormatter
{
    public static String formatTime(long time, String formatStr)
    {
        Date date = new Date();
        date.setTime(time);

        SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.getDefault());
        return format.format(date);
    }
}
