/*
 * Builds a ChooseFileDialog on the app's files directory in directory mode, taps the "plans" row
 * of its list and checks that the listener received exactly that folder, once.
 */
package au.com.ixmelix.android.choosefile;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.ixmelix.android.test.App;

@RunWith(RobolectricTestRunner.class)
public class ChooseFileDialogTest {

    /** In directory mode a tapped folder is opened and reported as the selection. */
    @Test
    public void directoryModeSelectsTappedFolder() {
        File plans = new File(App.context().getFilesDir(), "plans");
        // The folder must exist before the dialog is built so that it appears in the list.
        plans.mkdirs();
        ChooseFileDialog dialog = new ChooseFileDialog(App.context(), plans.getParentFile(), FileSelectionTypeEnum.DIRECTORY);
        final List<File> chosen = new ArrayList<File>();
        // Every selection event is collected, so the assert below also catches extra or missing
        // events.
        dialog.addListener(event -> chosen.add(event.getSelectedFile()));
        App.clickItem((ListView) dialog.findViewById(android.R.id.list), "plans");
        assertEquals(Arrays.asList(plans), chosen);
    }
}
