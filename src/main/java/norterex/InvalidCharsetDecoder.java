/*
 * Decoder that reports the first remaining byte as unmappable on every call and gives underflow
 * only on empty input, so no byte is ever turned into characters; the result depends on the
 * caller's unmappable action.
 */
package norterex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

class InvalidCharsetDecoder extends CharsetDecoder {
    InvalidCharsetDecoder(InvalidCharset owner, Charset charset, float averageCharsPerByte, float maxCharsPerByte) {
        super(charset, averageCharsPerByte, maxCharsPerByte);
    }

    @Override
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        return in.remaining() > 0 ? CoderResult.unmappableForLength(1) : CoderResult.UNDERFLOW;
    }
}
