/*
 * Checks how ExceptionDto turns a single Bean Validation violation into a Violation entry, using a
 * fresh DTO for each call through only. Bean gives one violation each for a property, a list
 * element and a method parameter, and the tests pin the field name, rejected value, message, error
 * key and constraint attributes.
 */
package de.callalor.xmlpipe.rest.exception;

import static org.assertj.core.api.Assertions.assertThat;

import de.callalor.xmlpipe.rest.exception.ExceptionDto.Violation;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExceptionDtoTest {

	private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	static class Bean {

		/**
		 * "toolong" has seven characters, more than the maximum of three, so validating name
		 * yields exactly one violation.
		 */
		@Size(min = 2, max = 3)
		String name = "toolong";

		List<@NotBlank String> tags = List.of(" ");

		void rename(@Size(max = 3) String newName) {
		}
	}

	private Violation only(ConstraintViolation<?> violation) {
		return new ExceptionDto().addViolation(violation).getViolations().get(0);
	}

	@Test
	void propertyViolationKeepsRejectedValueKeyAndOwnAttributes() {
		ConstraintViolation<Bean> violation = validator.validateProperty(new Bean(), "name").iterator().next();
		Violation dto = only(violation);
		assertThat(dto.getFieldName()).isEqualTo("name");
		assertThat(dto.getValue()).isEqualTo("toolong");
		assertThat(dto.getMessage()).isEqualTo(violation.getMessage());
		// The key is the constraint annotation's class name plus ".message", and the attributes
		// hold only min and max, not groups, payload or message.
		assertThat(dto.getErrorKey()).isEqualTo("jakarta.validation.constraints.Size.message");
		assertThat(dto.getConstraintValues()).isEqualTo(Map.of("min", 2, "max", 3));
	}

	@Test
	void trailingContainerElementGetsItsIndex() {
		ConstraintViolation<Bean> violation = validator.validateProperty(new Bean(), "tags").iterator().next();
		// The trailing container element node gets its index appended, here 0 for the single blank
		// entry.
		assertThat(only(violation).getFieldName()).isEqualTo("tags[0].<list element>[0]");
		assertThat(only(violation).getValue()).isEqualTo(" ");
	}

	@Test
	void methodParameterPathHidesValue() throws NoSuchMethodException {
		Bean bean = new Bean();
		ConstraintViolation<Bean> violation = validator.forExecutables()
				.validateParameters(bean, Bean.class.getDeclaredMethod("rename", String.class), new Object[] {"toolong"})
				.iterator().next();
		Violation dto = only(violation);
		assertThat(dto.getFieldName()).isEqualTo("rename.newName");
		assertThat(dto.getValue()).isEqualTo("N/A");
	}

}
