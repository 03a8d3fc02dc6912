/*
 * Handles two system broadcasts. After boot it starts NotificationService. On a connectivity
 * change it checks through Tools whether a mobile network connection is in use. If it is, it
 * switches to the mobile network and shows a message on the currently running activity; otherwise
 * it only logs.
 */
package com.fenmenix.phoneclassroom.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;

/**
 * 系统广播接收器
 */
public class BootReceiver extends BroadcastReceiver {

    public static final String TAG = BootReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(TAG, "接收到系统广播"+":"+action);

        // The boot action is matched ignoring case, but the connectivity action only by exact
        // match.
        if(action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
            startNotificationService(context);
        }

        //改变监听网络
        else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){


                Log.d(TAG, "网络状态已经改变");
                //强迫使用手机网络访问
                if(Tools.getTools().usingMobileNetworkConnect(context)){
                    Log.d(TAG, "正在使用移动网络");
                    Tools.getTools().changeToMobileNetwork();
                    Tools.getTools().showNetworkChangeMessage(BaseActivity.getCurrentRuningActivity());
                }else {
                    Log.d(TAG, "没有可用网络");
                }
        }
    }

    /**
     * 开机启动通知服务
     * @param context
     */
    private void startNotificationService(Context context){
        // A failure to start the service is caught and written to the log helper, so onReceive
        // itself does not throw.
        try {
            Intent intent = new Intent(context, NotificationService.class);
            context.startService(intent);
        } catch (Exception e) {
            Log.getHelper().log("开机加载通知服务失败:"+e.getMessage());
        }
    }
}
