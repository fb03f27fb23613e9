/*
 * A checked exception carrying no message, cause or extra state of its own.
 */
package au.com.ixmelix.android.triathlon.free.exception;

public class FutureMetricException extends Exception {

	private static final long serialVersionUID = 298265852216561137L;

	public FutureMetricException() {
	}

}
