/*
 * Fetches pull-request state from a hosting provider and decides whether the repository model must
 * be rebuilt. prepare looks up the provider session and platform info for the repository paths and
 * returns a PullRequestAutoFetcher, or null if either is missing. refresh casts that state back
 * and runs refreshProvider. When fetching resolves pull-request paths, the callback records
 * expanded paths in extendedPaths, a set kept across calls, and filterPaths later drops watcher
 * paths that match it. The returned pair holds the new node and TRUE only when a model refresh was
 * run.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExtendedRefreshPolicy implements RefreshPolicy
{
	private final ProviderRegistry providers;
	private final Set extendedPaths;

	public ExtendedRefreshPolicy (@NotNull ProviderRegistry providers)
	{
		this.extendedPaths = new HashSet();
		this.providers = providers;
	}

	@Override
	public String getName ()
	{
		return "Provider";
	}

	@Nullable
	public ApiPair refreshProvider (RepositoryModel repoNode, PullRequestAutoFetcher stateFetcher, ModelRefreshFactory modelRefreshFactory, CancelMonitor monitor) throws GitException
	{
		final Model model = repoNode.getRepoPaths ();
		final RepoRefState refState = Nullables.map (model, model1 -> model1.getRefState ());
		final RefSnapshot refSnapshot = repoNode.getRefSnapshot ();
		final RefComparator comparator = repoNode.getDisplayOptions ();
		final RefreshResolver prepared = repoNode.getBranchFilter ();
		// All four inputs are needed to fetch and to compare paths, so if any is missing no update
		// is returned.
		if (model == null || refState == null || refSnapshot == null || prepared == null)
		{
			return null;
		}

		final RepoPullRequestState oldPullRequestState = repoNode.getPullRequestState ();
		// Set only inside the fetch callback, so the branch below can tell whether pull-request
		// paths were resolved.
		final BooleanFlag requestPathResolved = new BooleanFlag ();
		final RepoPullRequestState newPullRequestState;
		try
		{
			newPullRequestState = stateFetcher.fetchMissing (oldPullRequestState, refState, pullRequests ->
			{
				requestPathResolved.set (true);

				for (Branch request : pullRequests)
				{
					// Remembers the paths that PathNodeFactory.expand yields for each pull
					// request's name, so filterPaths can ignore the file events this refresh
					// causes.
					extendedPaths.addAll (PathNodeFactory.expand (FilePath.of (request.getName ())));
				}
			}).clearError ();
		}
		catch (GitException e)
		{
			GraphModelManager.LOG.error (e.getMessage (), e);

			// A failed fetch is logged, then recorded on the node through applyPath with the old
			// state, and returned without rebuilding the model.
			final RepositoryModel failedNode = RepositoryModel.withProvider (repoNode, stateFetcher.applyPath (oldPullRequestState, repoNode.getPath (), e));
			return new ApiPair (failedNode, Boolean.FALSE);
		}

		// Preliminarily store provider state which will be modified in case of refresh
		final RepositoryModel variantPullRequestNode = RepositoryModel.withProvider (repoNode, newPullRequestState);
		final ModelOptions variantRenderOptions = variantPullRequestNode.getModelOptions ();
		if (requestPathResolved.isSet ())
		{
			// Paths of pull requests were resolved: refresh the model
			final ModelRefresh modelRefresh = modelRefreshFactory.createModelRefresh ();
			final StateHolder modelStateHolder = new StateHolder ();
			// Uses the variant node's own branch filter and an empty list; the holder receives the
			// rebuilt node.
			modelRefresh.refresh (variantPullRequestNode, variantPullRequestNode.getBranchFilter (), variantRenderOptions, false, Collections.emptyList (), CancelToken.NONE, modelStateHolder);
			return new ApiPair (modelStateHolder.getValue (), Boolean.TRUE);
		}

		// Compare the refresh paths without pull requests to those with the new pull request state
		final Set currentPaths = prepared.resolvePaths (model, refSnapshot, comparator, RepoPullRequestState.empty (model.getPath ()));
		final Set extendedPaths = prepared.resolvePaths (model, refSnapshot, comparator, newPullRequestState);
		final boolean extendedPathsNotAffected = currentPaths.containsAll (extendedPaths);
		// A missing graph or ref set maps to null, which never equals the resolved set and so
		// counts as a mismatch.
		final boolean previousGraphNodeSet = extendedPaths.equals (Nullables.map (Nullables.map (variantPullRequestNode.getGraph (), graphInput -> graphInput.getRefSet ()), refSet -> refSet.getPaths ()));
		// Example: baseline {a, b} and new {a, b, c} means c is not contained, so the model is
		// rebuilt; new {a} with a graph already holding {a} means no rebuild.
		final boolean nodeAffected = !extendedPathsNotAffected || !previousGraphNodeSet;

		if (!nodeAffected)
		{
			// The whole update request is not relevant
			return new ApiPair (variantPullRequestNode, Boolean.FALSE);
		}

		final ModelRefresh modelRefresh = modelRefreshFactory.createModelRefresh ();
		final StateHolder modelStateHolder = new StateHolder ();
		// Unlike the earlier rebuild, this one uses the branch filter taken from the original
		// node.
		modelRefresh.refresh (variantPullRequestNode, prepared, variantRenderOptions, CancelToken.NONE, modelStateHolder);
		return new ApiPair (modelStateHolder.getValue (), Boolean.TRUE);
	}

	@Override
	@Nullable
	public PullRequestAutoFetcher prepare (@NotNull RepositoryModel repoNode, @NotNull AppContext appContext)
	{
		final ProviderSession service = providers.findService (repoNode.getRepoPaths ());
		if (service == null)
		{
			return null;
		}

		final AbstractStateProvider platformInfo = providers.findInfo (repoNode.getRepoPaths ());
		if (platformInfo == null)
		{
			return null;
		}

		return new PullRequestAutoFetcher (platformInfo, service, providers.findPlatform (repoNode.getRepoPaths ()));
	}

	@Override
	@NotNull
	public Set filterPaths (Set paths, boolean ignoredFiltered)
	{
		// With nothing recorded, every path passes through unchanged.
		if (extendedPaths.isEmpty ())
		{
			return paths;
		}

		final Set filteredRefreshPaths = new HashSet ();
		for (Object item : paths)
		{
			// the watcher's own file paths are no paths of an extended refresh
			if (!(item instanceof Pair refreshPath))
			{
				filteredRefreshPaths.add (item);
				continue;
			}
			FilePath path = refreshPath.getPath ();

			// When ignoredFiltered is false, a path is compared only if its parent equals the git
			// directory name, after that name is appended as a child; any other path becomes null
			// and is kept.
			if (!ignoredFiltered)
			{
				final FilePath fn = path.getParent ();
				if (fn!=null && fn.equals (Repository2.GIT_DIR_NAME))
				{
					path = path.child (Repository2.GIT_DIR_NAME);
				}
				else
				{
					path = null;
				}
			}

			// The kept entry is the original pair, not the adjusted path.
			if (path!=null && extendedPaths.contains (path))
			{
				GraphModelManager.LOG.debug ("Ignoring refresh path '" + path + "' as it results from extended refresh.");
			}
			else
			{
				filteredRefreshPaths.add (refreshPath);
			}
		}

		return filteredRefreshPaths;
	}

	@Override
	@Nullable
	public ApiPair refresh (RepositoryModel repoNode, Object state, ModelRefreshFactory modelRefreshFactory, @NotNull CancelMonitor monitor) throws GitException
	{
		// The state must be the fetcher that prepare returned, or the cast fails.
		return refreshProvider (repoNode, (PullRequestAutoFetcher) state, modelRefreshFactory, monitor);
	}
}
