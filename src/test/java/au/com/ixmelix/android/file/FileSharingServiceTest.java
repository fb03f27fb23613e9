/*
 * Checks how FileSharingService builds file paths: under a base directory, under an explicit home
 * directory, and with the no-argument constructor, which uses external storage. The
 * TemporaryFolder rule gives each run a fresh root that is deleted afterwards, so directory
 * creation can be observed.
 */
package au.com.ixmelix.android.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSharingServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Paths under the base or a home directory, the optional directory creation, today's stamp, blank name "default". */
    @Test
    public void buildsPathsWithoutCreatingTheFile() {
        File base = new File(folder.getRoot(), "base");
        // Both flags are true here; the result shows the base directory created and today's stamp
        // in the name.
        File file = new FileSharingService(base.getPath()).getFile(true, true, " ", "csv");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Name, dash, yyyyMMdd stamp, dot, extension.
        assertEquals(new File(base, "default-" + today + ".csv"), file);
        assertTrue(base.isDirectory());
        // Only the path is returned; the file itself is never created.
        assertFalse(file.exists());

        File home = new File(folder.getRoot(), "home");
        assertEquals(new File(home, "plan").getPath(),
                new FileSharingService(base.getPath()).getFilePath(home.getPath(), false, false, "plan", ""));
        assertFalse(home.exists());
        // Here "plan" and "txt" are joined with a dot under the external storage directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "plan.txt").getPath(),
                new FileSharingService().getFilePath(false, false, "plan", "txt"));
    }
}
