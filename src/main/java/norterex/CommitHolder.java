package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A value that stands for a commit, e.g. the commit a submodule entry points to.
 */
public interface CommitHolder {
    @NotNull
    ObjectId getObjectId();
}
