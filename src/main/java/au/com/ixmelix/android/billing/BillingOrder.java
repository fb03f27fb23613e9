/*
 * Holds one order record with its id, product id, payload, creation date and billing state through
 * plain accessors; the nested enum turns an integer code into a state by its position and falls
 * back to CANCELED for any code out of range.
 */
package au.com.ixmelix.android.billing;

import java.util.Date;

/**
 * Domain object for storing Sku related information
 * 
 * @deprecated
 */
@Deprecated
public class BillingOrder {

	// --------------------------------------------------------------------------------------------
	// ENUMS
	// --------------------------------------------------------------------------------------------
	
	public static enum BillingState {
		/**
		 * Declaration order here is the integer code read by valueOf, so reordering these
		 * constants changes how stored codes map.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;
		
		/**
		 * Maps a code to a state by ordinal: 0 gives PURCHASED, 1 CANCELED, 2 REFUNDED; a negative
		 * code or one of 3 or more gives CANCELED, so callers get neither an exception nor null.
		 */
		public static BillingState valueOf(int billingState) {

			BillingState[] states = values();

			if(billingState < 0 || states.length <= billingState)
				return CANCELED;

			return states[billingState];
		}
	}
	
	// --------------------------------------------------------------------------------------------
	// VARIABLE $
	// --------------------------------------------------------------------------------------------
	
	private String id;
	private BillingState state;
	private String productId;
	private String developerPayload;
	private Date created;
	
	// --------------------------------------------------------------------------------------------
	// SETTERS & GETTERS $
	// --------------------------------------------------------------------------------------------

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BillingState getState() {
		return state;
	}

	public void setState(BillingState state) {
		this.state = state;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

}
