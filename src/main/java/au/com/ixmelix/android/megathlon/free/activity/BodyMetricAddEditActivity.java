/*
 * Screen to add or edit a single body metric; a BODY_METRIC extra switches it to edit mode, which
 * locks the date and metric type. Inputs are bound to a BaseModel through binding listeners, and a
 * model change listener switches the visible layouts for the chosen type. That listener also
 * enables the positive action once a weight above zero, or a positive hour or minute for any other
 * type, is entered. onPositiveAction copies the model into the entity, inserts or updates it
 * through BodyMetricDao and finishes with RESULT_OK, while duplicate or future-dated metrics show
 * an error dialog and keep the screen open.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.ActionBar;
import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.RadioGroupBindingListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.BodyMetricTypeSpinnerAdapter;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetricType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.exception.DuplicateMetricException;
import au.com.ixmelix.android.triathlon.free.exception.FutureMetricException;

import java.util.Calendar;
import java.util.Date;

public class BodyMetricAddEditActivity extends Activity implements DatePickerDialog.OnDateSetListener, ActionBar {
		
	/**
	 * Extra key for a String[] of the metric types to offer; when absent, every type from
	 * BodyMetricType.findAll() is offered.
	 */
	public static final String KEY_BODY_METRIC_TYPES="KEY_BODY_METRIC_TYPES";

	protected final String METRIC_TYPE = "metricType";
	
	protected final String VALUE = "value";
	
	protected final String VALUE_UNIT = "valueUnit";
	
	protected final String HOUR_DURATION = "hourDuration";
	
	protected final String MINUTE_DURATION = "minuteDuration";
	
	protected final String COMMENTS = "comments"; 
	
	private NegativePositiveActionBar actionBar;
	
	private BodyMetricDao bodyMetricDao;
	
	/**
	 * Non-null only in edit mode; isEdition() and every add/edit branch test this field.
	 */
	private BodyMetric currentBodyMetric;
	
	/**
	 * Starts from the "EVENT_DATE" extra and is replaced only by an accepted date from onDateSet.
	 */
	private Date eventDate;
	
	private TextView datePicker;

	private final BaseModel model = new BaseModel();
	
	/**
	 * The edited metric's own unit in edit mode, otherwise the app-wide setting; it picks which
	 * unit radio starts checked.
	 */
	private String unit;
	
	/**
	 * Seeded from eventDate and used as the date picker's initial year, month and day.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_add_edit_body_metric_screen);
		bodyMetricDao = new BodyMetricDao(new DatabaseManager(this));
		Bundle extras = getIntent().getExtras();
        eventDate = (Date) extras.get("EVENT_DATE");
        calendar.setTime(eventDate);
        String[] bodyMetricTypes = (String[]) extras.get(KEY_BODY_METRIC_TYPES);
        currentBodyMetric = (BodyMetric) extras.get("BODY_METRIC");
        unit = currentBodyMetric == null ? TrainingProgramUtils.getUnitOfMeasurement(this) : currentBodyMetric.getValueUnit(); 
		// Runs before the change listener is registered, so loading these values does not trigger
		// the enable check.
		showCurrentBodyMetricValues();
		
		actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
		// Stays disabled until the model change listener sees valid input.
		actionBar.setPositiveActionEnabled(false);
		actionBar.setPositiveActionCaption(isEdition() ? R.string.edit_body_metric : R.string.add_body_metric);

		ScrollView inputAreaScrollView = (ScrollView)findViewById(R.id.input_area_scroll_view);
		LinearLayout inputArea = (LinearLayout) getLayoutInflater().inflate(R.layout.calendar_input_data_body_metric_block, null);
		inputAreaScrollView.addView(inputArea);
		
		datePicker = (TextView) inputArea.findViewById(R.id.date_picker);
		datePicker.setText(DateUtils.convertFromDateToString(eventDate, "dd MMM yyyy"));
		// Only add mode lets the date change; edit mode drops the clickable background and styles
		// the date as plain text.
		if (!isEdition()) {
			datePicker.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DatePickerDialog dialog = new DatePickerDialog(BodyMetricAddEditActivity.this, BodyMetricAddEditActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			});
		} else {
			datePicker.setBackgroundResource(0);
			datePicker.setTextAppearance(this, R.style.FieldValue);
		}

		Spinner metricTypeSpinner = (Spinner) inputArea.findViewById(R.id.metric_type_spinner);
		if (bodyMetricTypes == null) {
			bodyMetricTypes = BodyMetricType.findAll();
		}
		metricTypeSpinner.setAdapter(new BodyMetricTypeSpinnerAdapter(this, R.layout.metric_type_adapter_row, bodyMetricTypes));
		if (!isEdition()) {
			// Only add mode binds the spinner to the model, so in edit mode METRIC_TYPE comes
			// solely from the loaded metric.
			metricTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(model, METRIC_TYPE));
		} else {
			metricTypeSpinner.setBackgroundResource(0);
		}
		
		// Show the fields for the initial metric type
		String item = (String)metricTypeSpinner.getAdapter().getItem(0);
		// Edit mode uses the stored type; add mode starts from the first adapter entry.
		setMetricType(currentBodyMetric != null ? currentBodyMetric.getType() : item);

		EditText valueEditText = (EditText) inputArea.findViewById(R.id.value_edit_text);
		valueEditText.addTextChangedListener(new EditTextBindingListener(model, VALUE, Double.class));
		// Set after the text listener is attached, so the text also flows through the binding into
		// the model.
		valueEditText.setText(currentBodyMetric == null ? "" : currentBodyMetric.getValue().toString());

		RadioGroup kgsLbsRadioGroup = (RadioGroup) inputArea.findViewById(R.id.kgs_lbs_radio_group);
		RadioGroupBindingListener listener = new RadioGroupBindingListener(model, VALUE_UNIT);
		// The kgs and lbs radios store the KMS and MILES enum names as the value unit.
		listener.addRadioButtonIdValueMap(R.id.kgs_radio, MeasurementUnitEnum.KMS.name());
		listener.addRadioButtonIdValueMap(R.id.lbs_radio, MeasurementUnitEnum.MILES.name());
		kgsLbsRadioGroup.setOnCheckedChangeListener(listener);
		
		// Set default model value for this RadioGroup
		RadioButton kgsLbsRadio = (RadioButton) inputArea.findViewById(unit.equals(MeasurementUnitEnum.KMS.name()) ? R.id.kgs_radio : R.id.lbs_radio);
		// Checking the default radio fires the group listener, so VALUE_UNIT gets an initial value
		// even if the user never touches it.
		kgsLbsRadio.setChecked(true);
		
		EditText hourDurationEditText = (EditText) inputArea.findViewById(R.id.duration_hour_edit_text);
		hourDurationEditText.addTextChangedListener(new EditTextBindingListener(model, HOUR_DURATION, Integer.class));
		EditText minuteDurationEditText = (EditText) inputArea.findViewById(R.id.duration_minute_edit_text);
		minuteDurationEditText.addTextChangedListener(new EditTextBindingListener(model, MINUTE_DURATION, Integer.class));
		if (currentBodyMetric != null && currentBodyMetric.getDuration() != null) {
			ActivityDuration duration = currentBodyMetric.getDuration();
			// Zero hours or minutes are shown as empty fields rather than "0".
			hourDurationEditText.setText(duration.getHour() == 0 ? "" : duration.getHour().toString());
			minuteDurationEditText.setText(duration.getMinute() == 0 ? "" : duration.getMinute().toString());
		}
		
		EditText commentsEditText = (EditText)inputArea.findViewById(R.id.comments_edit_text);
		commentsEditText.addTextChangedListener(new EditTextBindingListener(model, COMMENTS));
		commentsEditText.setText(currentBodyMetric == null ? "" : currentBodyMetric.getComments());
		
		// Registered last, so the positive action stays disabled until the user changes something
		// after setup.
		model.addChangeListener(new ModelChangeListener() {
			public void onChange(ModelChangeEvent event) {
				if (METRIC_TYPE.equals(event.getKey())) {
					setMetricType((String)event.getNewValue());
				}
				// E.g. a weight of 0 keeps the action disabled, while sleep hours of 0 h 30 min
				// enables it.
				boolean isEnabled = false;
				String metricType = (String)BodyMetricAddEditActivity.this.model.get(METRIC_TYPE);
				if (BodyMetricType.WEIGHT.getType().equals(metricType)) {
					Double value = (Double) BodyMetricAddEditActivity.this.model.get(VALUE);
					isEnabled = value != null && value > 0;
				} else {
					Integer hour = (Integer) BodyMetricAddEditActivity.this.model.get(HOUR_DURATION);
					Integer minute = (Integer) BodyMetricAddEditActivity.this.model.get(MINUTE_DURATION);
					isEnabled = (hour != null && hour > 0) || (minute != null && minute > 0); 
				}
				actionBar.setPositiveActionEnabled(isEnabled);
			}
		});
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Check date is not in the future:
		Calendar newDateCalendar = Calendar.getInstance();
		newDateCalendar.set(year, monthOfYear, dayOfMonth);
		
		// A date equal to today compares as 0 and is accepted; only later dates show the error and
		// leave eventDate unchanged.
		if (DateUtils.removeTimePortion(newDateCalendar.getTime()).compareTo(DateUtils.today()) > 0) {
			showError(getString(R.string.error_future_date));
		} else {
			calendar.set(year, monthOfYear, dayOfMonth);
			eventDate = calendar.getTime();
			datePicker.setText(DateUtils.convertFromDateToString(eventDate, "dd MMM yyyy"));
		}
	}

	/**
	 * Weight shows only the value field, sleep hours shows only the duration fields, and any other
	 * type shows both; focus moves to the field the shown type needs.
	 */
	private void setMetricType(String metricType) {
		if (BodyMetricType.WEIGHT.getType().equals(metricType)) {
			findViewById(R.id.value_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.duration_layout).setVisibility(View.GONE);
			findViewById(R.id.value_edit_text).requestFocus();
		} else if (BodyMetricType.SLEEP_HOURS.getType().equals(metricType)) {
			findViewById(R.id.value_layout).setVisibility(View.GONE);
			findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.duration_hour_edit_text).requestFocus();
		} else {
			findViewById(R.id.value_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isEdition() {
		return currentBodyMetric != null;
	}
	
	 /**
     * Load the current body metric values into the model
     */
    public void showCurrentBodyMetricValues() {
    	if (currentBodyMetric != null) {
	    	model.set(METRIC_TYPE, currentBodyMetric.getType());
	        model.set(COMMENTS, currentBodyMetric.getComments());
	        model.set(VALUE, currentBodyMetric.getValue());
			model.set(VALUE_UNIT, currentBodyMetric.getValueUnit());
    	}
    }

	@Override
	public void onPositiveAction(View view) {
		// Edit mode reuses the loaded entity so the update targets the same record.
		BodyMetric bodyMetric = currentBodyMetric == null ? new BodyMetric() : currentBodyMetric;
		bodyMetric.setType((String)model.get(METRIC_TYPE));
		bodyMetric.setDescriptionMetric("");
		bodyMetric.setDescriptionImperial("");
		bodyMetric.setEventDate(eventDate);
		bodyMetric.setValue((Double)model.get(VALUE));
		bodyMetric.setValueUnit((String)model.get(VALUE_UNIT));
		Integer hourDuration = (Integer) model.get(HOUR_DURATION);
		Integer minuteDuration = (Integer) model.get(MINUTE_DURATION);
		// Seconds are always 0; hour or minute is null when its field was never filled.
		ActivityDuration duration = new ActivityDuration(hourDuration, minuteDuration, 0);
		bodyMetric.setDuration(duration);
		bodyMetric.setComments((String)model.get(COMMENTS));
		try {
			if (currentBodyMetric == null) {
				bodyMetricDao.insertBodyMetric(bodyMetric);
				Toast.makeText(this, R.string.body_metric_added, Toast.LENGTH_SHORT).show();
			} else {
				bodyMetricDao.updateBodyMetric(bodyMetric);
				Toast.makeText(this, R.string.body_metric_updated, Toast.LENGTH_SHORT).show();
			}
			Intent returnIntent = new Intent();
			// The result intent carries no extras; the caller learns only that a metric was saved.
			setResult(RESULT_OK, returnIntent);
			finish();
		} catch (DuplicateMetricException e) {
			showError(getApplicationContext().getString(R.string.duplicate_metric_for_date,bodyMetric.getType()));
		} catch (FutureMetricException e) {
			showError(getApplicationContext().getString(R.string.error_future_date));
		}
	}
	
	/**
	 * Shows a titled alert with a single close button that dismisses it.
	 */
	private void showError(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setPositiveButton(R.string.close, DismissListener.get());
		builder.setTitle(R.string.error);
		builder.setMessage(errorMessage);
		builder.show();
	}

	@Override
	public void onNegativeAction(View view) {
		finish();
	}
	
	public void onClickInfo(View v) {
		// The info text matches the mode: add help when no metric was passed in, edit help
		// otherwise.
		if (currentBodyMetric == null) {
			new InformationDialog(this, R.string.add_body_metric_info_title, R.string.add_body_metric_info).show();
		} else {
			new InformationDialog(this, R.string.edit_body_metric_info_title, R.string.edit_body_metric_info).show();
		}
    }
	
    public void onClickBack(View v) {
    	finish();
    }
}
