/*
 * Declares formatting of long timestamps into display text, a weekday description from a Calendar,
 * a later-than comparison and the time zone as a float.
 */
package me.torrenor.mobilecg.util.interfaces;

import java.util.Calendar;

public interface ITimeUtils {

    String getFormatedTime(long time, boolean showSeconds);

    String getTimeDescription(long time);

    String getCallingTime(long time, boolean simpleOutput);

    String getFormatedDateSpecial(long time);

    String getWeekDescription(Calendar now);

    boolean isTheTimeLater(long currentTimestamp, long expiredTimestamp);

    float getTimeZoneFloat();

}
