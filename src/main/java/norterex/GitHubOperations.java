/*
 * Carries out pull-request work against one GitHub remote for a repository model. Each request
 * builds a new pull-request service from the default repository settings and a freshly
 * authenticated connection. It then runs either directly (runRequest) or through the shared store
 * (executeRequest, createSnapshot), so that results merge into the store's state. In each of these
 * paths an IOException becomes a GitException with a GitHub message, and an ApiResponseException
 * becomes an AzureHttpException.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubOperations implements ProviderSession {

	private static final Logger log = LoggerFactory.getLogger( "norterex.std.provider.github.operations" );

	@NotNull
	public static GitException wrapIoException( @NotNull IOException exc ) {
		// The underlying message goes into the details text, and the exception is kept as the
		// cause.
		return new GitException( "Connection to GitHub failed", "Details: " + exc.getMessage(), exc );
	}

	@NotNull
	private final Model model;
	@NotNull
	private final RemoteDescriptor remoteConfig;
	@NotNull
	private final GitHubPullRequestStore store;
	@NotNull
	private final AppContext appContext;
	@NotNull
	private final UiContext uiContext;

	public GitHubOperations( @NotNull Model model, @NotNull RemoteDescriptor remoteConfig, @NotNull GitHubPullRequestStore store, @NotNull AppContext appContext, @NotNull UiContext uiContext ) {
		this.model = model;
		this.remoteConfig = remoteConfig;
		this.store = store;
		this.appContext = appContext;
		this.uiContext = uiContext;
	}

	@NotNull
	@Override
	public RemoteDescriptor getRemoteConfig() {
		return remoteConfig;
	}

	@NotNull
	@Override
	public GitRepository getEnvironment() {
		return appContext.getRepository( model, 0, true, uiContext );
	}

	@NotNull
	@Override
	public RefFetchPlan open( @NotNull NodeChain chain ) throws GitException {
		// The page-limit setting is read once per call, before the request runs; a null setting is
		// passed through RetryCounter.fromNullable.
		final RetryCounter pageLimit = RetryCounter.fromNullable( GitHubRepositoryRefresh.pullRequestPageLimit.getValue() );

		return (RefFetchPlan)runRequest( service -> {

			return (RefFetchPlan)service.execute( pageLimit, result -> {
				AuthorIdentity user = result.getUser();
				List<UserIdentity> users = result.getRepositories();
				SiteResult pullRequests = result.search( chain, true );
				List<RemoteLocation> remoteRefDiffs = result.getForks();

				// The plan is returned as a supplier, so the store only converts the search result
				// when that supplier is invoked.
				return () -> new RefFetchPlan( user, users, store.fromResult( pullRequests ), remoteRefDiffs );
			} );
		} );
	}

	@Nullable
	public ProviderSnapshot createSnapshot() throws GitException {
		final GitHubPullRequestService service = new GitHubPullRequestService( (RepoSettings)remoteConfig.getRepoConfigs().getDefaultSettings(), createContext(), model.getObjectIdFactory() );

		try {
			// Queried pull requests are merged into the store before its state is read, so the
			// snapshot reflects this query.
			store.queryAndMerge( true, appContext.getPreferences().getHostingPreferences().getFetchOption(), GitHubRepositoryRefresh.pullRequestPageLimit.getValue(),
					service, remoteConfig.getRepoConfigs().getRepositoryId()
			);

			final PullRequestQuery query = store.getState();
			final RepositoryInfo repository = query.repository;
			final AuthorIdentity user = query.user;
			// Null is returned when the store state lacks either the repository or the user.
			return repository != null && user != null ? new ProviderSnapshot( GitHubPullRequestStore.getPullRequests( query ), repository, user ) : null;
		} catch( IOException exc ) {
			throw wrapIoException( exc );
		} catch( ApiResponseException exc ) {
			throw new AzureHttpException( exc );
		}
	}

	@Override
	public void publishChange( @NotNull Branch branch, @Nullable Branch target, @Nullable UserIdentity user ) {
		// Both branches must be valid, and the target may be null; the compare view uses the
		// repository settings selected for the given user.
		Assertions.check( target == null || target.isValid() );
		Assertions.check( branch.isValid() );

		CompareUrlOpener.openCompare( branch, target, (RepoSettings)remoteConfig.getRepoConfigs().getSettings( user ), (GitHubConfig)remoteConfig.getConfig() );
	}

	@Override
	public void push( @NotNull RefreshAnchor anchor ) throws GitException {
		// Anchors that are not GitHub pull requests are ignored without error, here and in pull.
		if( anchor instanceof GitHubPullRequest ) {
			GitHubPullRequest pullRequest = (GitHubPullRequest)anchor;
			executeRequest( service -> service.approve( pullRequest ) );
		}
	}

	@Override
	public void pull( @NotNull RefreshAnchor anchor ) throws GitException {
		if( anchor instanceof GitHubPullRequest ) {
			GitHubPullRequest pullRequest = (GitHubPullRequest)anchor;
			executeRequest( service -> service.reloadPullRequest( pullRequest ) );
		}
	}

	@NotNull
	private ConnectionContext createContext() throws GitException {
		return GitHubAccess.createClient( (GitHubConfig)remoteConfig.getConfig(), appContext, uiContext, remoteConfig.getRefreshCallback() );
	}

	private GitHubPullRequest executeRequest( PullRequestOperation operation ) throws GitException {
		final GitHubPullRequestService service = new GitHubPullRequestService( (RepoSettings)remoteConfig.getRepoConfigs().getDefaultSettings(), createContext(), model.getObjectIdFactory() );

		try {

			// The store runs the operation against the service, and the returned object is cast to
			// a pull request.
			return (GitHubPullRequest)store.execute( operation, service );
		} catch( IOException exc ) {
			throw wrapIoException( exc );
		} catch( ApiResponseException exc ) {
			throw new AzureHttpException( exc );
		}
	}

	private Object runRequest( PullRequestOperation operation ) throws GitException {
		final GitHubPullRequestService service = new GitHubPullRequestService( (RepoSettings)remoteConfig.getRepoConfigs().getDefaultSettings(), createContext(), model.getObjectIdFactory() );

		try {

			// Unlike executeRequest, the operation does not go through the store, and its result
			// is returned uncast.
			return operation.run( service );
		} catch( IOException exc ) {
			throw wrapIoException( exc );
		} catch( ApiResponseException exc ) {
			throw new AzureHttpException( exc );
		}
	}
}
