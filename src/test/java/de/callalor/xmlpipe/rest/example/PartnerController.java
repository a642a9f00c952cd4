/*
 * Serves create, read, change-password and delete for partners held in a map keyed by id, which
 * lives as long as the controller bean. Every endpoint needs a login, and delete also needs the
 * ADMIN role. Failures leave as exceptions whose type sets the answer: a taken id or a reused
 * password gives 400, and an unknown id gives 404 from read, which changePassword and delete
 * reuse.
 */
package de.callalor.xmlpipe.rest.example;

import de.callalor.xmlpipe.rest.authentication.PasswordReuseException;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Size;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Keeps partners in memory.
 */
@RestController
@Validated
@PreAuthorize("isAuthenticated()")
@RequestMapping("/partners")
public class PartnerController {

	/**
	 * A concurrent map, so simultaneous requests can call putIfAbsent and remove without extra
	 * locking.
	 */
	private final Map<String, Partner> partners = new ConcurrentHashMap<>();

	@PostMapping
	public Partner create(@Valid @RequestBody Partner partner) {
		// putIfAbsent checks and inserts in one step, so of two creates with the same id exactly
		// one wins and a stored partner is never replaced.
		if (partners.putIfAbsent(partner.getId(), partner) != null) {
			throw new IllegalArgumentException("Partner " + partner.getId() + " exists already");
		}
		return partner;
	}

	@GetMapping("/{id}")
	public Partner read(@PathVariable @Size(max = 10) String id) {
		return Optional.ofNullable(partners.get(id))
				.orElseThrow(() -> new ResourceNotFoundException("No partner " + id));
	}

	@PutMapping("/{id}")
	public Partner changePassword(@PathVariable String id, @RequestBody String password) {
		Partner partner = read(id);
		// Plain string equality with the stored password; on a match the partner is left
		// unchanged.
		if (partner.getPassword().equals(password)) {
			throw new PasswordReuseException("The new password must differ from the current one");
		}
		return partner.setPassword(password);
	}

	@DeleteMapping("/{id}")
	@PreAuthorize("hasRole('ADMIN')")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void delete(@PathVariable String id) {
		partners.remove(read(id).getId());
	}

}
