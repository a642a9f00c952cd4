package de.callalor.xmlpipe.rest.jackson;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside
@JsonSerialize(using = ObfuscatedFieldSerializer.class)
public @interface ObfuscatedField {
	
	public static String OBFUSCATED_VALUE = "***";
	
	/**
	 * The text written in place of the real value.
	 */
	public String value() default OBFUSCATED_VALUE;
	
}
