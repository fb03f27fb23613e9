/*
 * Converts a GMT date and time into the device's local time zone and returns it either as
 * formatted text or as a Date. Both methods reuse one Calendar and the time zone read from it when
 * the service is built, so each call overwrites the fields of that shared calendar.
 */
package au.com.ixmelix.android.timezone;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneService {

	private final Calendar calendar = Calendar.getInstance();
	private final TimeZone timeZone = calendar.getTimeZone();

	public String getDateTimeAdjustedAsString(DateTime gmtDateTime) {
		calendar.set(gmtDateTime.getYear(), gmtDateTime.getMonth(), gmtDateTime.getDate(), gmtDateTime.getHours(),
		        gmtDateTime.getMinutes());
		// The offset is added in minutes, so partial hours such as +5:30 are kept.
		int timeZoneOffsetMinutes = timeZone.getOffset(calendar.getTime().getTime()) / 1000 / 60;
		calendar.add(Calendar.MINUTE, timeZoneOffsetMinutes);
		return DateFormat.format("E dd MMM yyyy kk:mm", calendar.getTime()).toString();
	}

	public Date getDateTimeAdjustedAsDate(DateTime gmtDateTime) {
		calendar.set(gmtDateTime.getYear(), gmtDateTime.getMonth(), gmtDateTime.getDate(), gmtDateTime.getHours(),
		        gmtDateTime.getMinutes());
		// The offset is taken for that instant, so daylight saving is applied when it is in
		// effect; in a +10:00 zone it is 600 minutes, and 08:00 becomes 18:00.
		int timeZoneOffsetMinutes = timeZone.getOffset(calendar.getTime().getTime()) / 1000 / 60;
		calendar.add(Calendar.MINUTE, timeZoneOffsetMinutes);
		return calendar.getTime();
	}
}
