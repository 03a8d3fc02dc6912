package com.fenmenix.phoneclassroom.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 毫秒时间戳与文本之间的转换。时间戳 0 表示没有时间。
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 例：timestamp2String(t, "yyyy-MM-dd HH:mm") 得到 "2018-03-01 09:30"
     */
    public static String timestamp2String(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * 文本为空或与格式不符时返回 0
     */
    public static long string2timestamp(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 剩余时间的文字，例：3天5小时、5小时20分钟、20分钟
     */
    public static String getRemainingTime(long millis) {
        long minutes = millis / (60 * 1000);
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) {
            return String.format(Locale.getDefault(), "%d天%d小时", days, hours % 24);
        } else if (hours > 0) {
            return String.format(Locale.getDefault(), "%d小时%d分钟", hours, minutes % 60);
        } else {
            return String.format(Locale.getDefault(), "%d分钟", minutes);
        }
    }
}
