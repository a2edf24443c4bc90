package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The new value of a changed entry and the commit its old side is taken from.
 */
interface HolderPair {
    @NotNull
    ValueHolder getValue();

    @Nullable
    CommitHolder getCommitHolder();
}
