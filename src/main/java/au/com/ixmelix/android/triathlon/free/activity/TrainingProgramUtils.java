package au.com.ixmelix.android.triathlon.free.activity;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.Spinner;

import java.util.Date;
import java.util.List;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.WeekDayEditActivity;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

/**
 * Static helpers for training plans: plan, week and day dates, the preferred measurement unit,
 * day labels and shoe selection.
 */
public final class TrainingProgramUtils {

	private TrainingProgramUtils() {
	}
	
	/**
	 * @return the date as a day title, for example "Mon 05 Mar 2018".
	 */
	public static CharSequence formatDate(Date date) {
		// Day and month names follow the device's default locale.
		return DateFormat.format("EEE dd MMM yyyy", date);
	}
	
	/**
	 * @return the preferred measurement unit as a MeasurementUnitEnum name; KMS when none is saved.
	 */
	public static String getUnitOfMeasurement(Context context) {
		return context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("MEASUREMENT_UNIT", MeasurementUnitEnum.KMS.name());
	}
	
	/**
	 * @return the label of the preferred measurement unit; any unit other than KMS is labelled miles.
	 */
	public static String getUnitOfMeasurementFormatted(Context context) {
		return getUnitOfMeasurement(context).equals(MeasurementUnitEnum.KMS.name()) ? context.getString(R.string.kms) : context.getString(R.string.miles);
	}
	
	/**
	 * Week day ids are 1-based offsets from the week start, so day 1 is the start date itself.
	 */
	public static Date getWeekDayDate(Date weekStart, Integer weekDayId) {
		// Example: day 3 of a week starting Mon 05 Mar falls on Wed 07 Mar.
		return DateUtils.addDays(weekStart, weekDayId - 1);
	}
	
	/**
	 * Week numbers start at 1, so week 1 starts on the plan start date.
	 */
	public static Date getWeekStartDate(Date planStart, Integer weekNumber) {
		// Example: week 3 starts 14 days after the plan start.
		return DateUtils.addDays(planStart, (weekNumber - 1) * 7);
	}
	
	/**
	 * @return the start of the next week; weeks hold the dates from their start up to, but not
	 * including, their end.
	 */
	public static Date getWeekEndDate(Date weekStart) {
		return DateUtils.addDays(weekStart, 7);
	}
	
	/**
	 * With START the target date is the first day of the plan. With END it is the last day, the
	 * triathlon day that ends the last week, so the plan starts weeks * 7 - 1 days earlier. The
	 * plan starts at the beginning of that day.
	 */
	public static Date getStartDate(StartEndEnum startEnd, Date targetDate, Integer weeks) {
		Date day = DateUtils.removeTimePortion(targetDate);
		// Example: END with 12 weeks starts 83 days before the target. The 84 days from the start
		// through the target then make up exactly 12 weeks.
		return StartEndEnum.START.equals(startEnd) ? day : DateUtils.addDays(day, -(weeks * 7 - 1));
	}
	
	/**
	 * @return the day after the plan's last day; the plan holds the dates up to, but not including,
	 * its end.
	 */
	public static Date getEndDate(StartEndEnum startEnd, Date targetDate, Integer weeks) {
		// Example: 12 weeks end 84 days after the start. With END, that is the day after the
		// target date.
		return DateUtils.addDays(getStartDate(startEnd, targetDate, weeks), weeks * 7);
	}
	
	/**
	 * @return the WeekDayEnum id (Monday is 1) whose localised name is the given label, or null when
	 * none matches.
	 */
	public static Integer getWeekDayIdFromDescription(Context context, String weekDayDescription) {
		for (WeekDayEnum weekDay : WeekDayEnum.values()) {
			// The label must match exactly in the current language, so a label saved under another
			// language finds nothing.
			if (context.getString(weekDay.getDescription()).equals(weekDayDescription)) {
				return weekDay.getId();
			}
		}
		return null;
	}
	
	/**
	 * Selects the current shoe, matched by id, or else the default shoe. Nothing is selected when
	 * neither is in the list.
	 */
	public static void setDefaultRunningShoeAsSelected(List<RunningShoe> runningShoes, RunningShoe currentRunningShoe, Spinner spinner) {
		int position = -1;
		if (currentRunningShoe != null) {
			// The position == -1 test stops the loop at the first matching id.
			for (int i = 0; i < runningShoes.size() && position == -1; i++) {
				if (runningShoes.get(i).getId().equals(currentRunningShoe.getId())) {
					position = i;
				}
			}
		}
		// This loop is skipped when the current shoe was found. Otherwise the first default shoe
		// in list order wins.
		for (int i = 0; i < runningShoes.size() && position == -1; i++) {
			if (runningShoes.get(i).getDefaultShoe()) {
				position = i;
			}
		}
		// With no match, the spinner keeps the selection it already has.
		if (position != -1) {
			spinner.setSelection(position);
		}
	}
	
	/**
	 * Opens the editor of one day of a plan week.
	 */
	public static void navigateToWeekDayEditActivity(android.app.Activity activity, Integer trainingProgramId, Integer weekId, Integer weekDayId) {
		Intent intent = new Intent(activity, WeekDayEditActivity.class);
		// The receiving screen reads these three keys. Note that the week id travels under
		// weekTemplateId.
		intent.putExtra("trainingProgramId", trainingProgramId);
		intent.putExtra("weekTemplateId", weekId);
		intent.putExtra("weekDayId", weekDayId);
		activity.startActivity(intent);
	}
}
