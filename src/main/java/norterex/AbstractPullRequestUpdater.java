/*
 * Base for operations that refresh pull requests for a model. syncExistingItems files previously
 * known pull requests and comments into per-repository databases, dropping entries whose
 * repository is no longer in the given list. mergeByDirection collapses sources of the same pull
 * request seen in both directions into one set. finish hands the model's current sort, filter and
 * include settings to the refresher.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPullRequestUpdater implements HostingProviderOperation {
    private final BasePullRequestModel model;
    private final PullRequestRefresher refresher;

    /**
     * Either set may be null, in which case that half is skipped. Each comment is put into both
     * the activities and the comments database, while pull requests go only to
     * pullRequestsByRepository. Items from repositories missing from the list are logged at debug
     * level and not stored.
     */
    protected static void syncExistingItems(@NotNull List repositories, @Nullable Set pullRequests, @Nullable Set comments, @NotNull Database pullRequestsByRepository, @NotNull Database commentsByRepository, @NotNull Database activitiesByRepository, Logger log) {
        Iterator iterator;
        if (pullRequests != null) {
            iterator = pullRequests.iterator();

            while(iterator.hasNext()) {
                PullRequestSource source = (PullRequestSource)iterator.next();
                RepoId repository = source.getRepository();
                if (repositories.contains(repository)) {
                    pullRequestsByRepository.put(repository, source);
                } else {
                    log.debug("Ignoring obsolete existing pull request #" + source.getPullRequest().getCommitInfo() + " (repository=" + repository + ")");
                }
            }
        }

        if (comments != null) {
            iterator = comments.iterator();

            while(iterator.hasNext()) {
                BaseActivity activity = (BaseActivity)iterator.next();
                RepoId repository = activity.getRepoId();
                if (repositories.contains(repository)) {
                    activitiesByRepository.put(repository, activity);
                    commentsByRepository.put(repository, activity);
                } else {
                    log.debug("Ignoring obsolete existing comment #" + activity.getId() + " (repository=" + repository + ")");
                }
            }
        }

    }

    @NotNull
    protected static Set mergeByDirection(@NotNull Database database, @NotNull List repositories, BiFunction withDirection) {
        // incoming and outgoing entries of the same pull request are merged into one inout entry
        Map byId = new HashMap();
        Iterator repositoryIterator = database.getRepositories().iterator();

        label60:
        while(true) {
            RepoId repository;
            do {
                if (!repositoryIterator.hasNext()) {
                    return new HashSet(byId.values());
                }

                repository = (RepoId)repositoryIterator.next();
            } while(!repositories.contains(repository));

            Iterator sourceIterator = database.getSources(repository).iterator();

            while(true) {
                while(true) {
                    if (!sourceIterator.hasNext()) {
                        continue label60;
                    }

                    PullRequestSource source = (PullRequestSource)sourceIterator.next();
                    PullRequestId id = source.getPullRequest().getCommitInfo();
                    PullRequestSource existing = (PullRequestSource)byId.get(id);
                    PullRequestSource merged;
                    if (existing != null) {
                        // Out then in (or inout) builds the merged entry from the new source. For
                        // example, existing out plus new in gives withDirection(newSource, inout).
                        if (existing.getDirection() == PullRequestDirection.out && (source.getDirection() == PullRequestDirection.in || source.getDirection() == PullRequestDirection.inout)) {
                            merged = (PullRequestSource)withDirection.apply(source, PullRequestDirection.inout);
                        } else {
                            // Any other pairing, such as two outs or an existing inout, keeps the
                            // existing entry unchanged.
                            if (existing.getDirection() != PullRequestDirection.in || source.getDirection() != PullRequestDirection.out) {
                                continue;
                            }

                            // In then out builds the merged entry from the existing incoming
                            // source, so the incoming copy's data is the one kept.
                            merged = (PullRequestSource)withDirection.apply(existing, PullRequestDirection.inout);
                        }
                    } else {
                        merged = source;
                    }

                    byId.put(id, merged);
                }
            }
        }
    }

    protected AbstractPullRequestUpdater(@NotNull BasePullRequestModel model, @NotNull PullRequestRefresher refresher) {
        this.refresher = refresher;
        this.model = model;
    }

    @Override
    public final void finish() {
        // Pushes the model's current sort key, include-closed flag, include-all flag and search
        // filter to the refresher once the operation completes.
        this.refresher.setStatus(this.model.getSortKey(), this.model.isIncludeClosed(), this.model.isIncludeAll(), this.model.getSearchFilter());
    }
}
