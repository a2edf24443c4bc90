/*
 * Encoder that reports the first remaining character as unmappable on every call and gives
 * underflow only on empty input, so no character is ever encoded; the caller's unmappable action
 * decides the outcome.
 */
package norterex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

class InvalidCharsetEncoder extends CharsetEncoder {
    InvalidCharsetEncoder(InvalidCharset owner, Charset charset, float averageBytesPerChar, float maxBytesPerChar) {
        super(charset, averageBytesPerChar, maxBytesPerChar);
    }

    @Override
    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        return in.remaining() > 0 ? CoderResult.unmappableForLength(1) : CoderResult.UNDERFLOW;
    }
}
