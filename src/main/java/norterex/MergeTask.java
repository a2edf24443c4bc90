/*
 * Builds a git merge command line from the task's flags and sources and runs it through a
 * repository command. The flags are exclusive in order: squash wins over fast-forward-only, and
 * only a real merge honours noCommit, always together with --no-ff. A subtree strategy is added
 * only for a single source whose provider returns a non-default subtree.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges refs into the current branch with git merge, as a merge commit, fast-forward only, squashed or without commit.
 */
public final class MergeTask extends ExecutableTask {
    @NotNull
    private final List<NamedRef> sources;
    private final boolean squash;
    private final boolean ffOnly;
    private final boolean noCommit;
    @Nullable
    private final SubtreeProvider subtreeProvider;

    public MergeTask(@NotNull RepoRef repoRef, @NotNull List<NamedRef> sources, boolean squash, boolean ffOnly, boolean noCommit,
                     @NotNull GitRepository repository, @NotNull AppContext appContext, @Nullable SubtreeProvider subtreeProvider) {
        super(repoRef);
        // Copied so later changes to the caller's list do not alter the refs that get merged.
        this.sources = List.copyOf(sources);
        this.squash = squash;
        this.ffOnly = ffOnly;
        this.noCommit = noCommit;
        this.subtreeProvider = subtreeProvider;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull NodeHandle node, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                             @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        final PathList args = new PathList("merge");
        if (squash) {
            args.add("--squash");
        } else if (ffOnly) {
            args.add("--ff-only");
        } else {
            if (noCommit) {
                args.add("--no-commit");
            }
            args.add("--no-ff");
        }
        // With several sources no subtree is looked up, so a merge of many refs never gets the
        // subtree strategy.
        final ContextRef subtree = subtreeProvider != null && sources.size() == 1 ? subtreeProvider.findSubtree(sources.getFirst()) : null;
        if (subtree != null && !subtree.isDefault()) {
            args.add("--strategy=subtree");
            args.add("-Xsubtree=" + subtree.getPrefix());
        }
        for (NamedRef source : sources) {
            args.add(source.getName());
        }
        run(repository, args, output.getOutput());
        // No result is returned; failures surface as GitException from the checked process run.
        return null;
    }

    static void run(@NotNull GitRepository repository, @NotNull PathList args, @NotNull OutputMode output) throws GitException {
        new MergeCommand(repository).merge(args, output);
    }

    private static final class MergeCommand extends RepoCommand {
        MergeCommand(@NotNull GitCommandContext context) {
            super(context);
        }

        void merge(@NotNull PathList args, @NotNull OutputMode output) throws GitException {
            createProcess(args).runChecked(output, 1);
        }
    }
}
