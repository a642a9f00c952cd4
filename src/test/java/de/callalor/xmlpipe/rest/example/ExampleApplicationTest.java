/*
 * Drives the example application end to end through MockMvc with HTTP Basic logins and checks the
 * JSON body each failure is turned into: status, exception class name, error key, message and, for
 * validation failures, the violations. call adds the login, create posts a partner and expectDto
 * asserts the common fields. The outer tests share one context and the controller's in-memory
 * partners, so each test uses its own partner id. A nested class runs in a second context with
 * two-factor authentication enforced.
 */
package de.callalor.xmlpipe.rest.example;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.callalor.xmlpipe.rest.authentication.PasswordReuseException;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.pontonconsulting.xmlpipe.security.acegi.Enforced2faException;

import jakarta.validation.ConstraintViolationException;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authorization.AuthorizationDeniedException;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {

	@Autowired
	MockMvc mvc;

	static ResultActions call(MockMvc mvc, MockHttpServletRequestBuilder request, String user) throws Exception {
		// A null user sends no credentials; otherwise the password is the user name plus a fixed
		// suffix, which matches how the example application declares its users.
		return mvc.perform(user == null ? request : request.with(httpBasic(user, user + "-secret")));
	}

	static ResultActions create(MockMvc mvc, String id, String user) throws Exception {
		return call(mvc, post("/partners").contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + id + "\",\"password\":\"longsecret\"}"), user);
	}

	/**
	 * The error key must be the exception's full class name plus ".message", for example
	 * java.lang.IllegalArgumentException.message.
	 */
	static ResultActions expectDto(ResultActions result, int status, Class<?> exception, String message) throws Exception {
		return result.andExpect(status().is(status))
				.andExpect(jsonPath("$.exception").value(exception.getName()))
				.andExpect(jsonPath("$.errorKey").value(exception.getName() + ".message"))
				.andExpect(jsonPath("$.errorMessage").value(message));
	}

	@Test
	void takenIdIsBadRequest() throws Exception {
		// The first create must succeed, so that the second with the same id fails in the
		// controller's putIfAbsent check.
		create(mvc, "taken", "user").andExpect(status().isOk());
		expectDto(create(mvc, "taken", "user"), 400, IllegalArgumentException.class, "Partner taken exists already");
	}

	@Test
	void reusedPasswordIsBadRequest() throws Exception {
		create(mvc, "reused", "user");
		// The body repeats the password the partner was created with, so the controller rejects
		// the change.
		expectDto(call(mvc, put("/partners/reused").contentType(MediaType.TEXT_PLAIN).content("longsecret"), "user"), 400,
				PasswordReuseException.class, "The new password must differ from the current one");
	}

	@Test
	void unknownPartnerIsNotFoundWithItsOwnMessage() throws Exception {
		expectDto(call(mvc, get("/partners/missing"), "user"), 404, ResourceNotFoundException.class, "No partner missing");
	}

	@Test
	void tooLongPathVariableGivesOneViolation() throws Exception {
		// Ten is the @Size limit on the path variable and much-too-long has 13 characters; the
		// field name joins method and parameter, and the value is hidden as N/A.
		expectDto(call(mvc, get("/partners/much-too-long"), "user"), 400, ConstraintViolationException.class,
				"read.id: size must be between 0 and 10")
				.andExpect(jsonPath("$.violations.length()").value(1))
				.andExpect(jsonPath("$.violations[0].fieldName").value("read.id"))
				.andExpect(jsonPath("$.violations[0].value").value("N/A"));
	}

	@Test
	void invalidBodyGivesOneViolationPerConstraint() throws Exception {
		// A blank id and a five-character password each break one constraint of Partner; unlike a
		// path variable, a body field keeps its rejected value.
		call(mvc, post("/partners").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\" \",\"password\":\"short\"}"), "user")
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.exception").value(MethodArgumentNotValidException.class.getName()))
				.andExpect(jsonPath("$.violations[*].fieldName").value(containsInAnyOrder("id", "password")))
				.andExpect(jsonPath("$.violations[?(@.fieldName == 'password')].value").value("short"));
	}

	@Test
	void unknownPathIsInternalServerError() throws Exception {
		// No controller maps /nowhere, and the test pins that the answer is 500, not 404.
		expectDto(call(mvc, get("/nowhere"), "user"), 500, NoResourceFoundException.class, "No static resource nowhere.");
	}

	@Test
	void userIsDeniedAccessAndAdminMayDelete() throws Exception {
		create(mvc, "denied", "user");
		// The user is logged in but lacks the ADMIN role that delete requires; the partner stays,
		// so the admin can delete it next.
		expectDto(call(mvc, delete("/partners/denied"), "user"), 403, AuthorizationDeniedException.class, "Access Denied");
		call(mvc, delete("/partners/denied"), "admin").andExpect(status().isNoContent());
	}

	@Test
	void callWithoutLoginIsUnauthorized() throws Exception {
		// With anonymous access disabled, the @PreAuthorize check finds no authentication at all,
		// which is answered with 401.
		expectDto(call(mvc, get("/partners/p1"), null), 401, AuthenticationCredentialsNotFoundException.class,
				"An Authentication object was not found in the SecurityContext");
	}

	@Nested
	@TestPropertySource(properties = "xmlpipe.security.two-factors-enforced=true")
	class TwoFactorsEnforced {

		// Its own context's MockMvc: the enclosing instance's one runs without enforcement.
		@Autowired
		MockMvc mvc;

		@Test
		void userWithoutTotpIsToldSo() throws Exception {
			// The partner must exist so that the delete reaches the check; without TOTP the user
			// gets the two-factor denial instead of the role-based one.
			create(mvc, "enforced", "user");
			expectDto(call(mvc, delete("/partners/enforced"), "user"), 403, Enforced2faException.class,
					"Two-factor authentication is enforced: enable TOTP for your account first.");
		}

	}

}
