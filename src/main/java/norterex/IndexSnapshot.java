package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The index-related state of a repository that a snapshot reads: its stashes.
 */
final class IndexSnapshot {
    @NotNull
    private final StashIndex stashIndex;

    private IndexSnapshot(@NotNull StashIndex stashIndex) {
        this.stashIndex = stashIndex;
    }

    @NotNull
    static IndexSnapshot create(@NotNull IndexSource source, @NotNull Path indexPath, @NotNull Repository2 repository) {
        return new IndexSnapshot(StashIndex.create(source, repository));
    }

    @NotNull
    StashIndex getStashIndex() {
        return stashIndex;
    }
}
