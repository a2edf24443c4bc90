/*
 * Reverts the selected working tree files to a commit: revert submits one job for the model that
 * loops over every entry and, inside that, over every selected file. For each pair it either
 * reverse-applies the commit's own patch to the file or checks the file out from the commit.
 * Entries are handled in list order, so a later entry acts on what the earlier ones left. Every
 * Git call goes through run, which turns a nonzero exit into a GitException carrying stderr.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings files of the working tree back to their state in or before a commit.
 */
final class FileReverter {
    private FileReverter() {
    }

    public static void revert(@NotNull Model model, @NotNull List<RevertEntry> entries, @NotNull ActionContext actionContext) {
        // The client is created once, before the job is submitted, and shared by every Git call
        // the job makes.
        final GitClient git = actionContext.getAppContext().createGitClient(false, actionContext.getEnvironment().getUiContext());
        final Path root = model.getPath();
        // the entries name the commit and side, the working tree view of the action's window the files
        final List<FilePath> files = AssertUtil.notNull(actionContext.getActionGroup().getContext()).getFileSelection().getFiles();
        actionContext.getRefreshSink().submit(new Job() {
            @NotNull
            @Override
            public Set getTargets() {
                return Collections.singleton(model);
            }

            @Nullable
            @Override
            public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                                  @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                for (RevertEntry entry : entries) {
                    for (FilePath file : files) {
                        final String path = file.getPath();
                        // The BASE side undoes only that commit's change and keeps later edits
                        // where they still apply; the other side replaces the whole file with its
                        // content at the commit.
                        if (entry.getSide() == RefKind.BASE) {
                            // take back what the commit changed in the file
                            applyReversed(git, PathList.of("show", "--binary", "--format=", "-m", "--first-parent", entry.getCommit().name(), "--", path),
                                          root);
                        } else {
                            // Checking out a commit with a path overwrites that file in the index
                            // and the working tree; stdout is discarded.
                            run(git, PathList.of("checkout", entry.getCommit().name(), "--", path), root, InputStream.nullInputStream(),
                                new ByteArrayOutputStream());
                        }
                    }
                }
                return null;
            }
        }, new TaskOptions("Revert"));
    }

    /** Applies the patch that {@code show} prints in reverse to the working tree. */
    static void applyReversed(@NotNull GitClient git, @NotNull PathList show, @NotNull Path root) throws GitException {
        final ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // With an empty --format, show prints only the diff; -m with --first-parent diffs a merge
        // against its first parent; --binary keeps binary changes applicable.
        run(git, show, root, InputStream.nullInputStream(), patch);
        // A commit that did not touch the file prints nothing, and apply is skipped.
        if (patch.size() > 0) {
            // "-" feeds the captured patch on stdin; --3way falls back to a three-way merge when
            // the context no longer matches.
            run(git, PathList.of("apply", "-R", "--3way", "-"), root, new ByteArrayInputStream(patch.toByteArray()), new ByteArrayOutputStream());
        }
    }

    static void run(@NotNull GitClient git, @NotNull PathList args, @NotNull Path root, @NotNull InputStream in,
                            @NotNull ByteArrayOutputStream out) throws GitException {
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Stderr is collected separately and decoded as UTF-8 for the exception's detail.
        if (git.execute(args, root, out, err, in, null, null, Charsets.DEFAULT) != 0) {
            throw new GitException("git " + args.getRoot() + " failed", err.toString(StandardCharsets.UTF_8));
        }
    }
}
