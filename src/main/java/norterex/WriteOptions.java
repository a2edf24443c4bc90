package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the bytes of a file's content into text, in the encoding in which it is to be shown and written back.
 */
@FunctionalInterface
public interface WriteOptions {
    @NotNull
    Reader createReader(@NotNull InputStream in) throws IOException;
}
