/*
 * Runs each request of a push plan in order, with one push per request, and checks for
 * cancellation before each one. After a push, the repository is notified for refresh before
 * rejection is checked, so the view updates even when the push is rejected. Refspecs are rewritten
 * to push a bound commit when the plan's job binds one.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the requests of a push plan with {@code git push}; the UI context is where questions and failures are shown.
 */
public class PushTask implements Job {
    private final PushPlan plan;
    private final UiContext ui;

    public PushTask(@NotNull PushPlan plan, @NotNull UiContext ui) {
        this.plan = plan;
        this.ui = ui;
    }

    @NotNull
    public UiContext getUiContext() {
        return ui;
    }

    @NotNull
    @Override
    public Set getTargets() {
        // A linked set drops repeated repositories and keeps the order in which requests first
        // name them.
        final Set<RepoRef> targets = new LinkedHashSet<>();
        for (PushRequest request : plan.getRequests()) {
            targets.add(request.getRepository());
        }
        return targets;
    }

    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                          @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        for (PushRequest request : plan.getRequests()) {
            // Cancellation is checked only before each request; requests already pushed stay
            // pushed.
            CancelledException.check(cancelToken);
            try (GitRepository repository = factory.createClientEnvironment(request.getRepository())) {
                final boolean lease = request.getLeaseMode() == LeaseMode.withLease;
                final PushFailure result = new PushFailure(lease, output.getOutputMode(), repository.getIdFactory(), progress);
                final PushSpec spec = request.getSpec();
                final JobData job = repository.createNotesOperations().push(request.getRemote(), refSpecsOf(request), request.getLeaseMode(),
                        false, spec.isSetUpstream(), null, result, progress);
                result.flush();
                result.checkExitCode(job.getExitCode());
                notifier.notifyChanged(new NodeInfo(request.getRepository(), ContextRef.ROOT), AccessMode.REFRESH, false);
                // A rejection throws and ends the loop, so the later requests of the plan are not
                // pushed.
                if (result.isRejected() || !result.getRejectedRefs().isEmpty()) {
                    throw new GitCommandFailedException("Push rejected.", result.getFullMessage());
                }
            }
        }
        return new TaskResult("Pushed", 3);
    }

    /** The refspecs of the request; a branch bound to a commit pushes that commit rather than its current tip. */
    @NotNull
    private List<String> refSpecsOf(@NotNull PushRequest request) {
        final PushSpec spec = request.getSpec();
        final List<String> refSpecs = new ArrayList<>(spec.getRefSpecs());
        final PushJob job = plan.getJob();
        // Pushes that set the upstream, and plans without a job, keep their refspecs unchanged.
        if (job == null || spec.isSetUpstream()) {
            return refSpecs;
        }
        final List<Branch> sources = spec.getSources();
        for (int i = 0; i < sources.size(); i++) {
            final ObjectId commit = job.getCommit(request.getRepository(), sources.get(i));
            // Only plain refspecs with no explicit destination are rewritten. For a branch with
            // full name N bound to commit C, N becomes the hex id of C, a colon, then N.
            if (commit != null && refSpecs.get(i).equals(sources.get(i).getFullName())) {
                refSpecs.set(i, commit.toHex() + ":" + sources.get(i).getFullName());
            }
        }
        return refSpecs;
    }
}
