/*
 * Stores user-built training program templates in SQLite, each with a matching product and a
 * purchase row in the PURCHASED state, so a new template shows up as an owned program. create,
 * update and delete each open a writable database, run their steps in one transaction and close
 * the database in finally. create and update then set the REFRESH_TEMPLATES flag in shared
 * preferences. findById rebuilds a TrainingTemplateContext from the template row and its product,
 * which is found by the TRAINING_PROGRAM category and the template id as reference id, the same
 * link that create stores.
 */
package au.com.ixmelix.android.triathlon.free.service.template;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.billing.v3.domain.BillingStatus;
import au.com.ixmelix.android.billing.v3.domain.Purchase;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProductDao;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonPurchaseDao;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramTemplate;
import au.com.ixmelix.android.triathlon.free.domain.WeekTemplate;

import java.util.Date;
import java.util.List;

/**
 * A TrainingTemplateService creates and destroys TrainingProgramTemplate(s).
 * 
 * */
@SuppressLint("CommitPrefEdits")
public class TrainingTemplateService {

	private static final String TAG = "TrainingTemplateService";

	/**
	 * Each public method except findAll closes the database it took from this manager before
	 * returning.
	 */
	private DatabaseManager databaseManager;
	private TrainingProgramTemplateDao trainingProgramTemplateDao;

	private MegathlonPurchaseDao purchaseDao;
	private MegathlonProductDao productDao;

	/**
	 * Holds the REFRESH_TEMPLATES flag that create and update set after their transaction ends.
	 */
	private SharedPreferences sharedPreferences;

	public TrainingTemplateService(Context context) {
		this.databaseManager = new DatabaseManager(context);
		this.trainingProgramTemplateDao = new TrainingProgramTemplateDao(
				databaseManager);
		this.purchaseDao = new MegathlonPurchaseDao();
		this.productDao = new MegathlonProductDao();

		sharedPreferences = context.getSharedPreferences(
				"SHARED_PREFERENCES", Context.MODE_PRIVATE);
	}

	/**
	 * Uses a DatabaseManager supplied by the caller; the context is still needed for the shared
	 * preferences.
	 */
	public TrainingTemplateService(DatabaseManager databaseManager,
			Context context) {
		this.databaseManager = databaseManager;
		this.trainingProgramTemplateDao = new TrainingProgramTemplateDao(
				databaseManager);
		this.purchaseDao = new MegathlonPurchaseDao();
		this.productDao = new MegathlonProductDao();

		sharedPreferences = context.getSharedPreferences(
				"SHARED_PREFERENCES", Context.MODE_PRIVATE);
	}

	public List<TrainingProgramTemplate> findAll() {
		return trainingProgramTemplateDao.findAll();
	}

