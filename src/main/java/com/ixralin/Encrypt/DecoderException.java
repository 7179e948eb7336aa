/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.ixralin.Encrypt;

public class DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecoderException(String message) {
		super(message);
	}
}
