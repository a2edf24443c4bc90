package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the commits selected in the log.
 */
final class CommitSelections {
    private CommitSelections() {
    }

    /** The ids of the selected commits, in selection order; rows without a commit are left out. */
    @NotNull
    static Set<ObjectId> collect(@NotNull List commits) {
        final Set<ObjectId> ids = new LinkedHashSet<>();
        for (Object commit : commits) {
            final ObjectId id = ((CommitChange) commit).getCommitId();
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }
}
