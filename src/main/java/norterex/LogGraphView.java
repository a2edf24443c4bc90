package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph of a log window: its commit rows with their ref and note labels.
 */
public interface LogGraphView {
    /** The ref label of the commit's row at the point, null if there is none. */
    @Nullable
    BranchSelection getRefAt(@NotNull Point point, @NotNull CommitChange commit);

    /** The note label of the commit's row at the point, null if there is none. */
    @Nullable
    NoteEntry getNoteAt(@NotNull Point point, @NotNull CommitChange commit);
}
