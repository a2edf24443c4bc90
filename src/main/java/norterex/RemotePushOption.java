/*
 * Push option offered with a commit. It resolves the remote for the matched branch and returns a
 * target whose pusher schedules a push of that branch. No target is offered when no remote is
 * found.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pushes the current branch to its remote after committing.
 */
final class RemotePushOption extends PushOption {
    private final CommitController controller;
    private final BranchMatch match;
    private final Model root;
    private final RefSnapshot refs;
    final RepoRef repository;
    final ActionContext actionContext;

    RemotePushOption(@NotNull CommitController controller, @NotNull BranchMatch match, @NotNull Model root, @NotNull RefSnapshot refs,
                     @NotNull RepoRef repository, @NotNull ActionContext actionContext) {
        this.controller = controller;
        this.match = match;
        this.root = root;
        this.refs = refs;
        this.repository = repository;
        this.actionContext = actionContext;
    }

    @Override
    @Nullable
    PushTarget getPushTarget() {
        // The remote is looked up from the matched head and storage each time the target is
        // requested.
        RefStorage target = CommitController.findHistoryItem(match.head, root, refs, match.storage, controller.uiContext);
        if (target == null) {
            return null;
        }
        // a branch without an entry yet gets its upstream set by the push
        final PushTarget pushTarget = new PushTarget(target, match.missing ? Branch.toLocal(match.head) : null, true);
        // The commit id is not used. The push always takes match.head as its source and runs as a
        // task on the action context's queue, not inline.
        return pushTarget.withPusher(commitId -> {
            final PushSpecBuilder spec = new PushSpecBuilder();
            spec.setSource(match.head);
            final PushPlan plan = new PushPlan(null);
            plan.add(new PushRequest(repository, target, spec.build(pushTarget.upstream != null), LeaseMode.off, false));
            actionContext.getTaskQueue().schedule(new PushTask(plan, controller.uiContext), new TaskOptions("Push"));
        });
    }
}
