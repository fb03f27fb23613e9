/*
 * Checked exception that backup and import failures are wrapped in, with the underlying cause kept
 * where there is one.
 */
package au.com.ixmelix.android.triathlon.free.service.backup;

public class BackupException extends Exception {

	private static final long serialVersionUID = -5874877433170468787L;

	public BackupException(String message) {
		super(message);
	}

	public BackupException(String message, Throwable exception) {
		super(message, exception);
	}
}
