package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a stream of Git output byte by byte or line by line (UTF-8), through its own buffer.
 */
public final class LineSource {
    private final InputStream in;
    private final boolean keepLineEnd;
    private final boolean stripCarriageReturn;
    private final byte[] buffer;
    private int position;
    private int limit;

    /**
     * @param keepLineEnd         whether {@link #readLine()} keeps the terminating line feed
     * @param bufferSize          the size of the read buffer in bytes
     * @param stripCarriageReturn whether {@link #readLine()} drops a carriage return before the line feed
     */
    public LineSource(@NotNull InputStream in, boolean keepLineEnd, int bufferSize, boolean stripCarriageReturn) {
        this.in = in;
        this.keepLineEnd = keepLineEnd;
        this.stripCarriageReturn = stripCarriageReturn;
        this.buffer = new byte[bufferSize];
    }

    /**
     * Returns the next byte (0-255), or -1 at the end of the stream.
     */
    public int read() throws IOException {
        if (position == limit) {
            limit = in.read(buffer, 0, buffer.length);
            position = 0;
            if (limit <= 0) {
                limit = 0;
                return -1;
            }
        }
        return buffer[position++] & 0xff;
    }

    /**
     * Returns the next line, or null at the end of the stream.
     */
    @Nullable
    public String readLine() throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = read()) != -1) {
            if (b == '\n') {
                final byte[] bytes = line.toByteArray();
                int length = bytes.length;
                if (stripCarriageReturn && length > 0 && bytes[length - 1] == '\r') {
                    length--;
                }
                final String text = new String(bytes, 0, length, StandardCharsets.UTF_8);
                return keepLineEnd ? text + "\n" : text;
            }
            line.write(b);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }
}
