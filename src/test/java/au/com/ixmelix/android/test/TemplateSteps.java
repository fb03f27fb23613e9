package au.com.ixmelix.android.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramTemplateDetailActivity;
import au.com.ixmelix.android.megathlon.free.activity.blank.BlankTemplateActivity;

/**
 * Test support for the template screens: the action bar's buttons and a user template made through
 * the blank template form (the blank template must be bought first).
 */
public final class TemplateSteps {

    private TemplateSteps() {
    }


    /** Fills the blank template form; event type is a position of its spinner (5 = Ironman). */
    public static void fill(Activity form, String name, String description, String weeks, int eventType) {
        ((EditText) form.findViewById(R.id.name_edit_text)).setText(name);
        ((EditText) form.findViewById(R.id.description_edit_text)).setText(description);
        ((EditText) form.findViewById(R.id.duration_edit_text)).setText(weeks);
        ((Spinner) form.findViewById(R.id.event_type_spinner)).setSelection(eventType);
        // Lets the queued UI work from the edits and the spinner selection run before the form is
        // submitted.
        App.idle();
    }

    /** Creates a user template through the blank template form and returns its id. */
    public static int createUserTemplate(String name, int weeks) {
        BlankTemplateActivity form = App.start(BlankTemplateActivity.class);
        // Position 5 is Ironman. The description is the name followed by " plan".
        fill(form, name, name + " plan", String.valueOf(weeks), 5);
        App.positiveButton(form).performClick();
        App.idle();
        // The form passes the new template's id in the "id" extra of the screen it starts. It is 0
        // if the extra is missing.
        Intent next = shadowOf(form).getNextStartedActivity();
        return next.getIntExtra("id", 0);
    }

    /** Opens the detail screen of a template. */
    public static TrainingProgramTemplateDetailActivity detail(int id) {
        // The template detail screen reads the template id from the "id" extra.
        Intent intent = new Intent(App.context(), TrainingProgramTemplateDetailActivity.class).putExtra("id", id);
        return App.start(TrainingProgramTemplateDetailActivity.class, intent);
    }
}
