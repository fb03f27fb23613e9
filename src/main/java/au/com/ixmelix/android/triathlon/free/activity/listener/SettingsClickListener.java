/*
 * Handles taps on the settings list, where the row position chooses the dialog: 0 unit, 1 age, 2
 * week totals, 3 activity speed, 4 terms text, and 5 shows nothing. Each choice dialog preselects
 * an item derived from the stored preference. On a pick it writes the new value to the private
 * "SHARED_PREFERENCES" store with commit, calls refreshAdapter so the list shows the change, and
 * then shows a toast. The stored values and the item arrays must stay in step, because the
 * preselection is computed from one and saved from the other.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.SettingsActivity;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;

public class SettingsClickListener implements AdapterView.OnItemClickListener {

    private SettingsActivity context;
    private SharedPreferences sharedPreferences;

    public SettingsClickListener(SettingsActivity context) {
        this.context = context;
        // The preference store is opened once per listener and reused by every dialog callback.
        this.sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so the value is already saved when refreshAdapter runs on the
     * next line of each callback.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // "Yes" is at index 0 and "No" at index 1, so the boolean settings map true to 0 and false
        // to 1.
        final String[] yesNoItems = new String[] {
                context.getString(R.string.yes),
                context.getString(R.string.no)
        };

        final String[] unitItems = new String[] {
                context.getString(R.string.kms_meters),
                context.getString(R.string.miles_yards)
        };

        // Ages 10 to 99
        final String[] ageItems = new String[90];
        // Index i holds age i + 10, so index 0 is "10" and index 89 is "99".
        for (Integer i = 0; i < 90; i++) {
            Integer age = i + 10;
            ageItems[i] = age.toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        // Only cases 0 to 3 use this value; the terms case shows a message instead of a list.
        int optionSelected = 0;
        switch (position) {
            case 0: // units
                builder.setTitle(context.getString(R.string.pick_unit));
                // A missing key defaults to KMS and preselects index 0. Any other stored string
                // preselects miles.
                String unit = sharedPreferences.getString("MEASUREMENT_UNIT", MeasurementUnitEnum.KMS.name());
                if (unit.equals(MeasurementUnitEnum.KMS.name())) {
                    optionSelected = 0;
                } else {
                    optionSelected = 1;
                }
                builder.setSingleChoiceItems(unitItems, optionSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("MEASUREMENT_UNIT",
                                unitItems[item].equals(context.getString(R.string.kms_meters)) ? MeasurementUnitEnum.KMS.name() : MeasurementUnitEnum.MILES.name());
                        editor.commit();

                        // Choice dialogs stay open after a pick; only the Close button dismisses
                        // them, so the refresh and toast happen while the dialog is still shown.
                        context.refreshAdapter();

                        Toast.makeText(context, unitItems[item] + " " + context.getString(R.string.selected), Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case 1: // age
                builder.setTitle(context.getString(R.string.pick_age));
                Integer age = sharedPreferences.getInt("AGE", 0);
                // For example, a stored 35 preselects index 25. A missing key yields 0 and a
                // negative index.
                optionSelected = age - 10;
                builder.setSingleChoiceItems(ageItems, optionSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The value is parsed back from the label, so an age saved here is always
                        // between 10 and 99.
                        editor.putInt("AGE", Integer.valueOf(ageItems[item]));
                        editor.commit();

                        context.refreshAdapter();

                        Toast.makeText(context, ageItems[item] + " " + context.getString(R.string.years_old) + " "  + context.getString(R.string.selected), Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case 2: // Show/hide totals in Weekview
                builder.setTitle(context.getString(R.string.pick_option));
                // When the key is absent, the week totals setting defaults to shown and "Yes" is
                // preselected.
                Boolean showWeekTotals = sharedPreferences.getBoolean("SHOW_WEEK_TOTALS", true);
                optionSelected = showWeekTotals ? 0 : 1;
                builder.setSingleChoiceItems(yesNoItems, optionSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // true is stored only when the "Yes" label is picked.
                        editor.putBoolean("SHOW_WEEK_TOTALS", yesNoItems[item].equals(context.getString(R.string.yes)));
                        editor.commit();

                        context.refreshAdapter();

                        Toast.makeText(context, yesNoItems[item] + " " + context.getString(R.string.selected), Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            // Activity speed follows the same yes/no pattern as week totals, also defaulting to
            // shown, with the selection index computed inline.
            case 3:
                builder.setTitle(context.getString(R.string.pick_option));
                Boolean showActivitySpeed = sharedPreferences.getBoolean("SHOW_ACTIVITY_SPEED", true);
                builder.setSingleChoiceItems(yesNoItems, showActivitySpeed ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("SHOW_ACTIVITY_SPEED", yesNoItems[item].equals(context.getString(R.string.yes)));
                        editor.commit();

                        context.refreshAdapter();

                        Toast.makeText(context, yesNoItems[item] + " " + context.getString(R.string.selected), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 4: // Terms and conditions
                builder.setTitle(context.getResources().getString(R.string.terms_and_conditions_title));
                // The terms resource is parsed as HTML so its markup renders as styled text.
                builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.terms_and_conditions_text)));
                break;
            case 5:
                // Position 5 returns before any dialog is built. A position outside 0 to 5 falls
                // through and shows an untitled dialog with only Close.
                return;
        }


        AlertDialog alert = builder.create();
        alert.show();
    }
}
