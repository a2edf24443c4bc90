package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source of content that opens its stream for a reader and closes it afterwards.
 */
@FunctionalInterface
public interface IoStreamHandler extends StreamSource {
    Object read(@NotNull IoStreamFunction reader) throws IOException;

    /** The whole content, read into memory, so that the source can be closed at once. */
    @Override
    default InputStream openStream() throws IOException {
        return (InputStream) read(input -> new ByteArrayInputStream(input.readAllBytes()));
    }

    default Object handle(@NotNull IoStreamFunction reader) throws IOException {
        return read(reader);
    }

    /** The handler as is for EOL mode 0, else one that reads CRLF line ends as LF. */
    @Nullable
    static IoStreamHandler configure(@Nullable IoStreamHandler handler, int eolMode) {
        if (handler == null || eolMode == 0) {
            return handler;
        }
        return reader -> handler.read(input -> {
            final byte[] bytes = input.readAllBytes();
            final ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] != '\r' || i + 1 >= bytes.length || bytes[i + 1] != '\n') {
                    out.write(bytes[i]);
                }
            }
            return reader.consume(new ByteArrayInputStream(out.toByteArray()));
        });
    }
}
