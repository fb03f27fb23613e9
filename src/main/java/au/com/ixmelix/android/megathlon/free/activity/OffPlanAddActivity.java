/*
 * Records a training session completed outside the plan on the event date. Each input widget
 * writes its value into one shared BaseModel under a string key. A single change listener on that
 * model then sets which input blocks are visible and whether the add button is enabled. The
 * positive action reads those keys back into a new Activity, inserts it and broadcasts a change.
 * It then either closes or, for a brick session, clears the form for another entry.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.RadioGroupBindingListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ActivityTypeSpinnerAdapter;
import au.com.ixmelix.android.megathlon.free.binding.RunningShoeSpinnerBindingListener;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

import java.util.List;

/**
 * Activity for adding training session.
 * 
 */
public class OffPlanAddActivity extends AbstractOffPlanActivity {
    private final String TAG = "OffPlanAddActivity";
    
    /**
     * Shared binding model. The keys used are activityType, distance, distanceUnit, hourDuration,
     * minuteDuration, secondDuration, comments, runningShoe and brickSession. Every binding
     * listener, the change listener and onPositiveAction read or write through it.
     */
    private final BaseModel model = new BaseModel();
    private NegativePositiveActionBar actionBar;
    private Spinner activityTypeSpinner;
    private Spinner runningShoesSpinner;
    private EditText distanceEditText;
    private EditText hourDurationEditText;
    private EditText minuteDurationEditText;
    private EditText secondDurationEditText;
    private EditText commentsEditText;
    private CheckBox brickSessionCheckbox;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        actionBar = (NegativePositiveActionBar) findViewById(
                R.id.negative_positive_action_bar_id);
        // Starts disabled. Only the model change listener at the end of onCreate turns it on, so
        // the button stays off until some bound value changes.
        actionBar.setPositiveActionEnabled(false);
        actionBar.setPositiveActionCaption(R.string.add_training_session);
        
        ScrollView inputAreaScrollView = (ScrollView) findViewById(R.id.input_area_scroll_view);
        // The input block is inflated with no parent and then attached to the scroll view, which
        // is why its views are looked up through inputArea.
        LinearLayout inputArea = (LinearLayout) getLayoutInflater().inflate(
                R.layout.calendar_input_data_off_plan_activity_block, null);
        inputAreaScrollView.addView(inputArea);
        
        activityTypeSpinner = (Spinner) inputArea.findViewById(R.id.activity_type_spinner);
        ActivityTypeSpinnerAdapter activityTypeSpinnerAdapter = 
                new ActivityTypeSpinnerAdapter(this, R.layout.activity_type_adapter_row, getActivities());
        activityTypeSpinner.setAdapter(activityTypeSpinnerAdapter);
        // A selection is stored under activityType, which is later read back as a String and
        // drives the change listener below.
        activityTypeSpinner.setOnItemSelectedListener(
                new SpinnerBindingListener(model, "activityType"));
        
        distanceEditText = (EditText) inputArea.findViewById(R.id.distance_edit_text);
        // Text is bound as a Double, matching the Double cast in onPositiveAction.
        distanceEditText.addTextChangedListener(
                new EditTextBindingListener(model, "distance", Double.class));
        distanceEditText.requestFocus();
        
        RadioGroup kmMilesRadioGroup = (RadioGroup) inputArea.findViewById(R.id.km_miles_radio_group);
        RadioGroupBindingListener radioGroupBindingListener = 
                new RadioGroupBindingListener(model, "distanceUnit");
        // Maps each radio id to the enum's name, so distanceUnit holds a unit name as a String,
        // the same form that unit is compared with below.
        radioGroupBindingListener.addRadioButtonIdValueMap(
                R.id.km_radio, MeasurementUnitEnum.KMS.name());
        radioGroupBindingListener.addRadioButtonIdValueMap(
                R.id.miles_radio, MeasurementUnitEnum.MILES.name());
        kmMilesRadioGroup.setOnCheckedChangeListener(radioGroupBindingListener);
        
        // The listener is attached before this check, so checking the button fires it and
        // distanceUnit starts set. A unit equal to KMS checks km; any other value checks miles.
        RadioButton selected = (RadioButton) inputArea.findViewById(
                unit.equals(MeasurementUnitEnum.KMS.name()) ?
                R.id.km_radio : R.id.miles_radio);
        selected.setChecked(true);
                
