package au.com.ixmelix.android.megathlon.free.activity.tools.exporter;

/**
 * This enum contains all possible options available for exporting a plan.
 */
public enum PlanExporterOptionsEnum {

	/**
	 * Exports the plan to a spreadsheet and email.
	 */
	SPREADSHEET_AND_EMAIL,
	/**
	 * Exports the plan to the device's phone calendar.
	 */
	PHONE_CALENDAR;

}
