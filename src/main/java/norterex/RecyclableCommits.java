package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Commits that no ref reaches any more but that can still be brought back, e.g. former heads of HEAD.
 */
public final class RecyclableCommits {
    @NotNull
    private final Set<ObjectId> ids;

    public RecyclableCommits(@NotNull Set<ObjectId> ids) {
        this.ids = ids;
    }

    @NotNull
    public Set<ObjectId> getIds() {
        return ids;
    }
}