	/**
	 * Create a new TrainingProgramTemplate, WeekTemplate and
	 * ActivityTemplate(s).
	 * */
	public Integer create(TrainingTemplateContext context) {

		SQLiteDatabase db = databaseManager.getWritableDatabase();
		Integer trainingProgramTemplateId;
		TrainingProgramTemplate template;

		// Template, weeks, activities, product and purchase are inserted in one transaction, so
		// they are committed or rolled back together.
		db.beginTransaction();

		try {
			template = new TrainingProgramTemplate();
			template.setName(context.getName());
			template.setDuration(context.getDuration());

			// The comparison below unboxes the result, so findTemplateMaxId must not return null.
			Integer maxTemplateId = trainingProgramTemplateDao
					.findTemplateMaxId(db);

			// Only when every existing id is below the user range is the id forced to its start,
			// so the first user template lands in that range; otherwise no id is set here.
			if (maxTemplateId < Constants.USER_CREATED_TEMPLATE_ID_RANGE_START) {
				template
						.setId(Constants.USER_CREATED_TEMPLATE_ID_RANGE_START);
			}

			// The returned id becomes the foreign key of each week and the product's reference id
			// and sku suffix.
			trainingProgramTemplateId = trainingProgramTemplateDao
					.insertTrainingProgramTemplate(template, db);

			// Creates one week per unit of duration, numbered from 1; a duration of 0 creates no
			// weeks, and a null duration fails on unboxing.
			for (int weekNumber = 1; weekNumber <= context.getDuration(); weekNumber = weekNumber + 1) {
				// Create a week template
				WeekTemplate week = new WeekTemplate();

				// The maximum is queried again for each week, so once one week has been inserted
				// at the range start, later weeks no longer get that id forced on them.
				Integer maxWeekTemplateId = trainingProgramTemplateDao
						.findWeekTemplateMaxId(db);

				if (maxWeekTemplateId < Constants.USER_CREATED_WEEK_TEMPLATE_ID_RANGE_START) {
					week.setId(Constants.USER_CREATED_WEEK_TEMPLATE_ID_RANGE_START);
				}

				// This concatenation always yields "phase_1", whatever the week number.
				week.setName("phase_" + 1);
				week.setNumber(weekNumber);
				week.setTrainingProgramTemplateId(trainingProgramTemplateId);
				Integer weekTemplateId = trainingProgramTemplateDao.insertWeekTemplate(week, db);

				// Each week gets seven activity rows with weekDayId 1 to 7; with a duration of 4,
				// only week 4 day 7 is a triathlon day and the other 27 rows are no training.
				for (int weekDayId = 1; weekDayId <= 7; weekDayId = weekDayId + 1) {
					ActivityTemplate activityTemplate = new ActivityTemplate();

					// Add a Triathlon Day for the last day of the last week
					if (weekDayId == 7
							&& weekNumber == (context.getDuration())) {
						activityTemplate.setType(ActivityType.TRIATHLON_DAY
								.getType());
					} else {
						activityTemplate.setType(ActivityType.NO_TRAINING
								.getType());
					}

					activityTemplate.setDescriptionMetric("");
					activityTemplate.setDescriptionImperial("");

					activityTemplate.setWeekDayId(weekDayId);
					activityTemplate.setWeekTemplateId(weekTemplateId);

					trainingProgramTemplateDao
							.insertActivityTemplate(activityTemplate, db);
				}

			}

			// Create a new MegathlonProduct for this training program template
			String sku = "user_sku_" + trainingProgramTemplateId;

			Log.d(TAG, String.format(
					"Sku created for new template [sku=%s]", sku));

			MegathlonProduct product = new MegathlonProduct();

			// Same range rule as for templates, applied to the product id.
			Integer productMaxId = productDao.findProductMaxId(db);

			if (productMaxId < Constants.USER_CREATED_PRODUCTV3_ID_RANGE_START) {
				product.setId(Constants.USER_CREATED_PRODUCTV3_ID_RANGE_START);
			}

			product.setName(context.getName());
			product.setSku(sku);
			product.setDescription(context.getDescription());
			product.setReferenceId(trainingProgramTemplateId);
			product.setCategory(MegathlonProduct.Category.TRAINING_PROGRAM);
			// valueOf throws IllegalArgumentException when the event type is not a SubCategory
			// name; the transaction is then rolled back.
			product.setSubCategory(MegathlonProduct.SubCategory.valueOf(context.getEventType()));
			Integer productV3Id = productDao.insertProduct(product, db);

			Purchase purchase = new Purchase();
			purchase.setItemType("user");
			purchase.setSku(sku);
			purchase.setState(BillingStatus.PURCHASED.getStatus());
			purchase.setProductId(productV3Id);
			purchase.setCreated(new Date());

			purchaseDao.insertPurchase(purchase, db);

			// Reached only if no step threw; endTransaction commits only after this call.
			db.setTransactionSuccessful();
		} finally {
			// The finally block also runs after a failure, so the flag is set and the message
			// logged whether or not the transaction committed.
			db.endTransaction();

			db.close();

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("REFRESH_TEMPLATES", Boolean.TRUE);
			editor.commit();

			Log.i(TAG, "Create committed successfully.");
		}

		// If a step threw, the exception propagates and this return is not reached.
		return trainingProgramTemplateId;
	}

	/**
	 * Find a training template by id.
	 * */
	public TrainingTemplateContext findById(Integer id) {

		SQLiteDatabase db = databaseManager.getReadableDatabase();
		TrainingProgramTemplate trainingProgramTemplate = null;
		TrainingTemplateContext context = null;
		
		try {
			trainingProgramTemplate = trainingProgramTemplateDao.findById(id, db);
			
			context = new TrainingTemplateContext();
			context.setTrainingProgramTemplateId(trainingProgramTemplate.getId());
			context.setName(trainingProgramTemplate.getName());
			context.setDuration(trainingProgramTemplate.getDuration());
			
			// The event type is read back as the SubCategory name, the reverse of the valueOf call
			// in create.
			MegathlonProduct megathlonProduct = productDao.findProductByCategoryAndReferenceId(MegathlonProduct.Category.TRAINING_PROGRAM, context.getTrainingProgramTemplateId(), db);
			
			context.setDescription(megathlonProduct.getDescription());
			context.setEventType(megathlonProduct.getSubCategory().name());
		} finally {
			// The database is closed even when a lookup throws.
			db.close();	
		}
		
		return context;
	}
	
