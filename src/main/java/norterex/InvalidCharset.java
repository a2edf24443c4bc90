/*
 * Placeholder Charset used when a commit or tag names an unknown or malformed encoding. It has no
 * aliases and contains no other charset, and its encoder and decoder report every input as
 * unmappable.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

class InvalidCharset extends Charset {
    protected static final InvalidCharset INSTANCE = new InvalidCharset();

    private InvalidCharset() {
        super("Invalid", new String[0]);
    }

    @Override
    public boolean contains(Charset charset) {
        return false;
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new InvalidCharsetDecoder(this, this, 1.0F, 1.0F);
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new InvalidCharsetEncoder(this, this, 4.0F, 4.0F);
    }
}
