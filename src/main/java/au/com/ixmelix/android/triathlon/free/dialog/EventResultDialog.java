/*
 * Collects an event's result as one input row per leg, each row holding an activity type, a
 * distance with a km or miles choice, and hour, minute and second fields. Each row's widgets write
 * into their own BaseModel through binding listeners. The constructor either builds rows from the
 * competition legs of a subcategory, with transition rows between them, or rebuilds rows from a
 * saved result. Any model change re-checks all rows to enable or disable the enter button. After
 * the dialog closes, isSettingResults tells confirm from cancel, and getEventResult turns the
 * models back into legs.
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.RadioGroupBindingListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ActivityTypeSpinnerAdapter;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TargetDistance;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultLeg;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;
import au.com.ixmelix.android.triathlon.free.service.targetdistance.CompetitionLeg;
import au.com.ixmelix.android.triathlon.free.service.targetdistance.TargetDistanceService;

import java.util.ArrayList;
import java.util.List;

public class EventResultDialog extends Dialog {

    /**
     * The six string keys name the properties of each leg's BaseModel; the binding listeners write
     * them, and the change listener and getEventResult read them back under the same keys.
     */
    private static final String HOUR_DURATION = "hourDuration";

    private static final String MINUTE_DURATION = "minuteDuration";

    private static final String SECOND_DURATION = "secondDuration";

    private static final String ACTIVITY_TYPE = "activityType";

    private static final String DISTANCE = "distance";

    private static final String DISTANCE_UNIT = "distanceUnit";

    private static final String TAG = "EventResultDialog";

    private TargetDistanceService targetDistanceService = new TargetDistanceService();

    private LinearLayout eventDetailsLayout;

    /**
     * When editing, this is the caller's own inputResult object, so getEventResult rewrites that
     * object's legs in place.
     */
    private EventResult eventResult;

    /**
     * Holds one model per input row, in the order the rows were added to eventDetailsLayout;
     * getEventResult emits legs in this order.
     */
    private final List<BaseModel> models = new ArrayList<BaseModel>();

    /**
     * Only the enter button sets this to true, just before dismissing, so a true value after
     * dismissal means the user confirmed.
     */
    private boolean isSettingResults = false;

    public EventResultDialog(final Activity activity, final EventResultType type,
            final MegathlonProduct.SubCategory subCategory, final EventResult inputResult) {
        super(activity, R.style.CustomDialogTheme);
        setContentView(R.layout.event_result_form_input);
        // setupDialog must run after setContentView because it looks up the enter and cancel
        // buttons in the inflated layout.
        setupDialog(type);
        
        if (eventDetailsLayout == null) {
        	eventDetailsLayout = (LinearLayout) findViewById(R.id.event_results_layout);
        }
        
        eventDetailsLayout.removeAllViews();
        models.clear();
        if (inputResult == null) {
            eventResult = new EventResult();
            eventResult.setType(type);
            // A null subcategory falls back to the sprint triathlon legs.
            final List<CompetitionLeg> competitionLegs = targetDistanceService
                    .getTargetDistancesBySubCategory(subCategory == null ? MegathlonProduct.SubCategory.SPRINT_TRIATHLON : subCategory);
            int counter = 1;
            int totalNumberOfLegs = competitionLegs.size();
            for (final CompetitionLeg competitionLeg : competitionLegs) {
                   addResultLeg(competitionLeg.getActivityType(), competitionLeg.getDistance(), null, null);
                // A transition row goes between consecutive legs but not after the last one. With
                // three legs the rows are leg, TRANSITION_1, leg, TRANSITION_2, leg; with four
                // legs, every later gap also gets TRANSITION_2.
                if (counter < totalNumberOfLegs) {
                    addResultLeg(counter == 1 ? ActivityType.TRANSITION_1 : ActivityType.TRANSITION_2, null, null, null);
                }
                counter++;
            }
        } else {
            eventResult = inputResult;
            for (final EventResultLeg eventResultLeg : inputResult.getEventResultLegs()) {
                // Rebuilds one row per saved leg in saved order, passing the stored distance as
                // both arguments of TargetDistance along with the saved duration and unit.
                BaseModel currentModel = addResultLeg(eventResultLeg.getActivityType(),
                        new TargetDistance(eventResultLeg.getDistance(), eventResultLeg.getDistance()), eventResultLeg.getDuration(),
                        eventResultLeg.getDistanceUnit());
                // Keeping the saved leg's id on its model lets getEventResult copy it back onto
                // the rebuilt leg.
                currentModel.setId(eventResultLeg.getId());
            }
        }

    }

	/**
	 * Inflates one leg row, binds its widgets to a new model, prefills them and appends the row to
	 * the layout; the model is returned so the caller can set its id.
	 */
	private BaseModel addResultLeg(final ActivityType activityType, final TargetDistance targetDistance, final ActivityDuration duration,
			final String distanceUnit) {
		final BaseModel model = new BaseModel();
		// The model is registered before any listener is attached, so the enable check below
		// covers this row as well.
		models.add(model);
		final View inputArea = getLayoutInflater().inflate(R.layout.event_result_leg_input, null);
		final Spinner activityTypeSpinner = (Spinner) inputArea.findViewById(R.id.activity_type_spinner);
		final String activities[] = getActivities();
		activityTypeSpinner.setAdapter(new ActivityTypeSpinnerAdapter(getContext(), R.layout.activity_type_adapter_row, activities));
		activityTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(model, ACTIVITY_TYPE));
		// An activity type missing from the options maps to position 0, the swim entry.
		activityTypeSpinner.setSelection(getActivityPosition(activities, activityType.getType()));
		
		final EditText distanceEditText = (EditText) inputArea.findViewById(R.id.distance_edit_text);
		// Transition rows hide and do not bind the distance field, so nothing writes DISTANCE for
		// them.
		if (isTransition(activityType)) {
		    distanceEditText.setVisibility(View.GONE);
		} else {
		    distanceEditText.addTextChangedListener(new EditTextBindingListener(model, DISTANCE, Double.class));
		    EditTextUtils.addRequired(distanceEditText);
		}
		final RadioGroup kmMilesRadioGroup = (RadioGroup) inputArea.findViewById(R.id.km_miles_radio_group);
		if (isTransition(activityType)) {
		    inputArea.findViewById(R.id.distance_layout).setVisibility(View.GONE);
		} else {
		    final RadioGroupBindingListener radioGroupBindingListener = new RadioGroupBindingListener(model, DISTANCE_UNIT);
		    radioGroupBindingListener.addRadioButtonIdValueMap(R.id.km_radio, MeasurementUnitEnum.KMS.name());
		    radioGroupBindingListener.addRadioButtonIdValueMap(R.id.miles_radio, MeasurementUnitEnum.MILES.name());
		    kmMilesRadioGroup.setOnCheckedChangeListener(radioGroupBindingListener);
		    // The unit and distance listeners are attached before setDistance prefills the row, so
		    // the prefilled values pass through them into the model; a blank saved unit falls back
		    // to the unit from TrainingProgramUtils.getUnitOfMeasurement.
		    setDistance(StringUtils.isBlank(distanceUnit) ? TrainingProgramUtils.getUnitOfMeasurement(getContext()) : distanceUnit, targetDistance,
		        inputArea, distanceEditText);
		}
		final EditText hourDurationEditText = (EditText) inputArea.findViewById(R.id.duration_hour_edit_text);
		hourDurationEditText.addTextChangedListener(new EditTextBindingListener(model, HOUR_DURATION, Integer.class));
		final EditText minuteDurationEditText = (EditText) inputArea.findViewById(R.id.duration_minute_edit_text);
		minuteDurationEditText.addTextChangedListener(new EditTextBindingListener(model, MINUTE_DURATION, Integer.class));
		final EditText secondDurationEditText = (EditText) inputArea.findViewById(R.id.duration_second_edit_text);
		secondDurationEditText.addTextChangedListener(new EditTextBindingListener(model, SECOND_DURATION, Integer.class));
		// The fields are prefilled only after their listeners exist; a null hour, minute or second
		// leaves that field empty, and a null duration, as for new results, leaves all three
		// empty.
		if (duration != null) {
		    hourDurationEditText.setText(duration.getHour() == null ? "" : duration.getHour().toString());
		    minuteDurationEditText.setText(duration.getMinute() == null ? "" : duration.getMinute().toString());
		    secondDurationEditText.setText(duration.getSecond() == null ? "" : duration.getSecond().toString());
		}
		eventDetailsLayout.addView(inputArea);
		// Every change to any row's model re-checks all rows, not only the row that changed.
		model.addChangeListener(new ModelChangeListener() {

		    public void onChange(final ModelChangeEvent modelChangeEvent) {
		        final Button enterResultButton = (Button) findViewById(R.id.enter_result_button);
		        // Every non-transition leg needs a distance and at least one duration field
		        boolean isEnabled = true;
		        for (BaseModel eachModel : models) {
		            if (!isTransition(ActivityType.getByType((String) eachModel.get(ACTIVITY_TYPE)))) {
		                // For example, a bike row with distance 40 and only minutes 65 passes,
		                // while a run row with a distance but no duration field disables the
		                // button. Transition rows never block it.
		                isEnabled = isEnabled && eachModel.get(DISTANCE) != null
		                        && (eachModel.get(SECOND_DURATION) != null || eachModel.get(MINUTE_DURATION) != null || eachModel.get(HOUR_DURATION) != null);
		            }
		        }
		        enterResultButton.setEnabled(isEnabled);
		    }
		});
		return model;
	}

    /**
     * Clears the result's legs before rebuilding them from the models, so repeated calls do not
     * duplicate legs.
     */
    protected EventResult getEventResult() {
        Log.d(TAG, "Building event result from models...");
        eventResult.getEventResultLegs().clear();
        for (final BaseModel model : models) {
            EventResultLeg eventResultLeg = new EventResultLeg();
            eventResultLeg.setActivityType(ActivityType.getByType((String) model.get(ACTIVITY_TYPE)));
            eventResultLeg.setDistance((Double) model.get(DISTANCE));
            eventResultLeg.setDistanceUnit((String) model.get(DISTANCE_UNIT));
            final Integer hourDuration = (Integer) model.get(HOUR_DURATION);
            final Integer minuteDuration = (Integer) model.get(MINUTE_DURATION);
            final Integer secondDuration = (Integer) model.get(SECOND_DURATION);
            // An ActivityDuration is built even when all three parts are null.
            final ActivityDuration duration = new ActivityDuration(hourDuration, minuteDuration, secondDuration);
            eventResultLeg.setDuration(duration);
            // For rows rebuilt from a saved result, this copies back the id that the constructor
            // set on the model.
            eventResultLeg.setId((Integer) model.getId());
            final boolean isTransition = isTransition(ActivityType.getByType((String) model.get(ACTIVITY_TYPE)));
            // Transitions are only kept when some duration has been entered
            if (isTransition) {
                if (isTransition && (model.get(HOUR_DURATION) != null || model.get(MINUTE_DURATION) != null || model.get(SECOND_DURATION) != null)) {
                    eventResult.addEventResultLeg(eventResultLeg);
                }
            } else {
                // Non-transition rows are always kept, whatever their fields hold.
                eventResult.addEventResultLeg(eventResultLeg);
            }
        }
        return eventResult;
    }

    private void setupDialog(final EventResultType type) {

        // PLANNED and ACTUAL each set their own title; any other type leaves the dialog without
        // one.
        switch (type) {
        case PLANNED:
            Log.d(TAG, "Setting up planned dialog");
            setTitle(R.string.event_planned_result);
            break;
        case ACTUAL:
            Log.d(TAG, "Setting up actual results dialog");
            setTitle(R.string.event_actual_result);
            break;
        default:
            break;
        }

        final Button enterResultButton = (Button) findViewById(R.id.enter_result_button);
        enterResultButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                // The flag is set before dismiss, so dismiss handlers already see it as true.
                isSettingResults = true;
                dismiss();
            }
        });

        final TextView cancelButton = (TextView) findViewById(R.id.cancel_button);
        // Cancel dismisses without touching isSettingResults.
        TextViewUtils.addDismissListener(cancelButton, this);

    }

    /**
     * Returns a new array in a fixed order: swim, T1, bike, T2, run. Spinner positions and
     * getActivityPosition index into this order.
     */
    protected static String[] getActivities() {
        final String options[] = { ActivityType.SWIM.getType(), ActivityType.TRANSITION_1.getType(), ActivityType.BIKE.getType(),
                ActivityType.TRANSITION_2.getType(), ActivityType.RUN.getType(),

        };
        return options;
    }

    /**
     * Uses an exact linear match; no match, including a null selection, returns 0.
     */
    protected static int getActivityPosition(final String[] options, final String selected) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(selected)) {
                return i;
            }
        }
        return 0;
    }

    public boolean isSettingResults() {
        return isSettingResults;
    }

    /**
     * Sets or resets the flag read by isSettingResults.
     */
    public void setSettingResults(final boolean isSettingResults) {
        this.isSettingResults = isSettingResults;
    }

    /**
     * Compares enum constants by identity; null and every non-transition type give false.
     */
    private boolean isTransition(final ActivityType activityType) {
        return (ActivityType.TRANSITION_1 == activityType || ActivityType.TRANSITION_2 == activityType);
    }

    /**
     * Any unit other than the KMS name, for example "MILES", checks the miles radio and shows
     * getDistanceInMiles.
     */
    private void setDistance(final String unitOfMeasurement, final TargetDistance targetDistance, final View inputArea, final EditText distanceEditText) {
        if (unitOfMeasurement.equals(MeasurementUnitEnum.KMS.name())) {
            ((RadioButton) inputArea.findViewById(R.id.km_radio)).setChecked(true);
            distanceEditText.setText(targetDistance.getDistanceInKms().toString());
        } else {
            ((RadioButton) inputArea.findViewById(R.id.miles_radio)).setChecked(true);
            distanceEditText.setText(targetDistance.getDistanceInMiles().toString());
        }

    }
}
