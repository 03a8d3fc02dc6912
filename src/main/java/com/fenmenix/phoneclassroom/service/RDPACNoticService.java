/*
 * Periodically reminds the last logged-in user to continue RDPAC renew learning. onCreate reads
 * the repeat interval from system config and calls notificationStart, which schedules a repeating
 * RTC alarm that broadcasts ServiceAction and registers rdpacnoticReceiver for that action. Each
 * broadcast stamps lastRunTime and calls notic. notic checks the enable preference, the hour
 * window, the user's learning record and the days since the last notice, then records the notice
 * and shows either a dialog or a status-bar notification. onStart reschedules the alarm when
 * broadcasts have stalled, and onDestroy cancels it.
 */
package com.fenmenix.phoneclassroom.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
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

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.login.LoginActivity;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RDPACNoticService extends Service {
	
	private static final String TAG = RDPACNoticService.class.getName();
	/**
	 * Action used both for the alarm's broadcast intent and for the receiver's filter; the two
	 * must match or notic is never reached.
	 */
	private static final String ServiceAction = "com.fenmenix.phoneclassroom.rdpacnoticservice";
	
	private Log loghelper = Log.getHelper();
	
	private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * Time of the last alarm broadcast, seeded in onCreate; onStart compares it with now to detect
     * a lost alarm.
     */
    private Date lastRunTime;
    /**
     * Defaults to 120 when the config key is absent and is raised to at least 1 in onCreate.
     */
    private int serverRepeatingMinute; //服务循环执行的时间（分钟）
    private NotificationManager notificationManager;
    
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is offered.
		return null;
	}

	@Override
	public void onCreate() {
		try {
			
	        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	        
	        //获取服务循环执行的时间
	        serverRepeatingMinute = ContentManagement.getContentManagement().getSysConfig().getIntValue("RDPACRenewNoticRepatingTime", 120);
	        // A zero or negative config value would give an alarm interval of zero or less, so for
	        // example 0 becomes 1 minute.
	        if(serverRepeatingMinute < 1){
	        	serverRepeatingMinute = 1;
	        }
	        Log.d(TAG, "RDPAC Renew通知服务循环时间:" + serverRepeatingMinute);
	        
	        // Gives onStart's stall check a baseline before the first alarm fires.
	        lastRunTime = new Date();
	        notificationStart();
		} catch (Exception e) {
			Log.d(TAG, String.format("RDPACNoticService.onCreate Error:%s", e.getMessage()));
			loghelper.log(String.format("RDPACNoticService.onCreate Error:%s", e.getMessage()));
		}
	}
	
	@Override
	public void onDestroy() {
		notificationStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "RDPAC Renew通知服务onStart");
		try{
			if(lastRunTime != null){
				Date currDate = new Date();
		        // For example, with an interval of 120, more than 240 minutes since the last
		        // broadcast counts as stalled, and the alarm is cancelled and set up again.
		        if(Tools.getTools().getTimestamp(lastRunTime, currDate).getTotalMinute() > serverRepeatingMinute * 2){
		        	//超过两个周期未执行，重新启动定时器
		        	notificationStop();
		        	notificationStart();
		        }
			}
		} catch (Exception e) {
			Log.d(TAG, String.format("RDPACNoticService.onStart Error:%s", e.getMessage()));
			loghelper.log(String.format("RDPACNoticService.onStart Error:%s", e.getMessage()));
		}
	}
	
	/**
     * 检查服务是否已经运行
     */
    public boolean isServiceRunning(){
    	try{
	    	ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	        // Up to 999 running services are compared by fully qualified class name, which TAG
	        // holds because it comes from getName(). An empty list or any exception yields false.
	        List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(999);
	        if(runningService.size() <= 0) return false;
	        for(int i=0; i<runningService.size(); i++){
	            if ((runningService.get(i).service.getClassName()).equals(TAG)){
	                return true;
	            }
	        }
	        return false;
    	} catch (Exception e) {
			Log.d(TAG, String.format("RDPACNoticService.isServiceRunning Error:%s", e.getMessage()));
			loghelper.log(String.format("RDPACNoticService.isServiceRunning Error:%s", e.getMessage()));
			return false;
		}
    }

	private void notificationStart(){
		try {
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        // The first trigger is one interval from now; for example, 120 gives a first broadcast
	        // two hours later and then one every 7,200,000 ms.
	        calendar.add(Calendar.MINUTE, serverRepeatingMinute);
	        
	        Intent intent =new Intent(ServiceAction);
	        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code
	        // and action, so the stored pendingIntent is the live one that notificationStop
	        // cancels.
	        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
	        // setRepeating uses the same PendingIntent as the set call above, so it replaces that
	        // one-shot alarm. The interval converts minutes to milliseconds.
	        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), serverRepeatingMinute * 60 * 1000, pendingIntent);
	        
	        IntentFilter intentFilter = new IntentFilter();  
	        intentFilter.addAction(ServiceAction);
	        // The receiver is registered at runtime, so alarm broadcasts are handled only while
	        // this service instance exists.
	        registerReceiver(rdpacnoticReceiver, intentFilter);
		} catch (Exception e) {
			Log.d(TAG, String.format("RDPACNoticService.notificationStart Error:%s", e.getMessage()));
			loghelper.log(String.format("RDPACNoticService.notificationStart Error:%s", e.getMessage()));
		}
	}
	
	private void notificationStop(){
		try{
          // alarmManager is null only if onCreate failed before assigning it; in that case there
          // is nothing to cancel.
          if(alarmManager != null){
        	  alarmManager.cancel(pendingIntent);
        	  pendingIntent.cancel();
        	  pendingIntent = null;
          }
		} catch (Exception e) {
			Log.d(TAG, String.format("RDPACNoticService.notificationStop Error:%s", e.getMessage()));
			loghelper.log(String.format("RDPACNoticService.notificationStop Error:%s", e.getMessage()));
		}
	}
	
	private void notic(Date nowDate){
		//检查是否激活
		ContentManagement contentManagement = ContentManagement.getContentManagement();
		// Reminders stay off unless the RDPACRenewNotic preference is true.
		boolean isNotic = contentManagement.getBooleanDataFromSharedPreferences(getApplicationContext(), "RDPACRenewNotic", false);
		if(!isNotic) return;
		//只在早上9点到晚上9点之间提示
		if(!(nowDate.getHours() >= 9 && nowDate.getHours() <= 21)) return;
		//检查超过5天就检查重新学习服务(默认)
		String userid = ContentManagement.getContentManagement().getDataFromSharedPreferences(getApplicationContext(), "LastLoginUserServerId", null);
		// Reaching here requires the hour to be 9 through 21 inclusive, so 21:59 passes and 22:00
		// does not. userid comes from the LastLoginUserServerId preference and can be null.
		DALRdpacRenew dalRd = DALRdpacRenew.getDefaultOrEmpty();
		// When getDefaultOrEmpty returns null, the DAL is initialised with the application context
		// and the lookup is repeated.
		if(dalRd == null) {
			DALRdpacRenew.initDAL(getApplicationContext());
			dalRd = DALRdpacRenew.getDefaultOrEmpty();
		}
		
		RDPACRenewLearningRecord learningRecord = dalRd.getRDPACRenewLearningRecordByUserId(userid);
		// Without a record or a start time there is nothing to remind about.
		if(learningRecord == null || learningRecord.getStartTime() == null) return;
		
		// Reminders wait until the learning start time has been reached.
		if(nowDate.getTime() < learningRecord.getStartTime().getTime()) return;
		
		// The minimum gap between reminders, in days, defaults to 5.
		int rdpacRenewNoticDays = contentManagement.getIntDataFromSharedPreferences(getApplicationContext(), "RDPACRenewNoticDays", 5);
		
		boolean isShow = false;
		if(learningRecord.getLastNoticTime() == null){
			isShow = true;
		} else{
	        // The first reminder shows as soon as no notice has been recorded. After that, the day
	        // count of the span from the last notice to now must reach the configured gap.
	        if(Tools.getTools().getTimestamp(learningRecord.getLastNoticTime(), nowDate).getDay() >= rdpacRenewNoticDays){
	        	isShow = true;
	        }
		}
		
	    if(isShow){
	    	// The notice time is saved before anything is displayed, so the next reminder waits a
	    	// full gap even if displaying fails.
	    	learningRecord.setLastNoticTime(nowDate);
	    	dalRd.saveRDPACRenewLearningRecord(learningRecord);
	    	
	    	// In the foreground a dialog appears over the current activity; otherwise a status-bar
	    	// notification that opens LoginActivity is posted.
	    	if(Tools.getTools().isRunningForeground(getApplicationContext())){
	    		showAlertDialog();
	    	} else {
		    	showNotification();
	    	}
	    }
	}
	
	/**
     * 显示提示框
     */
    private void showAlertDialog(){
    	// Nothing is shown when no current activity is recorded. The single OK button has no
    	// listener and only dismisses the dialog.
    	Activity activity = BaseActivity.getCurrentRuningActivity();
    	if(activity != null){
	    	new AlertDialog.Builder(activity)
	             .setTitle(R.string.Tips)
	             .setMessage(R.string.rdpac_notic_content)
	             .setNegativeButton(R.string.BtnTitile_OK, null)
	             .create()
	             .show();
    	}
    }
	
	/**
     * 显示通知
     */
	@SuppressWarnings("deprecation")
	private void showNotification(){
		try{
			Intent intent = new Intent(this, LoginActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Notification notification = new Notification.Builder(this)
            .setSmallIcon(R.drawable.ic_launcher) //设置小图标
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))  
            .setTicker(getString(R.string.notification_small_title)) //设置第一次显示的提示文本
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setContentTitle(getString(R.string.Tips)) //设置标题文本
            .setContentText(String.format("%s", getString(R.string.rdpac_notic_content)))//设置内容文本
            .setContentIntent(contentIntent)//添加通知事件
            .getNotification();

            // Replaces the default behaviour with lights and sound only, and sets a green LED with
            // an on-time of 10000 ms.
            notification.defaults = Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 10000;

            // The fixed id 0 makes each new reminder replace the previous one instead of stacking.
            notificationManager.notify(0, notification);
            
		}catch (Exception e) {
			Log.d(TAG, String.format("RDPACNoticService.showNotification Error:%s", e.getMessage()));
			loghelper.log(String.format("RDPACNoticService.showNotification Error:%s", e.getMessage()));
		}
	}
	
    private BroadcastReceiver rdpacnoticReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(ServiceAction)) {
				try{
					// Refreshing lastRunTime on every broadcast is what keeps onStart from
					// rescheduling a working alarm.
					lastRunTime = new Date();
					Log.d(TAG, "RdpacnoticReceiver");
					notic(lastRunTime);
				} catch (Exception e) {
					Log.d(TAG, String.format("RDPACNoticService.BroadcastReceiver Error:%s", e.getMessage()));
					loghelper.log(String.format("RDPACNoticService.BroadcastReceiver.onReceive Error:%s", e.getMessage()));
				}
			}
		}
	};
}
