/*
 * Holds one packed-refs snapshot for a single repository and reloads it only when the file's
 * modification time differs from the cached one. The repository passed to load must be the same
 * object that was given to the constructor, or the assertion fails.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation, which does not monitor FS changes, and only checks
 * mtime to detect updates.
 */
/* package */ class PackedRefsCache implements PackedRefsLoader {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.index.cache");

    final Repository2 repository;
    private final Repository2 boundRepository;
    private PackedRefsSnapshot snapshot;

    PackedRefsCache(Repository2 repository) {
        this.repository = repository;
        boundRepository = this.repository;

        if (LOG.isDebugEnabled()) {
            // The new Exception is never thrown; it is logged only so the debug output carries the
            // stack trace of whoever created the cache.
            LOG.debug("Creating default packed refs cache for " + this.repository.getLayout().getRootDir(), new Exception());
        }
    }

    @Override
    @NotNull
    public PackedRefs load(@NotNull Repository2 repository, boolean processNotYetEnqueuedEvents) throws RefException {
        Assertions.assertTrue(repository == boundRepository);

        // The first call finds no snapshot and loads one. Later calls reload only when isUpToDate
        // reports a changed mtime, and otherwise return the same cached refs.
        if (snapshot == null || !PackedRefsSnapshot.isUpToDate(snapshot, repository)) {
            snapshot = PackedRefsSnapshot.load(repository);
        }
        return snapshot.refs;
    }

}
