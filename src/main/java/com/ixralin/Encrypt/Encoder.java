/*
 * Declares a single generic encoding operation on untyped objects.
 */
package com.ixralin.Encrypt;

public interface Encoder {

	public Object encode(Object source) throws EncoderException;
	
}
