package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The stored roots of the log of a repository: the filter of the anchors it starts from and that of the stashes
 * and other recyclable commits it shows.
 */
public interface LogRootSettings {
    @Nullable
    String getPrimaryFilter();

    @Nullable
    String getSecondaryFilter();

    void setRoots(@Nullable String primaryFilter, @Nullable String secondaryFilter);
}
