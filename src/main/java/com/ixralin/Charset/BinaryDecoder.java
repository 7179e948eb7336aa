package com.ixralin.Charset;

import com.ixralin.Encrypt.Decoder;
import com.ixralin.Encrypt.DecoderException;

/**
 * Binary decoder definition.
 * 
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Decodes a byte array and returns the decoded byte array.
     * 
     * @param source
     *            A byte array that will be decoded.
     * @return A decoded byte array.
     * @throws DecoderException
     *             DecoderException can be thrown for any number of reason.
     *             Decoder implementations might want to throw a
     *             DecoderException for such reasons as the failure of
     *             authentication checks. More information should be included in
     *             the exception's message.
     */
    byte[] decode(byte[] source) throws DecoderException;
}
