/*
 * Decides when to ask the user to rate the app, shows the rating dialog and stores the answer in
 * the private "SHARED_PREFERENCES" store. offerRate shows the dialog only when showRateOffer
 * passes every test in turn: no earlier rating or refusal, the remind-later time reached, seven
 * days past the stored terms-and-conditions date, at least two products bought and at least three
 * training programs stored. The dialog's three listeners write the outcome back: the rated flag,
 * the reject flag, or a remind-later time one month ahead. The terms date it reads is the one
 * TermsAndConditionsService writes.
 */
package au.com.ixmelix.android.triathlon.free.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.billing.v3.domain.IPurchase;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RateMeService {
	private final Integer NUMBER_OF_PRODUCTS_BOUGHT_THRESHOLD = 2;
	private final Integer NUMBER_OF_PLANS_CREATED_THRESHOLD = 3;
	private final Integer NUMBER_OF_DAYS_SINCE_INSTALLATION = 7;
	/**
	 * Shared by showRateOffer and RemindLaterListener; each sets the time before adding to it, so
	 * neither depends on the other's leftover value.
	 */
	private final Calendar calendar = Calendar.getInstance();

	private final Activity context;
	private final SharedPreferences sharedPreferences;
	private MegathlonLocalInAppBillingService localInAppBillingService;
	private TrainingProgramDao trainingProgramDao;



	public RateMeService(Activity context) {
		this.context = context;
		localInAppBillingService = new MegathlonLocalInAppBillingService(new DatabaseManager(context));
		trainingProgramDao = new TrainingProgramDao(new DatabaseManager(context));
		sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
	}

	public void offerRate() {

		if (showRateOffer()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setCancelable(false);
			dialog.setTitle(context.getResources().getString(R.string.rate_me_title));
			dialog.setMessage(Html.fromHtml(context.getResources().getString(R.string.rate_me_text)));

			dialog.setPositiveButton(R.string.rate_me_rate, new RateListener());
			dialog.setNeutralButton(R.string.rate_me_remind_later, new RemindLaterListener());
			dialog.setNegativeButton(R.string.rate_me_no_thanks, new RejectListener());
			dialog.show();
		}
	}

	protected boolean showRateOffer() {
		Long today = DateUtils.today().getTime();
		// With no stored reminder the default is today, so the today>=remindLater test passes on a
		// first run.
		Long remindLater = sharedPreferences.getLong("RATE_ME_REMIND_LATER", today);
		boolean ratedFlag = sharedPreferences.getBoolean("RATE_ME_RATED_FLAG", Boolean.FALSE);
		boolean rejectFlag = sharedPreferences.getBoolean("RATE_ME_REJECT", Boolean.FALSE);

		// A Remind Later press stores today plus one month, so this test fails every day until
		// that month has passed.
		if (!ratedFlag && !rejectFlag && today>=remindLater) {
			// With no stored terms date the default of 0 is used, and the seven-day test below
			// then passes at once.
			Date acceptanceDate = new Date(sharedPreferences.getLong("TERMS_AND_CONDITIONS_ACCEPTED_DATE", 0));
			calendar.setTime(acceptanceDate);
			// For a terms date T, the offer can appear only from T plus seven days.
			calendar.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAYS_SINCE_INSTALLATION);

			if (today>=calendar.getTimeInMillis()) {
				// The preference checks run first, so the database is only read once they all
				// pass.
				List<IPurchase> purchases = localInAppBillingService.findAllPurchases();
				// Counts products bought across the range DateUtils.startOfTime() to
				// DateUtils.endOfTime().
				int numberOfProductsBought = localInAppBillingService.numberOfProductsBought(purchases, DateUtils.startOfTime(), DateUtils.endOfTime());

				if (numberOfProductsBought>=NUMBER_OF_PRODUCTS_BOUGHT_THRESHOLD) {
					List<TrainingProgram> programs = trainingProgramDao.findAll();
					// Training programs are loaded only when the purchase threshold is met; for
					// example, two purchases and three programs give true.
					return programs.size()>=NUMBER_OF_PLANS_CREATED_THRESHOLD;
				}
			}
		}

		return false;
	}

	/**
	 * Public, so the store page can also be opened without the dialog.
	 */
	public void rateAction() {
		Boolean rated = Boolean.TRUE;

		// Opens the store listing; on a device with no app for the market: scheme the launch
		// throws ActivityNotFoundException.
		Uri uri = Uri.parse("market://details?id=au.com.ixmelix.android.megathlon.free.activity");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// A failed launch stores false, so the offer can appear again later.
			rated = Boolean.FALSE;
			Toast.makeText(context, R.string.rate_me_activity_not_found_exception_message, Toast.LENGTH_LONG).show();
		} finally {
			// Runs on success and on failure, so the rated flag always records the outcome of the
			// last attempt.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("RATE_ME_RATED_FLAG", rated);
			editor.apply();
		}
	}


	/**
	 * Sets the reject flag, which makes showRateOffer return false on every later call.
	 */
	private class RejectListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("RATE_ME_REJECT", Boolean.TRUE);
			editor.apply();
			dialog.dismiss();
		}
	}

	private class RemindLaterListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			calendar.setTime(DateUtils.today());
			// Adds one calendar month to the start of today as given by DateUtils.today().
			calendar.add(Calendar.MONTH, 1);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("RATE_ME_REMIND_LATER", calendar.getTimeInMillis());
			editor.apply();

			Toast.makeText(context, R.string.rate_me_remind_later_message, Toast.LENGTH_LONG).show();
			dialog.dismiss();
		}
	}

	private class RateListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			rateAction();
			dialog.dismiss();
		}
	}

}
