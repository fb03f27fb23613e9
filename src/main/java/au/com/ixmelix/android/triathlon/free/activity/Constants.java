/*
 * Holds constant keys and values used across the app: string keys, the SharedPreferences file name
 * and the keys stored in it, id range starts, text sizes and operation codes. Activity summaries
 * read SHOW_ACTIVITY_SPEED from the SHARED_PREFERENCES file. Event summaries look up GENERAL_TOTAL
 * in a totals map. Because of this, the values act as contracts with stored data and with other
 * classes.
 */
package au.com.ixmelix.android.triathlon.free.activity;

public final class Constants {

    /**
     * The class is final and holds only static fields, so it is never instantiated.
     */
    private Constants() {
	    
    }
    
    public final static Integer BLANK_TEMPLATE_ID = 25;
    public final static Integer USER_CREATED_TEMPLATE_ID_RANGE_START = 200;
    public final static Integer USER_CREATED_WEEK_TEMPLATE_ID_RANGE_START = 1000;
    public final static Integer USER_CREATED_PRODUCTV3_ID_RANGE_START = 200;
    
    /**
     * It is the string value, not the constant name, that gets stored or looked up. Renaming a
     * constant keeps working, but changing its value breaks lookups of anything already keyed by
     * the old value.
     */
    public final static String ID = "id";
    public final static String NAME = "name";    
    public final static String REFERENCE_DATE = "referenceDate";
    public final static String DURATION = "duration";
    public final static String DESCRIPTION = "description";
    public final static String EVENT = "event";
    public final static String CATEGORY = "category";
    public final static String SUB_CATEGORY = "subCategory";
    public final static String PROMOTIONS_VERSION_1_10 = "PROMOTIONS_VERSION_1_10";
    
    public final static int EXCEPTION = -1;
    
    /**
     * The totalizer's result map holds the overall TotalRecord under this key, and EventUtils
     * casts the entry to TotalRecord.
     */
    public final static String GENERAL_TOTAL = "generalTotal";
    
    /**
     * The three sizes run from large to small: 22, 18 and 16.
     */
    public final static float TEXT_SIZE_LARGE = 22.0f;
    public final static float TEXT_SIZE_MEDIUM = 18.0f;
    public final static float TEXT_SIZE_SMALL = 16.0f;
    
    public final static String EVENT_DATE = "EVENT_DATE";
    
    public final static Boolean ENABLE_EXTERNAL_IN_APP_PURCHASES = Boolean.TRUE;
    
