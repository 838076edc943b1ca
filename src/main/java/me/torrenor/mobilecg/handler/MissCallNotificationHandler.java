/*
 * Schedules four reminder alarms after a missed call, storing each one both in an in-memory list
 * and in the database through the DB handler, and prunes the in-memory list as alarms fall due. A
 * lazily created singleton gets the power and alarm services, the app instance, the DB handler and
 * the notify utils in init_, and afterInject loads the stored alarms into the list, so the list
 * starts as a copy of what the database holds. triggerMissCallNotification adds the alarms.
 * cancelMissCallNotification clears both stores on the IO executor. sendMissCallNotification
 * prunes only the list on the calculation executor.
 */
package me.torrenor.mobilecg.handler;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.database.entity.CGAlarm;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IMissCallNotificationHandler;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;

public class MissCallNotificationHandler implements IMissCallNotificationHandler {

	/**
	 * All intervals are milliseconds: 900000 is 15 minutes, 3600000 one hour, 10800000 three
	 * hours, and the deviation of 600000 is 10 minutes.
	 */
	private static final int MISS_CALL_NOTIFICATION_FIRST_INTERVAL = 900000;
	private static final int MISS_CALL_NOTIFICATION_SECOND_INTERVAL = 3600000;
	private static final int MISS_CALL_NOTIFICATION_THIRD_INTERVAL = 10800000;
	private static final int DEVIATION_TIME_INTERVAL = 600000;

	/**
	 * Filled from the database in afterInject and stays null only if getAllAlarms returns null;
	 * addMissCallNotification then creates it on first use.
	 */
	private List<CGAlarm> cgAlarms = null;
	
	IDBHandler dbHandler;

	INotifyUtils notifyUtils;

	PowerManager powerManager;

	AlarmManager alarmMgr;

	MainApp app;

	private static MissCallNotificationHandler instance_;

	private Context context_;

	private MissCallNotificationHandler(Context context) {
		context_ = context.getApplicationContext();
	}

	/**
	 * The unsynchronized null check only decides whether to enter newInstance_, which checks again
	 * under the class lock so a single instance is built.
	 */
	public static MissCallNotificationHandler getInstance_(Context context) {
		return instance_ == null ? newInstance_(context) : instance_;
	}

	public static synchronized MissCallNotificationHandler newInstance_(
			Context context) {
		if (instance_ == null) {
			instance_ = new MissCallNotificationHandler(
					context.getApplicationContext());
			instance_.init_();
		}
		return instance_;
	}

	/**
	 * Must complete before any public method runs, because dbHandler, powerManager and notifyUtils
	 * are assigned only here and in afterInject.
	 */
	private void init_() {
		powerManager = (PowerManager) context_.getSystemService(Context.POWER_SERVICE);
		alarmMgr = (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);
		app = MainApp.getInstance();
		afterInject();
	}

	void afterInject() {
		dbHandler = DBHandler.getInstance_(context_);
		cgAlarms = dbHandler.getAllAlarms();
		notifyUtils = NotifyUtils.getInstance_(context_);
	}

	@Override
	public void triggerMissCallNotification() {

		// Each time is taken from the clock separately. Called at 10:00, the alarms fall at 10:15,
		// 11:00, 13:00 and 9:00 the next morning.
		long alarmTime1 = getAlarmTime(1);
		long alarmTime2 = getAlarmTime(2);
		long alarmTime3 = getAlarmTime(3);
		long alarmTime4 = getAlarmTime(4);
		CGAlarm cgAlarm1 = new CGAlarm(alarmTime1, "");
		CGAlarm cgAlarm2 = new CGAlarm(alarmTime2, "");
		CGAlarm cgAlarm3 = new CGAlarm(alarmTime3, "");
		CGAlarm cgAlarm4 = new CGAlarm(alarmTime4, "");

		addMissCallNotification(cgAlarm1);
		addMissCallNotification(cgAlarm2);
		addMissCallNotification(cgAlarm3);
		addMissCallNotification(cgAlarm4);
	}

