/*
 * Polls the server for newly published messages on a repeating alarm and raises a system
 * notification for unread ones. onCreate loads configuration and the data layer, reads the repeat
 * interval and calls notificationStart. That method schedules a ServiceAction broadcast and
 * registers notificationReceiver to receive it. Each alarm updates lastRunTime and, only while the
 * app is not in the foreground, sends a request whose callbacks are this service's onResponse and
 * onErrorResponse. onStart restarts the alarm when it has not fired for more than twice the
 * interval, and onDestroy removes it.
 */
package com.fenmenix.phoneclassroom.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.login.LoginActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询服务器通知，并通知到用户
 */
public class NotificationService extends Service implements IStringRequestCallBack {

    private static final String TAG = NotificationService.class.getName();
    /**
     * Each catch block writes its error to this helper as well as to the debug log.
     */
    private Log loghelper = Log.getHelper();
    /**
     * Action of the alarm broadcast. The same string builds the PendingIntent and the receiver's
     * filter, so the two must match.
     */
    private static final String ServiceAction = "com.fenmenix.phoneclassroom.notification";
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private NotificationManager notificationManager;
    /**
     * Alarm period in minutes, read in onCreate and kept at 1 or more.
     */
    private int serverRepeatingMinute;
    /**
     * Time of the last alarm delivery, or of service creation before the first one; onStart
     * measures staleness from it.
     */
    private Date lastRunTime;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        try {
            // Started at boot, before any screen has loaded the settings, the server address and the data layer.
            if (ContentManagement.getContentManagement().getSysConfig() == null) ContentManagement.getContentManagement().initSystemData(this);
            BaseActivity.initAllDALs(this);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            //循环时间分钟
            serverRepeatingMinute = ContentManagement.getContentManagement().getSysConfig().getIntValue("NotificationRepeatingTime", 120);
            if (serverRepeatingMinute < 1) {
                serverRepeatingMinute = 1;
            }

            Log.d(TAG, "通知服务循环时间:" + serverRepeatingMinute);
            // Set at creation so onStart's staleness check has a starting point before the first
            // alarm fires.
            lastRunTime = new Date();
            notificationStart();   //通知启动

        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.onCreate Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.onCreate Error:%s", e.getMessage()));
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the repeating alarm and its PendingIntent, and unregisters the alarm receiver.
        notificationStop();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        try {
            // Restarts only when more minutes than twice the interval have passed; with 120 that
            // means more than 240 minutes since the last alarm. Stopping first cancels the old
            // PendingIntent and unregisters the receiver, so the restart does not register it
            // twice.
            if (Tools.getTools().getTimestamp(lastRunTime, new Date()).getTotalMinute() > (serverRepeatingMinute * 2)) {
                notificationStop();
                notificationStart();
            }
        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.onStart Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.onStart Error:%s", e.getMessage()));
        }


    }

