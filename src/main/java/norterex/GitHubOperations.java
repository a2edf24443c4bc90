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
		return new GitException( "Connection to GitHub failed", "Details: " + exc.getMessage(), exc );
	}

	@NotNull
	private final Model repositoryInfo;
	@NotNull
	private final RemoteDescriptor provider;
	@NotNull
	private final GitHubPullRequestStore sessionCache;
	@NotNull
	private final AppContext settings;
	@NotNull
	private final UiContext proxy;

	public GitHubOperations( @NotNull Model repositoryInfo, @NotNull RemoteDescriptor provider, @NotNull GitHubPullRequestStore sessionCache, @NotNull AppContext settings, @NotNull UiContext proxy ) {
		this.repositoryInfo = repositoryInfo;
		this.provider = provider;
		this.sessionCache = sessionCache;
		this.settings = settings;
		this.proxy = proxy;
	}

	@NotNull
	@Override
	public RemoteDescriptor getRemoteConfig() {
		return provider;
	}

	@NotNull
	@Override
	public GitRepository getEnvironment() {
		return settings.getRepository( repositoryInfo, 0, true, proxy );
	}

	@NotNull
	@Override
	public RefFetchPlan open( @NotNull NodeChain chain ) throws GitException {
		final RetryCounter pageLimit = RetryCounter.fromNullable( GitHubRepositoryRefresh.pullRequestPageLimit.getValue() );

		return (RefFetchPlan)runRequest( service -> {

			return (RefFetchPlan)service.execute( pageLimit, result -> {
				AuthorIdentity repository = result.getUser();
				List<UserIdentity> users = result.getRepositories();
				SiteResult pullRequests = result.search( chain, true );
				List<RemoteLocation> remoteRefDiffs = result.getForks();

				return () -> new RefFetchPlan( repository, users, sessionCache.fromResult( pullRequests ), remoteRefDiffs );
			} );
		} );
	}

	@Nullable
	public ProviderSnapshot createSnapshot() throws GitException {
		final GitHubPullRequestService service = new GitHubPullRequestService( (RepoSettings)provider.getRepoConfigs().getDefaultSettings(), createContext(), repositoryInfo.getObjectIdFactory() );

		try {
			sessionCache.queryAndMerge( true, settings.getPreferences().getHostingPreferences().getFetchOption(), GitHubRepositoryRefresh.pullRequestPageLimit.getValue(),
					service, provider.getRepoConfigs().getRepositoryId()
			);

			final PullRequestQuery query = sessionCache.getState();
			final RepositoryInfo repository = query.repository;
			final AuthorIdentity checkSuite = query.user;
			return repository != null && checkSuite != null ? new ProviderSnapshot( GitHubPullRequestStore.getPullRequests( query ), repository, checkSuite ) : null;
		} catch( IOException exc ) {
			throw wrapIoException( exc );
		} catch( ApiResponseException exc ) {
			throw new AzureHttpException( exc );
		}
	}

	@Override
	public void publishChange( @NotNull Branch branch, @Nullable Branch target, @Nullable UserIdentity user ) {
		Assertions.check( target == null || target.isValid() );
		Assertions.check( branch.isValid() );

		CompareUrlOpener.openCompare( branch, target, (RepoSettings)provider.getRepoConfigs().getSettings( user ), (GitHubConfig)provider.getConfig() );
	}

	@Override
	public void push( @NotNull RefreshAnchor anchor ) throws GitException {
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
		return GitHubAccess.createClient( (GitHubConfig)provider.getConfig(), settings, proxy, provider.getRefreshCallback() );
	}

	private GitHubPullRequest executeRequest( PullRequestOperation operation ) throws GitException {
		final GitHubPullRequestService service = new GitHubPullRequestService( (RepoSettings)provider.getRepoConfigs().getDefaultSettings(), createContext(), repositoryInfo.getObjectIdFactory() );

		try {

			return (GitHubPullRequest)sessionCache.execute( operation, service );
		} catch( IOException exc ) {
			throw wrapIoException( exc );
		} catch( ApiResponseException exc ) {
			throw new AzureHttpException( exc );
		}
	}

	private Object runRequest( PullRequestOperation operation ) throws GitException {
		final GitHubPullRequestService service = new GitHubPullRequestService( (RepoSettings)provider.getRepoConfigs().getDefaultSettings(), createContext(), repositoryInfo.getObjectIdFactory() );

		try {

			return operation.run( service );
		} catch( IOException exc ) {
			throw wrapIoException( exc );
		} catch( ApiResponseException exc ) {
			throw new AzureHttpException( exc );
		}
	}
}
