/*
 * Lets the user create a new training program template from a name, a description, a duration in
 * weeks and an event type. Each input writes into one shared BaseModel under a string key. A model
 * change listener re-checks all four values after every change and turns the Create action on or
 * off. On Create, the model values are copied into a TrainingTemplateContext and passed to the
 * service, unless the duration is above the weekly limit. After creating, the screen closes and
 * opens the detail screen for the new template id.
 */
package au.com.ixmelix.android.megathlon.free.activity.blank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.ActionBar;
import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramTemplateDetailActivity;
import au.com.ixmelix.android.megathlon.free.activity.adapter.EventTypeSpinnerAdapter;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateContext;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateService;

/**
 * Views the model for this activity must have the following keys or exceptions
 * can occur: <br/>
 * - name <br/>
 * - description <br/>
 * - duration <br/>
 * - eventType <br/>
 */
public final class BlankTemplateActivity extends Activity implements
		ActionBar {

	private final BaseModel model = new BaseModel();
	private TrainingTemplateService service;
	private NegativePositiveActionBar actionBar;

	/**
	 * Upper limit for the duration in weeks. It is checked only when Create is pressed, not by the
	 * enablement rule, so a duration of 60 enables the button but then shows the validation
	 * message instead of creating.
	 */
	private final Integer MAXIMUM_NUMBER_OF_WEEKS = 52;

	/**
	 * Model keys shared by the binding listeners and by the reads below; a key that differs on
	 * either side leaves that value null in the model.
	 */
	protected final String NAME = "name";
	protected final String DESCRIPTION = "description";
	protected final String DURATION = "duration";
	protected final String EVENT_TYPE = "eventType";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_program_template_create_screen);

		this.service = new TrainingTemplateService(this);

		actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
		// Starts disabled because the model holds no values until the first input change fires the
		// change listener.
		actionBar.setPositiveActionEnabled(false);
		actionBar.setPositiveActionCaption(R.string.create_template);

		EditText nameEditText = (EditText) findViewById(R.id.name_edit_text);
		nameEditText.addTextChangedListener(new EditTextBindingListener(model,
				NAME));
		EditTextUtils.addRequired(nameEditText);

		EditText descriptionEditText = (EditText) findViewById(R.id.description_edit_text);
		descriptionEditText.addTextChangedListener(new EditTextBindingListener(
				model, DESCRIPTION));
		EditTextUtils.addRequired(descriptionEditText);

		EditText durationEditText = (EditText) findViewById(R.id.duration_edit_text);
		// The duration binding is given Integer.class, and both the change listener and
		// onPositiveAction read this key as an Integer.
		durationEditText
				.addTextChangedListener(new EditTextBindingListener(model,
						DURATION, Integer.class));
		EditTextUtils.addRequired(durationEditText);

		Spinner eventTypeSpinner = (Spinner) findViewById(R.id.event_type_spinner);
		EventTypeSpinnerAdapter adapter = new EventTypeSpinnerAdapter(this);
		eventTypeSpinner.setAdapter(adapter);
		eventTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(
				model, EVENT_TYPE));

		model.addChangeListener(new ModelChangeListener() {

			@Override
			public void onChange(ModelChangeEvent event) {
				String name = (String) model.get(NAME);
				String description = (String) model.get(DESCRIPTION);
				// -1 is the fallback handed to the model, so an absent duration fails the duration
				// > 0 test and keeps Create disabled.
				Integer duration = model.get(DURATION, -1);
				String eventType = (String) model.get(EVENT_TYPE);

				// Create is enabled only when name, description and event type are all non-blank
				// and the duration is at least 1.
				boolean isEnabled = StringUtils.isNotBlank(name) && StringUtils.isNotBlank(description)
						&& StringUtils.isNotBlank(eventType) && duration > 0;

				actionBar.setPositiveActionEnabled(isEnabled);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.com.ixmelix.android.actionbar.ActionBar#onPositiveAction(android.view.View)
	 */
	@Override
	public void onPositiveAction(View view) {
		TrainingTemplateContext request = new TrainingTemplateContext();
		request.setName((String) model.get(NAME));
		request.setDescription((String) model.get(DESCRIPTION));

		Integer duration = (Integer) model.get(DURATION);
		// Example: 52 passes and the template is created; 53 shows the validation dialog and the
		// user stays on this screen with the entered values.
		if (duration.intValue() > MAXIMUM_NUMBER_OF_WEEKS) {
			ValidationUtils.displayMessage(this, R.string.validation,
					R.string.duration_validation_message);
		} else {
			request.setDuration(duration);
			request.setEventType((String) model.get(EVENT_TYPE));

			Integer templateId = service.create(request);
			Toast.makeText(this, R.string.template_created_successfully,
					Toast.LENGTH_SHORT).show();
			// Finishing before starting the detail screen takes this form off the back stack, so
			// going back from the detail screen does not return to it.
			finish();

			Intent intent = new Intent();
			intent.setClass(this, TrainingProgramTemplateDetailActivity.class);
			// The detail screen receives the id that service.create returned, under the "id"
			// extra.
			intent.putExtra("id", templateId);
			startActivity(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.com.ixmelix.android.actionbar.ActionBar#onNegativeAction(android.view.View)
	 */
	@Override
	public void onNegativeAction(View v) {
		finish();
	}
}
