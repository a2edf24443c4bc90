package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The stash selected in the stashes view, null for none.
 */
public final class StashState {
    public static final StashState EMPTY = new StashState(null);

    @Nullable
    private final NamedRevision selectedStash;

    public StashState(@Nullable NamedRevision selectedStash) {
        this.selectedStash = selectedStash;
    }

    @Nullable
    public NamedRevision getSelectedStash() {
        return selectedStash;
    }
}