	/**
	 * Appends without checking for duplicates, so two calls to triggerMissCallNotification store
	 * eight alarms in both the list and the database.
	 */
	private void addMissCallNotification(CGAlarm cgAlarm) {
		Utils.debug("cgalarm addMissCallNotification");
		if (cgAlarms == null) {
			cgAlarms = new ArrayList<CGAlarm>();
		}
		cgAlarms.add(cgAlarm);
		dbHandler.addOneAlarm(cgAlarm);
	}

	@Override
	public void cancelMissCallNotification() {
		BackgroundExecutor.execute(this::cancelMissCallNotification_,
				BackgroundExecutor.ThreadType.IO);
	}

	/**
	 * Clears the database first and then the list, so alarms loaded at startup and alarms added
	 * since are all dropped.
	 */
	void cancelMissCallNotification_() {
		Utils.debug("cgalarm cancelMissCallNotification");

		if (dbHandler != null) {

			dbHandler.clearAlarms();
		}

		if (cgAlarms != null) {
			cgAlarms.clear();
		}
	}

	@Override
	public void sendMissCallNotification() {
		BackgroundExecutor.execute(this::sendMissCallNotification_,
				BackgroundExecutor.ThreadType.CALCULATION);
	}

	/**
	 * Runs on the calculation executor. Each alarm is removed either when it is due within the
	 * window or when it fell due more than 10 minutes ago. Alarms not yet due stay in the list.
	 * Only the in-memory list changes here; database rows stay.
	 */
	void sendMissCallNotification_() {
		// For example, an alarm set for 10:15 and checked at 10:20 is 5 minutes late and leaves
		// through the first branch. Checked at 10:30 it is 15 minutes late and leaves through the
		// second. An alarm exactly 10 minutes late matches the first branch.
		if (cgAlarms != null) {
			Iterator<CGAlarm> iterator = cgAlarms.iterator();
			while (iterator.hasNext()) {
				CGAlarm cgAlarm = iterator.next();
				Utils.debug("cgalarm sendMissCallNotification valid: "
						+ (cgAlarm.getTime() <= System.currentTimeMillis()));
				Utils.debug("cgalarm sendMissCallNotification condition: "
						+ Math.abs(cgAlarm.getTime()
								- System.currentTimeMillis()));
				// due alarms within the deviation window are consumed
				if (cgAlarm.getTime() <= System.currentTimeMillis()
						&& Math.abs(cgAlarm.getTime()
								- System.currentTimeMillis()) <= DEVIATION_TIME_INTERVAL) {
					Utils.debug("cgalarm sendMissCallNotification condition background: "
							+ MainApp.wasInBackground
							+ " poweron: "
							+ powerManager.isScreenOn());
					iterator.remove();
				} else if (cgAlarm.getTime() < System.currentTimeMillis()
						&& Math.abs(cgAlarm.getTime()
								- System.currentTimeMillis()) > DEVIATION_TIME_INTERVAL) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Tags 1 to 3 are offsets from now. Any other tag, as 4 is used, gives 9 AM on the next day.
	 */
	private long getAlarmTime(int tag) {
		if (tag == 1) {
			return System.currentTimeMillis()
					+ MISS_CALL_NOTIFICATION_FIRST_INTERVAL;
		} else if (tag == 2) {
			return System.currentTimeMillis()
					+ MISS_CALL_NOTIFICATION_SECOND_INTERVAL;
		} else if (tag == 3) {
			return System.currentTimeMillis()
					+ MISS_CALL_NOTIFICATION_THIRD_INTERVAL;
		}
		return getTimeInterval();
	}

	/**
	 * Calendar rolls day 32 over into the next month, so the last day of a month still moves
	 * forward one day. HOUR_OF_DAY is the 24-hour field, so the result is 9 AM;
	 * seconds and milliseconds are not reset.
	 */
	private long getTimeInterval() {
		// Called at 23:30 on 31 January, this yields 09:00 on 1 February, carrying the current
		// seconds.
		Calendar c = Calendar.getInstance();
		int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, mCurrentDay + 1);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}
}
