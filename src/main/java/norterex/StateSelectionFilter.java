package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Accepts the entries that have one of the states, of the index states or, when given, of the working tree states;
 * or, inverted, the entries that have none of them.
 */
public final class StateSelectionFilter implements SelectionFilter {
    @NotNull
    private final Set<?> states;
    @NotNull
    private final Set<?> indexStates;
    @Nullable
    private final Set<?> workingTreeStates;
    private final boolean inverted;

    public StateSelectionFilter(@NotNull Set<?> states, @NotNull Set<?> indexStates, @Nullable Set<?> workingTreeStates, boolean inverted) {
        this.states = states;
        this.indexStates = indexStates;
        this.workingTreeStates = workingTreeStates;
        this.inverted = inverted;
    }

    /**
     * With workingTreeStates null, the working tree state is not checked.
     */
    @Override
    public boolean accepts(@NotNull WorkingTreeFile entry) {
        final boolean matches = states.contains(entry.getState()) || indexStates.contains(entry.getIndexType())
                                || workingTreeStates != null && workingTreeStates.contains(entry.getWtType());
        // Acts as XOR: inverted=true rejects any entry that matches any set and accepts every
        // other entry.
        return matches != inverted;
    }
}
