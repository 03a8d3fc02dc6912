// Stand-in for the Gensee live SDK's DateUtil (not served): a timestamp in seconds as yyyy-MM-dd HH:mm:ss.
package com.gensee.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getStringDateShort(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(seconds * 1000));
    }
}
