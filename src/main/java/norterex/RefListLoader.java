package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the refs of a repository view as list entries, sorted by name.
 */
final class RefListLoader {
    private final RepositoryViewModel repository;
    private final RefStore store;
    private final ViewSettings settings;
    private final DetailLoader detailLoader;
    /**
     * Volatile so a cancel() from another thread is seen by the running loop.
     */
    private volatile boolean cancelled;

    RefListLoader(@NotNull RepositoryViewModel repository, @NotNull RefStore store, @NotNull ViewSettings settings, @NotNull DetailLoader detailLoader) {
        this.repository = repository;
        this.store = store;
        this.settings = settings;
        this.detailLoader = detailLoader;
    }

    /** Adds an entry for each ref whose name is not in {@code queryBefore}, until cancelled or the view shows another repository. */
    void load(@Nullable List queryBefore, @NotNull Model model, @NotNull MenuCallback callback) {
        // Reset on each load, so a cancel() made before the load has no effect.
        cancelled = false;
        final List<StoredRef> refs = new ArrayList<>();
        // Collects all refs first so they can be sorted by name before any entry is added.
        store.scanRefs("refs/", false, refs::add);
        refs.sort(Comparator.comparing(StoredRef::getRefName));
        for (StoredRef ref : refs) {
            // Checked before each entry; entries already added stay.
            if (cancelled || repository.getModel() != model) {
                return;
            }
            // With a null queryBefore every ref is added.
            if (queryBefore == null || !queryBefore.contains(ref.getRefName())) {
                callback.addItem(detailLoader.createEntry(ref, model, settings));
            }
        }
    }

    void cancel() {
        cancelled = true;
    }
}
