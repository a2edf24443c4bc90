package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An object of the ref graph: a commit with its parents and its depth (distance from the roots).
 */
public interface Item {
    @NotNull
    ObjectId getKey();

    @NotNull
    List<ObjectId> getParentIds();

    int getDepth();

    @NotNull
    ObjectId getName();

    /** Where the item was reached; the first one gives the path the log follows. */
    @NotNull
    NodeHandle[] getSettings();

    @NotNull
    CommitInfo4 getCommitInfo();
}
