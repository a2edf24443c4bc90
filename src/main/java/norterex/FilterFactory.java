package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs content through the filters of the repository and returns the id of the resulting object, or null if there is none.
 * Closing it ends the filter processes that it started.
 */
public interface FilterFactory extends AutoCloseable {
    @Nullable
    ObjectId apply(@NotNull InputStream in, long length, @NotNull ContentMode mode, @Nullable FilePath path) throws IOException;

    @Override
    default void close() {
    }
}
