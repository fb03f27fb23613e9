package au.com.ixmelix.android.timezone;

/**
 * A GMT date and time to the minute. Unlike java.util.Date, the year is the full year; the month
 * is 0-based, as Calendar takes it.
 */
public class DateTime {

	private int year;

	/**
	 * 0 to 11, so January is 0.
	 */
	private int month;

	/**
	 * The day of the month, as in Calendar's DATE field.
	 */
	private int date;

	private int hours;

	private int minutes;

	/**
	 * The values are stored as given, with no range check, so an out-of-range month or minute is
	 * kept as it is.
	 */
	public DateTime(int year, int month, int date, int hours, int minutes) {
		this.year = year;
		this.month = month;
		this.date = date;
		this.hours = hours;
		this.minutes = minutes;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDate() {
		return date;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

}
