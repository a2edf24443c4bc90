package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream and makes a result of it, as a {@link StreamMapper} operation.
 */
@FunctionalInterface
public interface IoStreamOperation {
    Object consume(@NotNull InputStream stream) throws IOException, GitException;
}
