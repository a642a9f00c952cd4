/*
 * Turns any throwable into an ExceptionDto. The class name fills the exception field and, with
 * ".message" appended, the error key. The message is looked up in the Spring MessageSource under
 * that same key for the current request locale.
 */
package de.callalor.xmlpipe.rest.exception;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;

import java.text.MessageFormat;

import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ExceptionDtoFactory implements IDtoCreateFactory<ExceptionDto, Throwable> {

	private final MessageSource messageSource;

	public ExceptionDtoFactory(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	@Override
	public ExceptionDto create(Throwable exception) {
		return new ExceptionDto()
				.setErrorMessage(interpolateMessage(exception))
				.setException(exception.getClass().getName())
				.setErrorKey(exception.getClass().getName() + ".message");
	}

	private String interpolateMessage(Throwable exception) {
		// For example, java.lang.IllegalArgumentException gives the key
		// "java.lang.IllegalArgumentException.message".
		String messageKey = MessageFormat.format("{0}.message", exception.getClass().getName());
		try {
			return messageSource.getMessage(messageKey, null, LocaleContextHolder.getLocale());
		} catch (NoSuchMessageException e) {
			// If no localized text exists, the throwable's own message is used, and this may be
			// null.
			return exception.getMessage();
		}
	}
}
