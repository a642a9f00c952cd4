package de.pontonconsulting.xmlpipe.security.acegi;

import org.springframework.security.access.AccessDeniedException;

/**
 * Access is denied because two-factor authentication is enforced and the user has no TOTP.
 */
public class Enforced2faException extends AccessDeniedException {

	private static final long serialVersionUID = 1L;

	public Enforced2faException(String message) {
		super(message);
	}

}
