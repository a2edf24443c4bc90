package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the content of a file or blob from a stream and makes a result of it.
 */
@FunctionalInterface
public interface ConsumeFunction<R> {
    R consume(@NotNull InputStream stream) throws GitException;
}
