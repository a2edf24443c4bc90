/*
 * Finds recent workflow runs per branch. create loads the workflow list once. findRuns then starts
 * one executor task per accepted workflow and branch, and waits on a latch until every task
 * finishes. Each task looks for the newest non-pull-request run of its branch and the newest
 * pull-request run matching the pairs whose head is that branch. Results go into two shared maps,
 * returned as an ApiPair of branch-to-run and pair-to-run.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

public class RecentRunFinder {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.github");
    private final RepoSettings server;
    private final List<Workflow> recentRuns;
    @NotNull
    private final ObjectIdFactory settings;
    private final TaskExecutor executor;

    public static RecentRunFinder create(
        @NotNull final RepoSettings server,
        @NotNull final ConnectionContext client,
        @NotNull final ObjectIdFactory settings,
        @NotNull final TaskExecutor executor) throws GitException {
        // IOException becomes GitException and AzureHttpException becomes CancelledException.
        final var collector = new WorkflowRunLoader(server, client, settings);

        try {
            return new RecentRunFinder(server, collector.loadWorkflows(), settings, executor);
        } catch (final IOException e) {
            throw new GitException(e);
        } catch (final AzureHttpException e) {
            throw new CancelledException(e);
        }

    }

    private RecentRunFinder(
        @NotNull final RepoSettings server,
        final List<Workflow> recentRuns,
        @NotNull final ObjectIdFactory settings,
        @NotNull final TaskExecutor executor) {
        super();
        this.server = server;
        this.recentRuns = recentRuns;
        this.settings = settings;
        this.executor = executor;
    }

    public ApiPair findRuns(
        @NotNull final ConnectionContext client,
        @NotNull final Set<BranchRef> refRunBranches,
        @NotNull final Set<RefPair> refPairs,
        @NotNull final WorkflowFilter filter,
        @NotNull final CancelMonitor monitor) throws CancelledException {

        // Workflows are kept only if the filter accepts their path. If none are left, two empty
        // maps come back and no task starts.
        final var recentRunsFiltered = recentRuns.stream().filter(x -> filter.accepts(x.getPath())).toList();

        if (recentRunsFiltered.isEmpty()) {
            return new ApiPair(Database.empty(), Database.empty());
        }

        final var refToRef = Database.create();
        final var pairToRef = Database.create();
        final Database<BranchRef, RefPair> branchToPair = Database.create();
        final Set<BranchRef> requiredPairBranches = new HashSet<>();

        // A head branch can carry several pairs, so branchToPair maps one branch to a set of
        // pairs.
        for (final var pair : refPairs) {
            final var head = pair.getHead();
            requiredPairBranches.add(head);
            branchToPair.put(head, pair);
        }

        final List<BranchRef> requiredBranches = Lists.sorted(
            Lists.merge(new Collection[]{refRunBranches, requiredPairBranches}), RefKindComparator.INSTANCE);

        // The count equals the number of tasks started by the loops below. For example, 3
        // workflows and 4 branches start 12 tasks, and the finally block makes each count down
        // exactly once.
        final var latch = new CountDownLatch(recentRunsFiltered.size() * requiredBranches.size());

        for (final var recentRun : recentRunsFiltered) {
            for (final var requiredBranch : requiredBranches) {
                executor.execute(() -> {
                    try {
                        // A branch only in the pair set starts with needRefRun false, and a branch
                        // only in refRunBranches starts with needPairRun false.
                        var needRefRun = refRunBranches.contains(requiredBranch);
                        var needPairRun = requiredPairBranches.contains(requiredBranch);

                        final var inner = new WorkflowRunLoader(server, client, settings);

                        try {
                            // first fetch only the latest run, then a larger batch of runs
                            var num = 0;
                            while (needRefRun || needPairRun) {
                                if (num == 0) {
                                    num = 1;
                                } else if (num == 1) {
                                    num = 100;
                                } else {
                                    LOG.debug(
                                        "Could not find run for '" + requiredBranch
                                            + "' in recent results (needRefRun=" + needRefRun + ";needPullRequestRun="
                                            + needPairRun + ") ... giving up");

                                    break;
                                }

                                try {
                                    monitor.checkCancelled();
                                } catch (final CancelledException e) {
                                    // A cancelled task returns quietly. The finally block still
                                    // counts it down, and the checkCancelled call after the await
                                    // reports the cancellation to the caller.
                                    return;
                                }

                                final List<WorkflowRun> fetchedResults = inner.loadRuns(recentRun, requiredBranch, num);

                                // Every task locks the same list object, so updates to refToRef,
                                // pairToRef and the need flags never overlap across tasks.
                                synchronized (requiredBranches) {
                                    for (final var requestView : fetchedResults) {
                                        Assertions.assertTrue(requestView.getRef().equals(requiredBranch));
                                        // Only the first matching run in fetched order clears each
                                        // need. A pull-request run is stored for each pair on this
                                        // branch whose getRepository value equals the run's
                                        // commit.
                                        if (requestView.isPullRequest() && needPairRun) {
                                            needPairRun = false;
                                            final Set<RefPair> pairs = branchToPair.get(requiredBranch);
                                            for (final var pair : pairs) {
                                                if (requestView.getCommit().equals(pair.getRepository())) {
                                                    pairToRef.put(pair, requestView);
                                                }
                                            }
                                        } else if (!requestView.isPullRequest() && needRefRun) {
                                            needRefRun = false;
                                            refToRef.put(requiredBranch, requestView);
                                        }
                                    }
                                }
                            }
                        } catch (final IOException | AzureHttpException e1) {
                            // Load failures are only logged, so the affected branch just has no
                            // entry in the result.
                            LOG.error(e1.getMessage());
                        }
                    } finally {
                        latch.countDown();
                    }
                });
            }
        }

        try {
            latch.await();
        } catch (final InterruptedException e) {
            // Interruption while waiting is reported as cancellation.
            throw new CancelledException(e);
        }

        monitor.checkCancelled();

        return new ApiPair(refToRef, pairToRef);
    }
}
