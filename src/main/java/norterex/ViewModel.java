package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state shown by a working tree view of a repository: HEAD and the entries of the working tree.
 */
public interface ViewModel extends SubmoduleCollection, RepoRef {
    @Nullable
    HeadInfo getHeadInfo();

    @NotNull
    Collection getEntries();

    /** The patch selected in the view, if any. */
    @Nullable
    PatchInfo getPatchInfo();
}
