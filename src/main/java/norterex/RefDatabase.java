package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository a command runs on, with the place for the temporary files the command passes to Git.
 */
public interface RefDatabase {
    @NotNull
    Repository2 getRepository();

    /** Creates a new empty file for the command; the caller deletes it. */
    @NotNull
    Path createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException;
}
