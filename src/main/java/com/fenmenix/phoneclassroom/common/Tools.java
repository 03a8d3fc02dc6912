/*
 * Collects shared helpers behind one lazily created instance: number rounding, UUIDs, a simple
 * alert, conversions between Date and several fixed text patterns, relative "time ago" labels,
 * connectivity and foreground checks, a newest-first comment comparator and dp/px conversion. The
 * date helpers share the static SimpleDateFormat objects built once in the static block. The parse
 * helpers return null on empty or unparsable text, while the format helpers return a placeholder
 * or null. getTimeAgo turns the gap between a date and now into a Timestamp and picks a label from
 * it. The network-change prompt depends on two instance flags, so its calls must go through the
 * instance that getTools returns.
 */
package com.fenmenix.phoneclassroom.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.model.NewsComment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class Tools {
    public static final String TAG = Tools.class.getName();
    private static Tools helper = null;
    /**
     * Each pattern below is fixed for the class's lifetime, and every parse or format helper picks
     * exactly one of them, so input text must match that helper's pattern exactly.
     */
    private static final SimpleDateFormat nameDateFormat;
    private static final SimpleDateFormat longDateFormat;
    private static final SimpleDateFormat middleDateFormat;
    private static final SimpleDateFormat middleDateFormat2;
    private static final SimpleDateFormat shortDateFormat;
    private static final SimpleDateFormat databaseDateFormat;
    private static final SimpleDateFormat databaseDateMiddleFormat;
    private static final SimpleDateFormat lastUPDateMiddleFormat;

    static {
        // Compact digits-only pattern, used by getLongTimeStringByNow to stamp the current time.
        nameDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        longDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        middleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        middleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        databaseDateMiddleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        lastUPDateMiddleFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    }

    private Tools() {
    }

    /**
     * Creates the single instance on first call and returns that same object afterwards, so the
     * network-message flags persist for the process.
     */
    public static Tools getTools() {
        if (helper == null) {
            helper = new Tools();
        }
        return helper;
    }

    /**
     * Rounds half-up (BigDecimal rounding mode 4 is ROUND_HALF_UP) to scale decimals and never
     * returns less than 0.01. For example, round(3.14159, 2) gives 3.14, round(0.004, 2) becomes
     * 0.00 and is raised to 0.01, and a null or negative value also yields 0.01.
     */
    public double round(final Double value, final int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Converting through Double.toString keeps the short decimal form, such as "2.675", rather
        // than the binary expansion that new BigDecimal(double) would give.
        final BigDecimal bigDecimal1 = (value == null) ? new BigDecimal("0.0") : new BigDecimal(Double.toString(value));
        final BigDecimal bigDecimal2 = new BigDecimal("1");
        double dec = bigDecimal1.divide(bigDecimal2, scale, 4).doubleValue();
        if (dec <= 0.01) {
            dec = 0.01;
        }
        return dec;
    }

    public String createUUID() {
        final UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public void alert(final Context context, final int titleResource, final int messageResource) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(titleResource).setMessage(messageResource).setNeutralButton(R.string.BtnTitile_OK, (DialogInterface.OnClickListener) null).create();
        dialog.show();
    }

    public Date lastUPDateFormString(final String src) {
        try {
            // Empty or null text returns null without parsing, and text that does not match
            // "yyyy/MM/dd HH:mm:ss.SSS" is logged and also returns null.
            return (TextUtils.isEmpty((CharSequence) src) ? null : Tools.lastUPDateMiddleFormat.parse(src));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String DateToLastUpdateString(final Date date) {
        try {
            return Tools.lastUPDateMiddleFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "unknow date";
        }
    }

    public Date DataBaseDateMiddleFormString(final String src) {
        try {
            return (TextUtils.isEmpty((CharSequence) src) ? null : Tools.databaseDateMiddleFormat.parse(src));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public Date DataBaseDateFormString(final String src) {
        try {
            return (TextUtils.isEmpty((CharSequence) src) ? null : Tools.databaseDateFormat.parse(src));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getLongTimeStringByNow() {
        return Tools.nameDateFormat.format(new Date());
    }

    /**
     * Cuts the trimmed text at its first '.' (character 46) and parses the rest as "yyyy/MM/dd
     * HH:mm:ss", so any fractional-second suffix is dropped. Text with no '.' makes indexOf return
     * -1, substring throws, and the method returns null, as it does for null input.
     */
    public Date LongDateFormString(final String str) {
        try {
            final String trimmed = str.trim();
            final String s = trimmed.substring(0, trimmed.indexOf(46));
            return Tools.longDateFormat.parse(s);
        } catch (Exception ex) {
            Log.d(Tools.TAG, String.valueOf(ex.getMessage()));
            return null;
        }
    }

    public Date MiddleDate2FormString(final String src) {
        try {
            return (TextUtils.isEmpty((CharSequence) src) ? null : Tools.middleDateFormat2.parse(src));
        } catch (Exception ex) {
            Log.d(Tools.TAG, String.valueOf(ex.getMessage()));
        }
        return null;
    }

    public String DateToLongString(final Date date) {
        try {
            return Tools.longDateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "unknow date";
        }
    }

    public String DateToMiddleString(final Date date) {
        try {
            return Tools.middleDateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String DateToShortString(final Date date) {
        try {
            return Tools.shortDateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a Timestamp of endDate minus startDate. A null date makes the subtraction throw, and
     * the method then returns null instead.
     */
    public Timestamp getTimestamp(final Date startDate, final Date endDate) {
        try {
            final long differenceTime = endDate.getTime() - startDate.getTime();
            return new Timestamp(differenceTime);
        } catch (Exception ex) {
            return null;
        }
    }

    public Timestamp getTimestamp(final long milliseconds) {
        try {
            return new Timestamp(milliseconds);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * postDate must be non-null, or the Timestamp is null and this method throws. Gaps under 60
     * minutes give "N分钟前" (N minutes ago) and gaps under 24 hours give "N小时前" (N hours ago).
     * Anything longer gives yyyy-MM-dd. A future postDate gives a non-positive gap, which
     * Timestamp turns into zeros, so the label is "0分钟前".
     */
    public String getTimeAgo(final Date postDate) {
        final Timestamp ts = this.getTimestamp(postDate, new Date());
        if (ts.getTotalMinute() < 60) {
            return String.format("%d分钟前", ts.getTotalMinute());
        } else if (ts.getTotalHour() < 24) {
            return String.format("%d小时前", ts.getTotalHour());
        } else {
            return DateToShortString(postDate);
        }
    }

    public boolean isMobileNetworkConnected(final Context context) {
        final ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService("connectivity");
        // Network type 0 is ConnectivityManager.TYPE_MOBILE. A device without that network type
        // returns null, and this method then reports false.
        final NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(0);
        if (mobNetInfo != null) {
            return mobNetInfo.isConnected();
        } else {
            return false;
        }
    }

    public boolean isWifiNetworkConnected(final Context context) {
        final ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService("connectivity");
        // Network type 1 is ConnectivityManager.TYPE_WIFI.
        final NetworkInfo mWifi = connectionManager.getNetworkInfo(1);
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * True when either the mobile or the Wi-Fi network is connected. Each network that is null on
     * the device is skipped, not treated as an error.
     */
    public boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService("connectivity");
        final NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(0);
        boolean connnected = false;
        final NetworkInfo mWifi = connectionManager.getNetworkInfo(1);
        if (mobNetInfo != null) {
            connnected = mobNetInfo.isConnected();
        }
        if (mWifi != null) {
            connnected = (connnected || mWifi.isConnected());
        }
        return connnected;
    }

    /**
     * Checks the currently active network rather than every network, and compares its type against
     * 0 (TYPE_MOBILE). With no active network it returns false.
     */
    public boolean usingMobileNetworkConnect(final Context context) {
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.getType() == 0;
    }

    public NetworkInfo getActiveNetworkInfo(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        return cm.getActiveNetworkInfo();
    }


    /**
     * Cleared for good on this instance once the user picks "don't show again" in the network
     * dialog.
     */
    private boolean enableNetworkChangeMessage = true;
    /**
     * Set by changeToMobileNetwork and cleared right after the dialog is shown. Without it,
     * showNetworkChangeMessage does nothing.
     */
    private boolean showNetworkMessageOnec = false;

    /**
     * While the prompt is enabled, each call made on a mobile connection arms the flag and shows
     * the dialog again. The prompt stops only after the user disables it.
     */
    public void checkAndShowNetworkChangeMessage(final Context context) {
        if (this.enableNetworkChangeMessage && usingMobileNetworkConnect(context)) {
            this.changeToMobileNetwork();
            showNetworkChangeMessage(context);
        }
    }

    public void showNetworkChangeMessage(final Context context) {
        // Both flags must be true. Resetting the arm flag afterwards means one
        // changeToMobileNetwork call allows exactly one dialog.
        if (this.showNetworkMessageOnec && this.enableNetworkChangeMessage) {
            new AlertDialog.Builder(context).setTitle(R.string.Tips).setMessage(R.string.network_using_mobile).setNeutralButton(R.string.DontShowAgain, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    Tools.this.enableNetworkChangeMessage = false;
                }
            }).setNegativeButton(R.string.IKnow, (DialogInterface.OnClickListener) null).create().show();
            this.showNetworkMessageOnec = false;
        }
    }

    public void changeToMobileNetwork() {
        this.showNetworkMessageOnec = true;
    }

    @SuppressWarnings("deprecation")
    public boolean isRunningForeground(final Context context) {
        try {
            final ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                final ComponentName currentTopActivity = activityManager.getRunningTasks(1).get(0).topActivity;
                final String packageName = currentTopActivity.getPackageName();
                if (!TextUtils.isEmpty((CharSequence) packageName)) {
                    return packageName.equals(context.getPackageName());
                }
            }
        } catch (Exception ex) {
            Log.d(Tools.TAG, String.format("Tools.isRunningForeground Error:%s", ex.getMessage()));
        }
        return false;
    }

    public ComparatorNewsComment newComparatorNewsComment() {
        return new ComparatorNewsComment();
    }

    /**
     * Sorts NewsComment items newest first by getDate(). Equal dates compare as 0, and both dates
     * must be non-null. As an inner class it needs a Tools instance, which
     * newComparatorNewsComment supplies.
     */
    public class ComparatorNewsComment implements Comparator<NewsComment> {
        public int compare(final NewsComment o1, final NewsComment o2) {
            if (o1.getDate().after(o2.getDate())) {
                return -1;
            } else if (o1.getDate().before(o2.getDate())) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Adding 0.5 before truncation rounds positive results to the nearest pixel. For example,
     * 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, which truncates to 21.
     */
    public int dipTopx(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding in reverse. For example, 33px at density 3.0 gives 11.0 + 0.5 = 11.5, which
     * truncates to 11.
     */
    public int pxTodip(final Context context, final float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Splits a millisecond span into whole days plus hour, minute and second remainders.
     * getTotalHour and getTotalMinute rebuild the running totals from these parts.
     */
    public class Timestamp {
        private int day;
        private int hour;
        private int minute;
        private int seconds;

        public Timestamp(final long milliseconds) {
            // Zero or negative spans leave all four fields at 0. Each field subtracts the larger
            // units already taken out. For example, 90,061,000 ms gives 1 day, then 25 − 24 = 1
            // hour, then 1,501 − 1,440 − 60 = 1 minute, then 90,061 − 86,400 − 3,600 − 60 = 1
            // second.
            if (milliseconds > 0L) {
                this.day = (int) (milliseconds / 86400000L);
                this.hour = (int) (milliseconds / 3600000L - this.day * 24);
                this.minute = (int) (milliseconds / 60000L - this.day * 24 * 60 - this.hour * 60);
                this.seconds = (int) (milliseconds / 1000L - this.day * 24 * 60 * 60 - this.hour * 60 * 60 - this.minute * 60);
            } else {
                this.day = (this.hour = (this.minute = (this.seconds = 0)));
            }
        }

        public int getTotalHour() {
            return this.day * 24 + this.hour;
        }

        public int getTotalMinute() {
            return (this.day * 24 + this.hour) * 60 + this.minute;
        }

        public int getDay() {
            return this.day;
        }

        public int getHour() {
            return this.hour;
        }

        public int getMinute() {
            return this.minute;
        }

        public int getSeconds() {
            return this.seconds;
        }
    }
}
