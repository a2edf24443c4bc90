package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The refs that were selected before the repository changed, to select again in the new state.
 */
public final class SelectionRequest {
    @NotNull
    private final RefSelection refSelection;

    public SelectionRequest(@NotNull RefSelection refSelection) {
        this.refSelection = refSelection;
    }

    @NotNull
    public RefSelection getRefSelection() {
        return refSelection;
    }
}
