package au.com.ixmelix.android.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the application name and its version.
 */
public class AboutIxmeLixActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, which finds nothing without the layout.
        setContentView(R.layout.about_screen);

        try {
            // versionName is null when the manifest sets none, and the TextView then shows
            // nothing.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The package always finds its own info; the version line is left blank otherwise.
        }
    }
}
