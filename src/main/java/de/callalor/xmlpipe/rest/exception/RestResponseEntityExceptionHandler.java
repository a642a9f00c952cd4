/*
 * Maps exceptions thrown by REST controllers to HTTP responses whose body is an ExceptionDto. Each
 * handler logs the failure, builds the body through ExceptionDtoFactory and sets a status.
 * Account, access and authentication failures go to the audit logger, and the rest go to the
 * regular logger. The two validation handlers also attach one violation per failed constraint.
 * Spring chooses the handler whose exception type is the closest match, so the Exception.class
 * handler only receives exceptions that no narrower handler covers.
 */
package de.callalor.xmlpipe.rest.exception;

import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import de.callalor.xmlpipe.rest.authentication.PasswordReuseException;
import de.pontonconsulting.xmlpipe.security.acegi.Enforced2faException;
import de.pontonconsulting.xmlpipe.security.acegi.CallalorUser;
import de.pontonconsulting.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.ValidationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class RestResponseEntityExceptionHandler {

	/**
	 * Audit events are routed by the "Audit." logger-name prefix, and all other messages by the
	 * "Messenger." prefix.
	 */
	private final Logger LOG = LogManager.getLogger("Messenger." + RestResponseEntityExceptionHandler.class.getName());

	private static final Logger AUDIT = LogManager.getLogger("Audit." + RestResponseEntityExceptionHandler.class.getName());

	private final ExceptionDtoFactory exceptionDtoFactory;
	private final CallalorUserDetailsServiceImpl callalorUserDetailsService;

	public RestResponseEntityExceptionHandler(ExceptionDtoFactory exceptionDtoFactory, CallalorUserDetailsServiceImpl callalorUserDetailsService) {
		this.exceptionDtoFactory = exceptionDtoFactory;
		this.callalorUserDetailsService = callalorUserDetailsService;
	}

	@ExceptionHandler({IllegalArgumentException.class, InvalidFormatException.class, ValidationException.class})
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public ResponseEntity<ExceptionDto> handleBadRequest(Exception e) {
		// The e::toString supplier is only evaluated when error logging is enabled.
		LOG.error("Invalid request: {}", e::toString);
		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler({PasswordReuseException.class, AccountStatusException.class})
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public ResponseEntity<ExceptionDto> handleAccountExceptions(Exception e) {
		// Password reuse and account-status problems are recorded in the audit log rather than the
		// regular log.
		AUDIT.error("account error: {}", e::toString);
		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
	}

	@ExceptionHandler(ResourceNotFoundException.class)
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public ResponseEntity<ExceptionDto> handleNotFoundRequest(Exception e) {
		LOG.error("Resource not found: {}", e.getMessage());
		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
	}

	/**
	 * ConstraintViolationException is a subclass of ValidationException, but Spring prefers this
	 * handler because it is the closer match, so its violations are listed in the body.
	 */
	@ExceptionHandler(ConstraintViolationException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ResponseBody
	ResponseEntity<ExceptionDto> onConstraintValidationException(ConstraintViolationException e) {
		LOG.error("Constraint violation detected. Error: {}", e.getMessage());
		ExceptionDto error = exceptionDtoFactory.create(e);
		// Each violation is converted with its field name, invalid value, message and error key.
		e.getConstraintViolations().forEach(error::addViolation);
		return ResponseEntity.badRequest().body(error);
	}

	@ExceptionHandler(MethodArgumentNotValidException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ResponseBody
	ResponseEntity<ExceptionDto> onMethodArgumentNotValidException(MethodArgumentNotValidException e) {
		LOG.error("Method arguments are not valid. Error: {}", e.getMessage());
		ExceptionDto error = exceptionDtoFactory.create(e);
		// Each error is expected to wrap a bean-validation ConstraintViolation, which unwrap
		// returns and addViolation converts in the same way as in the handler above.
		e.getAllErrors().stream()
		 .map(fieldError -> fieldError.unwrap(ConstraintViolation.class))
		 .forEach(error::addViolation);
		return ResponseEntity.badRequest().body(error);
	}

	@ExceptionHandler(Exception.class)
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public ResponseEntity<ExceptionDto> handleInternalServerError(Exception e) {
		LOG.error("Unexpected error: {}", e::toString);
		// The full stack trace is logged only at debug level, while the error line carries just
		// the exception's toString.
		LOG.debug(e.getMessage(), e);
		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
	}

	@ExceptionHandler(AccessDeniedException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	public ResponseEntity<ExceptionDto> handleAccessDeniedException(AccessDeniedException e) {
		// Assumes the authenticated principal is a CallalorUser. Otherwise the cast fails inside the
		// handler.
		final var user = (CallalorUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		// The user is written to the audit log through its toString.
		AUDIT.error("User {} is not authorized to call REST endpoint: {}", user, e.getMessage());
		// When two-factor authentication is enforced and this user has no TOTP set up, the body
		// describes an Enforced2faException instead. The client then gets that class name and
		// error key, while the status stays 403.
		if (!user.isTotpEnabled() && callalorUserDetailsService.isTwoFactorsEnforced()) {
			return new ResponseEntity<>(exceptionDtoFactory.create(new Enforced2faException("2fa is enforced")), HttpStatus.FORBIDDEN);
		}
		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.FORBIDDEN);
	}

	@ExceptionHandler(AuthenticationException.class)
	@ResponseStatus(HttpStatus.UNAUTHORIZED)
	public ResponseEntity<ExceptionDto> handleAuthenticationException(AuthenticationException e) {
		AUDIT.error("authorization is required to call REST endpoint: {}", e.getMessage());
		// Authentication failures map to 401, while access denied for an authenticated user maps
		// to 403.
		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.UNAUTHORIZED);
	}
}
