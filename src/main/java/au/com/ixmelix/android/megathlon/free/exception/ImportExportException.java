/*
 * A checked exception that carries only a message and no cause.
 */
package au.com.ixmelix.android.megathlon.free.exception;

public class ImportExportException extends Exception {

    private static final long serialVersionUID = 3L;

    public ImportExportException(String message) {
        super(message);
    }

}
