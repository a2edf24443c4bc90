/*
 * Runnable that logs its start and then performs one commit annotation request. That request is
 * built in the constructor from the repository, target config, session and model supplier. The
 * other fields keep the key, name, commit id and filter for whoever holds the task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffTask implements Runnable {
    @NotNull
    final ApiPair commit;
    @NotNull
    final DiffKey key;
    @NotNull
    final String name;
    @NotNull
    final String commitId;
    @Nullable
    final ObjectId filter;
    @NotNull
    final AnnotationConfig target;
    @NotNull
    final String logPrefix;
    @NotNull
    final CommitAnnotationRequest task;

    public DiffTask(@NotNull RepoRef repo, @NotNull ApiPair repository, @NotNull DiffKey key, @NotNull String name, @NotNull String excludePath, @NotNull String commitId, @Nullable ObjectId filter, @NotNull AnnotationConfig target, @NotNull AiSession session, @NotNull ModelSupplier modelSupplier, @NotNull String logPrefix) {
        this.commit = repository;
        this.key = key;
        this.name = name;
        this.commitId = commitId;
        this.filter = filter;
        this.target = target;
        this.logPrefix = logPrefix;
        // The request is created when the task is constructed, not when it runs.
        this.task = new CommitAnnotationRequest(repo, repository, name, excludePath, target, session, modelSupplier, logPrefix);
    }

    @Override
    public void run() {
        CommitAnnotator.log.info(this.logPrefix + "Starting runnable for '" + this.target.getName() + "' and commit " + this.commit.second);
        this.task.annotate();
    }
}
