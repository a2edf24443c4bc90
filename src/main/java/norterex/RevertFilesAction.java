/*
 * Takes back a commit's changes to chosen files in the working tree. When the confirmed task
 * performs, it submits a job to the window's refresh queue with only the model as its target. The
 * job builds a git show command that limits the commit's diff to those files. It then passes the
 * Git client, that command and the work tree root to FileReverter.applyReversed.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Once confirmed, takes back the changes that a commit made to some files, in the working tree only.
 */
final class RevertFilesAction extends BackgroundTask {
    @NotNull
    private final RevertOperation operation;
    @NotNull
    private final Model model;
    @NotNull
    private final ObjectId commit;
    @NotNull
    private final List<?> files;

    RevertFilesAction(@NotNull RevertOperation operation, @NotNull Model model, @NotNull ObjectId commit, @NotNull List<?> files) {
        this.operation = operation;
        this.model = model;
        this.commit = commit;
        this.files = files;
    }

    @Override
    protected void perform() {
        // The client and the root are taken here, outside the job, and the job body only captures
        // them.
        final GitClient git = operation.appContext.createGitClient(false, operation.environment.getUiContext());
        final Path root = model.getPath();
        operation.environment.getRefreshSink().submit(new Job() {
            @NotNull
            @Override
            public Set getTargets() {
                return Collections.singleton(model);
            }

            @Nullable
            @Override
            public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                                  @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                // --binary keeps binary changes in the patch, and the empty --format drops the
                // commit header. For a merge commit, -m with --first-parent gives the diff against
                // the first parent, and -- ends the revision so that only paths follow. For
                // example, with files a.txt and b.txt this yields show --binary --format= -m
                // --first-parent <id> -- a.txt b.txt.
                final PathList show = PathList.of("show", "--binary", "--format=", "-m", "--first-parent", commit.name(), "--");
                for (Object file : files) {
                    // Each element of files must be a ContextRef, otherwise the cast throws
                    // ClassCastException.
                    show.add(((ContextRef) file).getPathString());
                }
                FileReverter.applyReversed(git, show, root);
                return null;
            }
        }, new TaskOptions("Revert"));
    }
}