    //Preference messages
    public final static String MEASUREMENT_UNIT = "MEASUREMENT_UNIT";
    public final static String AGE = "AGE";
    /**
     * Name of the preferences file that ActivityUtils opens with getSharedPreferences in
     * MODE_PRIVATE.
     */
    public final static String SHARED_PREFERENCES = "SHARED_PREFERENCES";
    public final static String PLANS_LONG_PRESS_MESSAGE_SHOWN = "PLANS_LONG_PRESS_MESSAGE_SHOWN";
    public final static String PLAN_DETAILS_LONG_PRESS_MESSAGE_SHOWN = "PLAN_DETAILS_LONG_PRESS_MESSAGE_SHOWN";
    public final static String SHOP_LONG_PRESS_MESSAGE_SHOWN = "SHOP_LONG_PRESS_MESSAGE_SHOWN";
    public final static String AQUATHLON_NEW_PRODUCTS_MESSAGE_SHOWN = "AQUATHLON_NEW_PRODUCTS_MESSAGE_SHOWN";
    public final static String DUATHLON_NEW_PRODUCTS_MESSAGE_SHOWN = "DUATHLON_NEW_PRODUCTS_MESSAGE_SHOWN";
    /**
     * The stored key differs from the constant's name, so code must use the constant rather than a
     * literal written from its name.
     */
    public final static String CHECKLIST_OFFERING_MESSAGE_SHOWN = "CHECKLIST_PROMOTION_MESSAGE_SHOWN";
    public final static String CHRISTMAS_2013_MESSAGE_SHOWN = "CHRISTMAS_2013_MESSAGE_SHOWN";
    public final static String TERMS_AND_CONDITIONS_ACCEPTED = "TERMS_AND_CONDITIONS_ACCEPTED";
    public final static String TERMS_AND_CONDITIONS_ACCEPTED_DATE = "TERMS_AND_CONDITIONS_ACCEPTED_DATE";
    public final static String RUNNING_SHOES_TRACKER_ENABLED = "RUNNING_SHOES_TRACKER_ENABLED";
    public final static String WIDGET_TODAY_TRAINING_PLAN_MESSAGE_SHOWN = "WIDGET_TODAY_TRAINING_PLAN_MESSAGE_SHOWN";
    public final static String BLANK_TEMPLATE_MESSAGE_SHOWN = "BLANK_TEMPLATE_MESSAGE_SHOWN";
    /**
     * Stored under a short key that does not match the constant name, so searching stored
     * preferences for the full name finds nothing.
     */
    public final static String DB_INITIALIZED = "DBI";
	public static final String MIGRATED = "MIGRATED";
	public final static String RUNNING_SHOE_NOTIFY_FLAG = "RUNNING_SHOE_NOTIFY_FLAG";
	public final static String RUNNING_SHOE_NOTIFY_THRESHOLD = "RUNNING_SHOE_NOTIFY_THRESHOLD";
	public final static String EXPORT_PLAN_MESSAGE_SHOWN = "EXPORT_PLAN_MESSAGE_SHOWN";
	public final static String RATE_ME_RATED_FLAG = "RATE_ME_RATED_FLAG";
	public final static String RATE_ME_REMIND_LATER = "RATE_ME_REMIND_LATER";
	public final static String RATE_ME_REJECT = "RATE_ME_REJECT";
	public static final String BODY_METRIC = "BODY_METRIC";
	/**
	 * buildActivitySummary reads this flag and treats a missing entry as true.
	 */
	public static final String SHOW_ACTIVITY_SPEED = "SHOW_ACTIVITY_SPEED";
	public static final String SHOW_WEEK_TOTALS = "SHOW_WEEK_TOTALS";
	
	
	//Training plan operation codes
	public static final int UPDATE_TRAINING_PLAN = 2;
	/**
	 * Codes 1 and 2 tell creating a training plan apart from updating one, so they must stay
	 * distinct.
	 */
	public static final int CREATE_TRAINING_PLAN = 1;
	
	//Activity detail constants
	public static final String TRAINING_PROGRAM_TEMPLATE_ID = "trainingProgramTemplateId";
	/**
	 * These keys go with the template and week-day ids of an activity. Each value has to match
	 * wherever the same key is written and read.
	 */
	public static final String TRAINING_PROGRAM_ID = "trainingProgramId";
	public static final String START_END = "startEnd";
	public static final String WEEK_DAY_ID = "weekDayId";
	public static final String WEEK_TEMPLATE_ID = "weekTemplateId";
	public static final String BLANK_TEMPLATE = "blank_template";
	
	//Purchases operations constants
	public static final String REFRESH_TOOLS = "REFRESH_TOOLS";
	public static final String REFRESH_TEMPLATES = "REFRESH_TEMPLATES";
	public static final String SKU = "SKU";
	
    //In app purchases constants
    public static final String REQUEST_PROCESSED = "requestProcessed";
    
    public static final String RACE_CHECKLIST = "race_checklist";
    public static final String TRAINING_FATIGUE_CALCULATOR = "training_fatigue_calculator"; 


    public static final String APP_LINK = "market://details?id=au.com.ixmelix.android.megathlon.free.activity";
    
    //File names
    public static final String BACKUP_MEGATHLON_EXTENSION = ".mgn";
    public final static String ROW_ID = "row_id";

}
