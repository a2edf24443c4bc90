/*
 * Provides byte-level helpers for path names. An unsigned comparison of two byte ranges treats a
 * path with a trailing slash as if a '/' followed its last byte. There is also UTF-8 encoding, and
 * a decoder that falls back from strict to replacing decoding.
 */
package norterex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class Utf8Codec {

    private static final Logger log = LoggerFactory.getLogger("norterex.core.path");

    public static int compareRawBytes(byte[] first, int offsetFirst, int lengthFirst, boolean trailingSlashFirst,
                                      byte[] second, int offsetSecond, int lengthSecond, boolean trailingSlashSecond) {
        int endFirst = offsetFirst + lengthFirst;
        int endSecond = offsetSecond + lengthSecond;
        int posFirst = offsetFirst;
        int posSecond = offsetSecond;

        while (posFirst < endFirst && posSecond < endSecond) {
            // Masking to 0..255 makes bytes above 0x7F sort after ASCII instead of as negatives.
            int byteFirst = first[posFirst] & 0xFF;
            int byteSecond = second[posSecond] & 0xFF;
            int diff = byteFirst - byteSecond;
            if (diff != 0) {
                return diff;
            }
            posFirst++;
            posSecond++;
        }

        int result = 0;

        // Is one a prefix of the other?
        if (lengthFirst < lengthSecond) {
            int sep = separatorFor(trailingSlashFirst);
            result = sep - (second[posSecond] & 0xFF);
        } else if (lengthFirst > lengthSecond) {
            int sep = separatorFor(trailingSlashSecond);
            result = (first[posFirst] & 0xFF) - sep;
        }

        // Equal lengths and bytes fall back to the slash flags, so a directory sorts after a file
        // with the same name.
        return result != 0 ? result : separatorFor(trailingSlashFirst) - separatorFor(trailingSlashSecond);
    }

    public static byte[] toUtf8Bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String decodeUtf8(byte[] data) {
        try {
            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            CharBuffer chars = decoder.decode(ByteBuffer.wrap(data));
            return chars.toString();
        } catch (CharacterCodingException e) {
            // Strict decoding failed, so the data is decoded again with malformed and unmappable
            // input replaced.
            try {
                CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
                decoder.onMalformedInput(CodingErrorAction.REPLACE);
                decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
                CharBuffer chars = decoder.decode(ByteBuffer.wrap(data));
                return chars.toString();
            } catch (CharacterCodingException e2) {
                StringBuilder sb = new StringBuilder();
                for (byte b : data) {
                    if (b >= 0) {
                        sb.append((char) b);
                    } else {
                        sb.append("\"").append(256 - b);
                    }
                }
                return sb.toString();
            }
        } catch (IllegalArgumentException e) {
            // The raw bytes are logged before the exception is rethrown.
            log.error(StringUtil.appendBytes(data, new StringBuilder()).toString());
            throw e;
        }
    }

    private static int separatorFor(boolean trailingSlash) {
        return trailingSlash ? '/' : 0;
    }
}
