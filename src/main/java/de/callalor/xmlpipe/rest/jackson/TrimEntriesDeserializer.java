/*
 * Turns each JSON string it reads into the same text without leading and trailing white space, by
 * letting Jackson's stock string deserializer parse the value and trimming its result.
 */
package de.callalor.xmlpipe.rest.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;

import java.io.IOException;

/**
 * Reads a JSON string without its leading and trailing white space.
 */
public class TrimEntriesDeserializer extends StdDeserializer<String> {

	private static final long serialVersionUID = 1L;

	public TrimEntriesDeserializer() {
		super(String.class);
	}

	@Override
	public String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		// For example, " \t partner 1 \n" yields "partner 1"; white space inside the text stays.
		return StringDeserializer.instance.deserialize(parser, context).trim();
	}

}
