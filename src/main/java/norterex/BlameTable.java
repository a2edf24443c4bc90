package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The place of a blame table in its window and the blame it shows.
 */
public final class BlameTable {
    @NotNull
    private final Composite parent;
    @NotNull
    private final BlameSource source;

    public BlameTable(@NotNull Composite parent, @NotNull BlameSource source) {
        this.parent = parent;
        this.source = source;
    }

    /** Whether the table is shown, so that its rows are worth filling. */
    public boolean isActive() {
        return !parent.isDisposed() && parent.isVisible();
    }

    public void setFollowRenames(boolean followRenames) {
        source.setFollowRenames(followRenames);
    }
}