        hourDurationEditText = (EditText) inputArea.findViewById(R.id.duration_hour_edit_text);
        // The hours, minutes and seconds are bound as Integers under separate keys and combined
        // into one ActivityDuration in onPositiveAction.
        hourDurationEditText.addTextChangedListener(
                new EditTextBindingListener(model, "hourDuration", Integer.class));
        
        minuteDurationEditText = (EditText) inputArea.findViewById(R.id.duration_minute_edit_text);
        minuteDurationEditText.addTextChangedListener(
                new EditTextBindingListener(model, "minuteDuration", Integer.class));
        
        secondDurationEditText = (EditText) inputArea.findViewById(R.id.duration_second_edit_text);
        secondDurationEditText.addTextChangedListener(
                new EditTextBindingListener(model, "secondDuration", Integer.class));
        
        commentsEditText = (EditText) inputArea.findViewById(R.id.comments_edit_text);
        // Bound with no type, and read back as a String for both the enable test and the saved
        // comments.
        commentsEditText.addTextChangedListener(new EditTextBindingListener(model, "comments"));
        
        runningShoesSpinner = (Spinner) inputArea.findViewById(R.id.running_shoes_spinner);
        // The change listener also captures this list, so the shoe row can be re-tested whenever
        // the type changes.
        List<RunningShoe> allRunningShoes = runningShoeDao.findAll();
        final ArrayAdapter<RunningShoe> adapter = new ArrayAdapter<RunningShoe>(
                this, R.layout.simple_dropdown_item_row, allRunningShoes);
        runningShoesSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        runningShoesSpinner.setAdapter(adapter);
        runningShoesSpinner.setOnItemSelectedListener(
                new RunningShoeSpinnerBindingListener(model, "runningShoe"));
        TrainingProgramUtils.setDefaultRunningShoeAsSelected(allRunningShoes, null, runningShoesSpinner);
        
        // Initial visibility: the shoe row shows only for a run type when at least one shoe
        // exists. Later type changes repeat this test in the listener.
        if (ActivityType.isRun((String) model.get("activityType")) &&
                allRunningShoes.size() > 0) {
            inputArea.findViewById(R.id.running_shoes_layout).setVisibility(View.VISIBLE);
        } else {
            inputArea.findViewById(R.id.running_shoes_layout).setVisibility(View.GONE);
        }
        
        brickSessionCheckbox = (CheckBox) inputArea.findViewById(R.id.brick_session_checkbox);
        // Bound on click, so a programmatic setChecked does not update brickSession. This is why
        // onPositiveAction clears that key itself.
        brickSessionCheckbox.setOnClickListener(
            new CheckBoxBindingListener(model, "brickSession"));
        
