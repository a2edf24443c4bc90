/*
 * Applies the changes of only some files of one commit onto the current branch.
 * commitSelectedFiles builds an auxiliary commit with the same parents as the commit. Its tree is
 * the commit's first-parent tree, with only the selected paths taken from the commit itself.
 * execute cherry-picks that auxiliary commit, runs a merge operation, updates the index from it
 * and finishes the commit. The model node is refreshed afterwards whether or not a step threw.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cherry-picks a selection of files of a single commit.
 */
public final class CherryPickOperation extends AbstractOperation {

    private final ObjectId commit;
    private final Set<ContextRef> files;
    private final CompletionCallback conflictHandler;
    private final AppContext appContext;
    private final CommitEventListener repositoryReloader;
    /**
     * Always false here; it is passed to IndexUpdater.update in execute.
     */
    private final boolean keepWorktree;

    public CherryPickOperation(
        @NotNull RepoRef repoRef, @NotNull ObjectId commit, @NotNull List<ContextRef> files,
        @NotNull CompletionCallback conflictHandler, @NotNull AppContext appContext,
        @NotNull CommitEventListener repositoryReloader) {
        super(repoRef);
        // At least one file must be selected.
        AssertUtil.assertTrue(files.size() > 0);
        this.commit = commit;
        // Copying into a LinkedHashSet drops duplicate paths while keeping the caller's order.
        this.files = new LinkedHashSet<>(files);
        this.conflictHandler = conflictHandler;
        this.appContext = appContext;
        this.repositoryReloader = repositoryReloader;
        this.keepWorktree = false;
    }

    /**
     * Convert an existing commit to a commit that only includes the changes of a selection of its files,
     * based on the tree of the commit's first parent.
     *
     * @return Effective commit to be used as an implicit source ref to merge in "commit".
     */
    @NotNull
    public static ObjectId commitSelectedFiles(
        @NotNull ObjectId commit, @NotNull Set<ContextRef> files, @NotNull Repository2 repository,
        String operationTitle)
        throws GitException {
        final CommitInfo4 selectedInfo = repository.getTree(commit);
        final List<ObjectId> parents = selectedInfo.getParents();
        // A root commit has no first-parent tree to build on, so it is rejected.
        if (parents.isEmpty()) {
            throw new GitException("Can't convert initial commit.");
        }
        // Maps each selected path to its entry in the commit's tree. A null value, which the pair
        // check in the walk allows for, leaves that path out of the new tree.
        final Map<ContextRef, ApiPair> resolvedFiles = new HashMap<>();
        for (ContextRef file : files) {
            resolvedFiles.put(file, Repository2.lookupFileEntry(file, selectedInfo.getTreeId(), repository));
        }

        final CommitInfo4 selectedCommitParent =
            repository.getTree(parents.get(0));
        final TreeWalker sourceWalker = repository.createRevWalk(false, selectedCommitParent.getTreeId());
        final TreeBuilder destinationTreeBuilder = new TreeBuilder(repository);
        while (sourceWalker.next()) {
            final ContextRef file = ContextRef.fromString(Utf8Codec.decodeUtf8(sourceWalker.getRawPath()));
            // containsKey is needed because a mapped value may be null, and remove alone could not
            // tell a null entry from an absent path. Removing marks the path as handled, so
            // whatever is left after the walk is the selected paths that the parent tree lacks.
            if (resolvedFiles.containsKey(file)) {
                // Re-use the "changed" variant.
                final ApiPair pair = resolvedFiles.remove(file);
                if (pair != null) {
                    destinationTreeBuilder.add(sourceWalker.getRawPath(), pair.first, pair.second);
                }
            } else {
                // File not part of selection, re-use the source tree entry as-is.
                destinationTreeBuilder.add(sourceWalker.getRawPath(),
                                           AssertUtil.assertNotNull(sourceWalker.getObjectId(0)),
                                           sourceWalker.getMode(0));
            }
        }
        // Any remaining resolved files need to be added to the tree.
        for (ContextRef file : Lists.sorted(resolvedFiles.keySet(), PathNodeOrder.INSTANCE)) {
            final ApiPair pair = AssertUtil.assertNotNull(resolvedFiles.remove(file));
            destinationTreeBuilder.add(Utf8Codec.toUtf8Bytes(file.getPath()), pair.first, pair.second);
        }
        // Write everything into a singular commit, which will later be used as an implicit source ref.
        return repository.writeCommit(
                destinationTreeBuilder.build(),
                parents,
                null,
                null,
                "Auxiliary commit to " + operationTitle + " individual files from " + commit);
    }

    @Override
    @Nullable
    protected Result execute(@NotNull final NodeHandle nodeHandle, @NotNull final GitRepository gitRepository,
                             @NotNull final CommandOutputSink commandOutputSink,
                             @NotNull final ModelNotifier modelNotifier, @NotNull final Monitor monitor,
                             @NotNull final CancelToken cancelToken)
        throws GitException {
        LOG.info("Cherry-picking " + nodeHandle + " (commit=" + commit + ";files=" + files + ")");
        final PooledRepository repository = gitRepository.openHandle();
        final RepoRef repoRef = gitRepository.getRepo();
        try {
            final ObjectId auxiliaryCommit = commitSelectedFiles(commit, files, repository.getRepository(),
                                                                 "cherry-pick");
            final CommitInfo4 destinationCommitInfo = repository.getCommitInfo(commit);
            try {
                final MergeOperation mergeOperation = MergeOperation.create(repoRef,
                    false, ConfigReader.of(gitRepository), conflictHandler, appContext);
                CherryPickCommand remoteOperations = gitRepository.createRemoteOperations();
                remoteOperations.cherryPick(Collections.singletonList(auxiliaryCommit), false, false, false, ContextRef.ROOT,
                                       commandOutputSink.getOutputMode());
                // The listener is told the repository changed right after the cherry-pick and
                // before the merge operation runs.
                this.repositoryReloader.onStateChanged(repoRef);
                MergeOperation.execute(mergeOperation, null, true, false,
                                       SubmoduleSyncMode.on, commandOutputSink.getOutputMode(),
                                       modelNotifier, monitor, cancelToken);
                IndexUpdater.update(auxiliaryCommit, destinationCommitInfo, keepWorktree,
                                    repository);
                CommitStrategy.finish(repository);
            } catch (GitCommandFailedException e) {
                LOG.error(e.getMessage());
                throw e;
            }
        } finally {
            // Runs on success and failure alike, so the node is refreshed even when a step threw.
            modelNotifier.notifyChanged(nodeHandle, AccessMode.REFRESH, false);
        }
        return null;
    }
}
