/*
 * Works out how far each running shoe has been used, in the user's preferred unit, and reads the
 * shoe wear-out notification settings. findAllWithDistanceCovered loads every shoe and uses
 * calculateCoveredDistance for each one. That method gathers the off-plan and training-program
 * activities linked to the shoe through one readable database handle, converts each distance and
 * sums them. preferredUnit is read once in the constructor, while getWearOutThreshold reads the
 * unit again on every call. The notification count is raised on the shoe object and then saved.
 */
package au.com.ixmelix.android.triathlon.free.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.OffPlanActivityDao;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

import java.util.ArrayList;
import java.util.List;

public class RunningShoeService {

	private static final String TAG = "RunningShoeService";
	/**
	 * Default wear-out distances; 625 miles is 1000 divided by 1.6, so both defaults describe
	 * roughly the same wear.
	 */
	private static final Integer THRESHOLD_IN_KMS = 1000;
	private static final Integer THRESHOLD_IN_MILES = 625;


	private Context context;
	private DatabaseManager databaseManager;
	private RunningShoeDao runningShoeDao;
	private OffPlanActivityDao offPlanActivityDao;
	private TrainingProgramDao trainingProgramDao;
	private DistanceUnitService distanceUnitService;
	private String preferredUnit;


	public RunningShoeService(Context context) {
		this.context = context;
		databaseManager = new DatabaseManager(context);
		offPlanActivityDao = new OffPlanActivityDao(databaseManager);
		trainingProgramDao = new TrainingProgramDao(databaseManager);
		runningShoeDao = new RunningShoeDao(databaseManager);
		distanceUnitService = new DistanceUnitService();
		// Fixed for the life of this instance; a later change of unit setting shows up only in a
		// new instance.
		preferredUnit = TrainingProgramUtils.getUnitOfMeasurement(context);
	}


	public List<RunningShoe> findAllWithDistanceCovered() {
		List<RunningShoe> runningShoes = runningShoeDao.findAll();
		for(RunningShoe runningShoe: runningShoes) {
			Double coveredDistance = calculateCoveredDistance(runningShoe);
			runningShoe.setCoveredDistance(coveredDistance);
			// Every shoe is labelled with the preferred unit because calculateCoveredDistance
			// converts each distance into it.
			runningShoe.setCoveredDistanceUnit(preferredUnit);
		}
		return runningShoes;
	}

	public Double calculateCoveredDistance(RunningShoe runningShoe) {
		List<Activity> allActivities = new ArrayList<Activity>();
		// One handle serves both DAO queries and is closed in finally, even if a query throws.
		SQLiteDatabase readableDatabase = databaseManager.getReadableDatabase();
		try {
			List<Activity> offPlanActivities = offPlanActivityDao.findByRunningShoe(runningShoe.getId(), readableDatabase);
			allActivities.addAll(offPlanActivities);

			List<Activity> activities = trainingProgramDao.findByRunningShoe(runningShoe.getId(), readableDatabase);
			allActivities.addAll(activities);
		} finally {
			readableDatabase.close();
		}

		Log.d(TAG, String.format("Number of activities found [%s]", allActivities.size()));

		Double totalDistance = 0D;
		for(Activity activity: allActivities) {
			Double fromDistance = activity.getDistance();
			String fromDistanceUnit = activity.getDistanceUnit();
			// An activity with no unit is treated as already in the preferred unit.
			if (StringUtils.isBlank(fromDistanceUnit)) fromDistanceUnit = preferredUnit;

			// Activities with no distance add nothing, and a shoe with no activities totals 0.
			if (fromDistance!=null) {
				Double toDistance = distanceUnitService.convertToUnit(fromDistance, fromDistanceUnit, preferredUnit);
				totalDistance+=toDistance;
			}
		}
		return totalDistance;
	}

	public Integer getWearOutThreshold() {
		boolean isKms = TrainingProgramUtils.getUnitOfMeasurement(context).equals(MeasurementUnitEnum.KMS.name());
		SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
		// A stored threshold overrides the default; otherwise kilometre users get 1000 and
		// everyone else 625.
		return sharedPreferences.getInt("RUNNING_SHOE_NOTIFY_THRESHOLD", isKms?THRESHOLD_IN_KMS:THRESHOLD_IN_MILES);
	}


	public boolean shouldNotify() {
		// Notifications stay off unless the flag has been stored as true.
		return context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE)
			.getBoolean("RUNNING_SHOE_NOTIFY_FLAG", false);
	}

	public void incrementNumberOfNotifications(RunningShoe runningShoe) {
		Integer numberOfNotifications = runningShoe.getNumberOfNotifications();
		// The object is updated first so the caller sees the new count; the same value is then
		// saved by shoe id.
		runningShoe.setNumberOfNotifications(numberOfNotifications+1);
		runningShoeDao.updateNumberOfNotifications(runningShoe.getId(), runningShoe.getNumberOfNotifications());
	}


}
