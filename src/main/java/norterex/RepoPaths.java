package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A loaded repository as the snapshots of its state read it: its refs and its index file.
 */
public interface RepoPaths extends Model {
    @NotNull
    default RepoRefState getRefDatabase() {
        return getRefState();
    }

    /** The index file in the Git directory. */
    @NotNull
    default Path getIndexPath() {
        return getDirectory().resolve("index");
    }
}
