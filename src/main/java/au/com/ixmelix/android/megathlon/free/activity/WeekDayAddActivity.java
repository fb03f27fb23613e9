/*
 * Adds one training session to a chosen day of a week template. Each form widget writes into a
 * shared key-value model through a binding listener. A change listener on that model enables the
 * add action and shows or hides the completion details, distance and running shoe rows. On the
 * positive action, one database transaction removes any "No Training" entries for that day and
 * inserts the new activity, then a change broadcast and a widget refresh follow. For a brick
 * session the screen stays open for the next entry; otherwise it finishes.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.RadioGroupBindingListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ActivityTypeSpinnerAdapter;
import au.com.ixmelix.android.megathlon.free.binding.RunningShoeSpinnerBindingListener;
import au.com.ixmelix.android.megathlon.free.widget.WidgetUpdater;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

import java.util.List;

public final class WeekDayAddActivity extends AbstractWeekDayActivity
{
  private final String TAG = "WeekDayAddActivity";

  /**
   * Holds every form value under the string keys below; the binding listeners write into it and
   * onPositiveAction reads back from it.
   */
  private final BaseModel model = new BaseModel();

  /**
   * Model keys shared by the binding listeners and onPositiveAction, so a key used to bind a
   * widget must match the key used when reading it back.
   */
  private final String ACTIVITY_TYPE = "activityType";
  private final String DESCRIPTION = "description";
  private final String COMPLETED = "completed";
  private final String DISTANCE = "distance";
  private final String DISTANCE_UNIT = "distanceUnit";
  private final String HOUR_DURATION = "hourDuration";
  private final String MINUTE_DURATION = "minuteDuration";
  private final String SECOND_DURATION = "secondDuration";
  private final String COMMENTS = "comments";
  private final String RUNNING_SHOE = "runningShoe";
  private final String BRICK_SESSION = "brickSession";

  private NegativePositiveActionBar actionBar;
  private LinearLayout dayContentsLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Used only to pick the initially checked unit radio button; any value other than the KMS name
    // selects miles.
    final String unit = TrainingProgramUtils.getUnitOfMeasurement(this);

    final Spinner activityTypeSpinner = (Spinner)findViewById(R.id.activity_type_spinner);
    activityTypeSpinner.setAdapter(new ActivityTypeSpinnerAdapter(this,
      R.layout.activity_type_adapter_row));
    activityTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(model, ACTIVITY_TYPE));

    final EditText descriptionEditText = (EditText)findViewById(R.id.description_edit_text);
    descriptionEditText.addTextChangedListener(new EditTextBindingListener(model, DESCRIPTION));
    EditTextUtils.addRequired(descriptionEditText);

    actionBar = (NegativePositiveActionBar)findViewById(R.id.negative_positive_action_bar_id);
    // Starts disabled and is re-evaluated on every model change, so it is enabled only while the
    // description is not blank.
    actionBar.setPositiveActionEnabled(false);
    actionBar.setPositiveActionCaption(R.string.add_training_session);

    dayContentsLayout =
      (LinearLayout)findViewById(R.id.day_contents);

    // The details block is inflated without a parent, appended to the day contents and hidden
    // until the completed checkbox is ticked.
    final RelativeLayout activityBlock =
      (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_details_block,
        null);
    activityBlock.setVisibility(View.GONE);
    dayContentsLayout.addView(activityBlock);

    final CheckBox completedCheckbox = (CheckBox)findViewById(R.id.completed_checkbox);
    completedCheckbox.setOnClickListener(new CheckBoxBindingListener(model, COMPLETED));

    final EditText distanceEditText = (EditText)findViewById(R.id.distance_edit_text);
    // Passing Double.class makes the binding store a Double, which onPositiveAction casts DISTANCE
    // back to; the duration fields below use Integer.class for the same reason.
    distanceEditText.addTextChangedListener(new EditTextBindingListener(model, DISTANCE, Double.class));

    final RadioGroup kmMilesRadioGroup = (RadioGroup)activityBlock.findViewById(R.id.km_miles_radio_group);
    // Maps each radio button id to an enum name, so DISTANCE_UNIT holds the string "KMS" or
    // "MILES" rather than a view id.
    final RadioGroupBindingListener listener = new RadioGroupBindingListener(model, DISTANCE_UNIT);
    listener.addRadioButtonIdValueMap(R.id.km_radio, MeasurementUnitEnum.KMS.name());
    listener.addRadioButtonIdValueMap(R.id.miles_radio, MeasurementUnitEnum.MILES.name());
    kmMilesRadioGroup.setOnCheckedChangeListener(listener);

    // Select km or miles
    RadioButton unitSelected =
      (RadioButton)findViewById(unit.equals(MeasurementUnitEnum.KMS.name()) ? R.id.km_radio : R.id.miles_radio);
    // The group listener is registered before this call, so checking the default button also
    // records the default unit in the model.
    unitSelected.setChecked(true);

    final EditText hourDurationEditText =
      (EditText)activityBlock.findViewById(R.id.duration_hour_edit_text);
    hourDurationEditText.addTextChangedListener(new EditTextBindingListener(model, HOUR_DURATION, Integer.class));

    final EditText minuteDurationEditText =
      (EditText)activityBlock.findViewById(R.id.duration_minute_edit_text);
    minuteDurationEditText.addTextChangedListener(new EditTextBindingListener(model, MINUTE_DURATION,
      Integer.class));

    final EditText secondDurationEditText =
      (EditText)activityBlock.findViewById(R.id.duration_second_edit_text);
    secondDurationEditText.addTextChangedListener(new EditTextBindingListener(model, SECOND_DURATION,
      Integer.class));

    final EditText commentsEditText =
      (EditText)activityBlock.findViewById(R.id.comments_edit_text);
    commentsEditText.addTextChangedListener(new EditTextBindingListener(model, COMMENTS));

    final Spinner runningShoesSpinner =
      (Spinner)activityBlock.findViewById(R.id.running_shoes_spinner);

    // Loaded once; the model change listener below reuses this list to decide whether the shoe row
    // can be shown.
    final List<RunningShoe> allRunningShoes = runningShoeDao.findAll();
    final ArrayAdapter<RunningShoe> adapter =
      new ArrayAdapter<RunningShoe>(this, R.layout.simple_dropdown_item_row, allRunningShoes);
    runningShoesSpinner.setAdapter(adapter);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    runningShoesSpinner.setAdapter(adapter);

    runningShoesSpinner.setOnItemSelectedListener(new RunningShoeSpinnerBindingListener(model, RUNNING_SHOE));

    // Set default running shoe as selected
    TrainingProgramUtils.setDefaultRunningShoeAsSelected(allRunningShoes, null, runningShoesSpinner);

    // Show running shoes list.
    if (ActivityType.isRun((String)model.get(ACTIVITY_TYPE)) && allRunningShoes.size() > 0)
    {
      activityBlock.findViewById(R.id.running_shoes_layout).setVisibility(View.VISIBLE);
    }
    else
    {
      activityBlock.findViewById(R.id.running_shoes_layout).setVisibility(View.GONE);
    }

    final CheckBox brickSessionCheckbox = (CheckBox)findViewById(R.id.brick_session_checkbox);
    brickSessionCheckbox.setOnClickListener(new CheckBoxBindingListener(model, BRICK_SESSION));

    // Runs on every model change; the enabled state is recomputed whatever the key, while the
    // visibility changes depend on which key changed.
    model.addChangeListener(new ModelChangeListener()
    {
      @Override
      public void onChange(ModelChangeEvent event)
      {
        // Enabling/disabling add button
        final boolean descriptionNotEmpty = StringUtils.isNotBlank((String)model.get(DESCRIPTION));
        actionBar.setPositiveActionEnabled(descriptionNotEmpty);

        // handling completed change event
        if (COMPLETED.equals(event.getKey()))
        {
          // Defaults to FALSE when the checkbox was never clicked, so the unboxing in the ternary
          // below cannot fail on null.
          Boolean completed = model.get(COMPLETED, Boolean.FALSE);
          if (activityBlock != null)
          {
            activityBlock.setVisibility(completed ? View.VISIBLE : View.GONE);
          }

          if (completed)
          {
            // Get user to enter a distance when completing the activity.
            distanceEditText.requestFocus();
          }
        }

        // When activity type is "Weights" hide the distance row.
        if (ACTIVITY_TYPE.equals(event.getKey()))
        {
          // For Weights only the distance row is hidden; for any other type, the distance row is
          // shown and the shoe row is recomputed from the new type and the shoe count.
          if (ActivityType.WEIGHTS.getType().equals(event.getNewValue()))
          {
            activityBlock.findViewById(R.id.distance_layout).setVisibility(View.GONE);
          }
          else
          {
            activityBlock.findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);

            // Visibility of running shoes depends on the activity type and the availability.
            activityBlock.findViewById(R.id.running_shoes_layout).setVisibility(
              ActivityType.isRun((String)event.getNewValue()) && allRunningShoes.size() > 0 ? View.VISIBLE :
                View.GONE);
          }
        }
      }
    });
  }

  @Override
  protected void contentView()
  {
    // Supplies the layout for this screen to the base class.
    setContentView(R.layout.week_day_add_activity_screen);
  }

  @Override
  public void onPositiveAction(View v)
  {
    // The extras identify the target day; Bundle.getInt yields 0 for a missing key.
    final Bundle bundle = getIntent().getExtras();
    final int weekTemplateId = bundle.getInt("weekTemplateId");
    final int weekDayId = bundle.getInt("weekDayId");

    String activityType = (String)model.get(ACTIVITY_TYPE);
    String description = (String)model.get(DESCRIPTION);
    // Blank descriptions are rejected with a dialog and nothing is written to the database.
    if (StringUtils.isBlank(description))
    {
      ValidationUtils.displayMessage(this, getString(R.string.validation),
        getString(R.string.description_is_missing));
    }
    else
    {
      // The converted text is stored as both the metric and the imperial description.
      description = HtmlUtils.replaceNewLine(description);
      final SQLiteDatabase db = databaseManager.getWritableDatabase();
      // The deletes and the insert share one transaction; if anything throws before
      // setTransactionSuccessful, endTransaction rolls all of them back.
      db.beginTransaction();
      try
      {
        // Remove any "No Training" if exist in the same day.
        List<Activity> activitiesOfTheDay =
          trainingProgramDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId, weekDayId, db);
        // Example: a day holding "No Training" and a swim loses only the "No Training" entry
        // before the new activity is added.
        for (Activity oldActivity : activitiesOfTheDay)
        {
          if (ActivityType.isNoTraining(oldActivity.getType()))
          {
            trainingProgramDao.deleteActivity(oldActivity.getId(), db);
          }
        }

        Activity activity = new Activity();
        activity.setType(activityType);
        activity.setDescriptionMetric(description);
        activity.setDescriptionImperial(description);
        activity.setDistance((Double)model.get(DISTANCE));
        activity.setDistanceUnit((String)model.get(DISTANCE_UNIT));

        // Each part is null if its field was never edited, and is passed to ActivityDuration as
        // is.
        Integer hourDuration = (Integer)model.get(HOUR_DURATION);
        Integer minuteDuration = (Integer)model.get(MINUTE_DURATION);
        Integer secondDuration = (Integer)model.get(SECOND_DURATION);
        ActivityDuration duration =
          new ActivityDuration(hourDuration, minuteDuration, secondDuration);
        activity.setDuration(duration);
        activity.setComments((String)model.get(COMMENTS));
        activity.setWeekTemplateId(weekTemplateId);
        activity.setWeekDayId(weekDayId);
        // Null if the completed checkbox was never clicked, because this read has no default,
        // unlike the one in the change listener.
        activity.setCompleted((Boolean)model.get(COMPLETED));

        // Setting up running shoe if required.
        if (ActivityType.isRun(activityType))
        {
          RunningShoe runningShoe = (RunningShoe)model.get(RUNNING_SHOE);
          if (runningShoe != null)
          {
            activity.setRunningShoe(runningShoe);
            Log.d(TAG, String.format("Setting running shoe in the activity [runningShoeId=%s, name=%s]",
              runningShoe.getId(), runningShoe.getName()));
          }
        }

        trainingProgramDao.insertActivity(activity, db);
        db.setTransactionSuccessful();
        Toast.makeText(this, R.string.training_session_activity_added, Toast.LENGTH_SHORT).show();
      }
      finally
      {
        // The finally block runs whether or not the transaction succeeded, so the close, the log
        // line, the broadcast and the widget refresh also happen after a rollback.
        db.endTransaction();
        db.close();
        Log.i(TAG, "Add activity committed successfully.");

        sendBroadcast(new Intent("au.com.ixmelix.android.megathlon.free.activity.ACTION_TRAINING_ACTIVITY_CHANGE"));
        WidgetUpdater.updateMyWidgets(this, null);
      }

      // For bricks session, stay on the same screen for the next activity.
      final Boolean isBrickSession = (Boolean)model.get(BRICK_SESSION);
      // A brick session keeps the screen open and leaves the other fields filled in, so the next
      // leg only needs a new description.
      if (isBrickSession != null && isBrickSession.booleanValue())
      {
        Log.i(TAG, "Loading Activity again for a brick session.");

        // Setting the new description to empty to not repeat it in case we work with a brick/transition.
        final EditText descriptionEditText = (EditText)findViewById(R.id.description_edit_text);
        // Clearing the text fires the description binding, which empties DESCRIPTION and, through
        // the change listener, disables the add action again.
        descriptionEditText.setText("");

        // Setting the new brick session flag to false to not repeat it in case we work with a brick/transition.
        final CheckBox brickSessionCheckbox = (CheckBox)findViewById(R.id.brick_session_checkbox);
        brickSessionCheckbox.setChecked(false);
        // setChecked does not trigger the checkbox OnClickListener, so the model flag must be
        // reset explicitly or the next add would still count as a brick session.
        model.set(BRICK_SESSION, false);

        // Notify to the user that he can add more activities now.
        Toast.makeText(this, R.string.add_another_message, Toast.LENGTH_SHORT).show();
      }
      else
      {
        // Outside a brick session, the screen closes after a successful add.
        finish();
      }
    }
  }
}
