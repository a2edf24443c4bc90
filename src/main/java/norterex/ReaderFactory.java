package norterex;

import java.io.InputStream;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the bytes of a content into text, replacing what can't be decoded.
 */
@FunctionalInterface
public interface ReaderFactory {
    @NotNull
    Reader create(@NotNull InputStream in);
}
