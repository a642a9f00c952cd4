package de.callalor.xmlpipe.rest.authentication;

/**
 * Thrown when a new password repeats the current one; answered with 400.
 */
public class PasswordReuseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PasswordReuseException(String message) {
		super(message);
	}

}
