/*
 * Thrown when a whois server cannot be reached or read.
 */
package unnamed;

public class LookupException extends Exception {
	public LookupException(String message) {
		super(message);
	}

	public LookupException(String message, Throwable cause) {
		super(message, cause);
	}
}
