/*
 * Request and response body of the partner endpoints: a required id of at most ten characters and
 * a required password of at least eight, with setters that return the partner for chaining.
 */
package de.callalor.xmlpipe.rest.example;

import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

public class Partner {

	@TrimmedField
	@NotBlank
	@Size(max = 10)
	private String id;

	@ObfuscatedField
	@NotBlank
	@Size(min = 8)
	private String password;

	public String getId() {
		return id;
	}

	public Partner setId(String id) {
		this.id = id;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public Partner setPassword(String password) {
		this.password = password;
		return this;
	}

}
