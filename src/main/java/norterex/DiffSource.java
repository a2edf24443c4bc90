/*
 * Change source that names a diff's new commit, plus an optional base and an optional ancestor
 * list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface DiffSource extends ChangeSource {
    @NotNull
    CommitInfo4 getNewCommit();

    @Nullable
    List getAncestors();

    @Nullable
    CommitInfo4 getBase();
}
