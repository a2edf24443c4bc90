/*
 * Recomputes a repository model's CI status as one kind of refresh policy. prepare builds a
 * BranchStatusResolver from operations the factory creates for the repository paths, seeded with
 * the node's current CI status, or returns null when paths or operations are missing. refresh
 * receives that resolver back as its opaque state and delegates to refreshNode, which returns a
 * replacement node flagged FALSE, or null when nothing changed. Path filtering passes every path
 * through unchanged.
 */
package norterex;

import java.util.Set;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Refresh policy which updates the CI status of a repository model.
class CiRefreshPolicy implements RefreshPolicy
{
	@NotNull
	private final OperationsFactory factory;
	private final boolean fullScan;

	public CiRefreshPolicy (@NotNull OperationsFactory factory, boolean fullScan)
	{
		this.factory = factory;
		this.fullScan = fullScan;
	}

	@Override
	public String getName ()
	{
		return "CI";
	}

	@Override
	@Nullable
	public BranchStatusResolver prepare (@NotNull RepositoryModel repoNode, @NotNull AppContext appContext)
	{
		final Model repoPaths = repoNode.getRepoPaths ();
		if (repoPaths == null)
		{
			return null;
		}

		final BranchPlanFactory ciOps = factory.createOperations (repoPaths, fullScan);
		if (ciOps == null)
		{
			return null;
		}

		return new BranchStatusResolver (ciOps, repoNode.getCiStatus ());
	}

	@Nullable
	public ApiPair refreshNode (RepositoryModel repoNode, BranchStatusResolver resolver, ModelRefreshFactory modelRefreshFactory, @NotNull CancelMonitor monitor) throws GitException
	{
		final RepoRefState refState = Nullables.map (repoNode.getRepoPaths (), repoPaths -> repoPaths.getRefState ());
		final RefSnapshot nodeState = repoNode.getRefSnapshot ();
		final RefreshResolver prepared = repoNode.getBranchFilter ();
		// Without ref state, a ref snapshot, a branch filter or loaded commits there is nothing to
		// resolve against, so no update is produced.
		if (refState == null || nodeState == null || prepared == null || !repoNode.getCommits ().isLoaded ())
		{
			return null;
		}

		final BranchState oldCiState = repoNode.getCiStatus ();
		final BranchState newCiState = resolver.resolve (refState, repoNode.getCommits ().getItems (), monitor);

		// Compared by reference, so only a different status instance yields a new node.
		if (newCiState == oldCiState)
		{
			return null;
		}

		return new ApiPair (RepositoryModel.withCiStatus (repoNode, newCiState), Boolean.FALSE);
	}

	@Override
	@NotNull
	public Set filterPaths (Set paths, boolean ignoredFiltered)
	{
		return paths;
	}

	@Override
	@Nullable
	public ApiPair refresh (RepositoryModel repoNode, Object state, ModelRefreshFactory modelRefreshFactory, @NotNull CancelMonitor monitor) throws GitException
	{
		// The state must be the resolver that prepare returned, or the cast fails.
		return refreshNode (repoNode, (BranchStatusResolver) state, modelRefreshFactory, monitor);
	}
}
