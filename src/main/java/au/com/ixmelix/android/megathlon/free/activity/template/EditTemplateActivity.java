/*
 * Edits the name and description of an existing training template whose id arrives in the "id"
 * intent extra. It reuses the create layout and hides the duration and sub category sections. The
 * stored values are loaded through the service into fields bound to a model. Save is enabled while
 * both values are non-blank. Save sends the id and the model values to service.update and then
 * closes the screen.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.ActionBar;
import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateContext;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateService;

/**
 * Views the model for this activity must have the following keys or exceptions
 * can occur: <br/>
 * - name <br/>
 * - description <br/>
 */
public final class EditTemplateActivity extends Activity implements
		ActionBar {

	private final BaseModel model = new BaseModel();
	private TrainingTemplateService service;
	private NegativePositiveActionBar actionBar;

	protected final String NAME = "name";
	protected final String DESCRIPTION = "description";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_program_template_create_screen);

		this.service = new TrainingTemplateService(this);

		actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
		// Disabled until the loaded values are checked at the end of onCreate.
		actionBar.setPositiveActionEnabled(false);
		actionBar.setPositiveActionCaption(R.string.save);

		// Bundle.getInt yields 0 when the "id" key is absent, and that 0 would then be looked up
		// as a template id.
		Integer trainingProgramTemplateId = getIntent().getExtras().getInt("id");
		TrainingTemplateContext context = service.findById(trainingProgramTemplateId);
		EditText nameEditText = (EditText) findViewById(R.id.name_edit_text);
		// Listeners are added before setText so the loaded name and description are copied into
		// the model.
		nameEditText.addTextChangedListener(new EditTextBindingListener(model,
				NAME));
		nameEditText.setText(context.getName());
		EditTextUtils.addRequired(nameEditText);

		EditText descriptionEditText = (EditText) findViewById(R.id.description_edit_text);
		descriptionEditText.addTextChangedListener(new EditTextBindingListener(
				model, DESCRIPTION));
		descriptionEditText.setText(context.getDescription());
		EditTextUtils.addRequired(descriptionEditText);

		// Only name and description are edited here, so the duration and sub category sections of
		// the shared layout are hidden.
		findViewById(R.id.duration_layout).setVisibility(View.GONE);
		findViewById(R.id.sub_category_layout).setVisibility(View.GONE);

		model.addChangeListener(new ModelChangeListener() {

			@Override
			public void onChange(ModelChangeEvent event) {
				String name = (String) model.get(NAME);
				String description = (String) model.get(DESCRIPTION);
				// Same rule as the initial check below: Save is on only when both trimmed values
				// are non-blank.
				boolean isEnabled = StringUtils.isNotBlank(name) && StringUtils.isNotBlank(description);
				actionBar.setPositiveActionEnabled(isEnabled);
			}
		});
		// The listener comes after the fields were loaded, so Save starts from the loaded values.
		actionBar.setPositiveActionEnabled(StringUtils.isNotBlank(context.getName()) && StringUtils.isNotBlank(context.getDescription()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.com.ixmelix.android.actionbar.ActionBar#onPositiveAction(android.view.View)
	 */
	@Override
	public void onPositiveAction(View view) {
		TrainingTemplateContext context = new TrainingTemplateContext();
		
		// The id is read from the intent again rather than kept from onCreate; it must be the same
		// extra used to load the template.
		Integer trainingProgramTemplateId = getIntent().getExtras().getInt("id");
		context.setTrainingProgramTemplateId(trainingProgramTemplateId);
		context.setName((String) model.get(NAME));
		context.setDescription((String)model.get(DESCRIPTION));
		// Only the id, name and description are set on this context, so the update carries no
		// duration or event type.
		service.update(context);
		
		Toast.makeText(this, R.string.template_updated_successfully,
				Toast.LENGTH_SHORT).show();
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.com.ixmelix.android.actionbar.ActionBar#onNegativeAction(android.view.View)
	 */
	@Override
	public void onNegativeAction(View view) {
		finish();
	}
}
