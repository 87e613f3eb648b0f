/*
 * Formats the current date and time with the given SimpleDateFormat pattern in the default locale.
 */
package com.uber.driver.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtility {

    public static String getToday(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
