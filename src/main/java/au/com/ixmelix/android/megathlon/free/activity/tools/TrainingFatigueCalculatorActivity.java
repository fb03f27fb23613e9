/*
 * Collects two timed efforts, TT1 and TT2, for run, bike or swim, each with a distance and a
 * duration in hours, minutes and seconds. onCalculate reads the form into a TrainingFatigueInput
 * and checks it with validate. If it passes, onCalculate hands it to
 * TrainingFatigueCalculatorService and starts the results screen with both the input and the
 * result as extras. The km/miles choice defaults to the MEASUREMENT_UNIT shared preference and
 * applies to both efforts. loadCalculation refills every field from a saved input. It depends on
 * the views being looked up in onCreate first.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.LargeScreenUtils;
import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ActivityTypeSpinnerAdapter;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.LoadPreviousCalculationDialog;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TrainingFatigueCalculatorService;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TrainingFatigueInput;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TrainingFatigueResult;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;

public final class TrainingFatigueCalculatorActivity extends Activity {

    /**
     * Positions 0, 1 and 2 hold run, bike and swim, in the order set by populateActivityType.
     * loadCalculation selects by these positions.
     */
    private Spinner activityTypeSpinner;
    /**
     * The radio group for the first effort sets the unit for both efforts. The label for the
     * second effort only mirrors it.
     */
    private RadioGroup kmMilesRadioGroup;
    private EditText tt1DistanceEditText;
    private EditText tt1DurationHoursEditText;
    private EditText tt1DurationMinutesEditText;
    private EditText tt1DurationSecondsEditText;
    private EditText tt2DistanceEditText;
    private EditText tt2DurationHoursEditText;
    private EditText tt2DurationMinutesEditText;
    private EditText tt2DurationSecondsEditText;

    private LinearLayout contentsLayout;

    private TrainingFatigueCalculatorService calculatorService;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_fatigue_calculator_input);

        // The app's private preference file. Here it is read only for the default measurement
        // unit.
        this.sharedPreferences = getSharedPreferences("SHARED_PREFERENCES", android.content.Context.MODE_PRIVATE);

        this.activityTypeSpinner = (Spinner) findViewById(R.id.activity_type_spinner);

        this.kmMilesRadioGroup = (RadioGroup) findViewById(R.id.tt1_km_miles_radio_group);
        // The listener is registered before the default unit is applied, so applying it also sets
        // the second effort's unit label.
        this.kmMilesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TextView tt2Unit = (TextView) findViewById(R.id.tt2_unit);
                tt2Unit.setText(kmMilesRadioGroup.getCheckedRadioButtonId() == R.id.tt1_km_radio ? MeasurementUnitEnum.KMS.getDescription() : MeasurementUnitEnum.MILES
                        .getDescription());
            }
        });

        // If no unit has been saved, the form starts in kilometres.
        final String unit = this.sharedPreferences.getString("MEASUREMENT_UNIT", MeasurementUnitEnum.KMS.name());
        populateKmsMilesRadioGroup(unit);

        populateActivityType();

        this.tt1DistanceEditText = (EditText) findViewById(R.id.tt1_distance_edit_text);
        this.tt1DurationHoursEditText = (EditText) findViewById(R.id.tt1_duration_hour_edit_text);
        this.tt1DurationMinutesEditText = (EditText) findViewById(R.id.tt1_duration_minute_edit_text);
        this.tt1DurationSecondsEditText = (EditText) findViewById(R.id.tt1_duration_second_edit_text);

        this.tt2DistanceEditText = (EditText) findViewById(R.id.tt2_distance_edit_text);
        this.tt2DurationHoursEditText = (EditText) findViewById(R.id.tt2_duration_hour_edit_text);
        this.tt2DurationMinutesEditText = (EditText) findViewById(R.id.tt2_duration_minute_edit_text);
        this.tt2DurationSecondsEditText = (EditText) findViewById(R.id.tt2_duration_second_edit_text);

        // onCalculate uses the service once per successful press.
        this.calculatorService = new TrainingFatigueCalculatorService();

        this.contentsLayout = (LinearLayout) findViewById(R.id.contents);

        // on short screens narrower than 600dp, hide the top bar while the contents
        // take less than half of the window height (e.g. when the keyboard is shown)
        if (LargeScreenUtils.isScreenHeightLessThan480(getResources().getConfiguration())) {
            this.contentsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // Returns before any change on wide screens, so the top bar keeps whatever
                    // visibility it last had.
                    if (LargeScreenUtils.isScreenWidthDpGreaterThan600(getResources().getConfiguration())) {
                        return;
                    }

                    if (contentsLayout.getViewTreeObserver().isAlive()) {
                        final int rootViewHeight = contentsLayout.getRootView().getHeight();
                        // Half the root height is the threshold. For example, with a root 800 px
                        // tall the threshold is 400 px: a scroll area 350 px tall hides the top
                        // bar, and one 450 px tall shows it again.
                        final int rootViewHeightMinusKeyboard = rootViewHeight / 2;
                        final int dayContentsScrollHeight = findViewById(R.id.contents_scroll).getHeight();

                        if (dayContentsScrollHeight < rootViewHeightMinusKeyboard) {
                            findViewById(R.id.top_bar).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
                        }

                    }
                }
            });
        }
    }

    /**
     * Refills the form from a saved input. The activity type is turned into a spinner position. A
     * type with no case here leaves the current selection as it is.
     */
    public void loadCalculation(final TrainingFatigueInput input) {
        // load activity type
        switch (input.getActivityType()) {
            case RUN:
                this.activityTypeSpinner.setSelection(0);
                break;
            case BIKE:
                this.activityTypeSpinner.setSelection(1);
                break;
            case SWIM:
                this.activityTypeSpinner.setSelection(2);
        }

        // load units
        populateKmsMilesRadioGroup(input.getUnit().name());

        // load input data
        this.tt1DistanceEditText.setText(input.getTt1Distance().toString());
        // Each value is written as its toString form, so a whole number of hours shows as, for
        // example, "1".
        this.tt1DurationHoursEditText.setText(input.getTt1DurationHours().toString());
        this.tt1DurationMinutesEditText.setText(input.getTt1DurationMinutes().toString());
        this.tt1DurationSecondsEditText.setText(input.getTt1DurationSeconds().toString());

        this.tt2DistanceEditText.setText(input.getTt2Distance().toString());
        this.tt2DurationHoursEditText.setText(input.getTt2DurationHours().toString());
        this.tt2DurationMinutesEditText.setText(input.getTt2DurationMinutes().toString());
        this.tt2DurationSecondsEditText.setText(input.getTt2DurationSeconds().toString());
    }

    /**
     * Reads the form as it is at the moment of the press. The activity type is found by the
     * spinner item's text through ActivityType.getByType. The unit is KMS only when the km radio
     * button is checked; otherwise it is MILES.
     */
    public void onCalculate(final View view) {

        final TrainingFatigueInput input = new TrainingFatigueInput();
        input.setUnit(this.kmMilesRadioGroup.getCheckedRadioButtonId() == R.id.tt1_km_radio ? MeasurementUnitEnum.KMS : MeasurementUnitEnum.MILES);
        input.setActivityType(ActivityType.getByType(this.activityTypeSpinner.getSelectedItem().toString()));
        input.setTt1Distance(EditTextUtils.getDouble(this.tt1DistanceEditText));
        input.setTt1DurationHours(EditTextUtils.getInteger(this.tt1DurationHoursEditText));
        input.setTt1DurationMinutes(EditTextUtils.getInteger(this.tt1DurationMinutesEditText));
        input.setTt1DurationSeconds(EditTextUtils.getInteger(this.tt1DurationSecondsEditText));

        input.setTt2Distance(EditTextUtils.getDouble(this.tt2DistanceEditText));
        input.setTt2DurationHours(EditTextUtils.getInteger(this.tt2DurationHoursEditText));
        input.setTt2DurationMinutes(EditTextUtils.getInteger(this.tt2DurationMinutesEditText));
        input.setTt2DurationSeconds(EditTextUtils.getInteger(this.tt2DurationSecondsEditText));

        // Nothing is calculated and no screen starts unless validation passes. The failure message
        // comes from validate.
        if (validate(input)) {
            final TrainingFatigueResult result = this.calculatorService.calculate(input);
            final Intent intent = new Intent(this, TrainingFatigueCalculatorResultsActivity.class);
            // Both extras are read back with getSerializableExtra on the results screen. The
            // "input" extra is what that screen saves.
            intent.putExtra("input", input);
            intent.putExtra("result", result);
            startActivity(intent);
        }

    }

    @SuppressWarnings("boxing")
    private boolean validate(final TrainingFatigueInput input) {
        boolean validated = false;
        // The getters return boxed values, which are unboxed for the comparison, hence the boxing
        // warning suppression.
        if (input.getTt1Distance() == 0) {
            ValidationUtils.displayMessage(this, getString(R.string.validation), getString(R.string.tt1_distance_invalid));
        } else if (input.getTt1DurationHours() == 0 && input.getTt1DurationMinutes() == 0 && input.getTt1DurationSeconds() == 0) {
            ValidationUtils.displayMessage(this, getString(R.string.validation), getString(R.string.tt1_duration_invalid));
        } else if (input.getTt2Distance() == 0) {
            ValidationUtils.displayMessage(this, getString(R.string.validation), getString(R.string.tt2_distance_invalid));
        } else if (input.getTt2DurationHours() == 0 && input.getTt2DurationMinutes() == 0 && input.getTt2DurationSeconds() == 0) {
            ValidationUtils.displayMessage(this, getString(R.string.validation), getString(R.string.tt2_duration_invalid));
        } else {
            validated = true;
        }

        return validated;
    }

    private void populateActivityType() {
        // The array order fixes the spinner positions that loadCalculation uses.
        final String[] activityTypes = { ActivityType.RUN.getType(), ActivityType.BIKE.getType(), ActivityType.SWIM.getType() };
        this.activityTypeSpinner.setAdapter(new ActivityTypeSpinnerAdapter(this, R.layout.activity_type_adapter_row, activityTypes));
    }

    /**
     * Any value other than the KMS name, including MILES, selects the miles button.
     */
    private void populateKmsMilesRadioGroup(final String unit) {
        if (unit.equals(MeasurementUnitEnum.KMS.name())) {
            ((RadioButton) findViewById(R.id.tt1_km_radio)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.tt1_miles_radio)).setChecked(true);
        }
    }

    public void onClickBack(final View view) {
        finish();
    }

    public void onClickInfo(final View view) {
        new InformationDialog(this, R.string.training_fatigue_calculator_info_title, R.string.training_fatigue_calculator_info).show();
    }

    /**
     * The option indices 0 and 1 are matched in the switch below. Reordering the options array
     * means changing the cases too.
     */
    public void onClickMore(final View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        builder.setTitle(getString(R.string.more_options));

        final String[] options = { getString(R.string.load_previous_calculations), getString(R.string.screen_information) };

        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The dialog is given this activity as its context.
                        LoadPreviousCalculationDialog loadPreviousCalculationDialog = new LoadPreviousCalculationDialog(TrainingFatigueCalculatorActivity.this);
                        loadPreviousCalculationDialog.show();
                        break;
                    case 1:
                        // onClickInfo ignores its view argument, so null is passed.
                        onClickInfo(null);
                        break;
                }
            }
        });

        builder.show();
    }
}
