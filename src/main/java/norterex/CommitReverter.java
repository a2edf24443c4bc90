package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings a file back to its state in a commit, or to HEAD when no commit is given.
 */
final class CommitReverter {
    private CommitReverter() {
    }

    /** @param index the row of the file in the commit list, -1 when the working tree file is unchanged */
    static void revert(@NotNull FileNode item, @Nullable Integer index, @Nullable ObjectId commit, @NotNull RevertConfig config,
                       @NotNull UiContext ui) {
        if (commit == null && (index == null || index < 0)) {
            return;
        }
        final GitClient git = config.createGitClient(false, ui);
        final Path root = item.getRepo().getPath();
        final String path = item.getPath().getPathString();
        final String revision = commit != null ? commit.toHex() : "HEAD";
        config.getRefreshSink().submit(new Job() {
            @NotNull
            @Override
            public Set getTargets() {
                return Collections.singleton(item.getRepo());
            }

            @Nullable
            @Override
            public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                                  @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
                FileReverter.run(git, PathList.of("checkout", revision, "--", path), root, InputStream.nullInputStream(), new ByteArrayOutputStream());
                notifier.notifyChanged(item, AccessMode.REFRESH, false);
                return null;
            }
        }, new TaskOptions("Revert"));
    }
}
