/*
 * Marks a field so that Jackson deserializes it through TrimEntriesDeserializer. Because of
 * JacksonAnnotationsInside, this single annotation is enough on the field.
 */
package de.callalor.xmlpipe.rest.jackson;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside
@JsonDeserialize(using = TrimEntriesDeserializer.class)
public @interface TrimmedField {
}
