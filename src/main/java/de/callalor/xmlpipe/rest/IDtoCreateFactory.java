package de.callalor.xmlpipe.rest;

/**
 * Creates a DTO from a source object.
 *
 * @param <D> the DTO type
 * @param <S> the source type
 */
public interface IDtoCreateFactory<D, S> {

	D create(S source);

}
