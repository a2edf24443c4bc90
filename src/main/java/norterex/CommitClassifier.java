package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A filter of the log graph: sorts the commits into the lanes it shows.
 */
public interface CommitClassifier {
    /** Identifies the filter; filters with equal keys filter the same way. */
    @NotNull
    String getKey();

    /** The lane of the commit, null when the filter does not place it. */
    @Nullable
    NodeKind classify(@NotNull Item commit);
}
