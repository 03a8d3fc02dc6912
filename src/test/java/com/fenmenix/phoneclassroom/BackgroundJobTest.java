/*
 * Drives the app's two background services the way the system would start them, and checks what
 * they do. A boot broadcast starts the message-polling service, whose repeating alarm fetches
 * published messages from the test server and turns them into a notification. The renewal reminder
 * service is started from the school sign-in screen, and its notice step is called through
 * reflection with chosen times of day. setUp gives each test a freshly started server and reset
 * app statics, and tearDown stops the launched activities and the server.
 */
package com.fenmenix.phoneclassroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALRdpacRenew;
import com.fenmenix.phoneclassroom.login.LoginActivity;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.service.NotificationService;
import com.fenmenix.phoneclassroom.service.RDPACNoticService;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The background services as the system starts them (boot broadcast, sign-in screen, alarms). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {
	/**
	 * Set in setUp from AppHarness.start, so each test sees a server restarted with its seed data;
	 * tests publish to it and read back the requests it recorded.
	 */
	private server.Server server;
	/**
	 * The Robolectric application: broadcasts are sent through it, and its shadow reports started
	 * services and registered receivers.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	/** The service the app asked the system to start, created and started as the system does. */
	private Service startedService(Class<? extends Service> cls) {
		// Idling the main looper first lets pending work that asks for the service, such as a boot
		// receiver or an activity's onCreate, run before the started-service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the next intent from the shadow's queue of started services; if none was asked for
		// this is null and the next line throws instead of failing an assertion.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services itself, so the service is built from the same
		// intent and taken through onCreate and onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(cls, started).create().startCommand(0, 1).get();
	}

	private ScheduledAlarm alarm() {
		// The next alarm held by the shadow AlarmManager; its interval and PendingIntent show what
		// the service scheduled.
		return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
	}

	private NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	private static void assertOpensLogin(Notification n) {
		// Reads the intent saved inside the notification's content PendingIntent, so the check is
		// on what a tap would open.
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bootStartsPollingAndAPublishedMessageBecomesANotification() throws Exception {
		// Signs in once so the database and preferences hold a user, then restarts so that only
		// this persisted state remains, with no statics or activities.
		StartJobTest.signInToMain();
		AppHarness.restart(); // the device restarts
		// The boot broadcast alone must lead to NotificationService being asked for; no activity
		// runs in this process before it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Service service = startedService(NotificationService.class);
		ScheduledAlarm alarm = alarm();
		assertEquals(30 * 60 * 1000L, alarm.getIntervalMs()); // the manifest's NotificationRepeatingTime

		server.publish("N1101", "2", "新版课程上线通知");
		// Fires the alarm's PendingIntent by hand, and the service polls the server in response;
		// the notification is posted asynchronously, hence the wait below.
		alarm.operation.send();
		assertTrue(AppHarness.waitFor(() -> shadowOf(notifications()).size() > 0, 20000));
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals("未读消息:1. \"新版课程上线通知\"", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertOpensLogin(n);
		// The poll must carry the persisted user's server id 1001, although nothing in this
		// process signed in.
		assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/GetPublishedMessages") && "1001".equals(r.param("UserId"))));
		// stopped, the service no longer listens for its alarm
		service.onDestroy();
		// After onDestroy, no registered receiver may still filter on the alarm intent's action,
		// so a later alarm reaches nothing.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.intentFilter.hasAction(shadowOf(alarm.operation).getSavedIntent().getAction())));
		// the tap, in this process that the boot alone started: another user's legacy sign-in starts the app
		AccountJobTest.guideAndHelpToMain(AccountJobTest.legacySignIn("lisi", "lisi2024"));
		assertEquals("李四", ContentManagement.getContentManagement().getCurrentUser().getName());
	}

	private static Date today(int hour) {
		// Today's date in the default time zone at the given hour, with the minute fixed at 30;
		// seconds are kept from the current time.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 30);
		return c.getTime();
	}

	@Test
	public void renewalReminderInItsWindowOnly() throws Exception {
		// The Custom setting selects the app variant whose school sign-in screen asks for
		// RDPACNoticService, which startedService asserts.
		AppHarness.metaData().putString("Custom", "RdpacRenew");
		AppHarness.launch(SchoolLoginActivity.class, new Intent());
		RDPACNoticService service = (RDPACNoticService) startedService(RDPACNoticService.class);
		assertEquals(5 * 60 * 1000L, alarm().getIntervalMs()); // the manifest's RDPACRenewNoticRepatingTime
		// the user signed in before and the notice sync stored the renewal learning started a month ago
		ContentManagement.getContentManagement().putDataInSharedPreferences(app, "LastLoginUserServerId", "1001");
		// A learning record for user 1001 that started 30 days ago, with no last notice time yet.
		DALRdpacRenew.getDefaultOrEmpty().saveRDPACRenewLearningRecord(new RDPACRenewLearningRecord("1001", 1, "学习中",
				new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000), null));
		// notic is private, so it is reached by reflection and given the time to judge directly
		// instead of the clock.
		Method notic = RDPACNoticService.class.getDeclaredMethod("notic", Date.class);
		notic.setAccessible(true);

		// Neither a 22:30 call nor an 08:30 call may post anything; only the 10:30 calls below
		// fall inside the reminder window.
		notic.invoke(service, today(22)); // after 21:59
		notic.invoke(service, today(8));
		assertEquals(0, shadowOf(notifications()).size());
		ContentManagement.getContentManagement().putBooleanDataInSharedPreferences(app, "RDPACRenewNotic", false); // switched off
		notic.invoke(service, today(10));
		assertEquals(0, shadowOf(notifications()).size());
		// With the switch off, the 10:30 call neither posts nor stamps a last notice time on the
		// record, so the later call is not suppressed by it.
		assertNull(DALRdpacRenew.getDefaultOrEmpty().getRDPACRenewLearningRecordByUserId("1001").getLastNoticTime());

		ContentManagement.getContentManagement().putBooleanDataInSharedPreferences(app, "RDPACRenewNotic", true);
		// The same 10:30 call, with the switch on again, posts the reminder text from resources.
		notic.invoke(service, today(10));
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals(app.getString(R.string.rdpac_notic_content), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertOpensLogin(n);
	}
}
