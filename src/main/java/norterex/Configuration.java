package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works out how a branch is pushed: with a lease when its remote branch has commits the branch lacks and the user
 * agreed to overwrite them, plainly otherwise.
 */
public final class Configuration {
    private Configuration() {
    }

    /** Takes the choice of how to push. */
    public interface LeaseChoice {
        void accept(@NotNull Boolean withLease) throws GitException;
    }

    /**
     * Hands {@code true} to {@code push} for a push with lease, {@code false} for a plain push; does not push at all
     * when the user declines to overwrite the remote commits.
     */
    public static void resolve(@NotNull Branch head, @NotNull RepoRef repository, @NotNull ClientEnvironmentFactory factory,
                               @NotNull Operations operations, @NotNull UiContext uiContext, @NotNull AppSettings settings,
                               @NotNull UiContext ui, @NotNull LeaseChoice push) throws GitException {
        // The count is taken inside the try so the repository is closed before the user is asked
        // and before the push runs.
        final int missing;
        try (GitRepository repo = factory.createClientEnvironment(repository)) {
            missing = new MissingCommits(repo).count(head);
        }
        if (missing == 0) {
            push.accept(false);
        } else if (operations.confirmForcePush(head, ui)) {
            push.accept(true);
        }
    }

    /** Counts the commits of the upstream branch that the branch lacks; 0 without an upstream branch. */
    private static final class MissingCommits extends RepoCommand {
        MissingCommits(@NotNull GitCommandContext context) {
            super(context);
        }

        int count(@NotNull Branch head) throws GitException {
            final PathList args = new PathList("rev-list");
            args.add("--count");
            // rev-list --count counts the commits reachable from the upstream branch but not from
            // the branch: if upstream has 3 commits the branch lacks, this gives 3.
            args.add(head.getShortName() + "@{upstream}");
            args.add("^" + head.getFullName());
            final List<String> lines = new ArrayList<>();
            final int exitCode = createProcess(args).setIgnoreFailure(true).run(new OutputMode() {
                @Override
                public void showExecutedCommand(@Nullable Path repo, @NotNull List command) {
                }

                @Override
                public void onOutputLine(@NotNull String line) {
                    lines.add(line.trim());
                }
            });
            // A failing exit, such as when there is no upstream branch, or no output counts as 0,
            // which leads to a plain push.
            return exitCode == 0 && !lines.isEmpty() ? Integer.parseInt(lines.getFirst()) : 0;
        }
    }
}
