package au.com.ixmelix.android.choosefile;

/**
 *
 *         <p>
 *         Type of file selection: directory / regular
 */
public enum FileSelectionTypeEnum {
    /**
     * DIRECTORY shows only folders. FILE shows folders and files.
     */
    FILE, DIRECTORY
}
