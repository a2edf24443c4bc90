package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream and makes a result of it.
 */
@FunctionalInterface
public interface IoStreamFunction {
    Object consume(@NotNull InputStream stream) throws IOException;
}
