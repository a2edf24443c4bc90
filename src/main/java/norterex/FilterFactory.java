package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs content through the filters of the repository and returns the id of the resulting object, or null if there is none.
 */
public interface FilterFactory {
    @Nullable
    ObjectId apply(@NotNull InputStream in, long length, @NotNull ContentMode mode, @Nullable FilePath path) throws IOException;
}
