/*
 * Discards local changes for a set of paths. git ls-tree lists which of the given paths exist in
 * HEAD, each matched by exact string equality. Paths found there are checked out again through the
 * tag operations. The rest are removed from the index with git rm --cached and then deleted from
 * the working tree, directories included. All given paths are then reported as changed.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Discards the local changes of files: files known to HEAD are checked out from it, all others are removed from the index and deleted.
 */
public final class DiscardTask extends RepositoryTask {
    @NotNull
    private final Collection<FilePath> paths;
    @NotNull
    private final Path workTree;

    public DiscardTask(@NotNull Collection<FilePath> paths, @NotNull CompletionCallback callback, @NotNull RepoRef repo, @NotNull Path workTree) {
        super(repo);
        this.paths = paths;
        this.workTree = workTree;
    }

    @Override
    protected Result perform(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ChangeNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // An empty set runs no git command and notifies no one.
        if (paths.isEmpty()) {
            return null;
        }
        // -z separates names with NUL, so names with spaces or newlines stay whole; "--" marks
        // everything after it as paths.
        final PathList listCommand = PathList.of("ls-tree", "-r", "-z", "--name-only", "HEAD", "--");
        for (FilePath path : paths) {
            listCommand.add(path.getPath());
        }
        final Set<String> inHead = new HashSet<>();
        // Failure is allowed here: a failing ls-tree yields "", so every path lands in the delete
        // list. Splitting "" gives one empty string, which the check drops.
        for (String name : run(repository, listCommand, cancelToken, true).split("\0")) {
            if (!name.isEmpty()) {
                inHead.add(name);
            }
        }

        final List<FilePath> checkout = new ArrayList<>();
        final List<FilePath> delete = new ArrayList<>();
        for (FilePath path : paths) {
            (inHead.contains(path.getPath()) ? checkout : delete).add(path);
        }
        if (!checkout.isEmpty()) {
            repository.createTagOperations().checkoutFiles(checkout, true, output.getOutputMode(), progress);
        }
        if (!delete.isEmpty()) {
            // --cached touches only the index; -r covers directories, and --ignore-unmatch lets
            // untracked paths pass without error.
            final PathList removeCommand = PathList.of("rm", "-r", "-q", "--cached", "--ignore-unmatch", "--");
            for (FilePath path : delete) {
                removeCommand.add(path.getPath());
            }
            // A failing rm throws before anything on disk is deleted.
            run(repository, removeCommand, cancelToken, false);
            for (FilePath path : delete) {
                deleteRecursively(FilePath.resolveIn(workTree, path));
            }
        }
        // Both checked-out and deleted paths are reported.
        notifier.notifyChanged(paths, AccessMode.CONTENT, true);
        return null;
    }

    @NotNull
    static String run(@NotNull GitRepository repository, @NotNull PathList command, @NotNull CancelToken cancelToken, boolean allowFailure) throws GitException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Runs with empty stdin in the repository directory and captures stdout and stderr as
        // bytes.
        final int exitCode = repository.execute(command, repository.getPath(), null, out, err, new ByteArrayInputStream(new byte[0]), (ExecutionListener) null, cancelToken, Charsets.UTF_8, false);
        // Without allowFailure, a nonzero exit throws with the trimmed stderr; with it, the caller
        // gets "" instead of partial output.
        if (exitCode != 0 && !allowFailure) {
            throw new GitException(err.toString(StandardCharsets.UTF_8).trim());
        }
        return exitCode == 0 ? out.toString(StandardCharsets.UTF_8) : "";
    }

    private static void deleteRecursively(@NotNull Path file) throws GitException {
        // NOFOLLOW_LINKS makes a dangling symlink count as existing, so it still gets deleted,
        // while a missing path returns quietly.
        if (!Files.exists(file, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        try (Stream<Path> files = Files.walk(file)) {
            // Reverse path order puts children before their parents; for example, "a/b" sorts
            // after "a", so each directory is already empty when it is deleted.
            for (Path each : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(each);
            }
        } catch (IOException e) {
            // The first failed delete stops the loop and leaves the paths not yet reached in
            // place.
            throw new GitException(e);
        }
    }
}