        // Runs on every model change. Visibility is recomputed only for activityType changes, but
        // the enable state is recomputed for any key. With RUN selected and every field empty, the
        // button stays off. A distance, any duration part or a non-blank comment turns it on. Any
        // type other than run, swim or bike turns it on at once.
        model.addChangeListener(new ModelChangeListener() {
            @Override
            public void onChange(ModelChangeEvent event) {
                if ("activityType".equals(event.getKey())) {
                    // Weights hides distance and keeps duration. Injury hides both. Every other
                    // type shows both and re-tests the shoe row.
                    if (ActivityType.WEIGHTS.getType().equals(event.getNewValue())) {
                        findViewById(R.id.distance_layout).setVisibility(View.GONE);
                        findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);
                    } else if (ActivityType.INJURY.getType().equals(event.getNewValue())) {
                        findViewById(R.id.distance_layout).setVisibility(View.GONE);
                        findViewById(R.id.duration_layout).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);
                        
                        boolean visibility = ActivityType.isRun((String) event.getNewValue()) && 
                                allRunningShoes.size() > 0 ?
                        		true : false;
                        inputArea.findViewById(R.id.running_shoes_layout).setVisibility(
                        		visibility ? View.VISIBLE : View.GONE);
                    }    
                }
                
                // run, swim and bike sessions need some entered data before the button is enabled
                boolean isEnabled = false;
                String activityType = (String) model.get("activityType");
                String comments = (String) model.get("comments");
                if (ActivityType.RUN.getType().equals(activityType) ||
                        ActivityType.SWIM.getType().equals(activityType) || 
                        ActivityType.BIKE.getType().equals(activityType)) {
                    if (model.get("distance") != null || 
                            StringUtils.isNotBlank(comments) ||
                            model.get("hourDuration") != null ||
                            model.get("minuteDuration") != null ||
                            model.get("secondDuration") != null) {
                        isEnabled = true;
                    }
                } else {
                    isEnabled = true;
                }
                
                actionBar.setPositiveActionEnabled(isEnabled);
            }
        });
    }

    @Override
    protected void contentView() {
        setContentView(R.layout.calendar_add_edit_off_plan_activity_screen);
    }
    
    @Override
    public void onPositiveAction(final View view) {
        // The session is saved as already completed, with empty descriptions and the screen's
        // event date.
        final Activity activity = new Activity();
        String type = (String) model.get("activityType");
        activity.setType(type);
        activity.setCompleted(true);
        activity.setDescriptionMetric("");
        activity.setDescriptionImperial("");
        activity.setEventDate(getEventDate());
        
        Double distance = (Double) model.get("distance");
        activity.setDistance(distance);
        activity.setDistanceUnit((String) model.get("distanceUnit"));
        
        Integer hourDuration = (Integer) model.get("hourDuration");
        Integer minuteDuration = (Integer) model.get("minuteDuration");
        Integer secondDuration = (Integer) model.get("secondDuration");
        // A part that was never entered is still null here and is passed on as it is.
        ActivityDuration duration = new ActivityDuration(hourDuration, minuteDuration, secondDuration);
        activity.setDuration(duration);
        activity.setComments((String) model.get("comments"));
        
        // A shoe is attached only for a run type and only when the model holds one. For other
        // types the spinner's selection is ignored.
        if (ActivityType.isRun(type)) {
            RunningShoe runningShoe = (RunningShoe) model.get("runningShoe");
            if (runningShoe != null) {
                activity.setRunningShoe(runningShoe);
                Log.d(TAG, String.format("Setting running shoe in the activity [runningShoeId=%s, name=%s]", runningShoe.getId(),
                        runningShoe.getName()));
            }
        }
        
        offPlanActivityDao.insertActivity(activity);
        // Notifies receivers of this action that off-plan activities changed. It is sent after the
        // insert, so they see the new row.
        sendBroadcast(new Intent("au.com.ixmelix.android.megathlon.free.activity.ACTION_OFF_PLAN_TRAINING_ACTIVITY_CHANGE"));
        Toast.makeText(this, R.string.training_session_activity_added, Toast.LENGTH_SHORT).show();
        
        // The value is null when the box was never clicked, and is then treated as not a brick
        // session.
        Boolean isBrickSession = (Boolean) model.get("brickSession");
        if (isBrickSession != null && isBrickSession) {
            Log.i(TAG, "Loading Activity again for a brick session.");

            // Resets the type spinner to its first entry and moves focus there. Each setText below
            // fires its text binding listener, so the model follows the emptied fields.
            requestFocus();
            distanceEditText.setText("");
            hourDurationEditText.setText("");
            minuteDurationEditText.setText("");
            secondDurationEditText.setText("");
            commentsEditText.setText("");
            brickSessionCheckbox.setChecked(false);
            // setChecked does not reach the click-bound listener, so the flag is cleared in the
            // model directly. Without this, the next add would again keep the screen open.
            model.set("brickSession", false);
            
            Toast.makeText(this, R.string.add_another_message, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Shows information about adding an off-plan activity.
     * 
     */
    public void onClickInfo(View v) {
        new InformationDialog(this, R.string.off_plan_add_activity_info_title, 
                R.string.off_plan_add_activity_info).show();
    }
    
    /**
     * Makes the spinner focusable, including in touch mode, so that focus can leave the edit
     * texts.
     */
    private void requestFocus() {
        activityTypeSpinner.setSelection(0);
        activityTypeSpinner.setFocusable(true); 
        activityTypeSpinner.setFocusableInTouchMode(true);
        activityTypeSpinner.requestFocus(); 
    }
}
