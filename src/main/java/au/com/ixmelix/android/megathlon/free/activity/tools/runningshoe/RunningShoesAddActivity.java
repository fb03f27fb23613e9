/*
 * Form for creating a running shoe. Name, description and default flag are bound to a BaseModel
 * under the keys "name", "description" and "default_shoe". Every model change re-checks the name,
 * so the add action is enabled only while the name is not blank. The positive action builds a
 * RunningShoe from the model, inserts it through RunningShoeDao, shows a toast and closes, while
 * the negative action just closes. The fields and the DAO are protected so
 * RunningShoesEditActivity can reuse the form and replace the positive action.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.runningshoe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.ActionBar;
import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

public class RunningShoesAddActivity extends Activity implements ActionBar {

	protected final BaseModel model = new BaseModel();

	protected RunningShoeDao runningShoeDao;

	protected EditText nameEditText;
	protected EditText descriptionEditText;
	protected CheckBox defaultShoeCheckbox;

	private NegativePositiveActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.running_shoe_add_screen);

		runningShoeDao = new RunningShoeDao((new DatabaseManager(this)));

		actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
		// Starts disabled because the name field is empty until the user types.
		actionBar.setPositiveActionEnabled(false);
		actionBar.setPositiveActionCaption(R.string.add_shoe);

		nameEditText = (EditText) findViewById(R.id.name_edit_text);
		nameEditText.addTextChangedListener(new EditTextBindingListener(model, "name"));
		EditTextUtils.addRequired(nameEditText);

		descriptionEditText = (EditText) findViewById(R.id.description_edit_text);
		descriptionEditText.addTextChangedListener(new EditTextBindingListener(model, "description"));

		defaultShoeCheckbox = (CheckBox) findViewById(R.id.default_shoe_checkbox);
		// The model only gets "default_shoe" when the checkbox is clicked, not when it is checked
		// from code.
		defaultShoeCheckbox.setOnClickListener(new CheckBoxBindingListener(model, "default_shoe"));

		model.addChangeListener(new ModelChangeListener() {
			@Override
			public void onChange(final ModelChangeEvent event) {
				// Runs for any key, so editing the description also re-checks the name.
				String name = (String) model.get("name");
				actionBar.setPositiveActionEnabled(StringUtils.isNotBlank(name));
			}
		});

	}

	@Override
	public void onPositiveAction(View view) {
		RunningShoe runningShoe = new RunningShoe();
		runningShoe.setName((String) model.get("name"));
		runningShoe.setDescription((String) model.get("description"));
		// Falls back to false when the checkbox was never clicked and the key is absent.
		Boolean defaultShoe = model.get("default_shoe", false);
		runningShoe.setDefaultShoe(defaultShoe);
		runningShoeDao.insert(runningShoe);
		// The toast text tells whether the new shoe became the default.
		if (runningShoe.getDefaultShoe()) {
			Toast.makeText(this, R.string.running_shoe_added_new_default, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.running_shoe_added, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	@Override
	public void onNegativeAction(View view) {
		finish();
	}

}
