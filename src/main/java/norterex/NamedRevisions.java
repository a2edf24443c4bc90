/*
 * Indexes named revisions by the commit id they point to, keeping the order of the given list.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Named revisions (the stashes) by the commit they name.
 */
public final class NamedRevisions {
    private final Map<ObjectId, NamedRevision> byCommit = new LinkedHashMap<>();

    public NamedRevisions(@NotNull List<NamedRevision> revisions) {
        for (NamedRevision revision : revisions) {
            // putIfAbsent keeps the first revision for a commit and drops later ones that name the
            // same commit; for example, entries A then B for one id leave A.
            byCommit.putIfAbsent(revision.getObjectId(), revision);
        }
    }

    @NotNull
    public Set<ObjectId> getCommitIds() {
        return byCommit.keySet();
    }

    @Nullable
    public NamedRevision getNamedRevision(@NotNull ObjectId commitId) {
        return byCommit.get(commitId);
    }
}
