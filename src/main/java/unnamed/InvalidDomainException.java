/*
 * Thrown when a whois query is empty or cannot be sent as a single line.
 */
package unnamed;

public class InvalidDomainException extends Exception {
	public InvalidDomainException(String message) {
		super(message);
	}

	public InvalidDomainException(String message, Throwable cause) {
		super(message, cause);
	}
}
