package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Selects changes by their index state, working tree state and kind.
 */
public final class ChangeFilter {
    /**
     * The sets are typed Set<?>, so a state is matched by equals against whatever the set holds.
     */
    @NotNull
    private final Set<?> indexStates;
    @NotNull
    private final Set<?> workTreeStates;
    @NotNull
    private final Set<?> kinds;
    private final boolean all;

    public ChangeFilter(@NotNull Set<?> indexStates, @NotNull Set<?> workTreeStates, @NotNull Set<?> kinds, boolean all) {
        this.indexStates = indexStates;
        this.workTreeStates = workTreeStates;
        this.kinds = kinds;
        this.all = all;
    }

    public boolean matches(@Nullable StatusCode indexState, @Nullable FileState workTreeState, @Nullable ChangeUtil kind) {
        // With all set, everything matches. Otherwise one matching state of the three is enough,
        // and a null state never matches.
        return all || (indexState != null && indexStates.contains(indexState))
               || (workTreeState != null && workTreeStates.contains(workTreeState))
               || (kind != null && kinds.contains(kind));
    }

    /** Whether a status for the filter can leave untracked files out: it selects none of them. */
    public boolean getPaths() {
        // True only when the filter selects neither all entries nor UNVERSIONED among the working
        // tree states.
        return !all && !workTreeStates.contains(FileState.UNVERSIONED);
    }
}
