package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the working tree window works on at a moment: the active repository, its root and the selected repositories.
 */
final class WorkingTreeContextSupport {
    @Nullable
    private final FileStatus activeRepository;
    @NotNull
    private final List<FileStatus> entries;

    WorkingTreeContextSupport(@Nullable FileStatus activeRepository, @NotNull List<FileStatus> entries) {
        this.activeRepository = activeRepository;
        this.entries = List.copyOf(entries);
    }

    @Nullable
    FileStatus getActiveRepository() {
        return activeRepository;
    }

    /** The working tree of the active repository, null with none. */
    @Nullable
    Path getRoot() {
        return activeRepository != null ? activeRepository.getPath() : null;
    }

    @NotNull
    List<FileStatus> getEntries() {
        return entries;
    }
}
