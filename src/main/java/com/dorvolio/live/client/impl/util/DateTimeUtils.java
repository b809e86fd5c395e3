/*
 * Formats a date for logs in the default time zone, to the millisecond.
 */
package com.dorvolio.live.client.impl.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting for logs.
 */
public class DateTimeUtils {

    public static String fromTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }
}
