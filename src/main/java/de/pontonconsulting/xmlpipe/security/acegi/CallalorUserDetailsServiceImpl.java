/*
 * Finds a user for Spring Security by comparing the requested name with each CallalorUser bean in
 * the context, and returns a new CallalorUser built from the match so that the bean keeps its
 * password. It also exposes the xmlpipe.security.two-factors-enforced setting, which is false when
 * unset.
 */
package de.pontonconsulting.xmlpipe.security.acegi;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * Loads users from the CallalorUser beans that the application declares.
 */
@Service
public class CallalorUserDetailsServiceImpl implements UserDetailsService {

	/**
	 * Streamed at each lookup, so it sees the beans present at that moment; names must match
	 * exactly, and among duplicates the first bean wins.
	 */
	private final ObjectProvider<CallalorUser> users;
	private final boolean twoFactorsEnforced;

	public CallalorUserDetailsServiceImpl(ObjectProvider<CallalorUser> users,
			@Value("${xmlpipe.security.two-factors-enforced:false}") boolean twoFactorsEnforced) {
		this.users = users;
		this.twoFactorsEnforced = twoFactorsEnforced;
	}

	@Override
	public CallalorUser loadUserByUsername(String username) {
		// A fresh copy: Spring Security erases the password of the principal it authenticated.
		return users.stream()
				.filter(user -> user.getUsername().equals(username))
				.findFirst()
				.map(user -> new CallalorUser(user.getUsername(), user.getPassword(), user.getAuthorities(), user.isTotpEnabled()))
				.orElseThrow(() -> new UsernameNotFoundException("Unknown user " + username));
	}

	public boolean isTwoFactorsEnforced() {
		return twoFactorsEnforced;
	}

}
