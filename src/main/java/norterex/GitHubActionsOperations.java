/*
 * Gathers recent GitHub Actions workflow runs and attaches them to local branches. create resolves
 * the GitHub remote and the model's config file, and returns null if either is missing. buildPlan
 * opens a connection, asks a run finder for runs for each requested user, and merges the results
 * into two collections, one keyed by branch and one by remote-and-branch pair. Each run is then
 * re-keyed through the request's branch mapper and wrapped as an ActionEntry.
 */
package norterex;

import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubActionsOperations implements BranchPlanFactory {

	private static final Logger logger = LoggerFactory.getLogger( "norterex.std.provider.github.actions.operations" );

	/**
	 * In headless mode the UI context is dropped, so credential resolution during buildPlan runs
	 * without interaction.
	 */
	@Nullable
	public static GitHubActionsOperations create( @Nullable Model model, @NotNull OperationCache operationCache, @NotNull AppContext appContext, @Nullable UiContext ui, boolean headless ) {
		ProviderResult result;
		try {
			result = GitHubAccess.loadSession( model, appContext, null );
		} catch( GitException exc ) {
			logger.error( exc.getMessage() );
			return null;
		}

		if( null == result ) {
			return null;
		}

		ConfigFile configFile = model.getConfigFile();
		if( null == configFile ) {
			return null;
		}

		final RemoteDescriptor handle = result.getHandle();
		final ApiFacade api = ApiFacade.create( configFile );

		return new GitHubActionsOperations( handle, (GitHubConfig)handle.getConfig(), api, operationCache, appContext, model.getObjectIdFactory(), headless ? null : ui );
	}

	@NotNull
	private final RemoteDescriptor handle;
	@NotNull
	private final GitHubConfig config;
	@NotNull
	private final ApiFacade filter;
	@NotNull
	private final OperationCache cache;
	@NotNull
	private final AppContext appContext;
	@NotNull
	private final ObjectIdFactory idFactory;
	@Nullable
	private final UiContext uiContext;

	private GitHubActionsOperations( @NotNull RemoteDescriptor handle, @NotNull GitHubConfig config, @NotNull ApiFacade filter, @NotNull OperationCache cache, @NotNull AppContext appContext,
	                                 @NotNull ObjectIdFactory idFactory, @Nullable UiContext uiContext ) {
		this.handle = handle;
		this.config = config;
		this.filter = filter;
		this.cache = cache;
		this.appContext = appContext;
		this.idFactory = idFactory;
		this.uiContext = uiContext;
	}

	@NotNull
	@Override
	public ApiPair buildPlan( @NotNull PlanRequest request, @NotNull Set users, @NotNull CancelMonitor monitor ) throws GitException {
		ConnectionContext context = GitHubAccess.createClient( config, appContext, uiContext, handle.getRefreshCallback() );
		RepoConfigs repoConfigs = handle.getRepoConfigs();

		Database<Branch,WorkflowRun> branchRuns = Database.create();
		Database<RefPair,WorkflowRun> pairRuns = Database.create();

		// The cache stays locked for the whole per-user loop, so concurrent buildPlan calls that
		// share one OperationCache run their finder queries one after another.
		synchronized( cache ) {
			Database.create();

			for( final UserIdentity user : request.getUsers() ) {
				final RepoSettings userSettings = (RepoSettings)repoConfigs.getSettings( user );

				// The lookup key is built from the default settings and the account; a cached
				// finder for that key is reused, and otherwise a new one is created from this
				// user's settings.
				AuthorIdentity key = new AuthorIdentity( (RepoSettings)repoConfigs.getDefaultSettings(), config.getAccount() );
				RecentRunFinder finder = cache.getCache().get( key );
				if( null == finder ) {
					TaskExecutor executor = appContext.getExecutor()::execute;
					finder = RecentRunFinder.create( userSettings, context, idFactory, executor );
				}

				// Run names come from the requested ref candidates; the results for each user are
				// added into the shared branch and pair collections.
				ApiPair result = finder.findRuns( context, request.getNames().stream().map( RefCandidate::getName ).collect( Collectors.toSet() ), users, filter, monitor );
				branchRuns.addAll( (Database<Branch,WorkflowRun>)result.first );
				pairRuns.addAll( (Database<RefPair,WorkflowRun>)result.second );
			}
		}

		// The mapper can fan one branch out to several targets or to none; for example, runs on
		// branch a with a mapper returning {a, b} give an ActionEntry under a and another under b,
		// both wrapping the same run.
		Function<Branch,Set<Branch>> function = request.getBranchMapper();

		Database<Branch,ActionEntry> mappedBranchRuns = Database.create();
		for( Branch branch : branchRuns.keySet() ) {
			for( Branch target : function.apply( branch ) ) {
				mappedBranchRuns.putAll( target, branchRuns.get( branch ).stream().map( run -> new ActionEntry( target, run ) ).collect( Collectors.toSet() ) );
			}
		}

		Database<RefPair,ActionEntry> mappedPairRuns = Database.create();
		for( RefPair pair : pairRuns.keySet() ) {
			Branch branch = pair.getBranch();
			for( Branch target : function.apply( branch ) ) {
				// The remote side of the pair is kept, and only its branch is replaced by the
				// mapped target.
				mappedPairRuns.putAll( new RefPair( pair.getRemote(), target ), pairRuns.get( pair ).stream().map( run -> new ActionEntry( target, run ) ).collect( Collectors.toSet() ) );
			}
		}

		return new ApiPair( mappedBranchRuns, mappedPairRuns );
	}

	/**
	 * Maps success, failure and pending one to one; every other run status becomes other.
	 */
	static BranchStatus toActionState( @NotNull RunStatus status ) {
		if( status == RunStatus.success ) {
			return BranchStatus.success;
		}

		if( status == RunStatus.failure ) {
			return BranchStatus.failure;
		}

		if( status == RunStatus.pending ) {
			return BranchStatus.pending;
		}

		return BranchStatus.other;
	}
}
