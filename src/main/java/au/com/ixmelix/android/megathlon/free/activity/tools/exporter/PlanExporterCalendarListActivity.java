package au.com.ixmelix.android.megathlon.free.activity.tools.exporter;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * List activity for exporting a plan to the phone calendars; currently shows no content.
 */
public class PlanExporterCalendarListActivity extends ListActivity {

    /**
     * Only the base ListActivity setup runs; no adapter is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
