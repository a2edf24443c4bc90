/*
 * Task submitted by SubtreeMergeStart that performs the subtree merge: execute gets the Git
 * repository's filter operations, merges the source into the subtree with output sent to the
 * sink's output, and returns no Result. A GitException from the merge propagates out of execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeMergeTask extends ExecutableTask {

    private final ContextRef     subtree;
    private final NamedRef source;


    public SubtreeMergeTask(
            RepoRef repoRef, ContextRef subtree, NamedRef source) {

        super(repoRef);

        this.subtree = subtree;
        this.source  = source;
    }


    @Nullable
    @Override
    protected Result execute(
            @NotNull NodeHandle node, @NotNull GitRepository repository,
            @NotNull CommandOutputSink sink, @NotNull ModelNotifier notifier,
            @NotNull Progress progress, @NotNull CancelToken cancel) throws GitException {

        repository.createFilterOperations().mergeSubtree(subtree, source, sink.getOutput());
        return null;
    }
}
