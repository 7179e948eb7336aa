/*
 * Declares a single generic decoding operation on untyped objects.
 */
package com.ixralin.Encrypt;

public interface Decoder {

	public Object decode(Object source) throws DecoderException;
	
}
