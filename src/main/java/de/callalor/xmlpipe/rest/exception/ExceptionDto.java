/*
 * Holds the error body returned to REST clients: the exception class name, a message, message
 * parameters, an error key and a list of field-level violations. Every setter and adder returns
 * the same instance, so callers build it fluently. Bean-validation violations are turned into
 * Violation entries with framework attributes removed and with a derived field name and error key.
 * The collection getters return unmodifiable views, so the lists and maps can only change through
 * the add methods.
 */
package de.callalor.xmlpipe.rest.exception;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ElementKind;
import jakarta.validation.Path;
import jakarta.validation.Path.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionDto {

	private final List<Violation> violations = new ArrayList<>();

	@TrimmedField
	private String exception;

	@TrimmedField
	private String errorMessage;

	private final Map<String, Object> errorMessageParameter = new HashMap<>();

	@TrimmedField
	private String errorKey;

	public String getException() {
		return exception;
	}

	public ExceptionDto setException(String exception) {
		this.exception = exception;
		return this;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public ExceptionDto setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	public ExceptionDto addErrorMessageParameter(String key, Object value) {
		this.errorMessageParameter.put(key, value);
		return this;
	}

	public Map<String, Object> getErrorMessageParameter() {
		return Collections.unmodifiableMap(errorMessageParameter);
	}

	public String getErrorKey() {
		return errorKey;
	}

	public ExceptionDto setErrorKey(String errorKey) {
		this.errorKey = errorKey;
		return this;
	}

	/**
	 * Adds a bean-validation constraint-violation.
	 *
	 * @param violation the constraint-violation
	 * @return the current instance
	 */
	public ExceptionDto addViolation(ConstraintViolation<?> violation) {
		// The attributes are copied into a new map so that the removals below leave the constraint
		// descriptor's own map untouched.
		Map<String, Object> attributes = new HashMap<>(violation.getConstraintDescriptor().getAttributes());
		// Only constraint-specific attributes are kept; for a size constraint, for example, min
		// and max stay while groups, message and payload go.
		List.of("groups", "message", "payload").forEach(attributes::remove);
		// The first path node decides whether the rejected value is exposed; any other kind, such
		// as a method or bean node, reports "N/A". The path must hold at least one node, since
		// next() is called without a check.
		Object invalidValue = EnumSet.of(ElementKind.CONTAINER_ELEMENT, ElementKind.CROSS_PARAMETER,
				ElementKind.PARAMETER, ElementKind.PROPERTY)
				.contains(violation.getPropertyPath().iterator().next().getKind()) ? violation.getInvalidValue() : "N/A";
		// The error key is the message template without braces, so
		// "{jakarta.validation.constraints.NotNull.message}" becomes
		// "jakarta.validation.constraints.NotNull.message".
		this.violations.add(new Violation(toFieldName(violation.getPropertyPath()), invalidValue,
				violation.getMessage(), violation.getMessageTemplate().replace("{", "").replace("}", ""), attributes));
		return this;
	}

	/**
	 * Adds a constraint-violation with manual field-name and value-property.
	 *
	 * @param violation the constraint-violation
	 * @return the current instance
	 */
	public ExceptionDto addViolation(Violation violation) {
		this.violations.add(violation);
		return this;
	}

	/**
	 * Walks the whole path to find the last two nodes. If the last node is a container element
	 * with a node before it, "[index]" is appended to the path text, and a null index gives
	 * "[null]". An empty path yields "unknown".
	 */
	private String toFieldName(Path path) {
		Node last = null;
		Node secondToLast = null;
		for (Node node : path) {
			secondToLast = last;
			last = node;
		}
		if (last != null) {
			if (last.getKind() == ElementKind.CONTAINER_ELEMENT) {
				return secondToLast != null ? String.format("%s[%d]", path, last.getIndex()) : path.toString();
			}
			return path.toString();
		}
		return "unknown";
	}

	public List<Violation> getViolations() {
		return Collections.unmodifiableList(this.violations);
	}

	/**
	 * One field-level error. The constraint-values map is stored and returned as given, not
	 * wrapped.
	 */
	public static class Violation {

		private final String fieldName;

		private final Object value;

		private final String message;

		private final Map<String, Object> constraintValues;
		
		private final String errorKey;

		public Violation(String fieldName, Object value, String message,
								  String errorKey, Map<String, Object> constraintValues) {
			super();
			this.fieldName = fieldName;
			this.value = value;
			this.message = message;
			this.errorKey = errorKey;
			this.constraintValues = constraintValues;
		}

		public String getFieldName() {
			return this.fieldName;
		}

		public Object getValue() {
			return this.value;
		}

		public String getMessage() {
			return this.message;
		}

		public String getErrorKey() {
			return errorKey;
		}
		
		public Map<String, Object> getConstraintValues() {
			return this.constraintValues;
		}

	}

}
