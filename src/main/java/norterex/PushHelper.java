/*
 * Builds and starts a push of a branch. push resolves the branch's commit, and pushWithChecks asks
 * preparePush for a PushTarget, stopping on null or when nothing needs pushing. doPush records the
 * branch and commit, resolves configuration, and queues a PushCommand under the repository's lock.
 * checkTrackingBranch decides whether an upstream must be set and refuses to overwrite an
 * unrelated remote branch.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushHelper
{

    @Nullable
    public static PushSetup createPush(@NotNull Branch head, @NotNull Model model, @Nullable RefSnapshot refs,
            @Nullable PushEnvironment pushEnvironment, @NotNull UiContext ui)
    {

        // The PushNoRemoteAction built here carries the environment and model; with a null
        // environment its run falls back to the base push command.
        return PushSetup.prepare(model, refs, new PushNoRemoteAction("Push", ui, pushEnvironment, ui, model), head);
    }

    @Nullable
    public static PushTarget preparePush(@NotNull Branch head, @NotNull ObjectId commit, @NotNull Model model,
            @Nullable RefSnapshot refs, @Nullable PushEnvironment pushEnvironment, @NotNull UiContext ui)
    {

        RepoRefState repoState = model.getRepoState();
        PushSetup push = createPush(head, model, refs, pushEnvironment, ui);
        // A null setup ends the push with no target.
        if (push == null) {
            return null;
        }
        RefStorage target = push.getStorage();
        // A remote branch is pushed directly, with no upstream to set and no tracking check.
        if (head.isRemote()) {
            return new PushTarget(target, null, true);
        }
        Branch upstream = push.resolveUpstream(head);
        return checkTrackingBranch(head, commit, upstream, repoState, target, ui);
    }

    @Nullable
    public static PushTarget checkTrackingBranch(@NotNull Branch head,
            @NotNull ObjectId commit,
            @Nullable Branch upstream,
            @NotNull RepoRefState referenced,
            @NotNull RefStorage target,
            @NotNull UiContext ui)
    {

        Branch upstream2;
        // With no upstream, the same-named branch under the target's remote is checked. If that
        // branch is absent or already at commit, the push goes ahead with Branch.toLocal(head) as
        // the upstream to set.
        if (upstream == null) {
            String remoteName = target.getRemoteName();
            Branch remote = Branch.remoteBranch(remoteName, head);
            // without a tracked branch, refuse to push onto an existing remote branch that points elsewhere
            if (referenced.getRefNames().contains(remote)) {
                ObjectId remoteCommit = referenced.resolveObjectId(remote);
                if (!Objects.equals(commit, remoteCommit)) {
                    NoticeDialogs.showNoticeWithArgs("stdPushTrackingBranchAlreadyExists", "Push",
                            "Can't push to unrelated remote branch.",
                            "Remote branch '" + remote.getShortName() + "' already exists but isn't the configured tracked branch for '" +
                                    head
                                            .getShortName() + "'.", false, ui

                    );
                    return null;
                }
            }
            upstream2 = Branch.toLocal(head);
        } else if (Objects.equals(commit, referenced.resolveObjectId(upstream))) {
            return new PushTarget(target, null, false);
        } else {
            // An upstream at another commit is pushed to without setting a new upstream.
            upstream2 = null;
        }
        return new PushTarget(target, upstream2, true);
    }

    public static void push(@NotNull Branch head, @NotNull Model model, @Nullable RefSnapshot refs,
            @NotNull ActionContext actionContext, @NotNull UiContext ui)
    {

        ObjectId commit = model.getRepoState().resolveObjectId(head);
        pushWithChecks(head, commit, model, refs, actionContext, ui);
    }

    public static void pushWithChecks(@NotNull Branch head, @NotNull ObjectId commit, @NotNull Model model,
            @Nullable RefSnapshot refs, @NotNull ActionContext actionContext, @NotNull UiContext ui)
    {

        AppContext appContext = actionContext.getAppContext();
        PushTarget actual = preparePush(head, commit, model, refs, new PushEnvironment(actionContext.getEnvironment(), appContext),
                ui);
        if (actual == null) {
            return;
        }
        // When hooks are enabled, the push still runs even if the commits are already pushed.
        if (!actual.shouldPush &&
                !appContext.getHooks().getSettings().isEnabled()) {
            actionContext.getMessages().showMessage("Commits are already pushed", 3);
            return;
        }
        // withUpstream is true only when checkTrackingBranch chose an upstream to set.
        doPush(commit, model, head, actual.target, (actual.upstream != null), actionContext.getEnvironment(), appContext, ui);
    }

    public static void doPush(@Nullable ObjectId commit, @NotNull RepoRef repository, @NotNull Branch head,
            @NotNull RefStorage target, boolean withUpstream, @NotNull ActionEnvironment env,
            @NotNull AppContext appContext, @NotNull UiContext ui)
    {

        Assertions.checkState(head.isLocal() || head.isRemote());
        PushJob job = new PushJob(env.getConfig(), appContext.getTaskRunner(), appContext.getSettings(), ui);
        Database db = Database.instance();
        // The branch and commit are stored under the repository's key in the shared Database
        // before the job is bound to it.
        db.put(repository.getKey(), new BranchBinding(head, commit));
        job.bind(db);
        // Hook settings are read once here and carried into the request that is built later.
        boolean hooksTransmitAfter = appContext.getHooks().getSettings().isEnabled();
        Operations operations = appContext.getOperations();
        RefreshSink refresh = env.getRefresh();
        refresh.run((environmentFactory, progress, cancel, uiContext) -> {
            Configuration.resolve(head, repository, environmentFactory, operations, env.getOptions(), appContext.getSettings(), ui,
                    shouldEnforceLease -> job.runLocked(job.lockFor(repository), () -> {
                        PushPlan plan = new PushPlan(job);
                        PushSpec spec = buildPushSpec(head, commit, withUpstream);
                        plan.setRequest(
                                new PushRequest(repository, target, spec, (Assertions.check(shouldEnforceLease).booleanValue() ? LeaseMode.withLease :

                                        LeaseMode.off), hooksTransmitAfter));
                        refresh.run(new PushCommand(plan, ui), new TaskOptions("Push"));
                    }, appContext.getVersionOperations().getVersion(), uiContext));
            return null;
        });
    }


    @NotNull
    static PushSpec buildPushSpec(@NotNull Branch head, @Nullable ObjectId commit, boolean withUpstream)
    {

        Assertions.checkState(head.isLocal() || head.isRemote());
        PushSpecBuilder b = new PushSpecBuilder();
        if (withUpstream) {
            // Setting an upstream adds an explicit refspec of the head's full name; otherwise the
            // head is added alone, and build is told which case applies.
            b.add(head, RefSpecs.of(head.getFullName()));
        } else {
            b.add(head);
        }
        PushSpec spec = b.build(withUpstream);
        return spec;
    }
}
