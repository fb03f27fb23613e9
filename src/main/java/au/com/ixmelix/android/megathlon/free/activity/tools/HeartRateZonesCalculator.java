/*
 * Converts an age into five heart-rate zones and recomputes them on every edit of the age field.
 * Maximum heart rate is 220 minus age. The zones are consecutive 10% bands from 50% to 100% of
 * that maximum, with each zone's upper bound equal to the next zone's lower bound. onResume
 * pre-fills a stored age, and the watcher then fills the zones.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;

public class HeartRateZonesCalculator extends Activity {
	private EditText ageEditText;
	private TextView zone1Min;
	private TextView zone1Max;
	private TextView zone2Min;
	private TextView zone2Max;
    private TextView zone3Min;
    private TextView zone3Max;
    private TextView zone4Min;
	private TextView zone4Max;
	private TextView zone5Min;
	private TextView zone5Max;
	private SharedPreferences sharedPreferences;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heart_rate_zones_calculator);
        // Uses the same preference file name as PlanExporterActivity.
        sharedPreferences = getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
        ageEditText = (EditText) findViewById(R.id.age);
    	Watcher watcher = new Watcher();
    	ageEditText.addTextChangedListener(watcher);
    	EditTextUtils.addRequired(ageEditText);
    	
    	zone1Min = (TextView) findViewById(R.id.zone_min_moderate_activity);
    	zone1Max = (TextView) findViewById(R.id.zone_max_moderate_activity);
    	zone2Min = (TextView) findViewById(R.id.zone_min_weight_control);
    	zone2Max = (TextView) findViewById(R.id.zone_max_weight_control);
    	zone3Min = (TextView) findViewById(R.id.zone_min_aerobic);
    	zone3Max = (TextView) findViewById(R.id.zone_max_aerobic);
    	zone4Min = (TextView) findViewById(R.id.zone_min_anaerobic);
    	zone4Max = (TextView) findViewById(R.id.zone_max_anaerobic);
    	zone5Min = (TextView) findViewById(R.id.zone_min_vo2_max);
    	zone5Max = (TextView) findViewById(R.id.zone_max_vo2_max);
    } 
	
	@Override
    protected void onResume() {
        super.onResume();
        // An AGE of 0, the default when nothing is stored, leaves the field as it is. A stored age
        // is written on every resume, and setting the text triggers the watcher, so the zones
        // appear without typing.
        Integer age = sharedPreferences.getInt("AGE", 0);
        if (age != 0) {
        	ageEditText.setText(age.toString());
        }
	}
	
	private void calculate() {
		String age = ageEditText.getText().toString();
		if (StringUtils.isNotBlank(age)) {
			// The age is parsed as a Double, so fractional ages are accepted. Example: age 40
			// gives a max of 180 and bounds 90, 108, 126, 144, 162, 180. Example: age 33 gives
			// 187, and 50% is 93.5, which intValue truncates to 93.
			Double maxHeartRate = 220 - Double.valueOf(age);
			Double percent50 = maxHeartRate * 50 / 100;
			Double percent60 = maxHeartRate * 60 / 100;
			Double percent70 = maxHeartRate * 70 / 100;
			Double percent80 = maxHeartRate * 80 / 100;
			Double percent90 = maxHeartRate * 90 / 100;
			
			zone1Min.setText(percent50.intValue() + "");
			zone1Max.setText(percent60.intValue() + "");
			zone2Min.setText(percent60.intValue() + "");
			zone2Max.setText(percent70.intValue() + "");
			zone3Min.setText(percent70.intValue() + "");
			zone3Max.setText(percent80.intValue() + "");
			zone4Min.setText(percent80.intValue() + "");
			zone4Max.setText(percent90.intValue() + "");
			zone5Min.setText(percent90.intValue() + "");
			zone5Max.setText(maxHeartRate.intValue() + "");
		}
		else {
			zone1Min.setText("");
			zone1Max.setText("");
			zone2Min.setText("");
			zone2Max.setText("");
			zone3Min.setText("");
			zone3Max.setText("");
			zone4Min.setText("");
			zone4Max.setText("");
			zone5Min.setText("");
			zone5Max.setText("");
		}
	}
	
	public void onClickInfo(View v) {
		new InformationDialog(this, R.string.heart_rate_zones_calculator_info_title, R.string.heart_rate_zones_calculator_info).show();
	}
	
	public void onClickBack(View v) {
		finish();
	}

	/**
	 * Only afterTextChanged is used, so the zones are recomputed once the edit has been applied.
	 */
	private class Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			calculate();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
