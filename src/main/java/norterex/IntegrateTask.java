/*
 * Integrates the trunk into the feature branch inside one client environment, which is closed when
 * the job ends. One RefConsumer keeps the ref state shared by all steps, so each step sees the
 * refs left by the one before it. The steps run in order: updating the trunk refs when a remote
 * branch exists, integrating the remote branch, integrating the trunk, and pushing when a remote
 * branch exists. The first step that returns a non-null result ends the chain, and that result is
 * returned.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Integrates the trunk into the feature branch in the background: fetches, takes over remote changes of the feature
 * branch, rebases it onto the trunk and offers to push it. Stops at the first step that has something to show.
 */
final class IntegrateTask implements Job {
	@NotNull
	private final FeatureIntegrator integrator;
	@NotNull
	private final Model repository;
	@NotNull
	private final Branch localRef;
	@NotNull
	private final IntegrateContext context;
	@Nullable
	private final Branch localTrackedRef;
	@NotNull
	private final String trunkBranchName;
	@Nullable
	private final CompletionCallback completionCallback;
	@Nullable
	private final AppContext appContext;
	@NotNull
	private final RefreshSink refreshSink;

	IntegrateTask(@NotNull FeatureIntegrator integrator, @NotNull Model repository, @NotNull Branch localRef, @NotNull IntegrateContext context,
	              @Nullable Branch localTrackedRef, @NotNull String trunkBranchName, @Nullable CompletionCallback completionCallback,
	              @Nullable AppContext appContext, @NotNull RefreshSink refreshSink) {
		this.integrator = integrator;
		this.repository = repository;
		this.localRef = localRef;
		this.context = context;
		this.localTrackedRef = localTrackedRef;
		this.trunkBranchName = trunkBranchName;
		this.completionCallback = completionCallback;
		this.appContext = appContext;
		this.refreshSink = refreshSink;
	}

	@NotNull
	@Override
	public Set getTargets() {
		// The job declares the one repository model as its only target.
		return Set.of(repository);
	}

	@Nullable
	@Override
	public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
	                      @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
		// try-with-resources closes the environment after the last step, and also when a step
		// throws a GitException.
		try (GitRepository git = factory.createClientEnvironment(repository)) {
			final OutputMode outMode = output.getOutputMode();
			final Repository2 repo2 = git.openHandle().getRepository();
			// The state starts from a snapshot of the refs before anything is fetched.
			final RefConsumer<RepoRefState> state = new RefConsumer<>(ModelRefresh.of(repo2));
			final RefStorage remote = integrator.remoteBranch;
			if (remote != null) {
				FeatureIntegrator.updateTrunkRefs(remote, state.getRefState(), localRef, integrator.trunkBranch, git, outMode, progress, repo2);
				// The state takes a new snapshot after the trunk refs are updated, so the later
				// steps work on the updated refs.
				state.accept(ModelRefresh.of(repo2));
			}
			// A null result means this step has nothing to show, so the next step runs.
			Result result = integrator.integrateRemoteBranch(localRef, localTrackedRef, trunkBranchName, state, repo2, outMode, git, context, progress, cancelToken);
			if (result == null) {
				result = integrator.integrateTrunkBranch(localRef, integrator.trunkBranch, remote, state, repo2, output, notifier, git, completionCallback,
				                                         appContext, context, progress, cancelToken);
			}
			// Pushing is offered only when a remote branch exists and no earlier step has stopped
			// the chain.
			if (result == null && remote != null) {
				result = integrator.pushFeatureBranch(localRef, localTrackedRef, state, remote, git, output, repository, trunkBranchName, refreshSink);
			}
			return result;
		}
	}
}
