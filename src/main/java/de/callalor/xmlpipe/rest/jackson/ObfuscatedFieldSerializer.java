package de.callalor.xmlpipe.rest.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Optional;

public class ObfuscatedFieldSerializer extends StdSerializer<String> implements ContextualSerializer {

	private static final long serialVersionUID = -5710976886426245413L;
	private String asterisk;

	public ObfuscatedFieldSerializer() {
		super(String.class);
	}

	public ObfuscatedFieldSerializer(String asterisk) {
		super(String.class);
		this.asterisk = asterisk;
	}

	@Override
	public JsonSerializer<?> createContextual(SerializerProvider serializerProvider, BeanProperty property) {
		Optional<ObfuscatedField> annotation = Optional.ofNullable(property)
				.map(prop -> prop.getAnnotation(ObfuscatedField.class));
		// With no property or no annotation the mask is null, and writeString(null) then emits
		// JSON null; the no-arg instance behaves the same way.
		return new ObfuscatedFieldSerializer(annotation.map(ObfuscatedField::value).orElse(null));
	}

	@Override
	public void serialize(String obj, JsonGenerator gen, SerializerProvider prov) throws IOException {
		gen.writeString(asterisk);
	}

}
