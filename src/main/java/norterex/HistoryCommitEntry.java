/*
 * Snapshot entry holding a location, an optional repository tree and a metadata map, read back by
 * casting the base class's stored fields.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HistoryCommitEntry extends RefTreeSnapshotBase {
    HistoryCommitEntry(long timestamp, @Nullable Location location, @Nullable RepoTree repoTree, @NotNull Map metadata) {
        super(timestamp, location, repoTree, metadata);
    }

    @Nullable
    public RepoTree getTree() {
        return (RepoTree) refs;
    }

    @NotNull
    public Map getMetadata() {
        return values;
    }
}
