package de.callalor.xmlpipe.rest.exception;

/**
 * Thrown when a requested resource does not exist; answered with 404.
 */
public class ResourceNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(String message) {
		super(message);
	}

}
