package de.callalor.xmlpipe.rest.jackson;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class JacksonFieldTest {

	private final ObjectMapper mapper = new ObjectMapper();

	static class Account {

		@TrimmedField
		public String id;

		@ObfuscatedField
		public String password = "secret";

		@ObfuscatedField("hidden")
		public String token = "abc";
	}

	@Test
	void obfuscatedFieldIsNeverWritten() throws Exception {
		assertThat(mapper.writeValueAsString(new Account()))
				.contains("\"password\":\"***\"", "\"token\":\"hidden\"")
				.doesNotContain("secret", "abc");
	}

	@Test
	void trimmedFieldIsReadWithoutSurroundingWhiteSpace() throws Exception {
		// The space inside the value stays, and only the white space at the ends is removed.
		assertThat(mapper.readValue("{\"id\":\" \\t partner 1 \\n\"}", Account.class).id).isEqualTo("partner 1");
	}

}
