/*
 * Finds a GitHub remote for a repository model and builds the objects that work with it. open
 * checks that a session can be found before it creates an instance. loadSession picks the remote's
 * credentials, and createClient turns a config into an authenticated connection. Each instance
 * keeps pull-request stores keyed by repository settings and account, so repeated createOperations
 * calls for the same pair share one store.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubAccess extends ProviderBase {

	private static final Logger log = LoggerFactory.getLogger( "norterex.std.provider.github.access" );

	/**
	 * Returns null when no matching remote exists or the lookup throws; a thrown error is logged
	 * first, so callers only need to check for null.
	 */
	@Nullable
	public static GitHubAccess open( Model model, UiContext ui, AppContext context ) {
		try {
			if( loadSession( model, context, null ) == null ) {
				return null;
			}
		} catch( GitException exc ) {
			log.error( exc.getMessage() );
			return null;
		}

		return new GitHubAccess( model, ui, context );
	}

	/**
	 * Delegates to findRemote for GitHub configs; the selector lambda picks one candidate from the
	 * list against the model's remotes, and a null result means nothing matched.
	 */
	@Nullable
	static ProviderResult loadSession( @Nullable Model model, @NotNull AppContext context, @Nullable UiContext ui ) throws GitException {
		return findRemote( model, context, HostingType.github, GitHubConfig.class, list -> {

			return CredentialFactory.select( Assertions.notNull( model ).getRemotes(), list, false );
		} );
	}

	@NotNull
	static ConnectionContext createClient( @NotNull GitHubConfig config, @NotNull AppContext context, @Nullable UiContext ui, @Nullable Runnable refreshCallback ) throws GitException {
		// Credentials are resolved with interaction only when a UI context is given, because the
		// flag passed is ui != null.
		final GitHubCredentials credentials = (GitHubCredentials)context.getHostingProviders().resolveProvider( config, ui != null, ui );
		final OAuthApp api = CredentialFactory.create( credentials, AppContextServices.of( context ).getHostingStore() );
		final String token = credentials.getToken();

		// A missing token ends the call with an exception instead of building a connection without
		// one.
		if( token == null ) {
			throw new AzureHttpException( "Could not retrieve token from settings" );
		}

		final HostingProviders hostingProviders = context.getHostingProviders();

		try {

			return new ConnectionContext( api, token, null, context.getHttpSettings(), hostingProviders, context.getUsageStats(), context.getExecutor(), ui, refreshCallback );
		} catch( IOException exc ) {
			// An IOException while building the connection is rethrown as a GitException carrying
			// a GitHub connection message.
			throw GitHubOperations.wrapIoException( exc );
		}
	}

	private final Model repository;
	private final UiContext uiContext;
	private final AppContext appContext;
	/**
	 * Guarded by synchronizing on the map itself in loadWithCache; stores are only added there, on
	 * first use of a key.
	 */
	private final Map<AuthorIdentity,GitHubPullRequestStore> sessionCache;

	private GitHubAccess( Model repository, UiContext uiContext, AppContext appContext ) {
		this.repository = repository;
		this.uiContext = uiContext;
		this.appContext = appContext;

		sessionCache = new HashMap<>();
	}

	@Nullable
	public GitHubOperations createOperations() {
		final ApiPair pair;

		try {
			pair = loadWithCache( repository, null );
		} catch( GitException exc ) {
			log.error( exc.getMessage() );
			return null;
		}

		if( pair == null ) {
			return null;
		}

		// The pair holds the session result in its first slot and the cached store in its second,
		// as built by loadWithCache.
		final RemoteDescriptor handle = ( (ProviderResult)pair.first ).getHandle();
		final GitHubPullRequestStore store = Assertions.notNull( (GitHubPullRequestStore)pair.second );
		final Model model = Assertions.notNull( repository );

		return new GitHubOperations( model, handle, store, appContext, uiContext );
	}

	@NotNull
	@Override
	public Provider getPlatform() {
		return Format.GITHUB_PLATFORM;
	}

	@Nullable
	@Override
	public ProviderAuth getAuth() {
		return Resolver.AUTH_PROVIDER;
	}

	@Nullable
	@Override
	public AbstractStateProvider getHost() {
		return new ActionsHistoryLoader( repository, this, uiContext );
	}

	@Nullable
	final ApiPair loadWithCache( @Nullable Model model, @Nullable UiContext ui ) throws GitException {
		final ProviderResult result = loadSession( model, appContext, ui );
		if( result == null ) {
			return null;
		}

		final GitHubPullRequestStore store;
		// Calls that build equal AuthorIdentity keys get the same store instance; the lock keeps
		// concurrent callers from creating two stores for one key.
		synchronized( sessionCache ) {

			// one store per repository settings and account
			final AuthorIdentity key = new AuthorIdentity( (RepoSettings)result.getHandle().getRepoConfigs().getDefaultSettings(), ( (GitHubConfig)result.getHandle().getConfig() ).getAccount() );
			store = sessionCache.computeIfAbsent( key, ( identity ) -> new GitHubPullRequestStore() );
		}

		return new ApiPair( result, store );
	}

	@Nullable
	@Override
	public ProviderSession getService() {
		return createOperations();
	}
}
