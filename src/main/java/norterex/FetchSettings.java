package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How a pull integrates the fetched commits into the current branch.
 */
public final class FetchSettings {
    @Nullable
    private final Boolean rebase;

    private FetchSettings(@Nullable Boolean rebase) {
        this.rebase = rebase;
    }

    /** Rebase or merge as Git's configuration says. */
    public static FetchSettings defaults() {
        return new FetchSettings(null);
    }

    /** Whether to rebase instead of merge, null to follow {@code branch.<name>.rebase} and {@code pull.rebase}. */
    @Nullable
    public Boolean getRebase() {
        return rebase;
    }
}
