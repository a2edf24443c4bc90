package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The named revisions (stashes and the like) a log is loaded with, by the id of their commits.
 */
public interface RevisionSource {
    @NotNull
    Set<ObjectId> getIds();

    @Nullable
    NamedRevision getRevision(@NotNull ObjectId id);
}
