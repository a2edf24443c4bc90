package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the files a scan of a root finds and collects the submodules, to be scanned after the root.
 */
final class ResolveVisitor implements ChangeVisitor {
    @NotNull
    private final ScanTask task;
    @NotNull
    private final Counter counter;
    @NotNull
    private final List<Path> refreshParents;
    @NotNull
    private final PooledRepository repository;

    ResolveVisitor(@NotNull ScanTask task, @NotNull Counter counter, @NotNull List<Path> refreshParents, @NotNull PooledRepository repository) {
        this.task = task;
        this.counter = counter;
        this.refreshParents = refreshParents;
        this.repository = repository;
    }

    @Override
    public void visitFile(@NotNull ChangeEvent event) {
        // Files and directories count toward the same counter.
        counter.increment();
    }

    @Override
    public void visitDirectory(@NotNull DirectoryStatus directory, @NotNull AccessMode access) {
        counter.increment();
    }

    @Override
    public void visitSubmodule(@NotNull TreeEntry submodule) {
        // The submodule's path is relative to the work tree.
        final Path path = ContextRef.resolve(repository.getWorkTree(), submodule.getPath());
        // a submodule that is not checked out has no repository to scan
        if (Files.exists(path.resolve(".git"))) {
            // This adds to the caller's list, which is scanned after the root.
            refreshParents.add(path);
        }
    }

    @Override
    public boolean isCancelled() {
        // The task's flag is read on every call.
        return task.cancelled;
    }
}
