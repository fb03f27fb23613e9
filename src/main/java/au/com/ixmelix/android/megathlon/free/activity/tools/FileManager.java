/*
 * Static helpers that resolve a "megathlon" folder under the public Downloads directory, used for
 * backup and import files. getPublicStorageDir first requires external storage mounted read-write
 * and WRITE_EXTERNAL_STORAGE granted (via checkPermission). It then creates the folder if it is
 * missing. Every failure is reported as an ImportExportException carrying a localized message.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.exception.ImportExportException;

import java.io.File;

public final class FileManager {
    private static final String TAG = FileManager.class.getName();

    /* Checks if external storage is available for read and write */
    public static final boolean isExternalStorageWritable() {
        // Writable means the state is exactly MEDIA_MOUNTED; a read-only mount returns false here.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Log.i(TAG, "External Storage is Writable!");
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static final boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * From API 23 the permission is checked at runtime, using the framework call for apps
     * targeting 23 or later and ContextCompat otherwise. If the package lookup fails,
     * hasPermission stays false and the result is a denial.
     */
    public static final boolean checkPermission(final Context context, final String permission) {
        boolean hasPermission = false;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        try {
            if (currentAPIVersion >= Build.VERSION_CODES.M) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                    hasPermission = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                }
                else {
                    hasPermission = ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
                }
            }
            else {
                // Permissions are granted at install time before API 23
                hasPermission = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return hasPermission;
    }

    public static final File getPublicStorageDir(Context context) throws ImportExportException {

        // Both an unmounted card and a missing permission throw the same no-permission message.
        if (!isExternalStorageWritable() || !FileManager.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            throw new ImportExportException(context.getString(R.string.error_import_export_no_permission));
        }

        String subFolderName = "megathlon";
        // Get the directory for the user's public downloads directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subFolderName);
        if (!dir.exists()) {
            // An existing folder is returned as is; only a failed mkdirs on a missing folder
            // throws, with the generic error message.
            if (!dir.mkdirs()) {
                Log.e(TAG, "Directory not created again:" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                throw new ImportExportException(context.getString(R.string.error_import_export));
            }
        }
        return dir;
    }
}