	/**
	 * Update a training template.
	 * */
	public void update(TrainingTemplateContext context) {

		SQLiteDatabase db = databaseManager.getWritableDatabase();

		db.beginTransaction();

		try {
			TrainingProgramTemplate trainingProgramTemplate = new TrainingProgramTemplate();
			// Only the id and name are copied from the context; duration and event type are not
			// passed on.
			trainingProgramTemplate.setId(context.getTrainingProgramTemplateId());
			trainingProgramTemplate.setName(context.getName());
			
			trainingProgramTemplateDao.updateTrainingProgramTemplate(trainingProgramTemplate, db);
			
			// Update the MegathlonProduct for this training program template
			MegathlonProduct megathlonProduct = productDao.findProductByCategoryAndReferenceId(MegathlonProduct.Category.TRAINING_PROGRAM, context.getTrainingProgramTemplateId(), db);
			
			// The product keeps the template's name; its sku, category and reference id stay as
			// create set them.
			megathlonProduct.setName(context.getName());
			megathlonProduct.setDescription(context.getDescription());

			productDao.updateProduct(megathlonProduct, db);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();

			db.close();

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("REFRESH_TEMPLATES", Boolean.TRUE);
			editor.commit();
			
			Log.i(TAG, "Update committed successfully.");
		}

	}

	/**
	 * Delete a TrainingProgramTemplate.
	 * */
	public void delete(Integer id) {

		SQLiteDatabase db = databaseManager.getWritableDatabase();

		db.beginTransaction();

		try {
			// The one id string is bound by the three template deletes and the foreign key update.
			String[] args = { id.toString() };
			// Activity rows are deleted first because they are found through
			// week_template.fk_tpt_id; deleting the weeks first would leave the subquery empty.
			int numberOfActivitiesDeleted = db.delete("activity_template", "fk_wt_id IN (select w._id from week_template w where w.fk_tpt_id=?)", args);

			Log.d(TAG, String.format(
					"Activity Template delete performed [numberOfActivitiesDeleted=%s, trainingProgramId=%s]",
					numberOfActivitiesDeleted, id));

			int numberOfWeeksDeleted = db.delete("week_template", "fk_tpt_id=?", args);

			Log.d(TAG, String.format(
					"Week Template delete performed [numberOfWeeksDeleted=%s, trainingProgramId=%s]",
					numberOfWeeksDeleted, id));

			// The template row goes last, after the rows that refer to it.
			int numberOfTrainingProgramsDeleted = db.delete("training_program_template", "_id=?", args);

			Log
					.d(
							TAG,
							String
									.format(
											"Training Program Template delete performed [numberOfTrainingProgramsDeleted=%s, trainingProgramId=%s]",
											numberOfTrainingProgramsDeleted,
											id));
			
			// The template's product and its purchase row go with it, so no owned program is left
			// pointing at the deleted template.
			String[] productArgs = { MegathlonProduct.Category.TRAINING_PROGRAM.name(), id.toString() };
			// Purchases are deleted before products because the subquery finds them through
			// productv3 rows.
			db.delete("purchasev3", "fk_product_id IN (select p._id from productv3 p where p.category=? and p.reference_id=?)", productArgs);
			db.delete("productv3", "category=? and reference_id=?", productArgs);

			ContentValues cv = new ContentValues();
			// Training programs built from this template are kept and only lose their link to it.
			cv.putNull("fk_tpt_id");
			
			// Zero rows updated is normal when no program was built from this template.
			int numberOfTrainingProgramsUpdated = db.update("training_program", cv, "fk_tpt_id=?", args);

			Log
					.d(
							TAG,
							String
									.format(
											"Training Program update of Foreign Key performed [numberOfTrainingProgramsUpdated=%s, trainingProgramId=%s]",
											numberOfTrainingProgramsUpdated,
											id));	

			db.setTransactionSuccessful();
		} finally {
			// Rolls back every delete and the update if any step threw.
			db.endTransaction();

			db.close();
			
			Log.i(TAG, "Delete committed successfully.");
		}
	}

}
