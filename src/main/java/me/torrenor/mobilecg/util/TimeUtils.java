/*
 * Formats timestamps and durations for display through one lazily built singleton holding the
 * application context and three date formatters. getTimeDescription picks a style by how many
 * calendar days back a time is: clock time for today, the yesterday string plus time, a weekday
 * name plus time within eight days, or a full date otherwise. getCallingTime renders a duration as
 * HH:MM:SS, and getTimeZoneFloat reports the default zone's offset in hours.
 */
package me.torrenor.mobilecg.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.util.interfaces.ITimeUtils;

@SuppressLint("SimpleDateFormat")
public class TimeUtils implements ITimeUtils {

	private static TimeUtils instance_ = null;

	Context mContext;
	private String timeYesterday;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private SimpleDateFormat dateFormat_hm = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateFormat_ymd = new SimpleDateFormat("yyyy-MM-dd");

	private TimeUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	public static TimeUtils getInstance_(Context context) {
		if (instance_ == null) {
			return newInstance_(context);
		}

		return instance_;
	}

	public synchronized static TimeUtils newInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new TimeUtils(context.getApplicationContext());
			instance_.init();
		}

		return instance_;
	}

	void init() {
		timeYesterday = mContext.getString(R.string.solrofen_time_yesterday);
	}

	@Override
	public boolean isTheTimeLater(long firstTime, long timeLen) {
		long currentTime = System.currentTimeMillis();
		long interval = currentTime - firstTime;
		// True only when more than timeLen milliseconds have passed since firstTime; a future
		// firstTime gives a negative interval and false.
		return interval > timeLen;
	}


	@Override
	public String getFormatedDateSpecial(long time) {
		// Compares the calendar dates of now and of time in the default zone; the same day shows
		// only "HH:mm", any other day "yyyy-MM-dd HH:mm".
		String date = dateFormat_ymd.format(System.currentTimeMillis());
		String sendDate = dateFormat_ymd.format(time);
		String returnDate = null;
		if (date.equals(sendDate)) {
			returnDate = dateFormat_hm.format(time);
		} else {
			returnDate = dateFormat.format(time);
		}

		return returnDate;
	}

	@Override
	public String getTimeDescription(long time) {
		Calendar ca = Calendar.getInstance();
		Calendar c = Calendar.getInstance();

		ca.setTime(new Date(time));
		c.setTime(new Date());

		int day_ca = ca.get(Calendar.DAY_OF_YEAR);
		int day_c = c.get(Calendar.DAY_OF_YEAR);

		// DAY_OF_YEAR is compared within the same year; a date from another year falls to the
		// full-date default.
		int minus = day_c - day_ca;
		if (ca.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
			minus = -1;
		}

		String returnTime = getFormatedTime(time, true);
		// A time three days back gives minus 3 and a weekday label. Nine days back, or a future
		// time with a negative minus, takes the full-date default.
		switch (minus) {

		case 0:
			returnTime = getFormatedTime(time, true);
			break;
		case 1:
			returnTime = getYesterdayTimeStr(ca, time);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			returnTime = getWeekTimeStr(ca, time);
			break;
		default:
			returnTime = getFormatedDateSpecial(time);
			break;
		}

		return returnTime;
	}

	private String getYesterdayTimeStr(Calendar ca, long time) {
		// 昨天，21:25
		StringBuffer stringBuffer = new StringBuffer(timeYesterday);
		stringBuffer.append(" ");// 中间空一格
		stringBuffer.append(getFormatedTime(time, true));

		return stringBuffer.toString();
	}

	private String getWeekTimeStr(Calendar ca, long time) {
		// 周二 09:17
		StringBuffer description = new StringBuffer(getWeekDescription(ca));
		description.append(" "); // 空格
		description.append(getFormatedTime(time, true));
		return description.toString();
	}

	@Override
	public String getWeekDescription(Calendar ca) {
		// DAY_OF_WEEK counts Sunday as 1, so Sunday maps to the week_7 string and Monday (2) to
		// week_1.
		int week = ca.get(Calendar.DAY_OF_WEEK);

		String weekStr = "";
		switch (week) {
		case 1:
			weekStr = mContext.getString(R.string.solrofen_time_week_7);
			break;
		case 2:
			weekStr = mContext.getString(R.string.solrofen_time_week_1);
			break;
		case 3:
			weekStr = mContext.getString(R.string.solrofen_time_week_2);
			break;
		case 4:
			weekStr = mContext.getString(R.string.solrofen_time_week_3);
			break;
		case 5:
			weekStr = mContext.getString(R.string.solrofen_time_week_4);
			break;
		case 6:
			weekStr = mContext.getString(R.string.solrofen_time_week_5);
			break;
		case 7:
			weekStr = mContext.getString(R.string.solrofen_time_week_6);
			break;
		}
		return weekStr;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public String getFormatedTime(long time, boolean is24) {
		// "hh" is the 12-hour field with no AM/PM marker, e.g. 21:25 becomes "09:25".
		String format = is24 ? "HH:mm" : "hh:mm";

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(time);
	}

	@Override
	public String getCallingTime(long time, boolean showHour) {
		if (time < 0) {
			time = 0;
		}
		
		// Splits milliseconds into whole days, hours within the day, minutes and seconds:
		// 3,725,000 ms gives 0 days, 1 hour, 2 minutes and 5 seconds, i.e. "01:02:05". Negative
		// input was clamped to zero above.
		long day = time / (24 * 60 * 60 * 1000);
		long hour = (time / (60 * 60 * 1000) - day * 24);
		long min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		
		String str = new DateInterval((int) day, (int) hour, (int) min, (int) s).getStr();
		// With showHour false, 65,000 ms gives "00:01:05", and the leading "00:" is cut to leave
		// "01:05"; a nonzero hour keeps all three fields.
		if (!showHour && str.startsWith("00:")) {
			str = str.substring(3);
		}
		return str;
	}
	
	@SuppressLint("DefaultLocale")
	public class DateInterval {
		private int hour;
		private int minute;
		private int second;
		
		/**
		 * The day count is accepted but not stored, so getStr prints only hours, minutes and
		 * seconds.
		 */
		public DateInterval(int day, int hour, int minute, int second) {
			this.hour = hour;
			this.minute = minute;
			this.second = second;
		}
		
		public String getStr() {
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		} 
	}

	@Override
	public float getTimeZoneFloat() {
		// Falls back to the whole-hour raw offset when the display name cannot be parsed.
		float timeZoneFloat = 8;
		try {
			TimeZone userTimezone = TimeZone.getDefault();
			// e.g. "GMT+08:00" -> "+08:00"
			String userTimezoneStr = userTimezone.getDisplayName(false,
					TimeZone.SHORT, Locale.US).substring(3);
			// Only the part before ':' is parsed, so "+05:30" yields 5.0; a name with no ':' makes
			// substring throw and moves to the catch.
			timeZoneFloat = Float
					.parseFloat(userTimezoneStr.substring(0,
							userTimezoneStr.indexOf(':')));
		} catch (Exception e) {
			Utils.debug("getTimeZoneFloat error : " + e.getMessage());
			// Integer division truncates before the float conversion, e.g. a raw offset of
			// 19,800,000 ms gives 5.0.
			timeZoneFloat = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
		}
		return timeZoneFloat;
	}
}
