package au.com.ixmelix.android.file;

import android.os.Environment;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;

import java.io.File;

/**
 * A service for dealing with files that may not belong to the application.
 * 
 * If the directory path is blank the base directory is used instead. The directories can optionally be created.
 */
public class FileSharingService {

    /**
     * External storage root is used when no base directory is given.
     */
    private File baseDirectoryFile = Environment.getExternalStorageDirectory();

    public FileSharingService() {
    }

    public FileSharingService(String baseDirectory) {
        baseDirectoryFile = new File(baseDirectory);
    }

    /**
     * Returns a new file that can be used by the calling application with a correct and generated path.
     * @param createDirectory If the directory structure doesn't exist, should this method create it.
     * @param addTimeStamp    whether today's date is appended to the file name
     * @param fileName        the file name, "default" if blank
     * @param extension       the extension of the file (pdf, pnm, tiff, html, etc . . .)
     * @return the file that should be used when creating the new file. 
     */
    public File getFile(Boolean createDirectory, Boolean addTimeStamp, String fileName, String extension) {
        // Null home directory selects the base directory.
        return getFile(null, createDirectory, addTimeStamp, fileName, extension);
    }

    /**
     * Returns a new file that can be used by the calling application with a correct and generated path.
     * @param homeDirectory   the directory of the file, the base directory if blank
     * @param createDirectory If the directory structure doesn't exist, should this method create it.
     * @param addTimeStamp    whether today's date is appended to the file name
     * @param fileName        the file name, "default" if blank
     * @param extension       the extension of the file (pdf, pnm, tiff, html, etc . . .)
     * @return the file that should be used when creating the new file. 
     */
    public File getFile(String homeDirectory, Boolean createDirectory, Boolean addTimeStamp, String fileName, String extension) {
        File dir;
        // Blank means null, empty or whitespace per StringUtils; any other value is used as given,
        // not resolved under the base directory.
        if (StringUtils.isNotBlank(homeDirectory)) {
            dir = new File(homeDirectory);
        } else {
            dir = baseDirectoryFile;
        }

        // Auto-unboxed, so a null Boolean throws a NullPointerException here and at addTimeStamp.
        if (createDirectory) {
            // The mkdirs result is ignored, so the directory may still not exist afterwards.
            dir.mkdirs();
        }

        if (StringUtils.isBlank(fileName)) {
            fileName = "default";
        }

        if (addTimeStamp) {
            // E.g. "report" becomes "report-" plus today's formatted date, so repeated calls on
            // one day return the same file.
            fileName = fileName + "-" + DateUtils.getTodayFileNameDateFormat();
        }

        String fileWithExtension = fileName;
        // A blank extension leaves the name without a dot.
        if (StringUtils.isNotBlank(extension)) {
            fileWithExtension = fileName + "." + extension;
        }

        // Only builds the path; no file is created.
        return new File(dir, fileWithExtension);
    }

    /**
     * Returns the path of a new file that can be used by the calling application.
     * @param createDirectory If the directory structure doesn't exist, should this method create it.
     * @param addTimeStamp    whether today's date is appended to the file name
     * @param fileName        the file name, "default" if blank
     * @param extension       the extension of the file (pdf, pnm, tiff, html, etc . . .)
     * @return the path of the file that should be used when creating the new file. 
     */
    public String getFilePath(Boolean createDirectory, Boolean addTimeStamp, String fileName, String extension) {
        return getFile(null, createDirectory, addTimeStamp, fileName, extension).getPath();
    }

    /**
     * Returns the path of a new file that can be used by the calling application.
     * @param homeDirectory   the directory of the file, the base directory if blank
     * @param createDirectory If the directory structure doesn't exist, should this method create it.
     * @param addTimeStamp    whether today's date is appended to the file name
     * @param fileName        the file name, "default" if blank
     * @param extension       the extension of the file (pdf, pnm, tiff, html, etc . . .)
     * @return the path of the file that should be used when creating the new file. 
     */
    public String getFilePath(String homeDirectory, Boolean createDirectory, Boolean addTimeStamp, String fileName, String extension) {
        return getFile(homeDirectory, createDirectory, addTimeStamp, fileName, extension).getPath();
    }

}
