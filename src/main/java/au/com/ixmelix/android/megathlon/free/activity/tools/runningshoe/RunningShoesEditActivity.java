/*
 * Reuses the add form to change an existing shoe, whose id arrives as the "id" extra set by
 * RunningShoesClickListener. onCreate first builds the form through the parent, then loads the
 * shoe and pre-fills the fields. The positive action reloads the shoe, overwrites its name,
 * description and default flag, and updates it instead of inserting.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.runningshoe;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

public class RunningShoesEditActivity extends RunningShoesAddActivity {

	/**
	 * Stays null when the screen is opened without extras.
	 */
	private Integer id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() != null) {
			id = (Integer) getIntent().getExtras().get("id");
			RunningShoe runningShoe = runningShoeDao.findById(id);
			nameEditText.setText(runningShoe.getName());
			descriptionEditText.setText(runningShoe.getDescription());
			defaultShoeCheckbox.setChecked(runningShoe.getDefaultShoe());
		}
	}

	@Override
	public void onPositiveAction(View view) {
		// Reloaded so the update carries the stored id and any fields this form does not set.
		RunningShoe runningShoe = runningShoeDao.findById(id);
		runningShoe.setName((String) model.get("name"));
		runningShoe.setDescription((String) model.get("description"));
		// the checkbox is pre-filled without a click, so the model may not hold its state
		Boolean defaultShoe = defaultShoeCheckbox.isChecked();
		runningShoe.setDefaultShoe(defaultShoe);
		runningShoeDao.update(runningShoe);
		if (runningShoe.getDefaultShoe()) {
			Toast.makeText(this, R.string.running_shoe_added_new_default, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.running_shoe_added, Toast.LENGTH_LONG).show();
		}
		finish();
	}

}
