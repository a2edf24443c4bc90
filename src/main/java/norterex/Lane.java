package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The submodules of the repository in the current context.
 */
public class Lane {
    @NotNull
    private final Set<RepoEntry> entries;

    @Nullable
    private ObjectId target;

    public Lane(@NotNull Set<RepoEntry> entries) {
        this.entries = Set.copyOf(entries);
    }

    @NotNull
    public Set<RepoEntry> getEntries() {
        return entries;
    }

    /** The commit the context is to be moved to, null while there is none. */
    @Nullable
    public ObjectId getTarget() {
        return target;
    }

    public void setTarget(@Nullable ObjectId target) {
        this.target = target;
    }
}
