/*
 * Holds a Spring Security user's name, password and authorities together with a TOTP flag, which
 * is set once at construction and read through isTotpEnabled.
 */
package de.pontonconsulting.xmlpipe.security.acegi;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * The authenticated principal: a user that also tells whether TOTP is enabled.
 */
public class CallalorUser extends User {

	private static final long serialVersionUID = 1L;

	/**
	 * Final, so a copy of a user must pass the flag on to keep it.
	 */
	private final boolean totpEnabled;

	public CallalorUser(String username, String password, Collection<? extends GrantedAuthority> authorities,
			boolean totpEnabled) {
		super(username, password, authorities);
		this.totpEnabled = totpEnabled;
	}

	public boolean isTotpEnabled() {
		return totpEnabled;
	}

}
