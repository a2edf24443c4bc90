package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

final class RepositoryPathEntry {
    final Path path;
    final RepositoryCache cache = new RepositoryCache();
    RepositoryHandle repository;
    @Nullable
    MonitorHandle info;

    RepositoryPathEntry(Path path) {
        this.path = path;
    }
}
