/*
 * Static helpers that make hyphen-free UUIDs, check mobile number strings and convert between
 * dates and text with a given pattern.
 */
package com.vallario.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtils {

    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;

    /**
     * Eleven digits: a leading 1, then 3 to 9, then nine more digits, e.g. 13800000000.
     */
    public static final String REGEX_MOBILE = "[1][3-9]\\d{9}";

    private static final String VL = "<!VL>";

    /**
     * 获取UUID
     */
    public static String getUUID() {
        String guid = UUID.randomUUID().toString();
        // A UUID string has 36 characters with hyphens at indexes 8, 13, 18 and 23; these
        // substrings drop them, leaving 32 hex characters.
        return guid.substring(0, 8) + guid.substring(9, 13) + guid.substring(14, 18) + guid.substring(19, 23) + guid.substring(24);
    }

    public static boolean isMobile(String mobile) {
        if (mobile == null || "".equals(mobile))
            return false;
        // Pattern.matches requires the whole string to match, so "+8613800000000" or a number with
        // spaces returns false.
        return Pattern.matches(REGEX_MOBILE, mobile);
    }

    public static Date parseDate(final String source, final String format) {
        Date date = null;
        if (source != null) {
            // A new formatter per call shares no state between threads, and Locale.CHINA fixes how
            // month and day names are read.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
            try {
                // A null source or a ParseException both give null; parse reads from the start, so
                // trailing text after a matching prefix is ignored.
                date = dateFormat.parse(source);
            } catch (ParseException e) {
                // ignore the exception
            }
        }
        return date;
    }

    public static String formatDate(Date date, final String format) {
        String strDate = "";
        // A null date gives an empty string rather than an exception.
        if (date == null) {
            return "";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
            strDate = dateFormat.format(date);
        }
        return strDate;
    }

}
