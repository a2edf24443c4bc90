/*
 * Pushes or pulls the current branch against the branch it tracks, as a queued job. start picks
 * the repository and the direction: an entry from the working-tree selection means push, a head
 * without an entry means pull, and with neither nothing is scheduled. When the job runs, execute
 * loads the ref state fresh, resolves HEAD's branch, its upstream and the remote, and then
 * delegates to PushTask or PullTask.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pushes the branch HEAD of a repository points to to the branch it tracks, or pulls that branch into it.
 */
public final class BranchOperations implements Job {
    @NotNull
    private final RepoRef repo;
    private final boolean push;
    @NotNull
    private final UiContext ui;

    /** Pushes the head branch of the entry's repository, or pulls into the given head when there is no entry. */
    public static void start(@Nullable WorkingTreeSelection.Entry entry, @Nullable HeadInfo head, @NotNull Display display,
                             @NotNull RefreshSink queue, @NotNull UiContext ui) {
        final RepoRef repo;
        if (entry != null) {
            final Path path = entry.getPath().toPath();
            // A relative entry path is resolved against the queue's root, which must then be
            // non-null; the RepoRef lambda captures the resolved root.
            final Path root = path.isAbsolute() ? path : AssertUtil.notNull(queue.getRoot()).resolve(path);
            repo = () -> root;
        } else if (head != null) {
            repo = head.getRef().getModel();
        } else {
            return;
        }
        // Push is chosen exactly when an entry was given, so a call with both an entry and a head
        // pushes and ignores the head.
        final boolean push = entry != null;
        // Scheduling goes through asyncExec, so start returns before the job is queued; the task
        // is labelled "Push" or "Pull".
        display.asyncExec(() -> queue.schedule(new BranchOperations(repo, push, ui), new TaskOptions(push ? "Push" : "Pull")));
    }

    private BranchOperations(@NotNull RepoRef repo, boolean push, @NotNull UiContext ui) {
        this.repo = repo;
        this.push = push;
        this.ui = ui;
    }

    @NotNull
    @Override
    public Set getTargets() {
        // the job runs in the queue it is given, also on a nested repository of that queue's repository
        return Set.of(JobResource.getDefault().getName());
    }

    @Nullable
    @Override
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
                          @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        final RepoRefState state;
        // The environment is closed by try-with-resources once the ref state is loaded; the later
        // steps work from that state alone.
        try (GitRepository repository = factory.createClientEnvironment(repo)) {
            state = ModelRefresh.load(repository.openHandle().getRepository());
        }
        final Branch local = state.getHeadRef();
        if (local == null) {
            throw new GitException("HEAD is detached.");
        }
        // The upstream's identity names the remote, and if either the upstream or that remote is
        // missing, the job fails with the not-tracking message.
        final Branch upstream = state.resolveSymbolic(local);
        final UserIdentity remoteName = upstream != null ? upstream.getIdentity() : null;
        final RefStorage remote = remoteName != null ? state.getRefTable().getRemote(remoteName) : null;
        if (upstream == null || remote == null) {
            throw new GitException("The branch '" + local.getShortName() + "' does not track a remote branch.");
        }
        if (push) {
            final PushSpecBuilder spec = new PushSpecBuilder();
            // The refspec maps the local branch onto Branch.R_HEADS plus the upstream's local
            // name, and the request is sent with lease mode off.
            spec.add(local, Branch.R_HEADS + upstream.getLocalName());
            final PushPlan plan = new PushPlan(null);
            plan.add(new PushRequest(repo, remote, spec.build(false), LeaseMode.off, false));
            return new PushTask(plan, ui).execute(factory, output, notifier, progress, cancelToken);
        }
        // The pull uses the remote found above, and PullTask's result becomes the job's result.
        return new PullTask(repo, remote, true, false, false, null, null, ui).execute(factory, output, notifier, progress, cancelToken);
    }
}
