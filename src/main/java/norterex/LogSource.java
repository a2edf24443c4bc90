package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The named revisions (stashes and the like) a log is loaded with.
 */
public interface LogSource extends RevisionSource {
    @NotNull
    Set<ObjectId> getIds();

    @Nullable
    NamedRevision getRevision(@NotNull ObjectId id);

    /** The top-level repository whose tree of repositories and submodules this is. */
    @NotNull
    Path getTopLevelPath();

    @NotNull
    String getDescription();

    @NotNull
    LogTarget getActiveTarget();

    @Nullable
    LogState getRepository(@NotNull LogTarget target);

    /** The given target when it lies in this tree of repositories, else null. */
    @Nullable
    default LogTarget findNode(@NotNull LogTarget target) {
        return target.getTopLevelPath().equals(getTopLevelPath()) ? target : null;
    }

    @Nullable
    LogState getRepositoryAt(@NotNull Path path);

    void markFailed(@NotNull LogTarget target);

    void setModel(@Nullable Model model);

    void setRepository(@NotNull LogState repository);
}
