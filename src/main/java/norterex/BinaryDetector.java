/*
 * Decides whether content looks binary by looking for a NUL byte in at most its first 8000 bytes.
 * The stream form fills one 8000-byte buffer and passes the filled count to the array check, so
 * both forms share the same limit.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

public class BinaryDetector {

    public static boolean isBinary(byte[] bytes) {
        return isBinary(bytes, bytes.length);
    }

    public static boolean isBinary(InputStream input) throws IOException {
        final byte[] buffer = new byte[8000];
        int total = 0;
        int read;
        // A single read may return fewer bytes than asked for, so this loops until end of stream
        // or a full buffer. Anything past 8000 bytes stays unread in the stream.
        while (total < buffer.length) {
            read = input.read(buffer, total, buffer.length - total);
            if (read == -1)
                break;
            total += read;
        }
        return isBinary(buffer, total);
    }

    // Content counts as binary if a NUL byte occurs within the first 8000 bytes.
    public static boolean isBinary(byte[] bytes, int length) {
        if (length > 8000)
            length = 8000;

        for (int i = 0; i < length; i++) {
            if (bytes[i] == 0)
                return true;
        }
        return false;
    }
}
