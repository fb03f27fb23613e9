/*
 * A checked exception with no message or cause; callers must catch or declare it.
 */
package au.com.ixmelix.android.triathlon.free.exception;

public class DuplicateMetricException extends Exception {

	private static final long serialVersionUID = -3362244399184920462L;

	public DuplicateMetricException() {
	}

}
