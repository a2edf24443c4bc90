/*
 * Per-path record pairing a repository directory with its own ref cache, a repository handle
 * assigned after construction, and an optional monitor handle.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

final class RepositoryPathEntry {
    final Path path;
    final RepoRefCache cache = new RepoRefCache();
    PooledRepository repository;
    @Nullable
    MonitorHandle info;

    RepositoryPathEntry(Path path) {
        this.path = path;
    }
}
