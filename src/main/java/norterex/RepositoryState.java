package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The operation a repository is in the middle of, if any.
 */
public enum RepositoryState {
    NORMAL, CLONING, MERGING, REBASING, CHERRY_PICKING, REVERTING, BISECTING;

    @NotNull
    public static Set<RepositoryState> setOf(@NotNull RepositoryState first, @NotNull RepositoryState... others) {
        return EnumSet.of(first, others);
    }

    public boolean isCloning() {
        return this == CLONING;
    }
}
