package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit a side of a pull request points to.
 */
public interface SourceCommit {
    @NotNull
    ObjectId getId();
}
