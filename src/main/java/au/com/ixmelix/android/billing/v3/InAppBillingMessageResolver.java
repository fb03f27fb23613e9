/*
 * Maps an integer response code to a string resource id for showing the user a message. Codes 0 to
 * 8 and -1001 to -1010 each have a case; any other code keeps the unknown-error message.
 */
package au.com.ixmelix.android.billing.v3;

import au.com.ixmelix.android.common.R;

/**
 * <p>Resolves Response codes to message id for displaying to user</p>
 */
public class InAppBillingMessageResolver {

	public static int resolve(int responseCode) {

		// Default result for any code without a case, for example 9 or -2000.
		int messageResId = R.string.unknown_error;
		
		// Google InApp Billing Response Codes
		switch (responseCode) {
		case 0: //IabHelper.BILLING_RESPONSE_RESULT_OK
			messageResId = R.string.successful;
			break;
		// Both 1 and -1005 resolve to the same user-cancelled message, so callers cannot tell them
		// apart from the returned id.
		case 1: //IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED
			messageResId = R.string.user_cancelled;
			break;
		case 2: //IabHelper.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE
			messageResId = R.string.unknown;
			break;
		case 3: //IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
			messageResId = R.string.billing_unavailable;
			break;
		case 4: //IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
			messageResId = R.string.item_unavailable;
			break;
		case 5: //IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
			messageResId = R.string.developer_error;
			break;
		case 6: //IabHelper.BILLING_RESPONSE_RESULT_ERROR
			messageResId = R.string.error;
			break;
		case 7: //IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
			messageResId = R.string.item_already_owned;
			break;
		case 8: //IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED.
			messageResId = R.string.item_not_owned;
			break;

		// Error Responses
		case -1001: //IabHelper.IABHELPER_REMOTE_EXCEPTION:
			messageResId = R.string.remote_exception;
			break;
		case -1002: //IabHelper.IABHELPER_BAD_RESPONSE:
			messageResId = R.string.bad_response_received;
			break;
		case -1003: //IabHelper.IABHELPER_VERIFICATION_FAILED:
			messageResId = R.string.purchase_signature_verification_failed;
			break;
		case -1004: //IabHelper.IABHELPER_SEND_INTENT_FAILED:
			messageResId = R.string.send_intent_failed;
			break;
		case -1005: //IabHelper.IABHELPER_USER_CANCELLED:
			messageResId = R.string.user_cancelled;
			break;
		case -1006: //IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
			messageResId = R.string.unknown_user_response;
			break;
		case -1007: //IabHelper.IABHELPER_MISSING_TOKEN:
			messageResId = R.string.missing_token;
			break;
		// This case gives the same id as the default, so -1008 and an unlisted code such as 9
		// produce identical results.
		case -1008: //IabHelper.IABHELPER_UNKNOWN_ERROR:
			messageResId = R.string.unknown_error;
			break;
		case -1009: //IabHelper.IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
			messageResId = R.string.subscriptions_not_available;
			break;
		// Control falls through into default, which only breaks, so the id set here is the one
		// returned.
		case -1010: //IabHelper.IABHELPER_INVALID_CONSUMPTION:
			messageResId = R.string.invalid_consumption_attempt;
		default:
			break;
		}

		return messageResId;
	
	}

	
}