    /**
     * 通知服务是否运行中
     *
     * @return
     */
    public boolean isServiceRunning() {
        // Stays false if the service lookup throws.
        boolean bResult = false;
        try {
            ActivityManager activieManager = (ActivityManager) getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);

            // Scans up to 999 running services. A match is a service whose class name equals TAG,
            // which holds this class's full name.
            List<ActivityManager.RunningServiceInfo> serviceList = activieManager.getRunningServices(999);

            if (serviceList.size() > 0) {
                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).service.getClassName().equals(TAG)) {
                        bResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.isServiceRunning Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.isServiceRunning Error:%s", e.getMessage()));
        }
        return bResult;
    }

    /**
     * 开启通知
     */
    private void notificationStart() {
        try {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            // The first trigger is one interval from now; with 120 minutes that is two hours after
            // this call.
            now.add(Calendar.MINUTE, serverRepeatingMinute);
            // FLAG_CANCEL_CURRENT cancels any matching existing PendingIntent before creating a
            // new one, so each start uses a fresh one.
            pendingIntent = PendingIntent.getBroadcast(NotificationService.this, 0, new Intent(ServiceAction), PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC, now.getTimeInMillis(), pendingIntent);
            // The repeating alarm uses the same PendingIntent, so it replaces the one-shot alarm
            // set just above. The period is minutes × 60 × 1000 ms, so 120 gives 7,200,000 ms. RTC
            // alarms do not wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, now.getTimeInMillis(),
                    serverRepeatingMinute * 60 * 1000,
                    pendingIntent);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ServiceAction);
            // Registered at run time, so alarms are handled only while this service is alive;
            // notificationStop unregisters it.
            registerReceiver(this.notificationReceiver, filter);

        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.notificationStart Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.notificationStart Error:%s", e.getMessage()));
        }
    }

    private void notificationStop() {
        try {
            // Skipped when onCreate never obtained the AlarmManager, because then no alarm was
            // scheduled.
            if (alarmManager != null) {
                // Cancels the alarm first, then the PendingIntent, then drops the reference;
                // notificationStart creates a new one.
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                pendingIntent = null;
                // notificationStart registers the receiver again.
                unregisterReceiver(this.notificationReceiver);
            }
        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.notificationStop Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.notificationStop Error:%s", e.getMessage()));
        }
    }

    /**
     * ServiceAction 通知事件
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked against ServiceAction ignoring case, although the filter already limits
            // deliveries to that action.
            if (intent.getAction().equalsIgnoreCase(ServiceAction)) {
                try {
                    // Updated on every delivery, even when the download below is skipped, so
                    // onStart sees the alarm as still firing.
                    lastRunTime = new Date();
                    // Messages are fetched only while the app is not in the foreground.
                    if (!Tools.getTools().isRunningForeground(getApplicationContext())) {
                        Log.d(TAG,"通知aaaa");
                        downloadNewPublishedMessages();     //下载最新公共信息
                    }

                } catch (Exception e) {
                    Log.d(TAG, String.format("NotificationService.BroadcastReceiver Error:%s", e.getMessage()));
                    loghelper.log(String.format("NotificationService.BroadcastReceiver.onReceive Error:%s", e.getMessage()));
                }
            }
        }
    };

    /**
     * 下载最新公共消息
     */
    private void downloadNewPublishedMessages() {
        try {
            ContentManagement cm = ContentManagement.getContentManagement();
            //获取用户ID
            String userId = cm.getDataFromSharedPreferences(getApplicationContext(), "LastLoginUserServerId", null);
            // Nothing is requested until a user ID from the last login has been stored; a blank ID
            // counts as absent.
            if (userId != null && userId.trim().length() > 0) {
                String serviceUrl = cm.getPublishedMessagesAPIUrl();
                Map<String, String> parameters = new HashMap<String, String>();
                // The last fetch time stored in shared preferences is sent as the lower bound;
                // before any fetch has been stored, a fixed early timestamp is used instead.
                parameters.put("LastGetDate", cm.getDataFromSharedPreferences(getApplicationContext(), "LastGetNewPublishedMessagesTime", "1990/01/01 00:00:00.000"));
                parameters.put("UserId", userId);
                // This service is passed as the callback, so results arrive in onResponse or
                // onErrorResponse.
                RequestHelper.getHelper(this).stringRequest(this, "", serviceUrl, parameters);
            }
        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.downloadNewPublishedMessages Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.downloadNewPublishedMessages Error:%s", e.getMessage()));
        }
    }

    @Override
    public void onResponse(String url, String response) {

        try {
            // Parsing and notifying sit in separate try blocks, so a parse failure still lets
            // showNotification run with whatever values are already stored.
            ServerDataHandler.newInstance(getBaseContext()).parseNewPublishedMessagesResponse(response);
        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.onResponse Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.onResponse 解析服务端返回值失败:%s", e.getMessage()));
        }
        try {
            showNotification();
        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.onResponse Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.onResponse 弹出系统通知失败:%s", e.getMessage()));
        }
    }

    @Override
    public void onErrorResponse(String url, VolleyError error) {
        // A failed request is only logged; the next alarm sends a new one.
        Log.d(TAG, String.format("NotificationService.onErrorResponse Error:%s", error.getMessage()));
        loghelper.log(String.format("NotificationService.onErrorResponse Error:%s", error.getMessage()));
    }

    /**
     * 弹出系统通知
     */
    private void showNotification() {
        try {

            // The count and text are read from shared preferences, not from the response, with 0
            // and an empty string as defaults.
            int iUnReadMessageCount = ContentManagement.getContentManagement().getIntDataFromSharedPreferences(
                    getBaseContext(), "UnReadNewPublishedMessagesCount", 0);

            String sUnReadMessageContent = ContentManagement.getContentManagement().getDataFromSharedPreferences(
                    getBaseContext(), "UnReadNewPublishedMessagesContent", "");

            // A notification is posted only when the stored count is positive.
            if (iUnReadMessageCount > 0) {
                // 点击通知以后启动登录页面
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // brings an existing login screen forward instead of stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The content text joins the label, the count and the message text; for example, a
                // count of 3 gives "label:3. text".
                Notification notif = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))   //大图
                        .setTicker(getString(R.string.notification_small_title))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.notification_small_title))      //大图左边的标题
                        .setContentText(String.format("%s:%d. %s",                          //通知 的内容
                                getString(R.string.notification_content_text),
                                iUnReadMessageCount,
                                sUnReadMessageContent))
                        .setContentIntent(pendingIntent).getNotification();
                 // Sound and lights use the system defaults, and ledOnMS keeps the LED lit for
                 // 10,000 ms, that is 10 seconds, per flash.
                 notif.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                 notif.ledARGB = 0xff00ff00;
                 notif.ledOnMS = 10000;
                // The notification id 0 is reused, so each new notification replaces the previous
                // one instead of adding another.
                notificationManager.notify(0, notif);
            }

        } catch (Exception e) {
            Log.d(TAG, String.format("NotificationService.showNotification Error:%s", e.getMessage()));
            loghelper.log(String.format("NotificationService.showNotification Error:%s", e.getMessage()));
        }
    }


}
