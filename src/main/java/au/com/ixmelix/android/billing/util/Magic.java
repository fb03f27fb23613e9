/*
 * Returns a fixed string built by joining six literal pieces; the class has only a private
 * constructor and one static accessor.
 */
package au.com.ixmelix.android.billing.util;

@Deprecated
public final class Magic {

	private Magic() {
		
	}
	

	// Assembles the key from its pieces in numbered order
	public static String getMagic() {
		 String keyPart2 = "AMIIBCgKCAQEAks8XeN4DTLFQZRNPdLOLtd";
		 String keyPart6 = "Wtmh9h8z68jYDScql8VCOQ8u2g0BPtDfIhrbHa/GzloDdqu16YkJVObHcehtH13Tapf46H/881mQlVVZ+K3T5QBYGmMdMD4CW5JJDaS+oEb2rDG6q209R0eCI7xhyTBhDxsfxcUYgBUGi17xIASVXa3F/ZjWhjOz9SLnpZfvwu6OdQIDAQAB";
		 String keyPart1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8";
		 String keyPart4 = "5Wi7zYGIE9PF7Z+1WtapRYTpiph66lbVJWzqDcnmAlg7N";
		 String keyPart5 = "8Spo3ZoZuRnHLSmi9qCUJtROCeQgnb7YOqzH0McI57fInKZ0Sa/m3cSF+Lk";
		 String keyPart3 = "BOK5sT9MpjHtM66AJU8tebzSQJbHrOZgVMuI6FUInL";
		 
		 // The pieces are declared out of order, so only this expression fixes the order of the
		 // result.
		 return keyPart1+keyPart2+keyPart3+keyPart4+keyPart5+keyPart6;	 
	}
	
	
}
