/*
 * Runs as a repository step that moves the local feature branch onto the primary branch of the
 * trunk. The fastForward flag, fixed at construction, chooses a fast-forward-only merge or a
 * rebase of localRef onto it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the feature branch up to the trunk: fast-forwards it when it has no commits of its own, else rebases it.
 */
final class IntegrateCallback extends RepositoryStep {
	@NotNull
	private final FeatureIntegrator integrator;
	private final boolean fastForward;
	@NotNull
	private final TrackedRefs trunkBranch;
	@NotNull
	private final Branch localRef;
	@NotNull
	private final OutputMode outMode;
	@NotNull
	private final GitRepository repository;

	IntegrateCallback(@NotNull FeatureIntegrator integrator, boolean fastForward, @NotNull TrackedRefs trunkBranch, @NotNull Branch localRef,
	                  @NotNull OutputMode outMode, @NotNull GitRepository repository) {
		this.integrator = integrator;
		this.fastForward = fastForward;
		this.trunkBranch = trunkBranch;
		this.localRef = localRef;
		this.outMode = outMode;
		this.repository = repository;
	}

	/**
	 * The work runs on the repository and output mode stored at construction, not on the repo and
	 * output passed to this method.
	 */
	@Override
	public boolean runCheckout(@NotNull GitRepository repo, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier,
	                           @NotNull Progress monitor, @NotNull CancelToken cancelToken) throws GitException {
		final Branch trunk = trunkBranch.getPrimary();
		if (fastForward) {
			repository.createBlameOperations().merge(trunk, true, MergeMode.FF_ONLY, null, outMode);
		}
		else {
			RebaseRunner.rebase(localRef, trunk, true, true, outMode, repository, monitor, cancelToken, integrator.uiHost);
		}
		// The step reports success whenever it returns; a failing merge or rebase ends it with a
		// GitException instead.
		return true;
	}
}
