/*
 * Fills one commit graph cache for a repository from the ref database's note refs. Every
 * comparator built afterwards shares that cache.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CommitComparatorFactory {
    private final CacheWalker graph;

    public static CommitComparatorFactory create(@NotNull NoteRefs refDatabase, Set extraNotes, @NotNull Repository2 repo) throws GitException {
        CacheWalker graphCache = Repository2.newContext(repo);
        graphCache.update(refDatabase.getNoteRefs(), () -> repo, ProcessingListener.NOOP);

        return new CommitComparatorFactory(graphCache);
    }

    private CommitComparatorFactory(@NotNull CacheWalker graphCache) {
        this.graph = graphCache;
    }

    public CommitComparator build() {
        // This head assertion does nothing, so any id may be added.
        return new CommitComparator(this.graph, (id) -> {
        });
    }
}
