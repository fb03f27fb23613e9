package au.com.ixmelix.android.megathlon.free.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import au.com.ixmelix.android.activity.utils.ResourcesUtils;
import au.com.ixmelix.android.common.backbutton.BackButtonManager;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.menu.MegathlonMenu;
import au.com.ixmelix.android.triathlon.free.activity.listener.SettingsClickListener;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.service.TermsAndConditionsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the settings of the application
 */
public class SettingsActivity extends ListActivity {

	/**
	 * Handles the Share context menu registered in onCreate.
	 */
	private MegathlonMenu megathlonMenu;
	private BackButtonManager backButtonManager;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list layout must contain android.R.id.list for ListActivity.
		setContentView(R.layout.settings);

		// The simple adapter that will have all the settings to be shown
		refreshAdapter();

		// Set the listener
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new SettingsClickListener(this));

		registerForContextMenu(findViewById(R.id.share_button));
		megathlonMenu = new MegathlonMenu(this);
		backButtonManager = new BackButtonManager(this);
	}

	/**
	 * Adapter that will have the data to be displayed in the list view
	 */
	public void refreshAdapter() {

		// Each row map uses the keys "text1" and "text2", which are bound in the same order to
		// text1 and text2 of settings_row.
		String[] from = new String[] { "text1", "text2" };
		adapter = new SimpleAdapter(this, getData(), R.layout.settings_row, from, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
	}

	/**
	 * Get the data from the shared preferences
	 * 
	 * @return the values that will be displayed
	 */
	private List<Map<String, Object>> getData() {
		// Every default here applies when the key is unset: kilometres, age 0, terms not accepted,
		// and week totals and activity speed shown.
		SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE);
		String measurementUnit = sharedPreferences.getString("MEASUREMENT_UNIT", MeasurementUnitEnum.KMS.name());
		Integer age = sharedPreferences.getInt("AGE", 0);
		Boolean termsAndConditionsAccepted = sharedPreferences.getBoolean("TERMS_AND_CONDITIONS_ACCEPTED", false);
		// An unset accept date becomes epoch 0. It is only displayed when acceptance is true.
		Date termsAndConditionsAcceptedDate = new Date(sharedPreferences.getLong("TERMS_AND_CONDITIONS_ACCEPTED_DATE",
				0));
		Boolean showWeekTotals = sharedPreferences.getBoolean("SHOW_WEEK_TOTALS", true);
		Boolean showActivitySpeed = sharedPreferences.getBoolean("SHOW_ACTIVITY_SPEED", true);

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		// Any stored unit other than KMS is shown as miles/yards.
		data.add(map(getString(R.string.measurement_unit), (measurementUnit.equals(MeasurementUnitEnum.KMS.name()) ? getString(R.string.kms_meters) : getString(R.string.miles_yards))));
		// An age of 0 means no age has been entered.
		data.add(map(getString(R.string.age), (age.intValue() == 0 ? getString(R.string.no_age) : age.toString() + " " + getString(R.string.years_old))));
		data.add(map(getString(R.string.show_week_totals), (showWeekTotals ? getString(R.string.yes) + " - " + getString(R.string.show_week_totals_description) : getString(R.string.no))));
		data.add(map(getString(R.string.show_activity_speed), (showActivitySpeed ? getString(R.string.yes) + " - " + getString(R.string.show_activity_speed_description) : getString(R.string.no))));
		// The row order here is the order shown in the list, which SettingsClickListener receives
		// by position.
		data.add(termsAndConditionsMap(termsAndConditionsAccepted, termsAndConditionsAcceptedDate));
		data.add(map(getString(R.string.app_version_title), getVersionName()));

		return data;
	}

	private Map<String, Object> termsAndConditionsMap(Boolean termsAndConditionsAccepted, Date termsAndConditionsAcceptedDate) {
		Map<String, Object> termsConditionsMap = new HashMap<String, Object>();
		termsConditionsMap.put("text1", getString(R.string.terms_and_conditions_title));
		if (termsAndConditionsAccepted) {
			CharSequence dateFormatted = DateFormat.format("EEEE, MMMM dd, yyyy h:mmaa", termsAndConditionsAcceptedDate);
			termsConditionsMap.put("text2", getString(R.string.terms_and_conditions_message, dateFormatted));
		} else {
			termsConditionsMap.put("text2", getString(R.string.terms_and_conditions_not_accepted_message));
			// Offer the Terms and Conditions to allow the user to accept
			new TermsAndConditionsService(this).offerTermsConditions();
		}
		return termsConditionsMap;
	}

	private Map<String, Object> map(String text1, String text2) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text1", text1);
		map.put("text2", text2);
		return map;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		megathlonMenu.inflateMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return megathlonMenu.selectOption(item, R.array.email_text);
	}

	@Override
	public void onBackPressed() {
		backButtonManager.onBackPressed();
	}

	// On Click methods
	/**
	 * Show the information dialog
	 * 
	 * @param view
	 *            the view where the click was performed
	 */
	public void onClickInfo(View view) {
		new InformationDialog(this, R.string.settings_info_title, R.string.settings_info).show();
	}

	/**
	 * Open the Training Program Template menu screen when the user clicks the correspondent button on the bottom bar
	 * 
	 * @param view
	 *            the view where the click was performed
	 */
	public void onClickTemplateBarIcon(View view) {
		Intent intent = new Intent(this, ResourcesUtils.getClazz("TrainingProgramTemplateActivity", this));
		startActivity(intent);
	}

	/**
	 * Open the Training Program menu screen when the user clicks the correspondent button on the bottom bar
	 * 
	 * @param view
	 *            the view where the click was performed
	 */
	public void onClickProgramBarIcon(View view) {
		Intent intent = new Intent(this, TrainingProgramActivity.class);
		startActivity(intent);
	}

	/**
	 * Open the Calendar menu screen when the user clicks the correspondent button on the bottom bar
	 * 
	 * @param view
	 *            the view where the click was performed
	 */
	public void onClickCalendarBarIcon(View view) {
		Intent intent = new Intent(this, CalendarWeeklyActivity.class);
		startActivity(intent);
	}

	/**
	 * Open the Tools menu screen when the user clicks the correspondent button on the bottom bar
	 * 
	 * @param view
	 *            the view where the click was performed
	 */
	public void onClickToolBarIcon(View view) {
		Intent intent = new Intent(this, ToolsActivity.class);
		startActivity(intent);
	}

	/**
	 * Show the context menu for the Share button
	 * 
	 * @param view
	 *            the view where the click was performed
	 */
	public void onClickShareBarIcon(View view) {
		openContextMenu(view);
	}

	/**
	 * There is not action when click on the settings button
	 * 
	 * @param view
	 *            the view where the click was performed
	 */
	public void onClickSettingsBarIcon(View view) {
		// Do Nothing
	}

	/**
	 * Falls back to a placeholder text if the package cannot find its own info.
	 */
	private String getVersionName() {
		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return getString(R.string.no_description_found);
		}
	}

}
