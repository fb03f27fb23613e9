/*
 * Lists the stored running shoes, showing for each the distance covered and how much of the
 * wear-out threshold it has used, and holds the notify-when-worn setting. onCreate binds the
 * notify checkbox and the threshold field to a BaseModel under two keys, and a model listener
 * writes each change to the "SHARED_PREFERENCES" preferences file. onResume rebuilds the list
 * through fillData and getData. RunningShoesClickListener also calls fillData after its dialog.
 * Each row carries the shoe id as text, which the click listener reads back to delete or edit that
 * shoe.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.runningshoe;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.FormatUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;
import au.com.ixmelix.android.triathlon.free.service.RunningShoeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RunningShoesActivity extends ListActivity {

	/**
	 * Holds the notify flag and threshold as the user edits them; the listener set in onCreate
	 * persists every change.
	 */
	private BaseModel model = new BaseModel();

	private RunningShoeService runningShoeService;
	private View emptyMessage;
	private View notifyMessage;
	private CheckBox notifyMessageCheckbox;
	private EditText notifyMessageEditText;

	private TextView kmMilesTextView;

	private ListView list;

	/** Called when the activity is first created. */
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_shoe_screen);
		runningShoeService = new RunningShoeService(this);

		list = (ListView) findViewById(android.R.id.list);
		// The listener gets this activity so it can call fillData after a delete or edit choice.
		list.setOnItemClickListener(new RunningShoesClickListener(this));
		emptyMessage = findViewById(R.id.empty_message_layout);
		notifyMessage = findViewById(R.id.notify_message_layout);

		notifyMessageCheckbox = (CheckBox) findViewById(R.id.notify_message_checkbox);
		notifyMessageCheckbox.setOnClickListener(new CheckBoxBindingListener(model, "RUNNING_SHOE_NOTIFY_FLAG"));

		notifyMessageEditText = (EditText) findViewById(R.id.notify_message_editText);
		notifyMessageEditText
				.addTextChangedListener(new EditTextBindingListener(model, "RUNNING_SHOE_NOTIFY_THRESHOLD",
						Integer.class));

		kmMilesTextView = (TextView) findViewById(R.id.km_miles_textview);
		kmMilesTextView.setText(TrainingProgramUtils.getUnitOfMeasurementFormatted(this));

		// The checkbox starts from the stored flag, or false if the flag was never saved, and the
		// threshold field is editable only while that flag is on.
		boolean notifyFlagEnabled = getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE)
				.getBoolean("RUNNING_SHOE_NOTIFY_FLAG", false);
		notifyMessageCheckbox.setChecked(notifyFlagEnabled);

		Integer threshold = runningShoeService.getWearOutThreshold();
		notifyMessageEditText.setText(threshold.toString());
		notifyMessageEditText.setEnabled(notifyFlagEnabled);

		// Attached after the widgets are pre-filled above. A null new value is skipped, so the
		// stored setting keeps its previous value.
		model.addChangeListener(new ModelChangeListener() {
			@Override
			public void onChange(ModelChangeEvent event) {
				SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREFERENCES",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if ("RUNNING_SHOE_NOTIFY_FLAG".equals(event.getKey()) && event.getNewValue() != null) {
					Boolean notifyEnabled = (Boolean) event.getNewValue();
					editor.putBoolean("RUNNING_SHOE_NOTIFY_FLAG", (Boolean) event.getNewValue());
					// Keeps the threshold field's enabled state in step with the checkbox as the
					// user toggles it.
					notifyMessageEditText.setEnabled(notifyEnabled);
				}
				if ("RUNNING_SHOE_NOTIFY_THRESHOLD".equals(event.getKey()) && event.getNewValue() != null) {
					editor.putInt("RUNNING_SHOE_NOTIFY_THRESHOLD", (Integer) event.getNewValue());
				}
				// commit writes synchronously and runs on every change, even when neither key
				// matched.
				editor.commit();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than only in onCreate picks up shoes added, edited or deleted on
		// other screens.
		fillData();
	}

	protected void fillData() {

		// from and to are parallel arrays: each key is shown in the view at the same index, so
		// "row_id" goes into the row's R.id.row_id view.
		String[] from = new String[] { "row_id", "name", "description",
				"covered_distance" };
		int[] to = new int[] { R.id.row_id, R.id.name, R.id.description, R.id.distance_covered };

		List<? extends Map<String, ?>> data = getData();
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.running_shoe_row, from, to);
		setListAdapter(adapter);

		// With no shoes, the list and the notify section are hidden and only the empty message
		// shows.
		boolean isEmpty = data.isEmpty();
		list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		notifyMessage.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		emptyMessage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds one map per shoe for the SimpleAdapter, with every value already turned into display
	 * text.
	 */
	private List<? extends Map<String, ?>> getData() {
		Integer threshold = runningShoeService.getWearOutThreshold();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<RunningShoe> runningShoes = runningShoeService.findAllWithDistanceCovered();
		for (RunningShoe runningShoe : runningShoes) {
			Map<String, Object> datum = new HashMap<String, Object>();

			// Stored as text because the click listener parses it back from the row's TextView.
			datum.put("row_id", runningShoe.getId().toString());

			// The default shoe gets the localized default label appended in brackets, directly
			// after the name with no space.
			if (runningShoe.getDefaultShoe()) {
				datum.put("name", runningShoe.getName() + "(" + getString(R.string.default_shoe) + ")");
			} else {
				datum.put("name", runningShoe.getName());
			}

			datum.put("description", runningShoe.getDescription());

			// Share of the threshold used: 250 covered with a threshold of 500 gives 250 / 500 *
			// 100 = 50.0. A threshold of 0 yields 0 instead of a division by zero.
			Double percentageUsed = threshold == 0 ? 0 : (runningShoe.getCoveredDistance() / threshold.intValue())
					* 100;

			Double formattedCoveredDistance = FormatUtils.formatDoubleOneAfterDot(runningShoe.getCoveredDistance());

			// Any unit other than the KMS name is labelled as miles.
			String unitLabel = runningShoe.getCoveredDistanceUnit().equals(MeasurementUnitEnum.KMS.name()) ? getString(R.string.kms)
					: getString(R.string.miles);
			Double formattedPercentageUsed = FormatUtils.formatDoubleOneAfterDot(percentageUsed);
			// Combines the covered distance, the unit label and the percentage in brackets, with
			// both numbers formatted by formatDoubleOneAfterDot.
			datum.put("covered_distance", formattedCoveredDistance + " " + unitLabel + " (" + formattedPercentageUsed
					+ "%)");

			list.add(datum);
		}
		return list;
	}

	/**
	 * Opens the add screen; the list refreshes in onResume when the user comes back.
	 */
	public void onClickPlus(View v) {
		Intent intent = new Intent(this, RunningShoesAddActivity.class);
		startActivity(intent);
	}

	public void onClickBack(View v) {
		finish();
	}

	public void onClickInfo(View v) {
		new InformationDialog(this, R.string.running_shoes_info_title, R.string.running_shoes_info).show();
	}
}
