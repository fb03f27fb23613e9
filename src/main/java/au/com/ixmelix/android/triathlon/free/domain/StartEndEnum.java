/*
 * Two-valued marker with no fields or methods that tells a start from an end.
 */
package au.com.ixmelix.android.triathlon.free.domain;

public enum StartEndEnum {

START,

END;

}
