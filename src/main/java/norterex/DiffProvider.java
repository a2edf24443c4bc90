package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the {@link DiffOutcome} between two commits for the given path.
 */
public interface DiffProvider {
    /**
     * child may be null; parent and relativePath must not be.
     */
    DiffOutcome doDiff(@NotNull ObjectId parent, @Nullable ObjectId child, @NotNull Path relativePath);
}
