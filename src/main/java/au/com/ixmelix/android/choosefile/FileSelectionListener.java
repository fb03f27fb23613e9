package au.com.ixmelix.android.choosefile;

/**
 *
 *         <p>
 *         Notifies that the selection has been made
 */
public interface FileSelectionListener {
    /**
     * Called once for each file the user picks.
     */
    void onSelection(FileSelectionEvent fileSelectionEvent);
}
