/*
 * Commits only the given files. The constructor passes the distinct repositories of those files to
 * the base task, and execute handles the node it is given: it keeps the files of that node's
 * repository, stages them, makes the commit, and returns a Result whose callback hands the new
 * head id to onDone. The node is reported as changed in every case.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits only the given files, in each repository they belong to.
 */
final class FilesCommitOperation extends CommitTaskBase {
    @NotNull
    private final Collection<FileNode> files;
    @NotNull
    private final CommitStrategy message;
    private final boolean amend;
    private final boolean signOff;
    private final boolean noVerify;
    @NotNull
    private final Consumer<ObjectId> onDone;

    FilesCommitOperation(@NotNull Collection files, @NotNull CommitStrategy message, boolean amend, boolean signOff, boolean noVerify,
                         @NotNull Consumer onDone) {
        // repositoriesOf is static because it runs before any field is set; files in repositories
        // A, B, A give the set [A, B].
        super(repositoriesOf(files), false);
        this.files = files;
        this.message = message;
        this.amend = amend;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.onDone = onDone;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        final List<ContextRef> paths = new ArrayList<>();
        for (FileNode file : files) {
            // Files of other repositories are skipped; with files in A, B, A and node A, two paths
            // are staged.
            if (file.getRepo().equals(node.getRepo())) {
                paths.add(file.getPath());
            }
        }
        log.info("Commit " + paths.size() + " files in " + node + " (amend=" + amend + ";signOff=" + signOff + ";noVerify=" + noVerify + ")");
        try {
            // Staging comes first so the commit takes the files' current working tree content.
            repository.createPackOperations().stage(paths, true, true, output.getOutputMode(), Progress.NONE);
            CommitUtils.createInitialCommit(output, repository);
            repository.createDiffOperations().commitFiles((List) paths, message.getMessage(), amend, signOff, noVerify, null, output.getOutputMode(), progress);
            // The head is read right after the commit, so this is the new commit's id, captured
            // for the onDone callback.
            final ObjectId commitId = repository.openHandle().getHeadId();
            return Result.of(message.commit(repository), context -> onDone.accept(commitId));
        } finally {
            // This runs even when staging or the commit throws, so views reload whatever state the
            // repository was left in.
            notifier.notifyChanged(node, AccessMode.WRITE, false);
        }
    }

    @NotNull
    private static Set<RepoRef> repositoriesOf(@NotNull Collection<?> files) {
        final Set<RepoRef> repositories = new LinkedHashSet<>();
        for (Object file : files) {
            // The constructor accepts a raw collection, so an element that isn't a FileNode throws
            // ClassCastException here.
            repositories.add(((FileNode) file).getRepo());
        }
        return repositories;
    }
}
